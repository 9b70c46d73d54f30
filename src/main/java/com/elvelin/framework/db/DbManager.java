/*
 * Stores page-visit log entries in the log_info table, one JSON text per row. The singleton writes
 * and reads through the shared DbHelper database. Entities are serialized with one Gson instance,
 * and deleteLogInfos relies on that: it re-serializes each entity and deletes rows whose stored
 * text matches exactly.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.entry.LogInfoEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面访问日志（LogInfoEntity）的存取，表 log_info 在 DbHelper 的库里，每行一条 JSON。
 */
public class DbManager implements SQLConstants {
	private static final DbManager instance = new DbManager();
	private final Gson gson = new Gson();

	public static DbManager getInstance() {
		return instance;
	}

	private SQLiteDatabase db() {
		return DbHelper.getInstance().getWritableDatabase();
	}

	public synchronized void insertLogInfo(LogInfoEntity entity) {
		ContentValues values = new ContentValues();
		values.put("content", gson.toJson(entity));
		db().insert(TABLE_LOG_INFO, null, values);
	}

	public synchronized List<LogInfoEntity> queryLogInfos() {
		// Ordering by _id returns the entries oldest first.
		Cursor cursor = db().query(TABLE_LOG_INFO, new String[] { "content" }, null, null, null, null, "_id");
		List<LogInfoEntity> list = new ArrayList<LogInfoEntity>();
		while (cursor.moveToNext()) {
			list.add(gson.fromJson(cursor.getString(0), LogInfoEntity.class));
		}
		cursor.close();
		return list;
	}

	/** 删掉已上传的这些条（按内容匹配） */
	public synchronized void deleteLogInfos(List<LogInfoEntity> list) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (LogInfoEntity entity : list) {
				// A row is deleted only when the new JSON equals the stored text. For example, an
				// entity whose field changed after it was read no longer matches and stays. If
				// several rows hold identical JSON, one delete removes them all.
				db.delete(TABLE_LOG_INFO, "content=?", new String[] { gson.toJson(entity) });
			}
			// The transaction commits only after every delete has run. If one throws, none of the
			// deletions are kept.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
