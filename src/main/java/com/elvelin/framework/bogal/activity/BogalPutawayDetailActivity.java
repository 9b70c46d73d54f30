/*
 * Overseas item detail built on the pick-shopping detail base; it reads its item from the
 * "GlobalEnty" extra, and its option button opens the buy screen.
 */
package com.elvelin.framework.bogal.activity;

import android.content.Intent;

import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;

/**
 * 海外购商品详情（GlobalFragment 打开，extra：UserEntity、producturl、GlobalEnty）；“购买”进入 BogalNewGoodsBuy（同样的 extra）。
 */
public class BogalPutawayDetailActivity extends PickShoppingPutawayDetailActivity {

	@Override
	protected String entityKey() {
		return "GlobalEnty";
	}

	@Override
	protected String optionText() {
		return "购买";
	}

	@Override
	protected void onOption() {
		// putExtras(getIntent()) passes every incoming extra on unchanged.
		startActivity(new Intent(this, BogalNewGoodsBuy.class).putExtras(getIntent()));
	}
}
