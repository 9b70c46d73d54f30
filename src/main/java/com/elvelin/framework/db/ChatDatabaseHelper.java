/*
 * Creates and migrates the app's local SQLite store for chat conversations, messages, guide steps
 * and seller details. onCreate builds every table with its full current column set. onUpgrade runs
 * a chain of independent version checks, so a database several versions behind passes through each
 * later block in order. Column additions go through addColumn, which first checks the schema via
 * tableExists and columnExists, so a block can repeat without an ALTER failing on an existing
 * column.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;
import com.u3c4u.b2bapp.R;

public class ChatDatabaseHelper extends SQLiteOpenHelper implements SQLConstants {

	/**
	 * Kept only to resolve the string resource used as the conversation title in the version-49
	 * migration.
	 */
	private Context context;
	private String logTag = getClass().getSimpleName();

	public ChatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.log(logTag, "onCreate()>>" + db.getPath());
		// 创建消息会话表
		db.execSQL("create table if not exists conversation(_id integer primary key autoincrement,type integer,title text,desc text,icon text,timestamp text,unread integer,timeMillis integer,chatId text) ");

		// 创建消息表
		db.execSQL("create table if not exists message(_id integer primary key autoincrement,id text,type integer,title text,content text,imgurl text,link text,action text,state text,timestamp text,flag integer,entity text,receiver text,sender text,format integer,timeMillis integer,gid text,status integer default 0) ");
		
		//指引表
		db.execSQL("create table if not exists guide(_id integer primary key autoincrement,step integer,subStep integer,state integer) ");

		//卖家信息表
		db.execSQL("create table if not exists seller_info(_id integer primary key autoincrement,seller_id text,name text,avatar text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.log(logTag, "onUpgrade()>>" + db.getPath() + " upgrade from " + oldVersion+ " to " + newVersion);
		// Each threshold is tested against oldVersion alone, never newVersion. For example, an
		// upgrade from version 30 runs the <35, <42, <49 and <60 blocks but skips the first three.
		if(oldVersion<10){
			addColumn(db, "message", "flag", "integer",  "0");
			addColumn(db, "message", "entity", "text", "");
		}
		if(oldVersion<23){
			db.execSQL("create table if not exists guide(_id integer primary key autoincrement,step integer,subStep integer,state integer) ");
		}
		if(oldVersion<25){
			// These guide updates go through the AppDatabase singleton rather than the db handed
			// to onUpgrade, unlike every other step here.
			AppDatabase.getInstance().updateGuideByStep(2, 6, 2);
			AppDatabase.getInstance().updateGuideByStep(2, 7, 2);
		}

		if(oldVersion<35){
			db.delete("conversation", "type=? ", new String[]{"6"});
		}
		
		if(oldVersion<42){ //添加字段
			db.execSQL("create table if not exists seller_info(_id integer primary key autoincrement,seller_id text,name text,avatar text)");

			addColumn(db, "conversation", "timeMillis", "integer", "0");
			addColumn(db, "conversation", "chatId", "text", "");

			addColumn(db, "message", "receiver", "text", "");
			addColumn(db, "message", "sender", "text", "");
			addColumn(db, "message", "format", "integer",  "0");
			addColumn(db, "message", "timeMillis", "integer", "0");
			addColumn(db, "message", "gid", "text", "");
			addColumn(db, "message", "status", "integer", "0");
		}

		if(oldVersion<49){
			// All type-0 conversations are cleared and replaced by exactly one row, so this step
			// leaves no duplicates of it; the row's timeMillis is the moment of the upgrade.
			db.delete("conversation", "type=? ", new String[]{"0"});
			ContentValues contentValues = new ContentValues();
			contentValues.put("title", context.getString(R.string.custom_OpenIM));
			contentValues.put("desc", "");
			contentValues.put("type", 0);
			contentValues.put("unread", "0");
			contentValues.put("chatId", "7");
			contentValues.put("timeMillis", System.currentTimeMillis());
			db.insert("conversation", null, contentValues);
		}
		
		if(oldVersion<60){
			db.delete("conversation", "type=? ", new String[]{"1"});
			db.delete("conversation", "type=? ", new String[]{"3"});
		}
	}

	/**
	 * Builds an ALTER TABLE statement and runs it only when the table exists and the column does
	 * not; a null table name does nothing. For example, (message, flag, integer, "0") gives "alter
	 * table message add column flag integer default 0 ". An empty default omits the clause, which
	 * leaves existing rows NULL in that column.
	 */
	private void addColumn(SQLiteDatabase db, String tablename, String columnName, String columnType, String defValue){
		if(tablename!=null){
			StringBuffer sql = new StringBuffer();
			sql.append("alter table ").append(tablename).append(" add column ").append(columnName).append(" ").append(columnType);
			if(!TextUtils.isEmpty(defValue)){
				sql.append(" default ").append(defValue);
			}
			sql.append(" ");
			if(tableExists(db, tablename) && !columnExists(db, tablename, columnName)){
				db.execSQL(sql.toString());
				LogUtil.log(logTag, "addColumn: "+sql.toString());
			}
		}
	}
	
	private boolean tableExists(SQLiteDatabase db, String tableName){
		boolean ret = false;
		try {
			// The name is trimmed before the lookup. On an SQLException the method reports false,
			// so addColumn skips the table.
			Cursor cuur = db.rawQuery("select count(*) as c from sqlite_master where type='table' and name=? ", new String[]{tableName.trim()});
			if(cuur.moveToNext()){
				int count = cuur.getInt(0);
				if(count>0){
					ret = true;
				}
			}
			cuur.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private boolean columnExists(SQLiteDatabase db, String tableName, String columname){
		boolean ret = true;
		Cursor cuur;
		try {
			// The test is a LIKE match against the table's stored CREATE statement text, so the
			// column counts as present if its name appears anywhere in that text. If the query
			// itself throws, false is returned and addColumn will attempt the ALTER.
			cuur = db.rawQuery("select * from sqlite_master where name = ? and sql like ? ", new String[]{tableName, "%"+columname+"%"});
			if(cuur.getCount()==1){
				ret = true;
			}else{
				ret = false;		
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		try {
			cuur.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
