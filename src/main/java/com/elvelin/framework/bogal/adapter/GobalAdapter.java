/*
 * List adapter for overseas goods that reuses PickShoppingAdapter rows and hides each row's action
 * view after the parent has built or rebound it.
 */
package com.elvelin.framework.bogal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.PickShoppingAdapter;

/**
 * 全球购商品列表：行同选货列表，只展示，不带"上架"按钮（点行进入详情由列表处理）。
 */
public class GobalAdapter extends PickShoppingAdapter {

	public GobalAdapter(UserEntity userEntity, Context context) {
		super(userEntity, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hidden on every call, recycled views included, after the parent has bound the row.
		View view = super.getView(position, convertView, parent);
		((ViewHolder) view.getTag()).actionView.setVisibility(View.GONE);
		return view;
	}
}
