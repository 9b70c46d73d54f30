/*
 * Adds one step to the balance page: after the parent's setup, it loads the wallet data itself.
 */
package com.elvelin.framework.myself.wallet.activity;

import android.os.Bundle;

import com.u3c4u.b2bapp.R;

/**
 * 我的钱包：与余额页相同，但不带 "json"，打开后自己取钱包数据（SELLER{get_my_wallet}）。
 */
public class MySelfWalletActivity extends MySelfWalletYuEActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog is shown before the task starts, so the page is covered while it
		// loads.
		showProgressDialog(R.string.loading);
		new WalletSummaryLoadTask().execute();
	}
}
