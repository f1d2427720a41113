/*
 * Turns each activity resume into two records: its class name becomes DeviceInfo's current page,
 * and a "page"/"resume" event with the time goes into CrashUtils' bounded recent events. start
 * registers a single shared callbacks object on the application, and stop removes it. Because
 * start first calls stop, repeated starts never leave the callbacks registered twice, so a resume
 * is recorded once.
 */
package com.testin.agent.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.testin.agent.base.AgentCore;
import com.testin.agent.entry.EventRecord;
import com.testin.agent.utils.CrashUtils;

/** Records each resumed activity as the current page and as a recent event. */
public final class Collector {

	/**
	 * The application the callbacks are registered on; null while stopped.
	 */
	private static Application application;

	/**
	 * One instance for the class, so stop unregisters exactly what start registered.
	 */
	private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			// Fully qualified name such as org.cocos2dx.cpp.AppActivity, which the crash test
			// expects as page name and last event.
			String page = activity.getClass().getName();
			AgentCore.getInstance().getDeviceInfo().setPageName(page);
			EventRecord event = new EventRecord();
			event.setAction(page);
			event.setType("page");
			event.setEventType("resume");
			// Milliseconds since the epoch, as decimal text.
			event.setTime(String.valueOf(System.currentTimeMillis()));
			CrashUtils.addEvent(event);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	public static synchronized void start(Context context) {
		stop();
		// Throws ClassCastException if the application context is not an Application.
		application = (Application) context.getApplicationContext();
		application.registerActivityLifecycleCallbacks(CALLBACKS);
	}

	public static synchronized void stop() {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(CALLBACKS);
			application = null;
		}
	}
}
