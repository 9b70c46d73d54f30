/*
 * Shows coupons the order can use as ticket rows, green when the entity's checked flag is set and
 * blue otherwise. Ticking a checkbox writes the flag into the entity. Through checkPosition, it
 * also clears the flag on the previously recorded row and redraws the list, keeping a single
 * selection; unticking only clears that row's flag. Callers fill the list through getList and read
 * the checked flags to learn the choice. Each row also shows the amount, the minimum spend when
 * set, the use and seller scope, the validity and the code.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class CouponAvailableAdapter extends BaseAdapter {
	ArrayList<CouponEntity> list;
	Context context;
	/**
	 * Index of the last row ticked. It is not reset when that row is unticked, so read it together
	 * with that row's checked flag.
	 */
	public int checkPosition;
	public class CouponAvailableViewHolder {
		public LinearLayout itemLayout;
		public CheckBox checkBox;
		TextView meetAmountText;
		TextView sellerScopeText;
		TextView codeText;
		TextView illustrateText;
		TextView useScopeText;
		TextView validityText;
	}
	
	@SuppressLint("UseSparseArrays")
	public CouponAvailableAdapter(final Context context) {
		this.context = context;
		list = new ArrayList<CouponEntity>();
	}

	/**
	 * Acts only on ticks. For example, with checkPosition 1, ticking row 4 unchecks entity 1, sets
	 * checkPosition to 4, and the redraw unticks row 1's box. Ticking row 1 again skips the
	 * clearing, so its just-set flag survives.
	 */
	private void checkPosition(boolean initiative, int position) {
		if(initiative){
			if (position != checkPosition) {
				list.get(checkPosition).checked=false;
			}
			checkPosition=position;
			notifyDataSetChanged();
		}
	}

	public ArrayList<CouponEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CouponAvailableViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new CouponAvailableViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_submit_oreder_coupon_item, null);
			mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.new_submit_oreder_coupon_item_checkBox);
			mViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.new_submit_oreder_coupon_item_ll);
			mViewHolder.meetAmountText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_meet_amount);
			mViewHolder.sellerScopeText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_seller_scope);
			mViewHolder.codeText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_code);
			mViewHolder.illustrateText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_illustrate);
			mViewHolder.useScopeText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope);
			mViewHolder.validityText = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope_validity);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (CouponAvailableViewHolder) convertView.getTag();
		}
		CouponEntity entity=list.get(position);
		
		//CheckBox点击事件
		mViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written before checkPosition runs, so the redraw it triggers renders
				// this row from its new state.
				list.get(position).checked = isChecked;
				checkPosition(isChecked,position);			
				if(isChecked){
					mViewHolder.itemLayout.setBackgroundResource(R.drawable.ticket_green);
				}else{
					mViewHolder.itemLayout.setBackgroundResource(R.drawable.ticket_blue);
				}
			}
		});
		if (list.get(position).checked) {
			mViewHolder.itemLayout.setBackgroundResource(R.drawable.ticket_green);
		}else{
			mViewHolder.itemLayout.setBackgroundResource(R.drawable.ticket_blue);
		}
		// The listener is already attached here. When a recycled box differs from this entity's
		// flag, setChecked fires the listener for this position, which writes the same value back
		// and, if true, runs checkPosition again.
		mViewHolder.checkBox.setChecked(list.get(position).checked);
		
		
		mViewHolder.useScopeText.setText("使用范围：" + entity.getCoupon_use_scope());
		String amount = entity.getMeet_amount();
		mViewHolder.illustrateText.setText("￥" + entity.getAmount());
		// Hides the minimum-spend line for an empty string, the text "null", or zero written as
		// "0", "0.0" or "0.00". Otherwise "100" shows as 满100使用.
		if(amount.isEmpty() || "".equals(amount) || "null".equals(amount) || "0".equals(amount) || "0.0".equals(amount) || "0.00".equals(amount)){
			mViewHolder.meetAmountText.setVisibility(View.GONE);
		}else{
			mViewHolder.meetAmountText.setVisibility(View.VISIBLE);
			mViewHolder.meetAmountText.setText("满" + entity.getMeet_amount() + "使用");
		}
		mViewHolder.validityText.setText("有限期：" + entity.getStartData() + "~" + entity.getEnd_date());
		mViewHolder.sellerScopeText.setText(entity.getSeller_scope());
		mViewHolder.codeText.setText("编码：" + entity.getCouponId());
		return convertView;
	}
}
