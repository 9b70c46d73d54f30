/*
 * Changes only the price area of PickShoppingAdapter rows. The main price shown is shops_price
 * instead of the selling price.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;

/**
 * 商户（seller_type 3）的选货列表：同 PickShoppingAdapter，价格区显示店铺价和返现。
 */
public class ShopsPickShoppingAdapter extends PickShoppingAdapter {

	public ShopsPickShoppingAdapter(UserEntity userEntity, Context context) {
		super(userEntity, context);
	}

	@Override
	protected void bindPrice(ViewHolder holder, GlobalEnty entity) {
		holder.price.setText("￥" + entity.getShops_price());
		// The cash-back part is dropped when cash_back is null or empty. For example, market price
		// 99 and 12 sold give "建议价￥99  销量12".
		holder.info.setText("建议价￥" + entity.getMarketPrice()
				+ (TextUtils.isEmpty(entity.getCash_back()) ? "" : "  返现￥" + entity.getCash_back()) + "  销量" + entity.getSell_person());
	}
}
