/*
 * Shows coupons that cannot be used on the order, in the same row layout as the usable ones but
 * always gray and with the checkbox hidden, so rows offer no selection. Callers fill the list
 * through getList and call notifyDataSetChanged. getView binds the amount, the minimum spend when
 * set, the use and seller scope, the validity and the code. checkPosition repeats the
 * single-selection logic of the usable-coupon adapter over this list.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class CouponUnAvailableAdapter extends BaseAdapter {
	ArrayList<CouponEntity> list;
	Context context;
	public int checkPosition;
	public class CouponUnAvailableViewHolder {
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
	public CouponUnAvailableAdapter(final Context context) {
		this.context = context;
		list = new ArrayList<CouponEntity>();
	}

	/**
	 * Acts only when initiative is true. It clears the flag on entity checkPosition unless that is
	 * the same position, records position, and redraws. For example, going from 0 to 2 unchecks
	 * entity 0.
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

	/**
	 * Returns the backing list itself, so edits by callers change what the adapter shows after
	 * notifyDataSetChanged.
	 */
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
		final CouponUnAvailableViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new CouponUnAvailableViewHolder();
			// Inflates the same layout as CouponAvailableAdapter, so the view ids and holder
			// fields match it.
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
			mViewHolder = (CouponUnAvailableViewHolder) convertView.getTag();
		}
		CouponEntity entity=list.get(position);
		
		// Set on every bind because rows are recycled. The gray background goes on itemLayout;
		// the checkbox stays hidden.
		mViewHolder.checkBox.setVisibility(View.GONE);
		mViewHolder.itemLayout.setBackgroundResource(R.drawable.ticket_gray);

		
		mViewHolder.useScopeText.setText("使用范围：" + entity.getCoupon_use_scope());
		String amount = entity.getMeet_amount();
		mViewHolder.illustrateText.setText("￥" + entity.getAmount());
		// The same rule applies: empty, "null", "0", "0.0" and "0.00" hide the minimum-spend text,
		// and "50" shows 满50使用.
		if(amount.isEmpty() || "".equals(amount) || "null".equals(amount) || "0".equals(amount) || "0.0".equals(amount) || "0.00".equals(amount)){
			mViewHolder.meetAmountText.setVisibility(View.GONE);
		}else{
			mViewHolder.meetAmountText.setVisibility(View.VISIBLE);
			mViewHolder.meetAmountText.setText("满" + entity.getMeet_amount() + "使用");
		}
		// Start and end come straight from the entity, joined by a tilde with no reformatting.
		mViewHolder.validityText.setText("有限期：" + entity.getStartData() + "~" + entity.getEnd_date());
		mViewHolder.sellerScopeText.setText(entity.getSeller_scope());
		mViewHolder.codeText.setText("编码：" + entity.getCouponId());
		return convertView;
	}
}
