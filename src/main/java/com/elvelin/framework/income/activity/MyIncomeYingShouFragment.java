/*
 * Receivables detail screen: it overrides the title and sends type "1" in the base class query.
 */
package com.elvelin.framework.income.activity;

/**
 * 应收明细（钱包页“应收”）；虽名为 Fragment，按 Activity 启动。
 */
public class MyIncomeYingShouFragment extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "应收明细";
	}

	@Override
	protected String incomeType() {
		return "1";
	}
}
