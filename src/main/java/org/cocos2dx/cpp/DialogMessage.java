/*
 * Plain data carrier for dialog, notification and text requests sent through a Handler.
 */
package org.cocos2dx.cpp;

public class DialogMessage {
	public int id;
	public String title,positive,negative;
	public String msg;
	public long time;
}
