package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the online-config part of Umeng's analytics SDK, whose versions with it no registry
 * serves. updateOnlineConfig reads the parameters as a JSON object from the file named by the system
 * property umeng.online.config, where the real service asks its server, keeps them in the app's
 * preferences and hands them to the listener later on the main thread (null when there is no file
 * or a bad one). getConfigParams returns a kept value, "" when there is none.
 */
public final class MobclickAgent {

	private static final String PREFS = "umeng_online_config";

	private static UmengOnlineConfigureListener listener;

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context context) {
		JSONObject config = null;
		try {
			config = new JSONObject(new String(Files.readAllBytes(
					new File(System.getProperty("umeng.online.config")).toPath()), "UTF-8"));
			SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.edit().clear();
			for (Iterator<String> keys = config.keys(); keys.hasNext();) {
				String key = keys.next();
				ed.putString(key, config.getString(key));
			}
			ed.commit();
		} catch (Exception e) {
			config = null;
		}
		final JSONObject jo = config;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDataReceived(jo);
				}
			}
		});
	}
}
