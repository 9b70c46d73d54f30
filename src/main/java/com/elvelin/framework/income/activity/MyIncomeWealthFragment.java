/*
 * Subsidy detail screen: it only overrides the title and sends type "2" in the base class query.
 */
package com.elvelin.framework.income.activity;

/**
 * 补贴明细（钱包页“补贴”）；虽名为 Fragment，按 Activity 启动。
 */
public class MyIncomeWealthFragment extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "补贴明细";
	}

	@Override
	protected String incomeType() {
		return "2";
	}
}
