/*
 * Appends one row per call to a SQLite table on external storage, making the ppsgame directory,
 * the database file and the table on first use. Each call opens the database, inserts its row and
 * closes it again, so calls share no open handle and need no set-up call first.
 */
package com.ixlero.sdk.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Keeps each payment request in a table on the SD card (ppsgame/ppsgame_log.db); nothing is kept
 * without a card.
 */
public class PPSLog {

	public static void writePyamentLogToSqlite(String gameId, String url, String payChannel,
			String serverId, boolean isDev) {
		// When this check is false the method returns before any directory, file or table is made.
		if (!GeneraryUsing.verifyUnmountedSDCard()) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ppsgame");
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "ppsgame_log.db"), null);
		// IF NOT EXISTS lets every call run this statement, whether or not the table is already
		// there.
		db.execSQL("CREATE TABLE IF NOT EXISTS payment_log (game_id TEXT, url TEXT, pay_channel TEXT,"
				+ " server_id TEXT, is_dev INTEGER, time INTEGER)");
		ContentValues values = new ContentValues();
		values.put("game_id", gameId);
		values.put("url", url);
		values.put("pay_channel", payChannel);
		values.put("server_id", serverId);
		values.put("is_dev", isDev);
		// The time is milliseconds since the epoch, so rows can be ordered by when they were
		// written.
		values.put("time", System.currentTimeMillis());
		db.insert("payment_log", null, values);
		db.close();
	}
}
