/*
 * Logs a throwable's text and stack trace under one tag.
 */
package com.testin.agent.common;

import android.util.Log;

public final class ErrorLogger {

	private static final String TAG = "TestinAgent";

	public static void logError(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
