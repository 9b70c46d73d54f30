/*
 * Single-choice list of StageEntity rows, each with a checkbox, where the choice lives in each
 * entity's checked field. check(position) clears every flag, sets one, refreshes the list and then
 * tells the listener; getView sends each checkbox click to check and gives the chosen row a white
 * background. setEnabled controls whether the checkboxes take clicks.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSpecStageAdapter extends BaseAdapter {

	private List<StageEntity> list;

	public List<StageEntity> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Applied to each checkbox when its row is bound; setEnabled does not refresh, so a change
	 * shows after the next getView.
	 */
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public SelectSpecStageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<StageEntity>();
	}

	/**
	 * Leaves exactly one entity checked; position must be a valid index or list.get throws. The
	 * listener is called even if that row was already checked.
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
		SelectSpecStageViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SelectSpecStageViewHolder();
			convertView = inflater.inflate(R.layout.popup_select_spec_stage_item, null);
			viewHolder.specStage = (LinearLayout) convertView.findViewById(R.id.spec_stage);
			viewHolder.stage = (TextView) convertView.findViewById(R.id.stage);
			viewHolder.charges = (TextView) convertView.findViewById(R.id.charges);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectSpecStageViewHolder) convertView.getTag();
		}
		final StageEntity entity = list.get(position);
		viewHolder.check.setEnabled(enabled);
		// A stage_num of 0 or less shows the default stage and charges strings instead of remark
		// and remark2.
		if (entity.stage_num > 0) {
			viewHolder.stage.setText(entity.remark);
			viewHolder.charges.setText(entity.remark2);
		} else {
			viewHolder.stage.setText(R.string.goods_detail_stage_item_stage_default);
			viewHolder.charges.setText(R.string.goods_detail_stage_item_charges_default);
		}
		// A new listener per bind captures this row's position, since a recycled row may show a
		// different position.
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(position);
			}
		});
		viewHolder.specStage.setBackgroundResource(entity.checked ? R.drawable.shape_rectangle_bg_white : R.drawable.shape_rectangle_bg_home_bg);
		// Clicking a CheckBox toggles it before onClick runs; the refresh in check then rebinds
		// every row from entity.checked, so tapping the chosen box again leaves it checked.
		viewHolder.check.setChecked(entity.checked);
		return convertView;
	}

	private class SelectSpecStageViewHolder {
		LinearLayout specStage;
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
