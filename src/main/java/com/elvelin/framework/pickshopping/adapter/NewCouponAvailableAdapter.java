/*
 * Adds nothing to CouponUnAvailableAdapter; it only forwards the context to the parent
 * constructor.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;

/**
 * 下单时不可用的优惠券列表，同 {@link CouponUnAvailableAdapter}（只读，不可勾选）。
 */
public class NewCouponAvailableAdapter extends CouponUnAvailableAdapter {

	public NewCouponAvailableAdapter(Context context) {
		super(context);
	}
}
