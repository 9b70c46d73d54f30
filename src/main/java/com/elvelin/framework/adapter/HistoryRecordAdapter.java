/*
 * Shows past search records with an extra last row that holds the clear control. When a keyword is
 * set, the first place it appears in a record is coloured red. An empty list yields no rows at
 * all, so the clear row is not shown either.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.db.columns.RecordEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecordEntity> list;

	public List<RecordEntity> getList() {
		return list;
	}

	public HistoryRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<RecordEntity>();
	}

	/**
	 * Set by the caller; it applies on the next redraw, since the setter does not refresh the
	 * list.
	 */
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// Three records give four rows: positions 0 to 2 for records and 3 for the clear row.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_historyrecord, null);
			holder.clearView = (LinearLayout) convertView.findViewById(R.id.recordclear);
			holder.recordText = (TextView) convertView.findViewById(R.id.recordtext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views stay in the layout and only swap visibility, so recycled rows are reset
		// either way.
		if (position == list.size()) {
			holder.clearView.setVisibility(View.VISIBLE);
			holder.recordText.setVisibility(View.INVISIBLE);
		} else {
			holder.clearView.setVisibility(View.INVISIBLE);
			holder.recordText.setVisibility(View.VISIBLE);

			String record = list.get(position).record;
			if (!TextUtils.isEmpty(keyword)) {
				if (!TextUtils.isEmpty(record) && record.indexOf(keyword) >= 0) {

					SpannableStringBuilder builder = new SpannableStringBuilder(record);
					// Only the first match is coloured; for record "apple pie" and keyword "pie",
					// start is 6 and end is 9.
					int start = record.indexOf(keyword);
					int end = start + keyword.length();
					// The colour is opaque red in ARGB, and exclusive bounds keep the span from
					// growing if text is inserted at its ends.
					builder.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.recordText.setText(builder);
				} else
					holder.recordText.setText(record);
			} else
				holder.recordText.setText(record);

		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout clearView;
		TextView recordText;

	}
}
