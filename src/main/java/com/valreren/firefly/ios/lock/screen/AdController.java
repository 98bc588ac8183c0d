/*
 * Shows ads for the lock screen activity. The constructor starts MobileCore and asks MobclickAgent
 * for online config; when that config arrives it stores a flag and calls showAds. showAds uses the
 * "enterad" parameter to pick any mix of a MobileCore interstitial, an AdDialog for the "moreapp"
 * package, and an AlertDialog for the first eligible AdItem read from "begin0" to "begin4".
 * Promoted packages build up in the "AlreadyShowedApp" preference as one semicolon-joined string,
 * and a package already in it is skipped. Dialogs are posted through the given Handler, and
 * exitWithAd finishes the activity either at once or from the interstitial's callback.
 */
package com.valreren.firefly.ios.lock.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AdController {
	/**
	 * Static, so every AdController shares it; showAds clears it on its first full pass and only
	 * enableAd sets it again, which allows one round of entry ads per enableAd call.
	 */
	public static boolean canShowAd = true;
	/**
	 * Emptied and refilled by each loadAdItems call, so it holds the eligible items from the
	 * latest load for all instances.
	 */
	public static ArrayList<AdItem> adItems = new ArrayList<AdController.AdItem>();
	/**
	 * Preference key set when online config arrives; showAds does nothing until it is true, and
	 * nothing here resets it, so later launches can show ads before their own fetch.
	 */
	private final String updatedKey = "umeng_updated";
	Activity activity;
	private int currentIndex = -1;
	/**
	 * Set once an exit interstitial is requested; while it is true, exitWithAd finishes at once,
	 * until resetExit clears it.
	 */
	private boolean exiting = false;
	String appKeyPart1 = "DEV_HASH_PART_1";
	String appKeyPart2 = "DEV_HASH_PART_2";
	String appKeyPart3 = "DEV_HASH_PART_3";
	String appKeyPart4 = "DEV_HASH_PART_4";
	String appKeyPart5 = "DEV_HASH_PART_5";
	String appKeyPart6 = "DEV_HASH_PART_6";
	String appKeyPart7 = "DEV_HASH_PART_7";
	String appKeyPart8 = "DEV_HASH_PART_8";
	String appKeyPart9 = "DEV_HASH_PART_9";
	String appKeyPart10 = "DEV_HASH_PART_10";
	String appKeyPart11 = "DEV_HASH_PART_11";
	String appKeyPart12 = "DEV_HASH_PART_12";
	String appKeyPart13 = "DEV_HASH_PART_13";
	String appKeyPart14 = "DEV_HASH_PART_14";
	String appKeyPart15 = "DEV_HASH_PART_15";

	private Handler handler = null;
	private boolean adShown = false;

	public AdController(Activity activity, Handler handler) {
		this.activity = activity;
		currentIndex = -1;
		this.handler = handler;

		// The MobileCore key is the fifteen parts joined in declaration order.
		String key = appKeyPart1 + appKeyPart2 + appKeyPart3 + appKeyPart4
				+ appKeyPart5 + appKeyPart6 + appKeyPart7 + appKeyPart8
				+ appKeyPart9 + appKeyPart10 + appKeyPart11 + appKeyPart12
				+ appKeyPart13 + appKeyPart14 + appKeyPart15;

		// MobileCore initialization
		MobileCore.init(this.activity, key, MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL);

		MobclickAgent.updateOnlineConfig(this.activity);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject jo) {
				// A null payload is ignored, so the flag stays unset and showAds is not called
				// from here.
				if (jo != null) {
					/** Remember that the online config has been received */
					AppHelper.putBoolean(AdController.this.activity, updatedKey, true);

					/** Show the ads when get the updated from Umeng */
					showAds();
				}
			}
		});
	}

	public void resetExit() {
		this.exiting = false;
	}

	public static void enableAd() {
		canShowAd = true;
	}

	public static void prepare() {
	}

	public void showButtonAd() {
		MobileCore.showInterstitial(activity,
				MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
	}

	/**
	 * The "enterad" value is matched by substring; for example "mcore;myad" shows the interstitial
	 * and the custom dialog but not the AdDialog, and a null or empty value falls back to "mcore".
	 */
	public void showAds() {
		boolean enterUpdate = AppHelper.getBoolean(activity, updatedKey, false);
		if (enterUpdate && canShowAd) {
			canShowAd = false;
			String ad = "mcore";
			String adSetting = MobclickAgent.getConfigParams(activity, "enterad");
			if (adSetting != null && !adSetting.equals("")) {
				ad = adSetting;
			}

			if (ad.contains("mcore")) {
				MobileCore.showInterstitial(activity,
						MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
			}

			String showedApp = AppHelper.getString(activity,
					"AlreadyShowedApp", "");
			String moreApp = MobclickAgent.getConfigParams(activity, "moreapp");
			// The package is appended to the list before the post, so it is not offered again even
			// if the dialog never appears.
			if (ad.contains("dialog")) {
				if (!AppHelper.isAppInstalled(activity, moreApp)
						&& !showedApp.contains(moreApp)) {
					showedApp = AppHelper.getString(activity,
							"AlreadyShowedApp", "");
					AppHelper.putString(activity, "AlreadyShowedApp",
							showedApp + ";" + moreApp);
					handler.post(new Runnable() {
						@Override
						public void run() {
							AdDialog dialog = new AdDialog(activity);
							dialog.show();
						}
					});
				}
			}

			// Loaded whatever the setting, so adItems is refreshed on every allowed pass.
			final AdItem item = loadAdItems();
			if (ad.contains("myad")) {
				if (item != null && handler != null) {
					View contentview = LayoutInflater.from(activity).inflate(
							R.layout.enter_smalldialog, null);
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setView(contentview);

					TextView tv_description = contentview
							.findViewById(R.id.ad_description);
					tv_description.setText(item.description);

					builder.setTitle(item.title);
					// Both buttons append item.packageName to "AlreadyShowedApp", so the item is
					// offered once whichever is pressed; Continue also opens its market page.
					builder.setPositiveButton("Continue",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AdController.this.dialog.dismiss();

									String showedApp = AppHelper
											.getString(activity,
													"AlreadyShowedApp", "");
									AppHelper.putString(activity,
											"AlreadyShowedApp", showedApp + ";"
													+ item.packageName);

									AppHelper.openMarketPage(activity,
											item.packageName);
								}
							});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AdController.this.dialog.dismiss();

							String showedApp = AppHelper.getString(activity,
									"AlreadyShowedApp", "");
							AppHelper.putString(activity, "AlreadyShowedApp",
									showedApp + ";" + item.packageName);
						}
					});

					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The created dialog is kept in the field that both button
								// listeners dismiss; getButton only returns the button after
								// show().
								dialog = builder.create();
								dialog.show();
								Button btn = dialog
										.getButton(AlertDialog.BUTTON_POSITIVE);
								btn.getBackground().setColorFilter(
										Color.GREEN, PorterDuff.Mode.MULTIPLY);
							}
						});
					}

				}
			}
		}
	}

	/**
	 * One promotion parsed from a "begin<i>" value laid out as package;title;description.
	 */
	public final class AdItem {
		public String description;
		public String title;
		public String packageName;
	}

	AlertDialog dialog = null;

	/**
	 * Each "begin0" to "begin4" value is split on ';' and needs at least three fields; for example
	 * "pkg;Title;Text" gives package "pkg", and any fields after the third are ignored. Entries
	 * with an empty package, or whose app is installed, are dropped. The method returns the first
	 * survivor not yet in "AlreadyShowedApp", or null if there is none.
	 */
	private AdItem loadAdItems() {
		AdItem item = null;
		ArrayList<AdItem> tempItems = new ArrayList<AdItem>();
		for (int i = 0; i < 5; i++) {
			String key = "begin" + i;
			String value = MobclickAgent.getConfigParams(activity, key);
			String arr[] = value.split(";");
			if (arr != null && arr.length >= 3) {
				String appPackage = arr[0];
				String title = arr[1];
				String description = arr[2];
				if (!appPackage.equals("")
						&& !AppHelper.isAppInstalled(activity, appPackage)) {
					AdItem adItem = new AdItem();
					adItem.packageName = appPackage;
					adItem.title = title;
					adItem.description = description;
					tempItems.add(adItem);
				}
			}
		}
		adItems.clear();
		adItems.addAll(tempItems);

		String showedApp = AppHelper.getString(activity, "AlreadyShowedApp",
				"");
		for (int i = 0; i < adItems.size(); i++) {
			AdItem tempItem = adItems.get(i);
			if (!showedApp.contains(tempItem.packageName)
					&& !AppHelper.isAppInstalled(activity, tempItem.packageName)) {
				item = tempItem;
				break;
			}
		}
		return item;
	}

	/**
	 * Custom dialog for the "moreapp" promotion: the ad button dismisses it and calls
	 * openMoreApps, while the close button and Back only dismiss it.
	 */
	final class AdDialog extends AlertDialog implements
			android.view.View.OnClickListener {

		private Context context;

		public AdDialog(Context context) {
			super(context, R.style.enter_dialog);
			this.context = context;
		}

		@Override
		public void onBackPressed() {
			if (AdDialog.this.isShowing()) {
				AdDialog.this.dismiss();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(
					context).inflate(R.layout.enter_dialog, null);
			AdDialog.this.setContentView(layout);
			ImageButton ad_btn = layout
					.findViewById(R.id.ad_btn);
			ImageButton close_btn = layout
					.findViewById(R.id.close_btn);
			ad_btn.setOnClickListener(AdDialog.this);
			close_btn.setOnClickListener(AdDialog.this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ad_btn:
				if (isShowing()) {
					dismiss();
				}
				openMoreApps();
				break;

			case R.id.close_btn:
				if (isShowing()) {
					dismiss();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only "ad1" and "ad2" map to an interstitial; any other value ends in an immediate finish.
	 * With an interstitial, finish waits for the MobileCore confirmation callback. Being offline
	 * or already exiting finishes without an ad.
	 */
	public void exitWithAd(String ad) {
		// Get the ad setting
		if (ad.equals("ad1")) {
			ad = "mcore";
		} else if (ad.equals("ad2")) {
			ad = "mcore";
		} else {
			ad = "";
		}

		if (exiting || !AppHelper.isNetworkAvailable(activity)) {
			activity.finish();
			return;
		}

		if (ad.equals("-") || ad.equals(";")) {
			activity.finish();
		}

		// Show the ad base on the setting
		exiting = true;
		boolean shown = false;
		if (ad.contains("mcore")) {
			try {
				MobileCore.showInterstitial(activity,
						MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT,
						new CallbackResponse() {
							@Override
							public void onConfirmation(CallbackResponse.TYPE type) {
								activity.finish();
							}
						});
			} catch (Exception e) {
			}
			shown = true;
		}

		if (!shown) {
			activity.finish();
		}
	}

	/**
	 * The publisher page always opens first. A "moreapp" value starting with "com." then opens
	 * that package's page unless it is installed, and any other non-empty value is used as a
	 * publisher search term.
	 */
	public void openMoreApps() {
		AppHelper.openPublisherPage(activity);
		String moreApp = MobclickAgent.getConfigParams(activity, "moreapp");
		if (moreApp == null || moreApp.equals("")) {
			moreApp = "default";
		}

		if (moreApp.startsWith("com.")) {
			if (!AppHelper.isAppInstalled(activity, moreApp)) {
				AppHelper.openMarketPage(activity, moreApp);
			}
		} else if (!moreApp.equals("default")) {
			AppHelper.openPublisherSearch(activity, moreApp);
		}
	}
}
