package com.umeng.a.b;

import org.json.JSONObject;

/**
 * Stand-in for the online-config service's listener (see com.umeng.a.a_2): gets the fetched
 * parameters, or null when none could be had.
 */
public interface a {
	void a(JSONObject jo);
}
