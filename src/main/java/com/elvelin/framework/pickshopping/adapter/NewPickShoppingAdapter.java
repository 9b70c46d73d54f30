/*
 * Overrides only createHolder, so rows bind and behave as in PickShoppingAdapter, but their tags
 * are GoodsViewHolder instances.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;
import android.view.View;

import com.elvelin.framework.myself.activity.entiy.UserEntity;

/**
 * 精选货源列表：同 PickShoppingAdapter，行标签为 GoodsViewHolder（putawayView 即"上架"按钮）。
 */
public class NewPickShoppingAdapter extends PickShoppingAdapter {

	public NewPickShoppingAdapter(UserEntity userEntity, Context context) {
		super(userEntity, context);
	}

	@Override
	protected ViewHolder createHolder(View view) {
		return new GoodsViewHolder(view);
	}

	public static class GoodsViewHolder extends ViewHolder {
		public View putawayView;

		public GoodsViewHolder(View view) {
			super(view);
			// The same view as actionView, read after the base constructor has looked it up.
			putawayView = actionView;
		}
	}
}
