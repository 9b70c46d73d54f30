/*
 * Shows one seller's orders whose request state is "5" as a paged list fetched from the order SOAP
 * service, ten rows per request. A first load, a pull refresh, or a load-more request (from the
 * footer text or from scrolling to the footer) each goes through loadListData. loadListData
 * cancels any running LoadOrdersTask and starts a new one. The task builds the JSON request off
 * the main thread and hands the reply to getData, which clears or extends the adapter's list and
 * switches the progress, footer and empty views. An order refresh broadcast reloads the stored
 * user and repeats the first load.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderAdapter;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 关闭订单界面
 */
public class OrderClosedActivity extends SuperActivity implements
		OnClickListener , OnScrollListener,OnItemClickListener{
	private String tag = getClass().getSimpleName();
	/**
	 * Starts empty and is replaced in initView and again on each refresh broadcast; its seller_id
	 * goes into every request.
	 */
	UserEntity userEntity = new UserEntity();
	private ListView mListView;
	private OrderManagerOrderAdapter adapter;
	/**
	 * The most recently started load; loadListData cancels it before starting another, so a
	 * cancelled load never reaches getData.
	 */
	private LoadOrdersTask task;
	/**
	 * Serves both as dataLength in each request and as the divisor that turns the list size into
	 * the next dataFrom page.
	 */
	private int pageSize = 10;
	/**
	 * Position one past the last visible row, recorded by onScroll for the idle check in
	 * onScrollStateChanged.
	 */
	private int lastVisibleItem;
	private PtrClassicFrameLayout mPtrFrame;
	private LinearLayout linear_nodata_show;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_closed_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		getSupportActionBar().setCustomView(customView, layout);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_icon).setOnClickListener(this);

		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.order_closeorder);
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH");
		// Registered here and unregistered in onDestroy; the two calls must stay paired for the
		// activity's lifetime.
		registerReceiver(receiver , filters);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		userEntity = UserEntityStore.loadUserEntity();
		linear_nodata_show = (LinearLayout) findViewById(R.id.linear_nodata_show);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
		linear_nodata_show.setVisibility(View.GONE);
		mPtrFrame.setVisibility(View.VISIBLE);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// A pull gesture reloads the first page in mode 1, which replaces the list.
            	loadListData(1);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        
		this.mListView = (ListView) findViewById(android.R.id.list);
		this.mListView.setOnScrollListener(this);
		this.mListView.setOnItemClickListener(this);
		View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadListData(2);
			}
		});
		mListView.setFooterDividersEnabled(false);
		// The footer is added as not selectable, so tapping the row itself does nothing; only its
		// more_text view starts a load. It still counts as one extra row in the scroll check.
		mListView.addFooterView(footerView, null, false);
		
		// The first load starts before the adapter exists. This works because mode 0 never reads
		// the adapter, and the task's result is delivered on the main thread only after onCreate
		// has returned.
		loadListData(0);
		adapter = new OrderManagerOrderAdapter(this, userEntity);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 重置界面状态
	 */
	private void resetView() {
		// Hides all three load indicators; each load path then shows only the one it needs.
		findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * 取回数据
	 * mode == 0 首次进入页面取数据
	 * mode == 1 下拉刷新取数据
	 * mode == 2 加载更多取数据
	 */
	private void loadListData(int mode) {
		// A running load is cancelled so its result is dropped, since AsyncTask skips
		// onPostExecute for cancelled tasks. Outside a pull refresh, the pull header is also
		// closed. In mode 1 the header belongs to the refresh that called this method and is
		// closed later by getData.
		if (task != null) {
			if(mode != 1){
				mPtrFrame.refreshComplete();
			}
			task.cancel(true);
		}
		resetView();
		if (mode == 0) {
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			showProgressDialog(R.string.loading);
		}
		
		// Modes 0 and 1 always request page 1.
		int from = 1;
		if (mode == 2) {
			findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			// 加载更多时求from
			int size = adapter.getList().size();
			// Gives the 1-based page after those already held, counting a partly filled page as
			// full: 20 rows give 20 / 10 + 1 = 3, and 15 rows give 15 / 10 + 2 = 3 as well.
			if (size % pageSize > 0) {
				from = (size / pageSize) + 2;
			} else {
				from = (size / pageSize) + 1;
			}
		}
		task = new LoadOrdersTask();
		// The task reads the mode from index 0 and the page from index 1.
		task.execute(new Integer[] { mode, from });
	}

	/**
	 * Runs one order request: fetchOrders on a worker thread, then handleResult on the main
	 * thread, using the mode remembered from the parameters.
	 */
	public class LoadOrdersTask extends AsyncTask<Integer, String, String> {

		// 0 = 首次加载数据，1 = 下拉刷新，2 = 加载更多
		private int loadMode;
		@Override
		protected String doInBackground(Integer... arg0) {
			return fetchOrders(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			// An exception from parsing or binding is printed and dropped, so a malformed reply
			// does not end the activity; whatever getData changed before the exception stays.
			try {
				getData(loadMode, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String fetchOrders(Integer[] params) {
			// Set on the worker thread and read in onPostExecute; AsyncTask makes fields written
			// in doInBackground visible there.
			loadMode = params[0];
			String result = null;
			try {
				// 判断无网络情况
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				// With no network the result stays null, which getData treats as a failed
				// load.
				if (!isWifi && !isMobile) {
					showToast("亲，没网络哦");
				} else {
					JSONObject json = new JSONObject();
					// 获取商户id
					String seller_id = userEntity.getSeller_id();
					// 请求参数
					json.put("seller_id", seller_id);
					json.put("state", "5");
					json.put("order_no", "");
					// dataFrom carries the page number from loadListData and dataLength the page
					// size.
					json.put("dataFrom", params[1]);
					json.put("dataLength", pageSize);

					String body = json.toString();
					// Any exception thrown in this block is printed and leaves result null.
					result = new SoapClient().postSoap(body, ApiConfig.orderInfoMethod,
							ApiConfig.orderServiceUrlAlt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
	
	@SuppressLint("InflateParams")
	private void getData(int mode, String result) {
		// Every reply, even a null one, ends the progress bar, pull header and dialog of this load
		// before the list is touched.
		resetView();
		mPtrFrame.refreshComplete();
		hideProgressDialog();
		// 绑定数据到List
		OrderManagerDetailResponse response = JsonUtil.fromJson3(result, OrderManagerDetailResponse.class);
		// First load and pull refresh replace the list; load more (mode 2) and a failed load keep it.
		if (result != null && (mode == 0 || mode == 1)) {
			adapter.getList().clear();
		}
		// A null or empty response switches to the no-data view only when the list holds no items.
		// Only initView sets the pull frame visible.
		if((response == null || response.Data.size() == 0) && adapter.getList().size() == 0){
			linear_nodata_show.setVisibility(View.VISIBLE);
			mPtrFrame.setVisibility(View.GONE);
		}
		if (response != null) {
			// Load more appends here: a first load of 10 rows followed by a reply of 4 leaves 14
			// rows.
			adapter.getList().addAll(response.Data);
		}
		adapter.notifyDataSetChanged();
		resetListView();
	}
		
	// 重置listview
	private void resetListView() {
		// The footer's more_text shows whenever the list holds at least one order, including after
		// a partly filled page.
		if (adapter.getList().size() == 0) {
			findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String str) {
		// Parses the text between the first "(" and the first ")" as milliseconds since the epoch.
		// A missing ")" or non-numeric text between them throws.
		long time = Long.valueOf((String) str.subSequence(str.indexOf("(") + 1,
				str.indexOf(")")));
		Date date = new Date();
		// A new formatter is built per call; it formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date.setTime(time);
		return sdf.format(date);
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list holds size orders plus one footer row, so lastVisibleItem == size + 1 means the
		// footer is on screen. For example, with 10 orders, rows 5 to 10 visible give 5 + 6 = 11.
		// Loading waits until scrolling comes to rest.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH")) {
				// The user is reloaded before the first-page load so the request uses the current
				// seller_id.
				userEntity = UserEntityStore.loadUserEntity();
				loadListData(0);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
