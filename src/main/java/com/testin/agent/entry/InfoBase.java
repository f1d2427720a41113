package com.testin.agent.entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>描述:信息实体的基类</p>
 */
public abstract class InfoBase {

	/**
	 * @return 对象形式的JSON
	 */
	public abstract JSONObject toJsonObject();

	/**
	 * @return 数组形式的JSON
	 */
	public abstract JSONArray toJsonArray();
}
