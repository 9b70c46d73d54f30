/*
 * Pages through a seller's orders with OrderManagerOrderAdapter, which owns the row list. This
 * class only fetches pages and fills adapter.getList(). onCreate sets up the footer and adapter,
 * registers the refresh receiver, and then calls initView, which subclasses replace. loadOrders
 * builds the request from type and orderNo and passes the parsed reply to showOrders. The footer's
 * more link loads page + 1.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderAdapter;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 店铺订单（type "0"）/ 会员订单（type "1"）：按订单类型分页列出全部状态的订单，行内操作和详情由
 * OrderManagerOrderAdapter 负责；收到 ACTION_ORDER_REFRESH 时从第一页重新加载。
 */
public class OrderActivity extends SuperActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 10;

	UserEntity userEntity;
	OrderManagerOrderAdapter adapter;
	ListView listView;
	View footerView;
	/** 订单类型，作为 type 参数发送；搜索时为 null */
	String type;
	/** 订单号，空串表示不按订单号筛选 */
	String orderNo = "";
	/**
	 * The last page that returned rows. An empty later page leaves it unchanged, so the next
	 * more-tap retries the same page number.
	 */
	int page = 1;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses supply their own layout, which must still contain the toolbar, back button,
		// list, empty view and title ids used here.
		setContentView(getLayoutId());
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		listView = (ListView) findViewById(android.R.id.list);
		footerView = getLayoutInflater().inflate(R.layout.footerview_new, null);
		((TextView) footerView.findViewById(R.id.more_text)).setText(R.string.footerview_more);
		footerView.findViewById(R.id.more_text).setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView, null, false);
		adapter = new OrderManagerOrderAdapter(this, userEntity);
		listView.setAdapter(adapter);
		// Registered here and unregistered in onDestroy, so refresh broadcasts reach this screen
		// for as long as it exists, even when it is not in front.
		registerReceiver(receiver, new IntentFilter("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
		// Runs last because it may call loadOrders, which needs userEntity, the adapter and the
		// footer set up first.
		initView();
	}

	protected int getLayoutId() {
		return R.layout.order_activity;
	}

	protected void initView() {
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.actionbar_title)).setText("1".equals(type) ? "会员订单" : "店铺订单");
		loadOrders(1);
	}

	/** 取第 from 页（从 1 起）；第 1 页替换列表，其余追加 */
	protected void loadOrders(final int from) {
		try {
			JSONObject json = new JSONObject();
			json.put("seller_id", userEntity.getSeller_id());
			json.put("state", "0");
			json.put("order_no", orderNo);
			// When type is null, the type key is left out of the request entirely.
			if (type != null) {
				json.put("type", type);
			}
			json.put("dataFrom", from);
			json.put("dataLength", PAGE_SIZE);
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							// from is captured per request, so each reply is applied as the page
							// it was asked for.
							showOrders(from, JsonUtil.fromJson3(text, OrderManagerDetailResponse.class));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOrders(int from, OrderManagerDetailResponse response) {
		if (response == null) {
			showToast(R.string.requesterror);
			return;
		}
		// Clearing happens only after a reply parsed, so a failed refresh keeps the rows already
		// shown.
		if (from == 1) {
			adapter.getList().clear();
		}
		int count = response.Data == null ? 0 : response.Data.size();
		if (count > 0) {
			adapter.getList().addAll(response.Data);
			// For example, if page 3 comes back empty, page stays 2 and a "no more" toast shows.
			page = from;
		} else if (from > 1) {
			showToast(R.string.footerview_nomore);
		}
		adapter.notifyDataSetChanged();
		// The empty view is attached only after a reply, so it does not flash while the first page
		// is loading.
		listView.setEmptyView(findViewById(android.R.id.empty));
		// 满一页才可能有下一页
		footerView.setVisibility(count == PAGE_SIZE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.more_text:
			loadOrders(page + 1);
			break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh starts again from page 1 and drops any pages appended before.
			loadOrders(1);
		}
	};

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy(), pairing with the register call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
