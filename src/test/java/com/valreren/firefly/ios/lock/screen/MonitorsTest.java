/*
 * Checks that BatteryMonitor and SignalStrengthMonitor hand updates to their listener while
 * registered and stop once unregistered or stopped. Each is driven through Robolectric: the
 * battery monitor by a sent broadcast, the signal monitor by a strength set on the shadow
 * TelephonyManager.
 */
package com.valreren.firefly.ios.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private int[] battery;
	private SignalStrength strength;

	@Test
	public void batteryChangesReachTheListenerUntilUnregistered() {
		BatteryMonitor monitor = BatteryMonitor.getInstance();
		// The lambda keeps the last status and level so the asserts can read what arrived.
		monitor.setListener((status, level) -> battery = new int[] { status, level });
		monitor.register(context);
		context.sendBroadcast(batteryIntent(BatteryManager.BATTERY_STATUS_CHARGING, 45));
		// Broadcast delivery waits for the main looper, so the idle is needed before reading
		// battery.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, battery[0]);
		assertEquals(45, battery[1]);

		monitor.unregister(context);
		context.sendBroadcast(batteryIntent(BatteryManager.BATTERY_STATUS_FULL, 100));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 45 rather than 100, so nothing reached the listener after unregister.
		assertEquals(45, battery[1]);
	}

	@Test
	public void signalStrengthReachesTheListenerUntilStopped() {
		SignalStrengthMonitor monitor = SignalStrengthMonitor.getInstance();
		monitor.setListener(s -> strength = s);
		monitor.startListening(context);
		TelephonyManager tm = context.getSystemService(TelephonyManager.class);
		SignalStrength pushed = SignalStrengthBuilder.newBuilder().build();
		shadowOf(tm).setSignalStrength(pushed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pushed, strength);

		monitor.stopListening();
		// Cleared first so any later delivery would leave a non-null value.
		strength = null;
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(strength);
	}

	/**
	 * Builds the battery broadcast both test classes send; the scale is 100, so the level reads as
	 * a percentage.
	 */
	static Intent batteryIntent(int status, int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100);
	}
}
