/*
 * Drives AppActivity under Robolectric from a script file. It sets fixed device state, points the
 * agent at a local report server unless report.url is set, and serves the script's folder. Each
 * non-blank line not starting with # then runs as a step, after which the main looper is drained
 * and what appeared or vanished is printed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.testin.agent.db.CrashDatabase;
import com.testin.agent.utils.ConfigUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.JniHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host of the start (Android's runtime, the device, the game's native side): see README.
 * Runs the script -Dscript against AppActivity and prints what shows after each line.
 */
@RunWith(HostRunner.class)
public class Start {
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private final Application app = RuntimeEnvironment.getApplication();
	private Set<String> shown = new LinkedHashSet<String>();
	private int toasts = 0;
	private AppActivity activity;

	@Test
	public void run() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
			System.out.println("runtime: " + thread.getName() + " ended by " + e));
		device();
		String url = System.getProperty("report.url");
		ReportServer server = url == null ? new ReportServer() : null;
		app.getSharedPreferences(ConfigUtils.PREFS, Context.MODE_PRIVATE).edit()
			.putString(ConfigUtils.KEY_SERVER_URL, url == null ? server.url() : url).commit();
		Path script = Paths.get(System.getProperty("script")).toAbsolutePath();
		UpdateServer files = new UpdateServer(script.getParent());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		for (String line : Files.readAllLines(script)) {
			line = line.trim().replace("{host}", files.url());
			if (!line.isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);
				step(line);
				shadowOf(Looper.getMainLooper()).idle();
				show();
			}
		}
		System.out.println("> (the app closes)");
		controller.pause().stop().destroy();
	}

	/** What Android and the device give the app. */
	private void device() {
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		// Device values are fixed here (an Android ID, an operator name, an always-connected Wi-Fi
		// and a discharging battery at 76 of 100), where a real device reports its own.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c20e1b4d768");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Local Mobile");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
			.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
	}

	private void step(String line) throws Exception {
		String[] words = line.split("\\s+");
		if (words[0].equals("click")) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(words[1].equals("positive")
				? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (words[0].equals("wait")) {
			// Real time for background work (a download), then the app's clock moves on.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Main-looper time moves only in steps, unlike a real device's clock: "wait 1.5"
			// sleeps about one real second, then idles 1500 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
		} else if (words[0].equals("locate")) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(words[1]));
			location.setLongitude(Double.parseDouble(words[2]));
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		} else if (line.equals("video end")) {
			shadowOf(video(activity)).getOnCompletionListener().onCompletion(null);
		} else if (words[0].equals("crash")) {
			// The crash is a plain thread named GLThread throwing IllegalStateException with the
			// text after "crash ".
			Thread thread = new Thread(() -> {
				throw new IllegalStateException(line.substring(6));
			}, "GLThread");
			thread.start();
			thread.join();
			System.out.println("agent database: " + DatabaseUtils.queryNumEntries(
				new CrashDatabase(app).getReadableDatabase(), CrashDatabase.TABLE) + " saved crash(es)");
		} else {
			try {
				call(line);
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			}
		}
	}

	/** Calls a JniHelper method as the game's native code does, private ones too: name, then arguments. */
	public static void call(String line) throws Exception {
		List<String> words = new ArrayList<String>();
		for (Matcher m = TOKEN.matcher(line); m.find(); ) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		for (Method method : JniHelper.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words.get(0)) && types.length == words.size() - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words.get(i + 1);
					args[i] = types[i] == int.class ? (Object) Integer.valueOf(word) : word;
				}
				method.setAccessible(true);
				method.invoke(null, args);
				return;
			}
		}
		System.out.println("error: no JniHelper." + words.get(0) + " with " + (words.size() - 1) + " argument(s)");
	}

	/** The video that AppActivity plays over the game, if any. */
	public static VideoView video(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof VideoView) {
				return (VideoView) content.getChildAt(i);
			}
		}
		return null;
	}

	/** Prints what came up since the last line, and what went. */
	private void show() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("  intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
		}
		Set<String> now = new LinkedHashSet<String>();
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			ShadowAlertDialog shadow = Shadow.extract(dialog);
			now.add("dialog: " + shadow.getTitle() + " | " + shadow.getMessage() + (dialog instanceof ProgressDialog ? ""
				: " | buttons: " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + ", "
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
		}
		for (StatusBarNotification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications()) {
			now.add("notification " + n.getId() + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (video(activity) != null) {
			now.add("video: " + shadowOf(video(activity)).getVideoPath());
		}
		for (String s : now) {
			if (!shown.contains(s)) {
				System.out.println("  shows " + s);
			}
		}
		for (String s : shown) {
			if (!now.contains(s)) {
				System.out.println("  gone: " + s);
			}
		}
		shown = now;
	}
}
