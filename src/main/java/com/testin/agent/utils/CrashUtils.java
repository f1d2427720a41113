/*
 * Keeps the 20 most recent events in one process-wide queue, turns a CrashRecord into report text,
 * and stores that text as a new row of the crash table. The methods that touch the queue or the
 * database are synchronized on the class, so Collector's main-thread additions and a crashing
 * thread's read never interleave.
 */
package com.testin.agent.utils;

import android.content.ContentValues;
import android.content.Context;

import com.testin.agent.db.CrashDatabase;
import com.testin.agent.db.CrashRecord;
import com.testin.agent.entry.EventRecord;

import java.util.ArrayDeque;

import org.json.JSONArray;
import org.json.JSONException;

/** Report data, saving, and the recent events. */
public final class CrashUtils {

	/**
	 * At the limit the oldest goes: holding events 1 to 20, adding 21 leaves 2 to 21.
	 */
	private static final int MAX_EVENTS = 20;

	private static final ArrayDeque<EventRecord> EVENTS = new ArrayDeque<EventRecord>();

	public static synchronized void addEvent(EventRecord event) {
		if (EVENTS.size() == MAX_EVENTS) {
			EVENTS.removeFirst();
		}
		EVENTS.addLast(event);
	}

	/** Oldest first. */
	public static synchronized JSONArray getRecentEvents() {
		JSONArray events = new JSONArray();
		for (EventRecord event : EVENTS) {
			events.put(event.toJsonObject());
		}
		return events;
	}

	public static String toReportData(CrashRecord record) {
		try {
			return record.toJsonObject().toString();
		} catch (JSONException e) {
			// Made unchecked so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void save(Context context, CrashRecord record) {
		ContentValues values = new ContentValues();
		values.put("data", toReportData(record));
		// A helper is opened and closed on each save; insertOrThrow raises an SQLException on
		// failure, and finally closes the helper either way.
		CrashDatabase db = new CrashDatabase(context);
		try {
			db.getWritableDatabase().insertOrThrow(CrashDatabase.TABLE, null, values);
		} finally {
			db.close();
		}
	}
}
