/*
 * Shows the latest battery and signal readings together in one TextView, after initialising app
 * info and an AdController bound to a Handler made in onCreate. onCreate makes this activity the
 * listener of both shared monitors and starts them, and onDestroy stops them. Back exits through
 * the AdController only when AppHelper.showRateDialog returns false.
 */
package com.valreren.firefly.ios.lock.screen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SignalStrength;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * The launcher: sets up the app info and the ads, and shows the battery and signal status as
 * they arrive. Back offers the rate dialog once, then exits with the configured exit ad.
 */
public class MainActivity extends Activity implements BatteryMonitor.BatteryListener,
		SignalStrengthMonitor.SignalStrengthListener {

	AdController adController;
	private TextView statusView;
	/**
	 * Both readings start empty, so the first update shows a blank line for the other.
	 */
	private String battery = "";
	private String signal = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initAppInfo(this);
		adController = new AdController(this, new Handler());
		statusView = new TextView(this);
		setContentView(statusView);
		BatteryMonitor.getInstance().setListener(this);
		BatteryMonitor.getInstance().register(this);
		SignalStrengthMonitor.getInstance().setListener(this);
		SignalStrengthMonitor.getInstance().startListening(this);
	}

	@Override
	public void onBatteryChanged(int status, int level) {
		battery = "Battery level " + level + ", status " + status;
		// Each callback rewrites the whole text from both cached strings, keeping the other
		// reading's last value.
		statusView.setText(battery + "\n" + signal);
	}

	@Override
	public void onStrengthChanged(SignalStrength strength) {
		signal = "Signal level " + strength.getLevel();
		statusView.setText(battery + "\n" + signal);
	}

	@Override
	public void onBackPressed() {
		if (!AppHelper.showRateDialog(this)) {
			adController.exitWithAd(MobclickAgent.getConfigParams(this, "exitad"));
		}
	}

	@Override
	protected void onDestroy() {
		BatteryMonitor.getInstance().unregister(this);
		SignalStrengthMonitor.getInstance().stopListening();
		super.onDestroy();
	}
}
