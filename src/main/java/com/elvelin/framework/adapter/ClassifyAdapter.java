/*
 * Lists classification entries, each with a name and a checkbox. Toggling a box updates the
 * entity's checked flag, records the choice by id in newMap and redraws the list so checked names
 * turn orange-red. addAll must be called before any row is toggled, since it creates the two
 * id-keyed maps the checkbox listener writes to.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyAdapter extends BaseAdapter {

	/** 上下文 */
	private Context context;

	/** 布局加载器 */
	private LayoutInflater inflater;

	/** 数据列表 */
	private List<ClassifyResponse.ClassifyEntity> list;

	/**
	 * Maps id to initial checked state, all false after addAll; getView never writes to it.
	 */
	private Map<Integer, Boolean> map;

	/** 点击的checkBox状态存放到集合里 */
	private Map<Integer, Boolean> newMap;

	public Map<Integer, Boolean> getMap() {
		return map;
	}

	public Map<Integer, Boolean> getNewMap() {
		return newMap;
	}

	public List<ClassifyResponse.ClassifyEntity> getList() {
		return list;
	}

	public ClassifyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<ClassifyResponse.ClassifyEntity>();
	}

	public void addAll(List<ClassifyResponse.ClassifyEntity> list) {
		this.list.addAll(list);
		// Both maps are replaced on every call and hold only the ids from the argument list, each
		// set to false; duplicate ids share one key.
		map = new HashMap<Integer, Boolean>();
		newMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); ++i) {
			map.put(list.get(i).id, false);
			newMap.put(list.get(i).id, false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_classify, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyResponse.ClassifyEntity entity = list.get(position);
		holder.nameView.setText(entity.name);
		// The colour follows the entity flag, not the checkbox, so a recycled row always shows
		// this entity's state.
		holder.nameView.setTextColor(entity.checked ? context.getResources().getColor(R.color.orange_red) : context
				.getResources().getColor(R.color.black_custom2));

		// The listener is swapped in before setChecked, so restoring a recycled checkbox fires
		// this row's listener rather than the previous row's; that call writes back the same
		// value.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				list.get(position).checked = isChecked;
				newMap.put(entity.id, isChecked);
				// Redraws every row so the name colour reflects the new state.
				notifyDataSetChanged();
			}
		});
		holder.checkBox.setChecked(entity.checked);
		return convertView;
	}

	public class ViewHolder {
		TextView nameView;
		public CheckBox checkBox;
	}
}
