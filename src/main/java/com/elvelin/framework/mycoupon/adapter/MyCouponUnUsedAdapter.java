/*
 * Reuses the coupon rows of SelectCouponAdapter and draws each one at half opacity.
 */
package com.elvelin.framework.mycoupon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectCouponAdapter;

/**
 * 我的优惠券中已过期的一页：行同可使用的，整行置灰。
 */
public class MyCouponUnUsedAdapter extends SelectCouponAdapter {

	public MyCouponUnUsedAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The alpha is set on every call, including recycled convertViews, so each row is dimmed.
		view.setAlpha(0.5f);
		return view;
	}
}
