/*
 * Drives AppActivity the way the game does. A command line is issued through Start.call, and
 * running the main looper lets the handler act on it. ShadowJniHelper records each native call as
 * text, and tests compare those lists. The first four entries are always the calls made by setup,
 * which is why later calls are read from index 4. Delays are tested by moving the main looper's
 * clock forward rather than by waiting.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.VideoView;

import com.testin.agent.javacrash.CrashHandler;

import host.HostRunner;
import host.ShadowJniHelper;
import host.Start;
import host.UpdateServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class AppActivityTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() {
		// The recorded calls are static and would otherwise carry over between tests.
		ShadowJniHelper.calls.clear();
		// setup runs create, start and resume, which put the four setup calls first in the list.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/** The game's call, then what the UI thread does with it. */
	private static void game(String line) throws Exception {
		Start.call(line);
		// Runs only what is due now on the main looper; delayed posts wait for pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pass(double seconds) throws InterruptedException {
		// A short real sleep gives worker threads, such as the download, time to post back before
		// the clock moves.
		Thread.sleep(10);
		// Moves the main looper's clock forward, running delayed posts that fall due, such as
		// notification runnables.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private StatusBarNotification[] notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	@Test
	public void lifecycleCallsTheNativesAndStartsTheAgent() {
		// onCreate published this activity and installed the agent's handler as the default.
		assertSame(activity, AppActivity.instance);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		controller.pause().stop().destroy();
		// Version and plugins come from onCreate, session and tool bar from resume, their reverse
		// from pause, and plugin exit from destroy; stop adds nothing.
		assertEquals(Arrays.asList("setVersionName(1.0)", "nativeInitPlugins()", "nativeStartSession()", "nativeShowToolBar()",
			"nativeStopSession()", "nativeHideToolBar()", "nativeExitPlugins()"), ShadowJniHelper.calls);
	}

	@Test
	public void dialogButtonsAnswerTheGame() throws Exception {
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			// Quoted words form one argument; the asserts show the message and the negative label
			// "No", so "Yes" is the positive one.
			game("ShowSysDialog Title \"Go on?\" No Yes");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Go on?", shadowOf(dialog).getMessage());
			assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			// The first pass clicks positive, the second negative.
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the four setup calls, the answers come in click order.
		assertEquals(Arrays.asList("OnPositive()", "OnNegative()"), ShadowJniHelper.calls.subList(4, 6));
	}

	@Test
	public void shortTextShowsAToast() throws Exception {
		game("ShortText Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationComesAfterItsDelayAndReplacesAPendingOne() throws Exception {
		// Id 7 due in 10 s, then the same id due in 2 s, which replaces it.
		game("LocalNotification 7 Energy \"Come back\" 10");
		game("LocalNotification 7 Gift \"Open it\" 2");
		// At 1.9 s the 2 s notification is still pending.
		pass(1.9);
		assertEquals(0, notifications().length);
		// Far past both delays, only one notification shows, so the 10 s one was cancelled.
		pass(20);
		assertEquals(1, notifications().length);
		Notification shown = notifications()[0].getNotification();
		assertEquals("Gift", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Open it", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cancelDropsPendingAndShownNotifications() throws Exception {
		// Id 1 shows after 1 s, while ids 2 and 3 stay pending at 5 s.
		game("LocalNotification 1 A a 1");
		pass(2);
		game("LocalNotification 2 B b 5");
		game("LocalNotification 3 C c 5");
		// Cancelling 1 removes a shown notification and cancelling 2 a pending one, so only 3
		// appears.
		game("CancelNotification 1");
		game("CancelNotification 2");
		pass(10);
		assertEquals(1, notifications().length);
		assertEquals(3, notifications()[0].getId());
		game("LocalNotification 4 D d 5");
		// Drops the pending 4 and the shown 3.
		game("CancelAllNotifi");
		pass(10);
		assertEquals(0, notifications().length);
	}

	@Test
	public void locationGoesBackToTheGameWhenItComes() throws Exception {
		game("StartBaiDu");
		game("requestBaiDuLocation");
		// No fix yet, so nothing beyond the four setup calls: the request waits.
		assertEquals(4, ShadowJniHelper.calls.size());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		// The listener's fix answers the waiting request.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// With a fix held, this request is answered at once, giving two identical calls with
		// longitude first.
		game("requestBaiDuLocation");
		assertEquals(Arrays.asList("UpdateBaiDu(116.4, 39.9)", "UpdateBaiDu(116.4, 39.9)"), ShadowJniHelper.calls.subList(4, 6));
	}

	@Test
	public void downloadInstallsTheFileOrSaysItFailed() throws Exception {
		Path folder = Files.createTempDirectory("update");
		Files.write(folder.resolve("new.apk"), new byte[] {1, 2, 3});
		UpdateServer server = new UpdateServer(folder);
		game("DoVerDownload " + server.url() + "/new.apk");
		// The progress dialog shows at once, before the worker thread finishes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent install = null;
		// Up to 200 rounds of sleep and idle, waiting for the worker to post the install intent.
		for (int i = 0; i < 200 && install == null; i++) {
			pass(0);
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file holds the three served bytes.
		assertEquals(3, Files.size(Path.of(install.getData().getPath())));
		// A missing file makes the download fail; the loop waits until the failure post dismisses
		// the dialog.
		game("DoVerDownload " + server.url() + "/none.apk");
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			pass(0);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
		server.stop();
	}

	@Test
	public void videoPlaysOverTheGameUntilItEndsOrFails() throws Exception {
		game("playVideo /sdcard/intro.mp4");
		VideoView video = Start.video(activity);
		assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
		// The completion callback removes the view.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(Start.video(activity));
		game("playVideo /sdcard/broken.mp4");
		// The error callback returns true and removes the view as well.
		assertTrue(shadowOf(Start.video(activity)).getOnErrorListener().onError(null, 1, 0));
		assertNull(Start.video(activity));
		// Each end tells the game once.
		assertEquals(Arrays.asList("playFinish()", "playFinish()"), ShadowJniHelper.calls.subList(4, 6));
	}

	@Test
	public void openUrlStartsAViewIntent() throws Exception {
		// The URL should become the data of an ACTION_VIEW intent started from the activity.
		game("DoOpenUrl https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}
}
