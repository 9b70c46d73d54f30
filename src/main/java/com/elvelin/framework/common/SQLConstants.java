package com.elvelin.framework.common;

/**
 * 本地库的库名和表名。
 */
public interface SQLConstants {
	/** DbHelper 的库（错误日志、访问日志、搜索历史） */
	String DB_NAME = "maisidi.db";
	int DB_VERSION = 1;
	/** 错误日志，建表见 AppDatabaseHelper */
	String TABLE_LOG = "log";
	/** 页面访问日志，每行存一条 LogInfoEntity 的 JSON */
	String TABLE_LOG_INFO = "log_info";
}
