/*
 * Hands out the single Handler held by the application object.
 */
package com.elvelin.framework;

import android.os.Handler;

import com.u3c4u.b2bapp.MaisidiApplication;

/** 主线程 Handler */
public class HandlerProvider {
	public static Handler getHandler() {
		return MaisidiApplication.getInstance().handler;
	}
}
