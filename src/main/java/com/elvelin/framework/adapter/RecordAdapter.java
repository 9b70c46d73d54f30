/*
 * Adds nothing to HistoryRecordAdapter beyond passing the context to its constructor.
 */
package com.elvelin.framework.adapter;

import android.content.Context;

/**
 * 搜索历史列表，同 {@link HistoryRecordAdapter}。
 */
public class RecordAdapter extends HistoryRecordAdapter {

	public RecordAdapter(Context context) {
		super(context);
	}
}
