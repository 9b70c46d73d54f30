/*
 * Sets up process-wide objects once at startup. onCreate publishes the instance for the static
 * getInstance lookup, initialises both image libraries and creates the WeChat API object. The
 * Volley queue is built lazily on first use. Other components reach these shared objects through
 * getInstance, so they are only usable after onCreate has run; before that getInstance returns
 * null.
 */
package com.u3c4u.b2bapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口：全局单例、主线程提示 handler、Volley 请求队列和第三方分享对象。
 */
public class MaisidiApplication extends Application {
	/**
	 * Assigned in onCreate; null until the platform has created the application object.
	 */
	private static MaisidiApplication instance;
	/**
	 * Not created in onCreate; getRequestQueue builds it on first call and reuses it afterwards.
	 */
	private RequestQueue requestQueue;

	/**
	 * Of these four sharing objects, only api is assigned in this class.
	 */
	public Tencent mTencent;
	public UserInfo mInfo;
	public IWXAPI api;
	public Oauth2AccessToken mAccessToken;

	/**
	 * 任意线程可发的提示：what 0 普通 toast，1 居中 toast，3 复制成功；obj 为文本或字符串资源 id。
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// An Integer obj is treated as a string resource id; anything else goes through
			// String.valueOf, so a null obj shows the text "null".
			String text = msg.obj instanceof Integer ? getString((Integer) msg.obj) : String.valueOf(msg.obj);
			Toast toast = Toast.makeText(MaisidiApplication.this, text, Toast.LENGTH_SHORT);
			// Only what 1 changes the placement; every other what value shows the toast at the
			// default position with the same text.
			if (msg.what == 1) {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		}
	};

	public static MaisidiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the libraries are initialised, so anything started from here can already call
		// getInstance.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		if (getApplicationInfo().nativeLibraryDir == null) {
			// 宿主没有原生库目录（如 Robolectric）：SoLoader 无库可加载
			SoLoader.setInTestMode();
		}
		// Runs after the test-mode switch above, which has to be in place before native libraries
		// are loaded.
		Fresco.initialize(this);
		// The third argument false turns off the SDK's signature check of the calling app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
	}

	public RequestQueue getRequestQueue() {
		// The first caller creates the queue, and every later call returns that same instance.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}
}
