/*
 * Reuses OrderActivity's paging with a search layout. initView wires the search box and button
 * instead of loading, and orderNo holds the trimmed keyword. This initView never reads the type
 * extra, so type stays null and requests leave it out.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

/**
 * 订单搜索：按订单号查找自己的订单（全部状态），列表与 OrderActivity 相同。
 */
public class OrderSearchActivity extends OrderActivity {
	EditText keywordEt;

	@Override
	protected int getLayoutId() {
		return R.layout.order_search_activity;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_manage_search);
		keywordEt = (EditText) findViewById(R.id.order_search_keyword);
		findViewById(R.id.order_search_btn).setOnClickListener(this);
		keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		String keyword = keywordEt.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入订单号");
			return;
		}
		NetworkUtil.hideSoftInput(this);
		// The keyword is stored before loading, so later more-taps and refresh broadcasts search
		// the same order number.
		orderNo = keyword;
		loadOrders(1);
	}

	@Override
	protected void loadOrders(int from) {
		// 还没输入订单号时（如收到刷新广播）不查询
		if (!TextUtils.isEmpty(orderNo)) {
			super.loadOrders(from);
		}
	}

	@Override
	public void onClick(View v) {
		// The search button is handled here; back and more fall through to OrderActivity.
		if (v.getId() == R.id.order_search_btn) {
			search();
		} else {
			super.onClick(v);
		}
	}
}
