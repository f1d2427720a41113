/*
 * Posts a system notification built from dmsg that reopens AppActivity when tapped; gameActivity
 * and dmsg must be set before run.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.dallaria.fdsg.R;

public class NotificationRunnable implements Runnable {
	public AppActivity gameActivity = null;
	public DialogMessage dmsg = null;
	public int mid = 0;
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Intent notificationIntent = new Intent(gameActivity, AppActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(gameActivity, 0, notificationIntent, 0);
		Notification notification = new Notification(R.drawable.icon, dmsg.title, System.currentTimeMillis());
		
        notification.defaults = Notification.DEFAULT_SOUND; 
        // This overwrites the line above, so DEFAULT_ALL takes effect.
        notification.defaults = Notification.DEFAULT_ALL; 
        notification.setLatestEventInfo(gameActivity, dmsg.title, dmsg.msg, contentIntent);  

        NotificationManager nm =(NotificationManager) gameActivity.getSystemService(gameActivity.NOTIFICATION_SERVICE);
        // dmsg.id is the notification id, so a later notify with the same id replaces this one.
        nm.notify(dmsg.id, notification);
	}
}
