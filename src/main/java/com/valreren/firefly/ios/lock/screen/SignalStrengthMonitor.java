/*
 * Singleton that passes telephony signal strength changes to one listener. startListening gets the
 * TelephonyManager from the given context and subscribes only once. stopListening unsubscribes and
 * also drops the listener, so setListener must be called again before the next startListening for
 * callbacks to reach anyone.
 */
package com.valreren.firefly.ios.lock.screen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalStrengthMonitor {

	private static SignalStrengthMonitor instance;

	private boolean listening = false;

	private TelephonyManager telephonyManager;

	private SignalStrengthListener listener;

	private PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			if (listener != null) {
				listener.onStrengthChanged(signalStrength);
			}
		}

	};

	public static synchronized SignalStrengthMonitor getInstance() {

		if (instance == null) {
			instance = new SignalStrengthMonitor();
		}
		return instance;
	}

	public void startListening(Context context) {

		if (!listening) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_SIGNAL_STRENGTHS drives onSignalStrengthsChanged; the listening flag stops a
			// second call from subscribing again.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			listening = true;
		}

	}

	public void stopListening() {

		if (listening) {
			// LISTEN_NONE ends all callbacks for phoneListener on the manager saved by
			// startListening.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			listener = null;
			listening = false;
		}

	}

	public void setListener(SignalStrengthListener listener) {
		this.listener = listener;
	}

	public static interface SignalStrengthListener {
		void onStrengthChanged(SignalStrength strength);
	}

}
