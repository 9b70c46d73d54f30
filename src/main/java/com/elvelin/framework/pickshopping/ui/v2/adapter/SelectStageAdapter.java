/*
 * Single-choice list of StageEntity rows with a checkbox each, keeping the choice in each entity's
 * checked field. check(position) clears all flags, sets one, refreshes and then notifies the
 * listener; getView fills the stage and charges text and routes checkbox clicks to check.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class SelectStageAdapter extends BaseAdapter {

	private List<StageEntity> list;

	public List<StageEntity> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;

	public SelectStageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<StageEntity>();
	}

	/**
	 * Example: with three rows and the first checked, check(2) leaves false, false, true and calls
	 * the listener with 2; an index out of range makes list.get throw.
	 */
	public void check(int position) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).checked = false;
		}
		list.get(position).checked = true;
		notifyDataSetChanged();
		if (onItemSelectListener != null)
			onItemSelectListener.onItemSelect(position);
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
		SelectStageViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SelectStageViewHolder();
			convertView = inflater.inflate(R.layout.popup_select_stage_item, null);
			viewHolder.stage = (TextView) convertView.findViewById(R.id.stage);
			viewHolder.charges = (TextView) convertView.findViewById(R.id.charges);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectStageViewHolder) convertView.getTag();
		}
		final StageEntity entity = list.get(position);
		// A stage_num of 0 or less falls back to the default stage and charges strings.
		if (entity.stage_num > 0) {
			viewHolder.stage.setText(entity.remark);
			viewHolder.charges.setText(entity.remark2);

		} else {
			viewHolder.stage.setText(R.string.goods_detail_stage_item_stage_default);
			viewHolder.charges.setText(R.string.goods_detail_stage_item_charges_default);
		}
		// The listener is recreated on each bind so it uses this row's current position.
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(position);
			}
		});
		// The box state always comes from entity.checked, which also undoes the toggle a click
		// makes once the refresh in check rebinds the row.
		viewHolder.check.setChecked(entity.checked);
		return convertView;
	}

	class SelectStageViewHolder {
		TextView stage;
		TextView charges;
		CheckBox check;
	}

	/**
	 * May stay null; check then skips the callback.
	 */
	private OnItemSelectListener onItemSelectListener;

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	public interface OnItemSelectListener {
		public void onItemSelect(int position);
	}

}
