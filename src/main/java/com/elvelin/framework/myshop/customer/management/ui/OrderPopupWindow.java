/*
 * Wraps the order menu layout in a focusable popup sized to its content. All four items share the
 * caller's listener, which tells them apart by view id.
 */
package com.elvelin.framework.myshop.customer.management.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.u3c4u.b2bapp.R;

/**
 * 订单管理标题下拉菜单：店铺订单、话费订单、会员订单、已关闭订单。点击交给调用者的监听。
 */
public class OrderPopupWindow extends PopupWindow {

	@SuppressLint("InflateParams")
	public OrderPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.order_popupwindow, null);
		view.findViewById(R.id.linear_shop_order).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.linear_order_hf).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.linear_orderc).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.linear_order_cancel).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A transparent background is still a background drawable, which together with focus lets
		// an outside touch or the back key dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
