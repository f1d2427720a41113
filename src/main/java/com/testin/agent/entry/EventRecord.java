/*
 * Holds one recorded event (name, event type, label, kind, error message, time, call stack and
 * extra data) and renders it as JSON with short keys in three shapes. toJsonObject carries the
 * extra data but not the message, and toMessageJson carries the message instead of the extra data.
 * toJsonString drops both, along with the event type, and returns text. toJsonArray returns null.
 */
package com.testin.agent.entry;

import com.testin.agent.common.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述:事件信息</p>
 * 
 */
public final class EventRecord extends InfoBase {
	
	/** 事件名称*/
	private String action = "";
	
	/**事件类型*/
	private String eventType ="";
	
	/**单次事件的标签*/
	private String log = "";
	
	/**类型，用来表示此条事件的类型*/
	private String type ="";
	
	/**报错信息*/
    private String message = "";
	
    /** 事件发生的时间*/
	private String time = "";
    
    /** 调用栈*/
    private JSONArray callStack = null;
    
	/**附加信息*/
	private JSONArray extraInfo = null;

	/** 
	 * @return 报错信息
	 */
	private String getMessage() {
		return message;
	}
    
	/**
	 * @return 事件名称
	 */
	private String getAction() {
		return action;
	}

	/**
	 * @return 事件类型
	 */
	private String getEventType() {
		return eventType;
	}
	
	/**
	 * @return 事件标签
	 */
	private String getLog() {
		return log;
	}
	
	/**
	 * @return 调用栈
	 */
	private JSONArray getCallStack() {
		return callStack;
	}
	
	/**
	 * @return 自定义数据
	 */
	private JSONArray getExtraInfo() {
		return extraInfo;
	}
	
	/**
	 * @return 类型
	 */
	private String getType() {
		return type;
	}
    
    /**
     * @return 时间
     */
	private String getTime() {
		return time;
	}

	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonArray()
	 */
	@Override
	public final JSONArray toJsonArray() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.testin.agent.entry.InfoBase#toJsonObject()
	 */
	@Override
	public final JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act", action);
			jsonObject.put("et", eventType);
			jsonObject.put("log", log);
			jsonObject.put("ty", type);
			// extraInfo and callStack start as null, and org.json's put with a null value removes
			// the key, so "oti" and "csc" are absent until their setters supply arrays; the string
			// fields default to "" and so appear as empty strings unless set otherwise.
			jsonObject.put("oti", extraInfo);
			jsonObject.put("csc", callStack);
			jsonObject.put("tm", time);
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
		return jsonObject;
	}
	
	/**
	 * Uses the same keys as toJsonObject, except that "msg" holds the error message where "oti"
	 * held the extra data.
	 */
	public final JSONObject toMessageJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act", action);
			jsonObject.put("et", eventType);
			jsonObject.put("log", log);
			jsonObject.put("ty", type);
			jsonObject.put("msg", message);
			jsonObject.put("csc", callStack);
			jsonObject.put("tm", time);
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
		return jsonObject;
	}
	
	/**
	 * 不含报错信息和事件类型的数据
	 * @return JSON字符串
	 */
	public final String toJsonString() {
		// Starts as the empty string, which is what the method returns if building the object
		// throws before toString runs.
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("act", action);
			jsonObject.put("log", log);
			jsonObject.put("ty", type);
			jsonObject.put("csc", callStack);
			jsonObject.put("tm", time);
			// An instance with only action "a" set yields {"act":"a","log":"","ty":"","tm":""} in
			// some key order, since the null call stack leaves out "csc".
			json = jsonObject.toString();
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
		return json;
	}
	
	/**
	 * @param callStack 调用栈
	 */
	public final void setCallStack(JSONArray callStack) {
		// Stored by reference, so later changes to the passed array show up in the next
		// serialization.
		this.callStack = callStack;
	}
	
	/**
	 * @param extraInfo 自定义数据
	 */
	public final void setExtraInfo(JSONArray extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	/**
	 * @param time 时间
	 */
	public final void setTime(final String time) {
		this.time = time;
	}
	
	/**
	 * 设置报错信息
	 * @param message 报错信息
	 */
	public final void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * 设置事件类型
	 * @param type 事件类型
	 */
	public final void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @param action 事件名称
	 */
	public final void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * @param eventType 事件类型
	 */
	public final void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	/**
	 * @param log 事件标签
	 */
	public final void setLog(String log) {
		this.log = log;
	}
}
