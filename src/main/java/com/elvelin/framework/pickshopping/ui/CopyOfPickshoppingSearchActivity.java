/*
 * Reuses the search screen unchanged and only extends the Intent that opens the results page.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;

/**
 * 店铺首页（ShopHomeActivity）里的商品搜索，与 SearchActivity 同一个页面；extra vid（店铺）随搜索一起带给结果页。
 */
public class CopyOfPickshoppingSearchActivity extends SearchActivity {

	@Override
	protected Intent searchIntent(String keyword) {
		// A missing vid extra yields 0, and that 0 is still passed on to the results page.
		return super.searchIntent(keyword).putExtra("vid", getIntent().getLongExtra("vid", 0));
	}
}
