/*
 * Shows the seller's red packets in four tabs. Three state lists (state 0, 1 and 2) share one
 * ListView, and the month-grouped detail sits in a sticky-header list. Each tab is fetched on its
 * first visit through request, and handle routes the response by action and tab into the matching
 * list, marks it loaded and refreshes the empty hint. Tapping an unopened packet sends open_red.
 * On success, one packet moves from the unopened count to the opened count, the opened and detail
 * tabs become stale, and the unopened tab reloads.
 */
package com.elvelin.framework.myred.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myred.adapter.MyRedDetailAdapter;
import com.elvelin.framework.myred.adapter.MyRedExpiredAdapter;
import com.elvelin.framework.myred.adapter.MyRedRemovedAdapter;
import com.elvelin.framework.myred.adapter.MyRedUnRemovedAdapter;
import com.elvelin.framework.myred.entiy.MyRedDetailEntity;
import com.elvelin.framework.myred.entiy.MyRedEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 我的红包：未拆 / 已拆 / 已过期三页（张数来自 extra redObj，即 get_redall 的 Data）和按月分组的明细页；
 * 点未拆的红包即拆开。extras UserEntity、redObj；调用方以请求码 2 打开，返回时自行刷新。
 * 请求均为 ActivityMain @ activityServiceUrl：get_redlist {state 0/1/2}、get_reddetail、open_red {red_id}。
 */
public class MyRedFirstActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String[] TAB_NAMES = { "未拆", "已拆", "已过期", "明细" };
	private UserEntity userEntity;
	/**
	 * Badge numbers for tabs 0 to 2. They start from redObj, and afterwards only a successful
	 * open_red changes them.
	 */
	private final int[] counts = new int[3];
	private final TextView[] tabs = new TextView[4];
	/**
	 * Per tab, whether a response has filled it. Clearing an entry makes the next visit to that
	 * tab refetch.
	 */
	private final boolean[] loaded = new boolean[4];
	private final BaseAdapter[] adapters = new BaseAdapter[3];
	/**
	 * The lists from each adapter's getList, indexed like adapters; handle fills them and then
	 * notifies the matching adapter.
	 */
	private final List<List<MyRedEntity>> lists = new ArrayList<List<MyRedEntity>>();
	private MyRedDetailAdapter detailAdapter;
	private ListView listView;
	private StickyListHeadersListView detailList;
	/**
	 * The visible tab. handle compares against it so that a response for another tab does not
	 * change the empty hint.
	 */
	private int current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("我的红包");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		try {
			// If redObj is missing or not valid JSON, the exception is caught and all counts stay
			// 0; optInt also gives 0 for an absent key.
			JSONObject red = new JSONObject(getIntent().getStringExtra("redObj"));
			counts[0] = red.optInt("no_open");
			counts[1] = red.optInt("open_num");
			counts[2] = red.optInt("overdue_num");
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyRedUnRemovedAdapter unRemoved = new MyRedUnRemovedAdapter(this);
		MyRedRemovedAdapter removed = new MyRedRemovedAdapter(this);
		MyRedExpiredAdapter expired = new MyRedExpiredAdapter(this);
		adapters[0] = unRemoved;
		adapters[1] = removed;
		adapters[2] = expired;
		lists.add(unRemoved.getList());
		lists.add(removed.getList());
		lists.add(expired.getList());
		detailAdapter = new MyRedDetailAdapter(this);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		detailList = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		detailList.setAdapter(detailAdapter);
		findViewById(R.id.list_tabs).setVisibility(View.VISIBLE);
		int[] ids = { R.id.list_tab0, R.id.list_tab1, R.id.list_tab2, R.id.list_tab3 };
		for (int i = 0; i < 4; i++) {
			tabs[i] = (TextView) findViewById(ids[i]);
			// The tag holds the tab index, which onClick casts back to Integer.
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
		}
		showTab(0, false);
	}

	/** 切到第 tab 页，未加载过或 reload 时请求 */
	private void showTab(int tab, boolean reload) {
		current = tab;
		for (int i = 0; i < 4; i++) {
			// Only the three state tabs carry a count, e.g. counts[0] = 3 gives "未拆(3)".
			tabs[i].setText(i < 3 ? TAB_NAMES[i] + "(" + counts[i] + ")" : TAB_NAMES[i]);
			tabs[i].setTextColor(i == tab ? Color.RED : Color.DKGRAY);
		}
		listView.setVisibility(tab < 3 ? View.VISIBLE : View.GONE);
		detailList.setVisibility(tab < 3 ? View.GONE : View.VISIBLE);
		if (tab < 3) {
			listView.setAdapter(adapters[tab]);
		}
		// Runs before the request, so a tab that has never loaded shows no hint and the list is
		// not called empty too early.
		showEmpty();
		if (reload || !loaded[tab]) {
			// The state sent is the tab index as text, e.g. tab 2 sends state "2". The detail tab
			// sends no state.
			request(tab, tab < 3 ? "get_redlist" : "get_reddetail", tab < 3 ? String.valueOf(tab) : null);
		}
	}

	private void showEmpty() {
		TextView empty = (TextView) findViewById(R.id.list_empty);
		empty.setText("暂无红包");
		boolean none = current < 3 ? lists.get(current).isEmpty() : detailAdapter.getList().isEmpty();
		// The hint shows only when the current tab has loaded and its list is empty.
		empty.setVisibility(loaded[current] && none ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else {
			showTab((Integer) v.getTag(), false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the unopened tab reacts. The position indexes lists.get(0), which is the data
		// behind adapters[0].
		if (current == 0) {
			request(0, "open_red", lists.get(0).get(position).Id);
		}
	}

	/** value：列表为 state，拆红包为 red_id */
	private void request(final int tab, final String action, String value) {
		try {
			JSONObject json = new JSONObject();
			json.put("ActivityAction", action);
			// The seller id is sent as user_id together with user_type "0".
			json.put("user_id", userEntity.getSeller_id());
			json.put("user_type", "0");
			if (value != null) {
				json.put(action.equals("open_red") ? "red_id" : "state", value);
			}
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// The dialog is hidden before handling, because a successful open_red
							// immediately starts another request with its own dialog.
							hideProgressDialog();
							handle(tab, action, text);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handle(int tab, String action, String text) {
		BaseResponse base = JsonUtil.fromJson3(text, BaseResponse.class);
		if (base == null) {
			showToast(R.string.dataerr);
		} else if (!"0000".equals(base.Code)) {
			showToast(base.Message);
		} else if (action.equals("open_red")) {
			// 拆开一个：未拆减一、已拆加一，两页都要重新取
			showToast(base.Message);
			// Counts are adjusted locally, not read back from the server: 3 unopened and 5 opened
			// become 2 and 6.
			counts[0]--;
			counts[1]++;
			loaded[1] = false;
			loaded[3] = false;
			// reload true refetches the unopened list even though it is loaded; the opened and
			// detail tabs refetch on their next visit.
			showTab(0, true);
		} else if (tab < 3) {
			RedListResponse response = JsonUtil.fromJson3(text, RedListResponse.class);
			// Cleared before filling, so an unparseable body leaves the tab empty and still marks
			// it loaded.
			lists.get(tab).clear();
			if (response != null && response.Data != null) {
				lists.get(tab).addAll(response.Data);
			}
			adapters[tab].notifyDataSetChanged();
			loaded[tab] = true;
		} else {
			RedDetailResponse response = JsonUtil.fromJson3(text, RedDetailResponse.class);
			detailAdapter.getList().clear();
			if (response != null && response.Data != null) {
				detailAdapter.getList().addAll(response.Data);
			}
			detailAdapter.notifyDataSetChanged();
			loaded[3] = true;
		}
		// After open_red, tab is 0, and showTab has already refreshed the hint for that tab.
		if (tab == current) {
			showEmpty();
		}
	}

	/** 红包列表 */
	public static class RedListResponse extends BaseResponse {
		public List<MyRedEntity> Data;
	}

	/** 红包明细 */
	public static class RedDetailResponse extends BaseResponse {
		public List<MyRedDetailEntity> Data;
	}
}
