/*
 * Reads the current process, device, network, battery and memory state for a crash report, each as
 * JSON or as text. update writes operator and network type into the NetworkInfo held by AgentCore.
 * getAppList, and update when given null, use the context stored by AgentCore.init, so they need
 * init to have run. The methods that take a Context work without it. getProcessInfo describes
 * whichever thread calls it, so on a crash its thread fields name the calling thread.
 */
package com.testin.agent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.testin.agent.base.AgentCore;
import com.testin.agent.entry.NetworkInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the device's current state. */
public final class DeviceUtils {

	/**
	 * Null before AgentCore.init, and the callers below then throw NullPointerException.
	 */
	private static Context context() {
		return AgentCore.getInstance().getContext();
	}

	/** Refreshes NetworkInfo; null takes the context given to AgentCore.init. */
	@SuppressWarnings("deprecation")
	public static void update(Context context) {
		Context ctx = context != null ? context : context();
		NetworkInfo info = AgentCore.getInstance().getNetworkInfo();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the operator is an empty string.
		info.setOperator(tm == null ? "" : tm.getNetworkOperatorName());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		// With no active network the type is "NONE"; otherwise it is the type name, such as WIFI
		// or MOBILE.
		info.setNetworkType(active == null ? "NONE" : active.getTypeName());
	}

	public static JSONObject getProcessInfo() throws JSONException {
		// threadCount is Thread.activeCount, an estimate limited to the caller's thread group.
		return new JSONObject().put("pid", Process.myPid()).put("uid", Process.myUid())
				.put("thread", Thread.currentThread().getName()).put("threadCount", Thread.activeCount());
	}

	/** Names of the running processes. */
	public static JSONArray getAppList() {
		JSONArray list = new JSONArray();
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which gives an empty list.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				list.put(process.processName);
			}
		}
		return list;
	}

	/** From the sticky battery broadcast. */
	public static String getBatteryInfo(Context context) throws JSONException {
		// Registering a null receiver only returns the last sticky battery intent without
		// subscribing; when none exists the result is "{}".
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		JSONObject info = new JSONObject();
		if (battery != null) {
			// Each missing extra shows as -1; the charge is level over scale, for example 45 of
			// 100.
			info.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
					.put("scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1))
					.put("status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
					.put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
		}
		return info.toString();
	}

	/** The whole stack trace, causes included. */
	public static String getExceptionInfo(Throwable e) {
		StringWriter out = new StringWriter();
		// printStackTrace writes the throwable's text, its frames and every Caused by section, so
		// the text begins like java.lang.IllegalStateException: boom, which the crash test checks.
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/** Memory state. */
	public static String getRuntimeEvents(Context context) throws JSONException {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// availMem and totalMem are in bytes.
		return new JSONObject().put("availMem", memory.availMem).put("totalMem", memory.totalMem)
				.put("lowMemory", memory.lowMemory).toString();
	}
}
