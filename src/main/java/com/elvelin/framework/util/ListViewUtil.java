/*
 * Fixes a ListView's height to the sum of its rows plus dividers, so it can be shown fully inside
 * a scrolling parent.
 */
package com.elvelin.framework.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	/** 把 ListView 的高度设为全部条目之和（嵌在 ScrollView 里时用） */
	public void setListViewHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for every row.
			View item = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows: 3 rows of 50px with a 2px divider give 150 + 2*2 = 154,
		// and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
