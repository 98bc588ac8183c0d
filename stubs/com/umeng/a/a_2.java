package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the online-config service. c reads the parameters as a JSON object from the file
 * named by the system property umeng.online.config, where the real service asks its server, keeps
 * them in the app's preferences and hands them to the listener later on the main thread (null
 * when there is no file or a bad one). b returns a kept value, "" when there is none.
 */
public final class a_2 {

	private static final String PREFS = "umeng_online_config";

	private static com.umeng.a.b.a listener;

	public static void a(com.umeng.a.b.a l) {
		listener = l;
	}

	public static String b(Context context, String key) {
		return context.getSharedPreferences(PREFS, 0).getString(key, "");
	}

	public static void c(Context context) {
		JSONObject config = null;
		try {
			config = new JSONObject(new String(Files.readAllBytes(
					new File(System.getProperty("umeng.online.config")).toPath()), "UTF-8"));
			SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, 0).edit().clear();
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
					listener.a(jo);
				}
			}
		});
	}
}
