/*
 * Process-wide singleton that stores the latest battery status, level and scale from
 * ACTION_BATTERY_CHANGED broadcasts and passes status and level to one listener. Nothing arrives
 * until register is called; because that broadcast is sticky, registering delivers the current
 * state at once. The registered flag turns repeated register or unregister calls into no-ops.
 * Stored values stay -1 until the first broadcast, and scale is kept but never passed on.
 */
package com.valreren.firefly.ios.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryMonitor {

	private boolean registered = false;

	private int batteryStatus = -1;

	private int batteryLevel = -1;

	private int batteryScale = -1;

	private BatteryListener listener;

	private static BatteryMonitor instance;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras read as 0. Level is measured against scale, so level 45 with
				// scale 100 is 45 percent.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

				batteryStatus = status;
				batteryLevel = level;
				batteryScale = scale;

				if (listener != null) {
					listener.onBatteryChanged(status, level);
				}
			}
		}

	};

	public static synchronized BatteryMonitor getInstance() {

		if (instance == null) {
			instance = new BatteryMonitor();
		}
		return instance;
	}

	public void register(Context context) {

		if (!registered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// The receiver is registered on the given context, and unregister calls
			// unregisterReceiver on the context it is passed.
			context.registerReceiver(receiver, intentFilter);
			registered = true;
		}

	}

	public void unregister(Context context) {

		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}

	}

	public void setListener(BatteryListener listener) {
		this.listener = listener;
	}

	public static interface BatteryListener {
		void onBatteryChanged(int status, int level);
	}

}
