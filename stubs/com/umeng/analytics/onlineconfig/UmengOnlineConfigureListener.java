package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for the listener of Umeng's online config (see com.umeng.analytics.MobclickAgent): gets
 * the fetched parameters, or null when none could be had.
 */
public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject jo);
}
