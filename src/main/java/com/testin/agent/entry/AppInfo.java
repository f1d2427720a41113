package com.testin.agent.entry;

import com.testin.agent.common.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述:应用信息</p>
 * 
 */
public final class AppInfo extends InfoBase {
	
	/**
	 * 应用名称
	 */
	private String appName = "";
	
	/**
	 * 应用版本
	 */
	private String appVersion = "";
	
	/**
	 * 应用包名
	 */
	private String pkgName = "";
	
	/**
	 * appkey
	 */
	private String appKey = "";
	
	/**
	 * 渠道ID
	 */
	private String appChannel = "";
	
	/**
	 * app运行时间
	 */
	private String appRunningTime = "";

	/**
	 * @return 应用名称
	 */
	private String getAppName() {
		return appName;
	}

	/**
	 * @return 应用版本
	 */
	private String getAppVersion() {
		return appVersion;
	}

	/**
	 * @return 应用包名
	 */
	private String getPkgName() {
		return pkgName;
	}
	
	/**
	 * @return appkey
	 */
	private String getAppKey() {
		return appKey;
	}
	
	/**
	 * @return 渠道ID
	 */
	private String getAppChannel() {
		return appChannel;
	}
	
	/**
	 * 设置应用名称
	 * @param appName 应用名称
	 */
	private void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 设置应用版本
	 * @param appVersion 应用版本
	 */
	private void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * 设置应用包名
	 * @param pkgName 应用包名
	 */
	private void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	/**
	 * @param appKey 应用key
	 */
	private void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	/**
	 * @param appChannel 应用渠道
	 */
	private void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	
	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonArray()
	 */
	@Override
	public final JSONArray toJsonArray() {
		// Always returns null; this type is serialised only through toJsonObject, so callers must
		// not expect an array form.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonObject()
	 */
	@Override
	public final JSONObject toJsonObject() {
		// Keys are the field names. Every field starts as "", so a value never set is written as
		// an empty string rather than left out; a field set to null drops its key, since put with
		// a null value removes the mapping.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", appName);
			jsonObject.put("appVersion", appVersion);
			jsonObject.put("pkgName", pkgName);
			jsonObject.put("appKey", appKey);
			jsonObject.put("appChannel", appChannel);
			jsonObject.put("appRunningTime", appRunningTime);
		} catch (JSONException e) {
			// On failure the object is still returned, holding only the keys put before the error.
			ErrorLogger.logError(e);
		}
		return jsonObject;
	}
}
