/*
 * Builds a customer list for the seller by paging through all of its orders and merging each order
 * into a per-buyer tally. loadOrders posts one page request, and addOrders handles the reply.
 * addOrders skips orders with zusertype 0 and groups the rest by user_id in a map that persists
 * across pages. It then rebuilds the adapter from that map. The footer's more link asks for page +
 * 1.
 */
package com.elvelin.framework.myshop.customer.management.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户管理：店铺的客户，即在本店下过单的买家（店铺订单 zusertype ≠ 0），从订单列表逐页汇总：
 * 姓名、手机、下单数、订单金额。
 */
public class CustomerMangaerFragmentActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * This also decides footer visibility: only a full page of orders shows the more link.
	 */
	private static final int PAGE_SIZE = 10;

	UserEntity userEntity;
	ListView listView;
	View footerView;
	ArrayAdapter<Customer> adapter;
	/** 按买家 user_id 汇总，保持首次出现的顺序 */
	Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
	/**
	 * The last page that returned at least one order. It stays unchanged when a page comes back
	 * empty, so the next more-tap asks for the same page again.
	 */
	int page = 0;

	/**
	 * The stock ArrayAdapter with simple_list_item_1 shows each entry's toString().
	 */
	static class Customer {
		String name, mobile;
		int orders;
		double amount;

		@Override
		public String toString() {
			// For example, 2 orders totalling 15.5 render as "<name>  <mobile>\n共2单  ￥15.50".
			return name + "  " + mobile + "\n共" + orders + "单  ￥" + String.format("%.2f", amount);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_manager_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("客户管理");

		// Uses the user passed in the intent and falls back to the stored user when the extra is
		// absent.
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		listView = (ListView) findViewById(android.R.id.list);
		footerView = getLayoutInflater().inflate(R.layout.footerview_new, null);
		((TextView) footerView.findViewById(R.id.more_text)).setText(R.string.footerview_more);
		footerView.findViewById(R.id.more_text).setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		// The footer is not selectable and stays hidden until a full page arrives.
		listView.addFooterView(footerView, null, false);
		adapter = new ArrayAdapter<Customer>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		loadOrders(1);
	}

	/** 取第 from 页全部状态的订单，并入客户表 */
	private void loadOrders(final int from) {
		try {
			JSONObject json = new JSONObject();
			json.put("seller_id", userEntity.getSeller_id());
			json.put("state", "0");
			json.put("order_no", "");
			json.put("dataFrom", from);
			json.put("dataLength", PAGE_SIZE);
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							// addOrders treats a null parse result as a failed request and leaves
							// the table unchanged.
							addOrders(from, JsonUtil.fromJson3(text, OrderManagerDetailResponse.class));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addOrders(int from, OrderManagerDetailResponse response) {
		if (response == null) {
			showToast(R.string.requesterror);
			return;
		}
		// A reply with null Data counts as an empty page.
		int count = response.Data == null ? 0 : response.Data.size();
		if (count > 0) {
			// page advances before filtering, so a page whose orders all have zusertype 0 still
			// moves paging forward.
			page = from;
			for (OrderManagerDetailEntity order : response.Data) {
				if (order.zusertype == 0) {
					continue;
				}
				Customer customer = customers.get(order.user_id);
				if (customer == null) {
					customer = new Customer();
					// Name and mobile come from the buyer's first order seen, falling back to the
					// receiver's name or phone when empty. Later orders do not update them.
					customer.name = TextUtils.isEmpty(order.true_name) ? order.accept_name : order.true_name;
					customer.mobile = TextUtils.isEmpty(order.mobile) ? order.receivetel : order.mobile;
					customers.put(order.user_id, customer);
				}
				customer.orders++;
				// For example, orders of 10.0 and 5.5 from one buyer give orders 2 and amount
				// 15.5.
				customer.amount += order.order_amount;
			}
		} else if (from > 1) {
			showToast(R.string.footerview_nomore);
		}
		// The whole map is rebuilt into the adapter, keeping first-seen order and updating the
		// totals of buyers from earlier pages.
		adapter.clear();
		adapter.addAll(customers.values());
		listView.setEmptyView(findViewById(android.R.id.empty));
		// count is the number of orders, not customers. For example, 10 orders merging into 3
		// buyers still shows the footer, while 7 orders hide it.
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
}
