/*
 * Shows the seller's orders for request state "2" in a pull-to-refresh ListView and loads them
 * page by page over SOAP. The fragment becoming visible, a pull, or the footer (tapped or scrolled
 * into view) each call loadListData with mode 0, 1 or 2. loadListData cancels the previous
 * OrderListTask, prepares the progress views and picks the page. The task's response then goes to
 * getData, which rebuilds or extends the adapter list and shows either the footer text or the
 * empty view. Unlike the state "1" list, this fragment listens for no refresh broadcast.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderAdapter;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OrderSampleFragment3 extends SuperFragment implements AbsListView.OnScrollListener {

	private String tag = this.getClass().getSimpleName();
	private LinearLayout emptyview;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	private int lastVisibleItem;
	private int pageSize = 10;
	/**
	 * When false, loadListData leaves the progress views alone and shows no inline progress bar
	 * for mode 0.
	 */
	private boolean is_refresh = true;
	IUserData iUserData;
	UserEntity userEntity;
	OrderManagerOrderAdapter adapter;
	View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having run first. The host activity must implement IUserData.
		userEntity = iUserData.getUserData();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		iUserData = (IUserData) activity;
	}

	private void initView(View rootView) {
		emptyview = (LinearLayout) rootView.findViewById(R.id.emptyview);

		mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Set before loadListData reads it, so a pull always resets the progress views.
				is_refresh = true;
				loadListData(1);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
        footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    loadListData(2);
			}
		});
        mListView.setFooterDividersEnabled(false);
		// With one footer, the list holds the adapter rows plus one, the count that
		// onScrollStateChanged compares against.
		mListView.addFooterView(footerView, null, false);

		adapter = new OrderManagerOrderAdapter(getActivity(), userEntity);
		mListView.setAdapter(adapter);
	}

	private OrderListTask task;

	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	// mode: 0 首次加载，1 下拉刷新，2 加载更多
	private void loadListData(int mode) {
		if (task != null) {
			// A cancelled task skips onPostExecute, so its pull header is closed here. A new pull
			// (mode 1) keeps its header open until its own result arrives.
			if (mode != 1) {
				mPtrFrame.refreshComplete();
			}
			task.cancel(true);
		}
		if(is_refresh)
			resetView();
		if(mode == 0){
			if(is_refresh)
				getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			// getData sends the matching hide broadcast for each delivered result.
			MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOW_LOADING"));
		}
		
		int pageNum = 1;
		if(mode == 2){
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			int count = adapter.getList().size();
			// With pageSize 10, 10 rows give remainder 0, so pageNum = 1 + 1 = 2. 15 rows give
			// remainder 5, so pageNum = 1 + 2 = 3.
			if(count % pageSize > 0){
				pageNum = (count / pageSize) + 2;
			}else{
				pageNum = (count / pageSize) + 1;
			}
		}
		
		task = new OrderListTask();
		task.execute(mode, pageNum);
	}

	@SuppressLint("InflateParams")
	private void getData(int mode, String responseStr) {
		resetView();
		// Closes the pull header and ends the mode 0 loading indicator whatever the outcome.
		mPtrFrame.refreshComplete();
		MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_HIDE_LOADING"));
		OrderManagerDetailResponse response = JsonUtil.fromJson3(responseStr, OrderManagerDetailResponse.class);
		// Modes 0 and 1 start the list over and mode 2 appends. A failed load (null response)
		// keeps the rows.
		if (responseStr != null && ((mode == 0) || (mode == 1))) {
			adapter.getList().clear();
		}
		if(response != null && response.Data != null && response.Data.size() != 0){
			adapter.getList().addAll(response.Data);
		}
		adapter.notifyDataSetChanged();
		resetListView();
	}

	private void resetListView() {
		// An empty list hides the footer text and shows the empty view. Otherwise the footer reads
		// footerview_nomore and stays clickable for mode 2.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.GONE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
			getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String d) {
		// Parses the number between the first '(' and ')' as epoch milliseconds and formats it in
		// the device time zone. Text without a ')' throws.
		long date = Long.valueOf(d.substring(d.indexOf("(") + 1, d.indexOf(")"))).longValue();
		Date dat = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dat.setTime(date);
		String time = sdf.format(dat);
		return time;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Fires a load-more once scrolling stops with the footer visible. For example, 5 rows,
			// first 0 and 6 visible give 6 = 5 + 1.
			if (lastVisibleItem == adapter.getList().size() + 1) {
				loadListData(2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if(menuVisible){
			// Clearing the flag keeps this visibility-driven load from touching the current
			// progress views.
			is_refresh = false;
			loadListData(0);
		}
	}
	
	public class OrderListTask extends AsyncTask<Integer, Integer, String> {
		
		/**
		 * Written by fetchOrders so that onPostExecute applies the result with the mode of its own
		 * request.
		 */
		private int mode;

		@Override
		protected String doInBackground(Integer... stats) {
			return fetchOrders(stats);
		}

		@Override
		protected void onPostExecute(String s) {
			handleResult(s);
		}

		protected void handleResult(String s) {
			try {
				// After the view is destroyed, getView() is null and getData throws. That
				// exception is logged here instead of crashing.
				getData(mode, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		protected String fetchOrders(Integer... stats) {
			String r = null;
            this.mode = stats[0];
			try {
				boolean isWifiConnected = NetworkUtil.isWifiConnected();
				boolean isMobileConnected = NetworkUtil.isMobileConnected();
				// Offline requests return null, and getData then keeps the rows it has.
				if (isWifiConnected || isMobileConnected) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("seller_id", userEntity.getSeller_id());
					jsonObject.put("state", "2");
					jsonObject.put("order_no", "");
					// Page number from loadListData, paired with pageSize as dataLength.
					jsonObject.put("dataFrom", stats[1]);
					jsonObject.put("dataLength", pageSize);

					String param = jsonObject.toString();
					SoapClient client = new SoapClient();
					r = client.postSoap(param, ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				// A failed request is logged and returns null, which getData handles like the
				// offline case.
				e.printStackTrace();
			}
            return r;
		}
    }
	
}
