package com.lansaria.ttf2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of int values by index, such as AlarmService's records. A record never written reads 0.
 * Each call opens the database and closes it again, as it is reached from the UI, GL and alarm paths.
 */
public class SQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ttf2.db";
	private static final int DB_VERSION = 1;

	private SQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY, value INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static int readRecord(int index, Context context) {
		SQLHelper helper = new SQLHelper(context);
		try {
			Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT value FROM records WHERE id = ?",
					new String[] { String.valueOf(index) });
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}
	}

	public static void addOrUpdateRecord(int index, int value, Context context) {
		SQLHelper helper = new SQLHelper(context);
		try {
			helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO records (id, value) VALUES (?, ?)",
					new Object[] { index, value });
		} finally {
			helper.close();
		}
	}
}
