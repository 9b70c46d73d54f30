/*
 * Reads and trims the error-log table in the shared DbHelper database. queryLogs copies every row,
 * oldest first, into a LogEntity by column name. clearLogs removes that many rows from the front
 * of the same order, so callers can send a batch and delete exactly that batch afterwards.
 */
package com.elvelin.framework.db;

import android.database.Cursor;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.entry.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误日志：读取和删除 AppDatabaseHelper 建的 log 表（在 DbHelper 的库里）。
 */
public class LogDbHelper implements SQLConstants {
	private static final LogDbHelper instance = new LogDbHelper();

	public static LogDbHelper getInstance() {
		return instance;
	}

	public List<LogEntity> queryLogs() {
		// Ordering by _id makes the list order match the order clearLogs deletes in.
		Cursor c = DbHelper.getInstance().getReadableDatabase().query(TABLE_LOG, null, null, null, null, null, "_id");
		List<LogEntity> list = new ArrayList<LogEntity>();
		while (c.moveToNext()) {
			LogEntity log = new LogEntity();
			log.user_id = c.getString(c.getColumnIndex("user_id"));
			log.name = c.getString(c.getColumnIndex("name"));
			log.code = c.getString(c.getColumnIndex("code"));
			log.manufacturer = c.getString(c.getColumnIndex("manufacturer"));
			log.brand = c.getString(c.getColumnIndex("brand"));
			log.model = c.getString(c.getColumnIndex("model"));
			log.createdate = c.getString(c.getColumnIndex("createdate"));
			log.isdebug = c.getString(c.getColumnIndex("isdebug"));
			log.system_version = c.getString(c.getColumnIndex("system_version"));
			log.apptype = c.getString(c.getColumnIndex("apptype"));
			log.text = c.getString(c.getColumnIndex("text"));
			log.cpu = c.getString(c.getColumnIndex("cpu"));
			list.add(log);
		}
		c.close();
		return list;
	}

	/** 删除最早的 count 条（queryLogs 的顺序） */
	public void clearLogs(int count) {
		// The subquery picks the count lowest ids. For example, if 5 rows were read and 2 more
		// were added before clearing, clearLogs(5) keeps the 2 newer rows. A count of 0 deletes
		// nothing.
		DbHelper.getInstance().getWritableDatabase().delete(TABLE_LOG,
				"_id IN (SELECT _id FROM " + TABLE_LOG + " ORDER BY _id LIMIT ?)", new String[] { String.valueOf(count) });
	}
}
