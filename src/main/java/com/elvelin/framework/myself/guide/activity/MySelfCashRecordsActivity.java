/*
 * Reuses the income list under the title 提现记录, returning income type 4.
 */
package com.elvelin.framework.myself.guide.activity;

import com.elvelin.framework.income.activity.MySelfInComeActivity;

/**
 * 我的提现记录（提现页“提现记录”）。
 */
public class MySelfCashRecordsActivity extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "提现记录";
	}

	@Override
	protected String incomeType() {
		return "4";
	}
}
