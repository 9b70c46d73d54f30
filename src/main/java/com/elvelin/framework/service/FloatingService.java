/*
 * The overlay view is added at most once per service instance: onStartCommand stores any new
 * shareInfo and calls show only while floatView is null, and onDestroy removes the view. shareInfo
 * is static, so it outlives the service, and a later start without the extra reuses it. The click
 * handler reads the field at click time, so a newer value takes effect without rebuilding the
 * view.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.common.BroadcastActions;
import com.u3c4u.b2bapp.R;

/**
 * 年会入口悬浮按钮：服务运行期间在屏幕右侧显示，点击发 annualMeetingEnterClickAction（带 "shareInfo"）。
 * 不带 "shareInfo" 启动时沿用上一次的（TabActivity 回到前台时就这样重新启动）。
 */
public class FloatingService extends Service {
	private static ShareInfo shareInfo;
	private View floatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("shareInfo")) {
			shareInfo = (ShareInfo) intent.getSerializableExtra("shareInfo");
		}
		if (floatView == null) {
			show();
		}
		return START_NOT_STICKY;
	}

	private void show() {
		ImageView view = new ImageView(this);
		view.setImageResource(R.drawable.annualmeeting_hb_btn);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent(BroadcastActions.annualMeetingEnterClickAction).putExtra("shareInfo", shareInfo));
			}
		});
		// FLAG_NOT_FOCUSABLE lets key input keep going to whatever is below the button.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		try {
			// 没有悬浮窗权限时系统拒绝添加，此时不显示入口
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
			// Set only after a successful add, so a refused add leaves floatView null and the next
			// start tries again.
			floatView = view;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		if (floatView != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}
}
