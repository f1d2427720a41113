package com.testin.agent.entry;

import com.testin.agent.common.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述:用于存储设备信息</p>
 * 
 */
public final class DeviceInfo extends InfoBase {
	
	/**
	 * 设备唯一标识号
	 */
	private String udid = "";
	
	/**
	 * 应用版本 
	 */
	private String appVersion = "";
	
	/**
	 * 页面名称
	 */
	private String pageName = "";
	
	/**
	 * 操作系统类型
	 */
	private String osName = "";
	
	/**
	 * 操作系统版本
	 */
	private String osVersion = "";
	
	/**
	 * 设备类型
	 */
	private String model = "";
	
	/**
	 * 制造商
	 */
	private String product = "";
	
	/**
	 * SDK版本
	 */
	private String sdkVersion = "";
	
	/**
	 * 渠道id
	 */
	private String channelId = "";
	
	/**
	 * @return 唯一标识号
	 */
	private String getUdid() {
		return udid;
	}


	/**
	 * @return 应用版本
	 */
	private String getAppVersion() {
		return appVersion;
	}


	/**
	 * @return 操作系统类型
	 */
	private String getOsName() {
		return osName;
	}

	/** 
	 * @return 操作系统版本
	 */
	private String getOsVersion() {
		return osVersion;
	}

	/**
	 * @return 设备型号
	 */
	private String getModel() {
		return model;
	}

	/**
	 * @return 制造商
	 */
	private String getProduct() {
		return product;
	}

	/**
	 * @return sdk版本
	 */
	private String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * @return 页面名称
	 */
	private String getPageName() {
		return pageName;
	}
	
	/**
	 * @return 渠道id
	 */
	private String getChannelId() {
		return channelId;
	}
	
	/**
	 * @param udid 设备唯一标识
	 */
	public final void setUdid(String udid) {
		this.udid = udid;
	}


	/**
	 * @param appVersion 应用版本
	 */
	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}


	/**
	 * @param osName 操作系统类型
	 */
	public final void setOsName(String osName) {
		this.osName = osName;
	}
	
	/**
	 * @param osVersion 操作系统版本
	 */
	public final void setOsVersion(String osVersion) {
		// The value is stored in osVersion and written under "ov".
		this.osVersion = osVersion;
	}

	/**
	 * @param model 设备类型
	 */
	public final void setModel(String model) {
		this.model = model;
	}
	
	/**
	 * @param product 制造商
	 */
	public final void setProduct(String product) {
		this.product = product;
	}


	/**
	 * @param sdkVersion sdk版本
	 */
	public final void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}


	/**
	 * @param pageName 页面名称
	 */
	public final void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	/**
	 * @param channelId 渠道id
	 */
	public final void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonObject()
	 */
	@Override
	public final JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Short keys are the serialised form. CrashHandler stores this object's string in the
			// crash record, so renaming a key changes every stored and sent report. Fields start
			// as "", so an unset value is written as an empty string; a setter given null drops
			// that key.
			jsonObject.put("und",udid);
			jsonObject.put("av",appVersion);
			jsonObject.put("pgn",pageName);
			jsonObject.put("on",osName);
			jsonObject.put("ov",osVersion);
			jsonObject.put("mt",model);
			jsonObject.put("pro",product);
			jsonObject.put("sv",sdkVersion);
			jsonObject.put("chid",channelId);
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
		return jsonObject;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonArray()
	 */
	@Override
	public final JSONArray toJsonArray() {
		// Always returns null; this type is serialised only through toJsonObject.
		return null;
	}

}
