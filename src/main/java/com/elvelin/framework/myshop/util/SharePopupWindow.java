/*
 * Inflates the share panel layout, wires its entries, and shows it at full width and content
 * height, focusable, with a bottom slide animation.
 */
package com.elvelin.framework.myshop.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.u3c4u.b2bapp.R;

/**
 * 分享面板：微信好友、朋友圈、QQ、QQ空间、新浪微博、短信、复制链接、保存二维码。
 * 点击交给调用者的监听（SharePanel 按 id 分发到各分享助手），“取消”只关闭面板。
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * The eight share entries. Each is wired to the caller's single listener, which must tell them
	 * apart by view id.
	 */
	private static final int[] ITEMS = { R.id.weixin, R.id.weixinfriend, R.id.qq, R.id.qzoneshare,
			R.id.xinlang, R.id.dunxin, R.id.lianjie, R.id.checkerweima };

	@SuppressLint("InflateParams")
	public SharePopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.share_popupwindow, null);
		for (int id : ITEMS) {
			// Item clicks do not dismiss the popup here. Only the cancel button does that within
			// this class.
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive the back key, which dismisses it.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 半透明背景，点外面即关闭
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
