/*
 * Reuses the income list under the title 提成, returning income type 5.
 */
package com.elvelin.framework.myself.commission.activity;

import com.elvelin.framework.income.activity.MySelfInComeActivity;

/**
 * 我的提成明细（“我的”页“提成”）。
 */
public class MySelfCommissionActivity extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "提成";
	}

	@Override
	protected String incomeType() {
		return "5";
	}
}
