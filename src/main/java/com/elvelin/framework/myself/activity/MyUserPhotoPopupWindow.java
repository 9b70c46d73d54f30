/*
 * Bottom menu whose content view comes from myuser_photo_popup. The two option rows report to the
 * caller's listener, while the cancel row dismisses the window itself.
 */
package com.elvelin.framework.myself.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.u3c4u.b2bapp.R;

/**
 * 换头像的底部菜单：relativeLayout 拍照，RelativeLayout2 从相册选择（由调用方的 listener 处理），取消关闭。
 */
public class MyUserPhotoPopupWindow extends PopupWindow {
	public MyUserPhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// Full width, height wrapping the content, and focusable, so the window takes touches and
		// key presses while it shows.
		super(LayoutInflater.from(context).inflate(R.layout.myuser_photo_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.relativeLayout).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.RelativeLayout2).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A background drawable, here fully transparent, is set together with outside-touchable so
		// that a tap outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
