package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK, which no registry serves. It shows no ad and checks no key:
 * showInterstitial logs the trigger that asked for an ad and calls the callback back at once, as
 * a closed interstitial would.
 */
public final class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START, APP_EXIT, BUTTON_CLICK
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
		Log.i("MobileCore", "init " + adUnits);
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger,
			CallbackResponse callback) {
		Log.i("MobileCore", "interstitial " + trigger);
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
		}
	}
}
