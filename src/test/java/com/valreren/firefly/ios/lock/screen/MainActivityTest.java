/*
 * Runs MainActivity under Robolectric with a separate online config per case and checks the ads,
 * rate dialog and status text that result. Each case writes its JSON config to a temporary file,
 * points the umeng.online.config property at it and builds a fresh activity after destroying the
 * previous one. Interstitials are counted from the lines MobileCore logs, dialogs come from
 * ShadowDialog, and started market pages are read newest first.
 */
package com.valreren.firefly.ios.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The jobs as the app runs them, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PUBLISHER = "market://search?q=pub:" + MainSettings.publisherName;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * showAds stays silent after running until enableAd is called again, so every case re-enables
	 * ads before its activity starts.
	 */
	@Before
	public void enableAds() {
		AdController.enableAd();
	}

	@After
	public void destroy() {
		// Destroying the old activity runs its onDestroy, which stops the shared monitors before a
		// new activity registers with them.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		startWith("stubs/online-config.json");
		assertEquals(1, count("APP_START"));
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// A broadcast with status 2 and level 80 reaches the status text once idle delivers it.
		RuntimeEnvironment.getApplication().sendBroadcast(MonitorsTest.batteryIntent(2, 80));
		idle();
		TextView status = (TextView) shadowOf(activity).getContentView();
		assertTrue(status.getText().toString().contains("Battery level 80, status 2"));
	}

	@Test
	public void entryAdsShowOnceUntilEnabled() throws Exception {
		// With com.one already recorded as shown, the first prompt skips to com.two.
		AppHelper.putString(RuntimeEnvironment.getApplication(), "AlreadyShowedApp", ";com.one");
		start("{enterad: 'mcore;dialog;myad', moreapp: 'com.more', begin0: 'com.one;One;First',"
				+ " begin1: 'com.two;Two;Second', begin2: 'com.three;Three;Third'}");
		assertEquals(1, count("APP_START"));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertTrue(shown.get(0) instanceof AdController.AdDialog);
		assertTrue(showedApps().contains(";com.more"));
		AlertDialog prompt = (AlertDialog) shown.get(1);
		assertEquals("Two", shadowOf(prompt).getTitle());
		assertEquals("Second", ((TextView) prompt.findViewById(R.id.ad_description)).getText());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(showedApps().endsWith(";com.two"));
		assertEquals("market://details?id=com.two", lastStarted());

		// Without enableAd in between, this second showAds adds no dialog.
		activity.adController.showAds();
		idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		AdController.enableAd();
		activity.adController.showAds();
		idle();
		// Re-enabled, the start interstitial logs again and com.three is prompted; declining still
		// records it but starts nothing.
		assertEquals(2, count("APP_START"));
		shown = ShadowDialog.getShownDialogs();
		assertEquals(3, shown.size());
		prompt = (AlertDialog) shown.get(2);
		assertEquals("Three", shadowOf(prompt).getTitle());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(showedApps().endsWith(";com.three"));
		assertNull(lastStarted());
	}

	@Test
	public void moreAppsButtonOpensThePublisherThenTheApp() throws Exception {
		start("{enterad: 'dialog', moreapp: 'com.more'}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ad_btn).performClick();
		// One click hides the dialog and starts two pages, read here as com.more's market page and
		// then the publisher search.
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.more", lastStarted());
		assertEquals(PUBLISHER, lastStarted());

		dialog = activity.adController.new AdDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());
		assertNull(lastStarted());
	}

	@Test
	public void buttonAd() throws Exception {
		start("{}");
		activity.adController.showButtonAd();
		assertEquals(1, count("BUTTON_CLICK"));
	}

	@Test
	public void backAfterTheRateDialogExitsWithTheConfiguredAd() throws Exception {
		AppHelper.putBoolean(RuntimeEnvironment.getApplication(), "dontshowagain", true);
		start("{exitad: 'ad1'}");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(1, count("APP_EXIT"));

		start("{exitad: 'ad3'}");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The log survives the restart, so a count still at 1 means exiting with 'ad3' logged no
		// APP_EXIT interstitial.
		assertEquals(1, count("APP_EXIT"));
	}

	@Test
	public void rateDialogShowsOnceWithANetwork() throws Exception {
		start("{}");
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no mobile network the rate dialog is refused; the saved info is restored before the
		// back press.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(AppHelper.showRateDialog(activity));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

		activity.onBackPressed();
		AlertDialog rate = AppHelper.rateDialog;
		assertTrue(rate.isShowing());
		assertFalse(activity.isFinishing());
		// This button opens the app's own market page and finishes the activity, and the dialog is
		// not offered again.
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("market://details?id=" + activity.getPackageName(), lastStarted());
		assertTrue(activity.isFinishing());
		assertFalse(AppHelper.showRateDialog(activity));

		AppHelper.putBoolean(activity, "dontshowagain", false);
		start("{}");
		assertTrue(AppHelper.showRateDialogStay(activity));
		AppHelper.rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertFalse(AppHelper.showRateDialogStay(activity));
	}

	@Test
	public void loadAdItemsKeepsOnlyCompleteEntriesOfAppsNotInstalled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// begin0 has two fields, begin1 an empty package and begin2 an installed one, so only
		// begin4 is kept, even though begin3 is absent.
		start("{enterad: 'myad', begin0: 'com.short;Short', begin1: ';Empty;Package',"
				+ " begin2: 'com.installed;Installed;App', begin4: 'com.good;Good;App'}");
		assertEquals(1, AdController.adItems.size());
		assertEquals("com.good", AdController.adItems.get(0).packageName);
	}

	@Test
	public void moreAppsWithoutAPackage() throws Exception {
		// An empty moreapp starts only the publisher search; 'someone' starts two pages, the newer
		// a publisher search for that value.
		start("{moreapp: ''}");
		activity.adController.openMoreApps();
		assertEquals(PUBLISHER, lastStarted());
		assertNull(lastStarted());

		start("{moreapp: 'someone'}");
		activity.adController.openMoreApps();
		assertEquals("market://search?q=pub:someone", lastStarted());
		assertEquals(PUBLISHER, lastStarted());
	}

	@Test
	public void exitWithoutANetworkFinishes() throws Exception {
		start("{}");
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Without a mobile network exitWithAd should finish the activity at once.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity.adController.exitWithAd("ad1");
		assertTrue(activity.isFinishing());
	}

	/**
	 * A fresh temporary file per call, so restarts within one case never share a config.
	 */
	private void start(String config) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		startWith(file.getPath());
	}

	private void startWith(String config) {
		destroy();
		// MobclickAgent.updateOnlineConfig reads the file this names and posts the listener call
		// to the main looper, which idle then runs.
		System.setProperty("umeng.online.config", config);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastStarted() {
		// getNextStartedActivity consumes the most recent started intent, so repeated calls go
		// newest first and null means none remain.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	private static String showedApps() {
		return AppHelper.getString(RuntimeEnvironment.getApplication(), "AlreadyShowedApp", "");
	}

	private static int count(String trigger) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileCore")) {
			// Matches the exact message MobileCore.showInterstitial logs for the trigger.
			if (item.msg.equals("interstitial " + trigger)) {
				count++;
			}
		}
		return count;
	}
}
