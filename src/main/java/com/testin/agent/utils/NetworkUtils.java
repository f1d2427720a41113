/*
 * Tells whether the device has a connected active network and builds report URLs from the stored
 * server setting.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.testin.agent.base.AgentCore;

public final class NetworkUtils {

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet connected both count as offline.
		return active != null && active.isConnected();
	}

	/** The server_url setting followed by path. */
	public static String getApiUrl(String path) {
		// Plain joining with no separator added, so the path must start with "/"; this needs
		// AgentCore.init first.
		return ConfigUtils.getServerUrl(AgentCore.getInstance().getContext()) + path;
	}
}
