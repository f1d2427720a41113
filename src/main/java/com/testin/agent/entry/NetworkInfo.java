/*
 * Holds the network operator name and the network type as strings, empty by default, and
 * serializes them under the short keys "isp" and "nt". CrashHandler stores that JSON text as the
 * crash record's network info. toJsonArray returns null, so only the object form carries data.
 */
package com.testin.agent.entry;

import com.testin.agent.common.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述:设备网络信息</p>
 * 
 */
public final class NetworkInfo extends InfoBase {
	
	/**
	 * 网络供应商名称
	 */
	private String operator = "";
	
	/**
	 * 网络类型
	 */
	private String networkType = "";
	
	/**
	 * @return 供应商名称
	 */
	private String getOperator() {
		return operator;
	}
	
	/**
	 * @return 网络类型 
	 */
	private String getNetworkType() {
		return networkType;
	}
	
	/**
	 * @param operator 供应商名称
	 */
	public final void setOperator(String operator) {
		this.operator = operator;
	}
	
	/**
	 * @param networkType 网络类型
	 */
	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	
	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonObject()
	 */
	@Override
	public final JSONObject toJsonObject() {
		// A setter given null makes put drop that key, so the output can hold fewer than two keys.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isp", operator);
			jsonObject.put("nt",networkType);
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
		return null;
	}

}
