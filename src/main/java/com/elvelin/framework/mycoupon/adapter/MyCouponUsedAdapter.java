/*
 * Shows coupons with the unchanged rows of SelectCouponAdapter and adds nothing beyond its
 * constructor.
 */
package com.elvelin.framework.mycoupon.adapter;

import android.content.Context;

import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectCouponAdapter;

/**
 * 我的优惠券中可使用的一页：行与下单选券的行相同（金额、说明、券码、有效期）。
 */
public class MyCouponUsedAdapter extends SelectCouponAdapter {

	public MyCouponUsedAdapter(Context context) {
		super(context);
	}
}
