/*
 * Reads the agent's settings from one private SharedPreferences file and supplies a default for
 * each unset key: send mode 0, a timeout of 10000 ms, and empty strings for scan result, server
 * URL and channel. Tests write the same file through PREFS and the KEY constants, so the names
 * here and there must match.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The agent's settings, all from the app's SharedPreferences. */
public final class ConfigUtils {

	public static final String PREFS = "testin_agent";

	/** 0 sends when online, 1 only saves. */
	public static final String KEY_SEND_MODE = "send_mode";

	/** In milliseconds. */
	public static final String KEY_TIMEOUT = "timeout";

	public static final String KEY_SCAN_RESULT = "scan_result";

	/** The report server's base URL, such as http://127.0.0.1:8080 */
	public static final String KEY_SERVER_URL = "server_url";

	public static final String KEY_CHANNEL = "channel";

	/**
	 * Looked up on every read, so a commit made elsewhere is seen by the next call.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getSendMode(Context context) {
		return prefs(context).getInt(KEY_SEND_MODE, 0);
	}

	public static int getTimeout(Context context) {
		// Default 10000 ms, ten seconds.
		return prefs(context).getInt(KEY_TIMEOUT, 10000);
	}

	public static String getScanResult(Context context) {
		return prefs(context).getString(KEY_SCAN_RESULT, "");
	}

	public static String getServerUrl(Context context) {
		// When unset, NetworkUtils.getApiUrl returns just the path.
		return prefs(context).getString(KEY_SERVER_URL, "");
	}

	public static String getChannel(Context context) {
		return prefs(context).getString(KEY_CHANNEL, "");
	}
}
