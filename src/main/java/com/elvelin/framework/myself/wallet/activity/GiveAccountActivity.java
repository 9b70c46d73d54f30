/*
 * Reuses the income list under the title 赠送账户, returning income type 3.
 */
package com.elvelin.framework.myself.wallet.activity;

import com.elvelin.framework.income.activity.MySelfInComeActivity;

/**
 * 赠送账户明细（钱包页“赠送”）。
 */
public class GiveAccountActivity extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "赠送账户";
	}

	@Override
	protected String incomeType() {
		return "3";
	}
}
