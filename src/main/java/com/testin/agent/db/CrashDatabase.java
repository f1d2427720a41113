package com.testin.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The agent's database: a row for each crash not sent, data holding its report. */
public final class CrashDatabase extends SQLiteOpenHelper {

	public static final String NAME = "testin_agent.db";

	public static final String TABLE = "crash";

	public CrashDatabase(Context context) {
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
