/*
 * Connects native game code with the Android side: the native methods are implemented in native
 * code, while each static Java helper wraps its arguments in a DialogMessage and posts it as a
 * Message to the stored Handler. Every helper uses its own what code, 1 through 9, and the
 * Handler's owner acts on that code on its own thread rather than the caller's. init must run
 * before any posting helper, because each one dereferences mHandler.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class JniHelper {
	/**
	 * Shared by every helper except DoOpenUrl; it stays null until init runs, so an earlier call
	 * throws NullPointerException.
	 */
	private static Handler mHandler = null;
    public static void init(Handler mHandler){
    	JniHelper.mHandler = mHandler;
    }
    public static native void OnPositive();
    public static native void OnNegative();
    public static native void UpdateBaiDu(double longitude,double latitude);
    public static void playVideo(String str)
    {
    	// obtainMessage ties the message to mHandler, so sendToTarget delivers it there; code 9
    	// carries the string in dm.msg.
    	Message msg = mHandler.obtainMessage();
    	msg.what = 9;
    	DialogMessage dm = new DialogMessage();
    	dm.msg = str;
    	msg.obj = dm;
    	msg.sendToTarget();  
    }

    /**
     * Unlike the other helpers, this skips the Handler: it starts an ACTION_VIEW activity on the
     * calling thread and needs AppActivity.instance to be set.
     */
    private static void DoOpenUrl(String str)
    {
        Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        intent.setData(Uri.parse(str));  
        AppActivity.instance.startActivity(intent); 
    }

    private static void DoVerDownload( String str)
    {
    	Message msg = mHandler.obtainMessage();
    	msg.what = 8;
    	DialogMessage dm = new DialogMessage();
    	dm.msg = str;
    	msg.obj = dm;
    	msg.sendToTarget();
    }


    /**
     * The int delay is widened into the long time field, and id is kept so a later code-4 message
     * can name the same value.
     */
    private static void LocalNotification(int id,String title,String info,int delay){
    	Message msg = mHandler.obtainMessage();
    	msg.what = 3;
    	DialogMessage dialogMsg = new DialogMessage();
    	dialogMsg.title = title;
    	dialogMsg.msg = info;
    	dialogMsg.id = id;
    	dialogMsg.time = delay;
    	msg.obj = dialogMsg;
    	msg.sendToTarget(); 
    }
    
    private static void CancelNotification(int id){
    	Message msg = mHandler.obtainMessage();
    	msg.what = 4;
    	DialogMessage dialogMsg = new DialogMessage();
    	dialogMsg.id = id;
    	msg.obj = dialogMsg;   
    	msg.sendToTarget(); 
    }
    
    /**
     * Codes 5, 6 and 7 carry no obj; only the what code is sent.
     */
    private static void CancelAllNotifi(){
    	Message msg = mHandler.obtainMessage();
    	msg.what = 5;
    	msg.sendToTarget(); 
    }
    
    private static void StartBaiDu(){
    	Message msg = mHandler.obtainMessage();
    	msg.what = 6;
    	msg.sendToTarget(); 
    }
    
    private static void requestBaiDuLocation(){
    	Message msg = mHandler.obtainMessage();
    	msg.what = 7;
    	msg.sendToTarget(); 
    }
    
    /**
     * neg comes before pos in the parameters, but each is stored in its own named field.
     */
    private static void ShowSysDialog( String title , String content , String neg , String pos)
    {
    	//显示提示框
    	Message msg = mHandler.obtainMessage(); 
    	msg.what = 1;
    	DialogMessage dialogMsg = new DialogMessage();
    	dialogMsg.title = title;
    	dialogMsg.msg = content;
    	dialogMsg.positive = pos;
    	dialogMsg.negative = neg;
    	msg.obj = dialogMsg;   
    	msg.sendToTarget();   	
    }
    
    private static void ShortText( String content )
    {
    	//显示提示
    	Message msg = mHandler.obtainMessage(); 
    	msg.what = 2;
    	DialogMessage dialogMsg = new DialogMessage();
    	dialogMsg.msg = content;
    	msg.obj = dialogMsg;   
    	msg.sendToTarget();  
    }
	
	//JNI 显示工具栏
	public static native void nativeShowToolBar();
	
	//JNI 隐藏工具栏
	public static native void nativeHideToolBar();
	
	//JNI 初始化第三方SDK
	public static native void nativeInitPlugins();
	
	//JNI 销毁第三方SDK
	public static native void nativeExitPlugins();
	
	//startSession    
	public static native void nativeStartSession();
	
	//stopSession    
	public static native void nativeStopSession();
	
	//设置版本号
	public static native void setVersionName(String versionName);
	
	public static native void playFinish();
	

}
