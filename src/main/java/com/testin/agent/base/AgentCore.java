/*
 * Sets up the crash agent once per application and holds the shared state its other classes read
 * through getInstance. init stores the application context and fills DeviceInfo with the device
 * id, app version, OS, model, manufacturer, SDK level and channel. It then refreshes NetworkInfo,
 * starts Collector and installs CrashHandler as the default uncaught-exception handler. getContext
 * returns null until init has run, so code that reads it needs init first.
 */
package com.testin.agent.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.testin.agent.common.Collector;
import com.testin.agent.common.ErrorLogger;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo;
import com.testin.agent.javacrash.CrashHandler;
import com.testin.agent.utils.ConfigUtils;
import com.testin.agent.utils.DeviceUtils;

/** The agent's entry: gathers the device's facts and installs the crash handler. */
public final class AgentCore {

	/**
	 * Created lazily by getInstance; CrashAgentTest clears this field by reflection by its name.
	 */
	private static AgentCore instance;

	/**
	 * Final and shared, so setters made elsewhere, such as Collector's page name, change the very
	 * object every reader gets.
	 */
	private final DeviceInfo deviceInfo = new DeviceInfo();

	private final NetworkInfo networkInfo = new NetworkInfo();

	/**
	 * The application context, not the activity, so no activity is held after it is gone.
	 */
	private Context context;

	private AgentCore() {
	}

	public static synchronized AgentCore getInstance() {
		if (instance == null) {
			instance = new AgentCore();
		}
		return instance;
	}

	/** Runs once per application; a second call with the same application does nothing. */
	public synchronized void init(Context ctx) {
		// Comparing application contexts lets several activities of one app share one setup.
		Context app = ctx.getApplicationContext();
		if (app == context) {
			return;
		}
		// Set before anything below can fail, so a repeat call with the same application returns
		// early even after a partial setup.
		context = app;
		deviceInfo.setUdid(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
		try {
			deviceInfo.setAppVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Only logged; the app version keeps whatever it held before.
			ErrorLogger.logError(e);
		}
		deviceInfo.setOsName("Android");
		deviceInfo.setOsVersion(Build.VERSION.RELEASE);
		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setProduct(Build.MANUFACTURER);
		deviceInfo.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
		deviceInfo.setChannelId(ConfigUtils.getChannel(app));
		DeviceUtils.update(app);
		Collector.start(app);
		// Initialised before being installed, so it has the application before any thread can
		// reach it; this replaces whatever default handler was set.
		CrashHandler.getInstance().init(app);
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
	}

	public Context getContext() {
		return context;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}
}
