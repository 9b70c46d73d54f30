/*
 * Manages the app's single SQLite database, one lazily created instance for the process. The log
 * table comes from AppDatabaseHelper, and onCreate adds log_info. Search history lives in one
 * table per caller-supplied name, each created on demand by recordTable before any read or write.
 * Inserting removes an existing copy of the term first, and queries sort by descending _id, so a
 * reused term moves to the front.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelin.framework.db.columns.RecordEntity;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用本地库：AppDatabaseHelper 的 log 表，加上访问日志表和搜索历史表。
 * 搜索历史每种一张表（如 record_pickshopping），第一次用到时建表。
 */
public class DbHelper extends AppDatabaseHelper {
	private static DbHelper instance;

	/**
	 * Creating the instance under the class lock means concurrent first calls still produce one
	 * helper.
	 */
	public static synchronized DbHelper getInstance() {
		if (instance == null) {
			instance = new DbHelper();
		}
		return instance;
	}

	private DbHelper() {
		// The helper is always opened with the application context, so it never holds an activity.
		super(MaisidiApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The superclass creates its log table before the log_info table is added here.
		super.onCreate(db);
		db.execSQL("create table if not exists " + TABLE_LOG_INFO + "(_id integer primary key autoincrement,content text)");
	}

	/**
	 * Every history method goes through this method, so a table exists before it is used. The
	 * returned handle is the shared writable database.
	 */
	private SQLiteDatabase recordTable(String table) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("create table if not exists " + table + "(_id integer primary key autoincrement,record text)");
		return db;
	}

	/** 记一条搜索词；已有的同一词先删掉，让它排到最新 */
	public synchronized void insertRecord(String table, String record) {
		SQLiteDatabase db = recordTable(table);
		// Deleting the old row and inserting a new one gives the term a fresh, higher _id. For
		// example, inserting "a", "b", "a" leaves "b" with id 2 and "a" with id 3, so the query
		// returns "a" then "b".
		db.delete(table, "record=?", new String[] { record });
		ContentValues values = new ContentValues();
		values.put("record", record);
		db.insert(table, null, values);
	}

	/** 含 keyword 的搜索词，新的在前；keyword 为空时全部 */
	public synchronized List<RecordEntity> queryRecords(String table, String keyword) {
		Cursor cursor = recordTable(table).query(table, new String[] { "record" }, "record like ?",
				new String[] { "%" + (keyword == null ? "" : keyword) + "%" }, null, null, "_id desc");
		List<RecordEntity> list = new ArrayList<RecordEntity>();
		while (cursor.moveToNext()) {
			RecordEntity entity = new RecordEntity();
			entity.record = cursor.getString(0);
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	public synchronized void deleteRecords(String table) {
		recordTable(table).delete(table, null, null);
	}

	/**
	 * Delegates to deleteRecords and gives the same result.
	 */
	public void clearRecords(String table) {
		deleteRecords(table);
	}
}
