/*
 * Backs a gift ListView with a list that the caller fills through getList and then refreshes with
 * notifyDataSetChanged. Each row reuses the score-shop item layout. The image goes through
 * ImageLoaderUtil, the prize name goes into the name view, and the formatted creation time goes
 * into the view that the layout calls score.
 */
package com.elvelin.framework.scoreshop.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.entry.MyGiftEntry;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖品（已领 / 未领）列表：奖品图、名称和获得时间。
 */
public class MyGiftFragmentAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The adapter owns this list and hands it out by reference; callers change it directly and
	 * must then notify.
	 */
	private List<MyGiftEntry> list = new ArrayList<MyGiftEntry>();

	public MyGiftFragmentAdapter(Activity activity, UserEntity userEntity) {
		this.activity = activity;
	}

	public List<MyGiftEntry> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; a recycled row is rewritten
		// field by field below.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_scoreshop_list_item, parent, false);
		}
		MyGiftEntry entry = list.get(position);
		// The time view shows an empty string when create_time is null or empty, and otherwise the
		// result of NetworkUtil.formatTime.
		ImageLoaderUtil.displayImage(activity, entry.img, (ImageView) convertView.findViewById(R.id.img));
		((TextView) convertView.findViewById(R.id.name)).setText(entry.prize_name);
		((TextView) convertView.findViewById(R.id.score)).setText(TextUtils.isEmpty(entry.create_time) ? "" : NetworkUtil.formatTime(entry.create_time));
		return convertView;
	}
}
