/*
 * Holds one crash report as text fields plus a retry count and flattens it into one JSONObject.
 * The nested parts, such as device, process or battery info, arrive already serialised, so they go
 * in as JSON strings rather than objects. CrashUtils.toReportData turns that object into the text
 * that is either sent or saved in the crash table's data column.
 */
package com.testin.agent.db;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashRecord {

	/**
	 * Every string starts as "" so an untouched field still appears; JSONObject.put with a null
	 * value removes the key instead, so a setter given null drops that key from the report.
	 */
	private String crashType = "";
	private String timestamp = "";
	private String dataVersion = "";
	private String sdkVersion = "";
	private String deviceInfo = "";
	private String processInfo = "";
	private String appList = "";
	private String networkInfo = "";
	private String batteryInfo = "";
	private String exceptionInfo = "";
	private String runtimeEvents = "";
	private String recentEvents = "";
	private String scanResult = "";
	/**
	 * Starts at 0 and, unlike every other field, is exported as a JSON number.
	 */
	private int retryCount;

	public void setCrashType(String crashType) { this.crashType = crashType; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public void setDataVersion(String dataVersion) { this.dataVersion = dataVersion; }
	public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
	public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
	public void setProcessInfo(String processInfo) { this.processInfo = processInfo; }
	public void setAppList(String appList) { this.appList = appList; }
	public void setNetworkInfo(String networkInfo) { this.networkInfo = networkInfo; }
	public void setBatteryInfo(String batteryInfo) { this.batteryInfo = batteryInfo; }
	public void setExceptionInfo(String exceptionInfo) { this.exceptionInfo = exceptionInfo; }
	public void setRuntimeEvents(String runtimeEvents) { this.runtimeEvents = runtimeEvents; }
	public void setRecentEvents(String recentEvents) { this.recentEvents = recentEvents; }
	public void setScanResult(String scanResult) { this.scanResult = scanResult; }
	public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

	/** Every field under its own name. */
	public JSONObject toJsonObject() throws JSONException {
		// Nested values stay strings here, so a reader parses fields such as deviceInfo a second
		// time, as the crash test does.
		return new JSONObject()
				.put("crashType", crashType)
				.put("timestamp", timestamp)
				.put("dataVersion", dataVersion)
				.put("sdkVersion", sdkVersion)
				.put("deviceInfo", deviceInfo)
				.put("processInfo", processInfo)
				.put("appList", appList)
				.put("networkInfo", networkInfo)
				.put("batteryInfo", batteryInfo)
				.put("exceptionInfo", exceptionInfo)
				.put("runtimeEvents", runtimeEvents)
				.put("recentEvents", recentEvents)
				.put("scanResult", scanResult)
				.put("retryCount", retryCount);
	}
}
