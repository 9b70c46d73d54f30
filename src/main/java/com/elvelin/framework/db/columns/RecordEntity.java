/*
 * One search term as DbHelper.queryRecords reads it from a history table's record column.
 */
package com.elvelin.framework.db.columns;

/**
 * 一条搜索历史。
 */
public class RecordEntity {
	public String record;
}
