/*
 * Game activity. onCreate loads the native library, publishes itself as instance and hands
 * JniHelper the main-thread handler. It then starts the crash agent and passes the app version
 * before native plugins start. Requests reach the handler as Messages whose what code chooses the
 * action and whose obj is a DialogMessage: dialog, toast, delayed or cancelled notifications,
 * location, download or video. pending maps each notification id to its queued runnable, so a
 * notification can be replaced or dropped before it fires. Location and download answers come
 * later, through the listener and through a worker thread that posts back to the handler.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

import com.dallaria.fdsg.R;
import com.testin.agent.base.AgentCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the native side and the crash agent, and does on the UI thread what the game asks through JniHelper.
 */
public class AppActivity extends Activity {
	/**
	 * Set in onCreate, so it points at the most recently created activity.
	 */
	public static AppActivity instance = null;

	/** Local notifications not shown yet, by id. */
	private final Map<Integer, NotificationRunnable> pending = new HashMap<>();
	/**
	 * Latest fix, from a last-known lookup or from the listener; null until one arrives.
	 */
	private Location lastLocation = null;
	/** The game asked for a location before there was one: send the next. */
	private boolean locationWanted = false;

	/**
	 * Bound to the main looper, so each action runs on the UI thread whichever thread sent the
	 * message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The cast runs for every message; a null obj is fine for cases 5 to 7, which never
			// read it, and unknown codes do nothing.
			DialogMessage dm = (DialogMessage) msg.obj;
			switch (msg.what) {
			case 1: showSysDialog(dm); break;
			case 2: Toast.makeText(AppActivity.this, dm.msg, Toast.LENGTH_SHORT).show(); break;
			case 3: notifyLater(dm); break;
			// Drops a still-pending notification and removes an already shown one with that id.
			case 4: cancelPending(dm.id); notificationManager().cancel(dm.id); break;
			case 5: cancelAllNotifications(); break;
			case 6: startLocation(); break;
			case 7: requestLocation(); break;
			case 8: download(dm.msg); break;
			case 9: playVideo(dm.msg); break;
			}
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Every fix is kept, so a later request can be answered at once.
			lastLocation = location;
			if (locationWanted) {
				// Cleared before sending, so the waiting request gets this fix only once.
				locationWanted = false;
				sendLocation();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any native call below.
		System.loadLibrary("cocos2dcpp");
		instance = this;
		// The handler is handed over before any native call is made.
		JniHelper.init(handler);
		AgentCore.getInstance().init(this);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always there.
		}
		// Empty if the lookup failed.
		JniHelper.setVersionName(versionName);
		JniHelper.nativeInitPlugins();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause: each resume starts a session and shows the tool bar, and each pause
		// reverses both.
		JniHelper.nativeStartSession();
		JniHelper.nativeShowToolBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JniHelper.nativeStopSession();
		JniHelper.nativeHideToolBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JniHelper.nativeExitPlugins();
	}

	private void showSysDialog(DialogMessage dm) {
		// The answers go back to the game through JniHelper.
		new AlertDialog.Builder(this).setTitle(dm.title).setMessage(dm.msg)
			.setPositiveButton(dm.positive, (dialog, which) -> JniHelper.OnPositive())
			.setNegativeButton(dm.negative, (dialog, which) -> JniHelper.OnNegative())
			.show();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/** Shows the notification after dm.time seconds, in place of one still pending with the same id. */
	private void notifyLater(DialogMessage dm) {
		// Cancelling first keeps one runnable per id: a request for id 7 in 2 s replaces a pending
		// one for id 7 in 10 s.
		cancelPending(dm.id);
		NotificationRunnable runnable = new NotificationRunnable();
		runnable.gameActivity = this;
		runnable.dmsg = dm;
		runnable.mid = dm.id;
		pending.put(dm.id, runnable);
		// Seconds to milliseconds: 5 becomes 5000.
		handler.postDelayed(runnable, dm.time * 1000);
	}

	private void cancelPending(int id) {
		// remove returns null when nothing is pending for the id, and then nothing else happens.
		NotificationRunnable runnable = pending.remove(id);
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private void cancelAllNotifications() {
		// Stops every queued runnable, then clears the map and removes every notification already
		// shown.
		for (NotificationRunnable runnable : pending.values()) {
			handler.removeCallbacks(runnable);
		}
		pending.clear();
		notificationManager().cancelAll();
	}

	private void startLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers. Each one's last known fix seeds lastLocation, with the last
		// non-null fix in list order winning. Each provider then sends updates at most once a
		// second, with no minimum distance.
		for (String provider : lm.getProviders(true)) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				lastLocation = last;
			}
			lm.requestLocationUpdates(provider, 1000, 0, locationListener);
		}
	}

	private void requestLocation() {
		// With a fix at hand the game gets it now; otherwise the listener sends the next one.
		if (lastLocation != null) {
			sendLocation();
		} else {
			locationWanted = true;
		}
	}

	private void sendLocation() {
		// Longitude comes first: a fix at 39.9 N, 116.4 E gives UpdateBaiDu(116.4, 39.9).
		JniHelper.UpdateBaiDu(lastLocation.getLongitude(), lastLocation.getLatitude());
	}

	/** Downloads the new version with a progress dialog, then asks Android to install it. */
	private void download(final String url) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.zc_downloading);
		dialog.setMessage(getString(R.string.zc_waiting));
		// Stays up until success or failure dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		// One fixed name in the app's external files folder, so each download overwrites the last.
		final File file = new File(getExternalFilesDir(null), "update.apk");
		// Network and file work run off the main thread; results come back through handler.post,
		// so the dialog, toast and activity start happen on the UI thread.
		new Thread(() -> {
			try {
				// Both streams are closed even when copying fails; a missing file on the server
				// throws here and leads to the failure toast.
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					// read returns -1 at end of stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
				handler.post(() -> {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A file Uri with the package-archive type asks the system installer to open
					// it.
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
				});
			} catch (IOException e) {
				handler.post(() -> {
					dialog.dismiss();
					Toast.makeText(this, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
				});
			}
		}).start();
	}

	/** Plays the video over the game; when it ends or fails the view goes and the game is told. */
	private void playVideo(String path) {
		final VideoView view = new VideoView(this);
		view.setVideoPath(path);
		// Completion and error both remove the view and tell the game.
		view.setOnCompletionListener(mp -> endVideo(view));
		view.setOnErrorListener((mp, what, extra) -> {
			endVideo(view);
			// Returning true marks the error handled, so VideoView shows no error dialog of its
			// own.
			return true;
		});
		// Full-size view added on top of the existing content.
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		view.start();
	}

	private void endVideo(VideoView view) {
		((ViewGroup) view.getParent()).removeView(view);
		JniHelper.playFinish();
	}
}
