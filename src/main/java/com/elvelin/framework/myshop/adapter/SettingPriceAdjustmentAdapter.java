/*
 * Backs a single-choice list in which each row shows a CheckItemEntity name and a checkbox that
 * mirrors its checked flag. Callers fill the list from getList() and call check(position) to move
 * the one selection. getView only reads the flags and never changes them.
 */
package com.elvelin.framework.myshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CheckItemEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 调价策略单选列表：每行名称 + 勾选框，check(position) 只勾选该行。
 */
public class SettingPriceAdjustmentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CheckItemEntity> list = new ArrayList<CheckItemEntity>();

	public SettingPriceAdjustmentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<CheckItemEntity> getList() {
		return list;
	}

	/** 勾选 position 行，其余取消。 */
	public void check(int position) {
		for (int i = 0; i < list.size(); i++) {
			// Every row is rewritten, so exactly one row ends up checked when position is in
			// range. An out-of-range position such as -1 clears them all.
			list.get(i).checked = i == position;
		}
		// The flags alone do not redraw the rows, so this call is needed for the new selection to
		// show.
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_classify, parent, false);
			// 行点击交给 ListView 的 OnItemClickListener
			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			check.setClickable(false);
			check.setFocusable(false);
		}
		// The row is bound again on every call, recycled views included, so a reused row never
		// keeps the previous row's name or check state.
		CheckItemEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.getName());
		((CheckBox) convertView.findViewById(R.id.check)).setChecked(entity.checked);
		return convertView;
	}
}
