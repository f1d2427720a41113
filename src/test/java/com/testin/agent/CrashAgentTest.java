/*
 * Checks end to end how the crash agent handles an uncaught exception in a worker thread. The
 * cases are an online run with a server that accepts, servers that answer otherwise or not at all,
 * no network, save-only mode, a second crash, and the JSON keys each entry type must keep. Each
 * crash builds AppActivity afresh after clearing the agent and handler singletons, with a test
 * handler installed first that the tests expect to receive each first exception. ReportServer is a
 * local HTTP server whose received reports the tests read, and saved crashes are counted as rows
 * in the crash table.
 */
package com.testin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.testin.agent.base.AgentCore;
import com.testin.agent.db.CrashDatabase;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.EventRecord;
import com.testin.agent.entry.NetworkInfo;
import com.testin.agent.javacrash.CrashHandler;
import com.testin.agent.utils.ConfigUtils;

import host.HostRunner;
import host.ReportServer;
import host.UpdateServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class CrashAgentTest {
	/**
	 * The application the activity also uses, so settings and the database are the agent's own.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Exceptions that reached the handler installed before the agent.
	 */
	private final List<Throwable> handedOn = new ArrayList<Throwable>();
	private final ReportServer server;

	public CrashAgentTest() throws Exception {
		// JUnit makes one instance per test method, so each test gets its own server, which stop
		// closes afterwards.
		server = new ReportServer();
	}

	@Before
	public void start() {
		// Points the agent at this test's server; a test may overwrite the URL.
		settings().putString(ConfigUtils.KEY_SERVER_URL, server.url()).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	private android.content.SharedPreferences.Editor settings() {
		return app.getSharedPreferences(ConfigUtils.PREFS, Context.MODE_PRIVATE).edit();
	}

	/** Starts the process and the app, lets a thread die of an exception, and gives the saved crash count. */
	private long crash() throws Exception {
		// Cleared so AgentCore.init runs fully again instead of returning early for the same
		// application, and so a fresh CrashHandler is made.
		ReflectionHelpers.setStaticField(AgentCore.class, "instance", null);
		ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
		handedOn.clear();
		// Installed before setup, so the agent's handler replaces it; the assertion below expects
		// the exception to be passed on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		// setup runs create, start and resume, so the agent starts and Collector records
		// AppActivity as page and event.
		Robolectric.buildActivity(AppActivity.class).setup();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		// join waits for the thread to die, so its handler has run before anything is checked.
		thread.start();
		thread.join();
		assertEquals("boom", handedOn.get(0).getMessage());
		// Rows left in the crash table are the reports that were saved instead of sent.
		return DatabaseUtils.queryNumEntries(new CrashDatabase(app).getReadableDatabase(), CrashDatabase.TABLE);
	}

	@Test
	public void crashWhileOnlineIsPostedAndNotSaved() throws Exception {
		// Online with an accepting server: nothing is saved and the first report arrives.
		assertEquals(0, crash());
		JSONObject report = server.reports.get(0);
		assertTrue(report.getString("exceptionInfo").startsWith("java.lang.IllegalStateException: boom"));
		// deviceInfo is JSON text inside the report, parsed again; pgn holds AppActivity's class
		// name, which Collector set on resume.
		assertEquals(AppActivity.class.getName(), new JSONObject(report.getString("deviceInfo")).getString("pgn"));
		JSONArray events = new JSONArray(report.getString("recentEvents"));
		assertEquals(AppActivity.class.getName(), events.getJSONObject(events.length() - 1).getString("act"));
	}

	@Test
	public void otherAnswersSaveTheRecord() throws Exception {
		Path folder = Files.createTempDirectory("answers");
		// The other server serves this folder's files, so cpi/crash answers with a small JSON
		// body.
		Files.createDirectories(folder.resolve("cpi"));
		Files.write(folder.resolve("cpi/crash"), "{\"en\":1}".getBytes());
		UpdateServer other = new UpdateServer(folder);
		// Three destinations: a server with a different answer, the report server under a wrong
		// path, and a local port the tests serve nothing on.
		for (String url : new String[] {other.url(), server.url() + "/elsewhere", "http://127.0.0.1:9"}) {
			settings().putString(ConfigUtils.KEY_SERVER_URL, url).commit();
			crash();
		}
		other.stop();
		// One saved row per crash, since the database persists across the three runs, and none of
		// them reached the report server.
		assertEquals(3, DatabaseUtils.queryNumEntries(new CrashDatabase(app).getReadableDatabase(), CrashDatabase.TABLE));
		assertEquals(0, server.reports.size());
	}

	@Test
	public void offlineSavesWithoutSending() throws Exception {
		// No active network makes NetworkUtils.isOnline false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(1, crash());
		assertEquals(0, server.reports.size());
	}

	@Test
	public void saveOnlyModeSavesWithoutSending() throws Exception {
		// Mode 1 saves even while online.
		settings().putInt(ConfigUtils.KEY_SEND_MODE, 1).commit();
		assertEquals(1, crash());
		assertEquals(0, server.reports.size());
	}

	@Test
	public void secondCrashKillsTheProcess() throws Exception {
		crash();
		// Calls the agent's handler directly a second time; the test expects the process killed
		// and this exception not passed on, so handedOn keeps only the first.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(1, handedOn.size());
	}

	@Test
	public void entriesKeepTheirJsonKeys() throws Exception {
		// Short keys are the report format; renaming a key in any entry breaks these lists.
		assertKeys(new DeviceInfo().toJsonObject(), "und", "av", "pgn", "on", "ov", "mt", "pro", "sv", "chid");
		assertKeys(new NetworkInfo().toJsonObject(), "isp", "nt");
		EventRecord event = new EventRecord();
		event.setCallStack(new JSONArray());
		event.setExtraInfo(new JSONArray());
		assertKeys(event.toJsonObject(), "act", "et", "log", "ty", "oti", "csc", "tm");
		// The object form has oti where the message form has msg, and the string form has neither,
		// nor et.
		assertKeys(event.toMessageJson(), "act", "et", "log", "ty", "msg", "csc", "tm");
		assertKeys(new JSONObject(event.toJsonString()), "act", "log", "ty", "csc", "tm");
	}

	private static void assertKeys(JSONObject json, String... keys) {
		// Compared as sorted sets, so key order doesn't matter but a missing or extra key fails.
		TreeSet<String> found = new TreeSet<String>();
		json.keys().forEachRemaining(found::add);
		assertEquals(new TreeSet<String>(Arrays.asList(keys)), found);
	}
}
