/*
 * Creates and upgrades a SQLite file with one log table of device, app and message details.
 * onCreate builds the table with every column, cpu included, and onUpgrade from a version below 47
 * adds cpu to files made before it. The add checks first that the table exists and lacks the
 * column, so it does nothing on a file that already has it.
 */
package com.elvelin.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;

public class AppDatabaseHelper extends SQLiteOpenHelper implements
		SQLConstants {

	private String logTag = this.getClass().getSimpleName();

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public AppDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 数据库第一次创建时调用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(logTag, "onCreate()>>" + db.getPath());

		// if not exists makes a repeated create leave an existing table as it is.
		db.execSQL("create table if not exists " + "log"
				+ "(_id integer primary key autoincrement,user_id text,name text,code text,manufacturer text,brand text,model text,createdate text,isdebug text,system_version text,apptype text,text text,cpu text)");
	}

	/**
	 * 数据库更新时调用
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(logTag, "onUpgrade()>>" + db.getPath() + " upgrade from " + oldVersion + " to " + newVersion);
		
		// Files created at version 47 or later already have cpu from onCreate.
		if (oldVersion < 47) {
			addColumnIfMissing(db, "log", "cpu", "text", "");
		}
	}

	/**
	 * 添加列，如果列缺失的话
	 * 
	 * @param db
	 * @param tblName
	 * @param columnName
	 * @param columnType
	 * @param defValue
	 */
	private void addColumnIfMissing(SQLiteDatabase db, String tblName,
			String columnName, String columnType, String defValue) {
		// A null table name returns without building or running any SQL.
		if (tblName == null) {
			return;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("alter table ").append(tblName).append(" add column ").append(columnName).append(" ").append(columnType);
		// An empty default adds no DEFAULT clause, so existing rows get NULL in the new column.
		if (!TextUtils.isEmpty(defValue)) {
			sql.append(" default ").append(defValue);
		}
		sql.append(" ");

		// The ALTER runs only when the table exists and the column check fails, which keeps a
		// repeated upgrade harmless.
		if (tableExists(db, tblName) && !columnExists(db, tblName, columnName)) {
			db.execSQL(sql.toString());
			LogUtil.debug(logTag, "addColumn: " + sql.toString());
		}
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param table
	 * @return boolean
	 */
	private boolean tableExists(SQLiteDatabase db, String table) {
		boolean b = false;
		try {
			// Counts sqlite_master entries of type table with the trimmed name; any count above
			// zero means it exists.
			String query = "select count(*) as c from sqlite_master where type='table' and name=? ";
			Cursor cursor = db.rawQuery(query, new String[] {table.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					b = true;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	/**
	 * 判断字段是否存在
	 * 
	 * @param db
	 * @param table
	 * @param column
	 * @return boolean
	 */
	private boolean columnExists(SQLiteDatabase db, String table, String column) {
		boolean ret = true;
		Cursor cursor;
		try {
			// Looks for the table's entry whose CREATE text contains the column name anywhere, as
			// a substring match.
			cursor = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ? ", 
					new String[] {table, "%"+column+"%"});
			int count = cursor.getCount();
			// Anything but exactly one matching entry counts as missing; a failed query also
			// returns false.
			if (count != 1) {
				ret = false;
			}
		} catch (SQLException e) {
			ret = false;
			e.printStackTrace();
			return ret;
		}
		try {
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

}
