package com.valreren.firefly.ios.lock.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Button;

import java.util.Random;

public final class AppHelper {
	public static String appName = "YOUR-APP-NAME";
	public static String packageName = "YOUR-PACKAGE-NAME";
	/**
	 * The dialog that every button listener dismisses; each show call replaces it.
	 */
	static AlertDialog rateDialog = null;
	static Random random = new Random();
	/**
	 * Each dialog picks one entry at random from every array, so adding strings adds variants;
	 * each array now holds one.
	 */
	static String[] titles = new String[] { "Like this app?" };
	static String[] messages = new String[] { "Like this app? Rate us 5 stars now! Thank you!" };
	static String[] positiveLabels = new String[] { "5 stars" };
	static String[] negativeLabels = new String[] { "No, thanks" };
	static String[] neutralLabels = new String[] { "Needs work" };

	/**
	 * Only NameNotFoundException is mapped to false; any package the manager can describe counts
	 * as installed.
	 */
	public static boolean isAppInstalled(Context context, String appPackage) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void openRatePage(Context context) {
		// Uses the static packageName, so the result depends on initAppInfo having run.
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		context.startActivity(intent);
	}

	public static void openPublisherPage(Context context) {
		Uri marketUri = Uri.parse("market://search?q=pub:"
				+ MainSettings.publisherName);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		context.startActivity(intent);
	}

	public static void openPublisherSearch(Context context, String term) {
		Uri marketUri = Uri.parse("market://search?q=pub:" + term);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		context.startActivity(intent);
	}

	public static void openMarketPage(Context context, String appPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackage));
		context.startActivity(intent);
	}

	public static void initAppInfo(Activity activity) {
		appName = activity.getResources().getString(R.string.app_name);
		packageName = activity.getPackageName();
	}

	/**
	 * True once any rate dialog button has been pressed, because every listener writes this key.
	 */
	private static boolean isDontShowAgain(Context context) {
		return AppHelper.getBoolean(context, "dontshowagain", false);
	}

	/**
	 * The positive button carries a negativeLabels text and only records the choice, while the
	 * negative button carries the positiveLabels text and opens the rate page; all three buttons
	 * then finish the activity. Returns false with no dialog when the user has opted out or the
	 * network check fails.
	 */
	public static boolean showRateDialog(final Activity activity) {
		boolean dialogShown = false;
		if (!isDontShowAgain(activity) && isNetworkAvailable(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(titles[random.nextInt(titles.length)]);
			builder.setMessage(messages[random.nextInt(messages.length)]);
			builder.setPositiveButton(
					negativeLabels[random.nextInt(negativeLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
							rateDialog.dismiss();
							activity.finish();
						}
					});

			builder.setNegativeButton(
					positiveLabels[random.nextInt(positiveLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rateDialog.dismiss();
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
							openRatePage(activity);
							activity.finish();
						}
					});
			builder.setNeutralButton(
					neutralLabels[random.nextInt(neutralLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rateDialog.dismiss();
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
							activity.finish();
						}
					});

			rateDialog = builder.create();
			// Outside taps do not close the dialog, but Back still cancels it without writing
			// "dontshowagain", so it will be offered again.
			rateDialog.setCanceledOnTouchOutside(false);
			rateDialog.show();
			dialogShown = true;
		}
		return dialogShown;
	}

	/**
	 * Same buttons and conditions as showRateDialog, but no button finishes the activity.
	 */
	public static boolean showRateDialogStay(final Activity activity) {
		boolean dialogShown = false;
		if (!isDontShowAgain(activity) && isNetworkAvailable(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(titles[random.nextInt(titles.length)]);
			builder.setMessage(messages[random.nextInt(messages.length)]);
			builder.setPositiveButton(
					negativeLabels[random.nextInt(negativeLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
							rateDialog.dismiss();
						}
					});

			builder.setNegativeButton(
					positiveLabels[random.nextInt(positiveLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rateDialog.dismiss();
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
							AppHelper.openRatePage(activity);
						}
					});
			builder.setNeutralButton(
					neutralLabels[random.nextInt(neutralLabels.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rateDialog.dismiss();
							AppHelper.putBoolean(activity, "dontshowagain",
									true);
						}
					});

			rateDialog = builder.create();
			rateDialog.setCanceledOnTouchOutside(false);
			rateDialog.show();
			// Tints the negative button, which carries the "5 stars" text and opens the rate page;
			// getButton works only after show().
			Button btn = rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btn.getBackground().setColorFilter(Color.GREEN,
					PorterDuff.Mode.MULTIPLY);
			dialogShown = true;
		}
		return dialogShown;
	}

	/**
	 * Counts a Wi-Fi or mobile network that is CONNECTED or still CONNECTING as available, so a
	 * link being set up returns true; other network types are not checked. connected only tells
	 * zero from non-zero; mobile overwrites Wi-Fi's 1 with 2.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		int connected = 0;
		if (wifi != null) {
			boolean wifiConnected = wifi.getState() == NetworkInfo.State.CONNECTED
					|| wifi.getState() == NetworkInfo.State.CONNECTING;
			if (wifiConnected) {
				connected = 1;
			}
		}
		if (mobile != null) {
			boolean mobileConnected = mobile.getState() == NetworkInfo.State.CONNECTED
					|| mobile.getState() == NetworkInfo.State.CONNECTING;
			if (mobileConnected) {
				connected = 2;
			}

		}

		return connected != 0;
	}

	/**
	 * Reads the same "__" file the put methods write; a missing key returns defValue.
	 */
	public static String getString(Context context, String key,
			String defValue) {
		String value = defValue;
		SharedPreferences sp = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			value = sp.getString(key, defValue);
		}
		return value;
	}

	public static void putString(Context context, String key,
			String value) {
		SharedPreferences.Editor ed = getPrefsEditor(context);
		ed.putString(key, value);
		// commit writes the change to disk before returning.
		ed.commit();
	}

	private static SharedPreferences.Editor getPrefsEditor(Context context) {
		return context.getSharedPreferences("__", Context.MODE_PRIVATE).edit();
	}

	public static void putBoolean(Context context, String key,
			boolean value) {
		SharedPreferences.Editor ed = getPrefsEditor(context);
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defBoolean) {
		boolean value = defBoolean;
		SharedPreferences sp = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			value = sp.getBoolean(key, defBoolean);
		}
		return value;
	}
}
