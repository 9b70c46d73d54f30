/*
 * Dialog subclass that only passes the context and theme to Dialog.
 */
package com.elvelin.framework.pickshopping.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 一键改价对话框，内容由调用方 addContentView。
 */
public class PriceDialog extends Dialog {

	public PriceDialog(Context context, int theme) {
		super(context, theme);
	}
}
