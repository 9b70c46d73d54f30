/*
 * Reuses the income-detail page as is, changing only its title to 明细; the income type stays
 * whatever the parent returns.
 */
package com.elvelin.framework.myself.activity;

import com.elvelin.framework.income.activity.MySelfInComeActivity;

/**
 * “我的”页右上角“明细”：全部收支明细。
 */
public class MySelfDetailActivity extends MySelfInComeActivity {
	@Override
	protected String title() {
		return "明细";
	}
}
