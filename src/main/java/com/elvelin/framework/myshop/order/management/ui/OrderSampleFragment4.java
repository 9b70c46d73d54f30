/*
 * Shows one paged list of the seller's orders, requested with state "3", inside a pull-to-refresh
 * frame that has a "more" footer. Every load goes through loadListData in one of three modes: 0
 * when the menu becomes visible or an order-refresh broadcast arrives, 1 from the pull gesture,
 * and 2 from a footer tap or from scrolling to the end. Each call cancels the running
 * LoadOrderTask and starts a new one. That task posts a JSON query through SoapClient off the main
 * thread and hands the reply to getData, which clears or appends adapter rows and then resets the
 * footer and the empty view. The adapter's list is shared state: both the next page number and the
 * end-of-list scroll check are worked out from its size.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OrderSampleFragment4 extends SuperFragment implements AbsListView.OnScrollListener {
	private String tag = getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;

	private LinearLayout emptyview;
	private ListView mListView;
	/**
	 * Set by onScroll to the number of rows up to and including the last visible one, with the
	 * footer counted; onScrollStateChanged compares it with the list size plus one.
	 */
	private int lastVisibleItem;
	IUserData iUserData;
	UserEntity userEntity;

	OrderManagerOrderAdapter adapter;

	/**
	 * Number of rows asked for in each request, and also the divisor used to work out the next
	 * page number in mode 2.
	 */
	private int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so iUserData already holds the activity cast there; an
		// activity that does not implement IUserData fails in onAttach with a ClassCastException.
		this.userEntity = iUserData.getUserData();
	}

	/**
	 * When true, loadListData hides the progress views first and mode 0 shows the center progress
	 * bar. A pull sets it to true; setMenuVisibility sets it to false, so a page that becomes
	 * visible loads without that bar.
	 */
	private boolean is_refresh = true;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list_refresh_order_manager,
				null);
		initView(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH");
		// Registered here and unregistered in onDestroyView, so the receiver only runs while
		// getView() has a layout to update.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null
					&& intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH")) {
				// Reloads the stored user before refreshing, so the next request's seller_id comes
				// from whichever user is saved now.
				userEntity = UserEntityStore.loadUserEntity();
				loadListData(0);

			}

		}
	};

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		iUserData = (IUserData) activity;
	}

	private void initView(View view) {
		emptyview = (LinearLayout) view.findViewById(R.id.emptyview);

		mPtrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				is_refresh = true;
				// Mode 1 is the pull itself, so loadListData leaves the frame spinning until
				// getData calls refreshComplete.
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		mListView = (ListView) view.findViewById(android.R.id.list);

		mListView.setOnScrollListener(this);

		View footerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.footerview_new, null);
		footerview.findViewById(R.id.more_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadListData(2);
					}
				});

		mListView.setFooterDividersEnabled(false);
		// The footer is added as a non-selectable row, so the list has one more row than the
		// adapter; the scroll check's +1 accounts for it.
		mListView.addFooterView(footerview, null, false);

		this.adapter = new OrderManagerOrderAdapter(getActivity(), userEntity);

		mListView.setAdapter(adapter);

	}

	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	private LoadOrderTask task;

	private void loadListData(int mode) {
		if (task != null) {
			if (mode != 1) {
				// An open pull is closed here for modes 0 and 2, because the task being cancelled
				// will never reach getData to close it.
				mPtrFrame.refreshComplete();
			}
			// Once cancelled, AsyncTask skips onPostExecute, so only the newest task's reply
			// reaches the list.
			task.cancel(true);
		}

		if (is_refresh) {
			resetView();
		}

		if (mode == 0) {
			if (is_refresh) {
				getView().findViewById(R.id.progressbar).setVisibility(
						View.VISIBLE);
			}
			// Paired with the hide-loading broadcast that getData sends when the reply arrives.
			MaisidiApplication.getInstance().sendBroadcast(
					new Intent("com.u3c4u.b2bapp.ACTION_SHOW_LOADING"));
		}

		int next = 1;
		if (mode == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(
					View.VISIBLE);
			int size = adapter.getList().size();
			// Pages are numbered from 1 and hold pageSize rows each, and a partly filled last page
			// is skipped. With 23 rows, 23 % 10 = 3, so next = 2 + 2 = 4; with 20 rows, next = 2 +
			// 1 = 3.
			if (size % pageSize > 0) {
				next = size / pageSize + 2;
			} else {
				next = size / pageSize + 1;
			}
		}

		task = new LoadOrderTask();
		// Parameters are the mode, then the page number; fetchOrders reads them in that order.
		task.execute(mode, next);
	}

	public class LoadOrderTask extends AsyncTask<Integer, Integer, String> {
		private int mode;

		@Override
		protected String doInBackground(Integer... params) {
			return fetchOrders(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			try {
				getData(mode, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String fetchOrders(Integer... params) {
			// Stored on the worker thread so onPostExecute can pass the mode to getData; AsyncTask
			// makes fields set in doInBackground visible in onPostExecute.
			mode = params[0];
			String result = null;
			try {
				boolean wifiConnected = NetworkUtil.isWifiConnected();
				boolean mobileConnected = NetworkUtil.isMobileConnected();
				if (!wifiConnected && !mobileConnected) {
					// With no network the toast is shown and result stays null, which getData
					// treats as a failed load.
					showToast("亲，没网络哦");
				} else {
					JSONObject p = new JSONObject();
					p.put("seller_id", userEntity.getSeller_id());
					p.put("state", "3");
					p.put("order_no", "");
					// The page number from loadListData; it is 1 for modes 0 and 1.
					p.put("dataFrom", params[1]);
					p.put("dataLength", pageSize);

					String json = p.toString();
					SoapClient soapClient = new SoapClient();
					result = soapClient.postSoap(json,
							ApiConfig.orderInfoMethod,
							ApiConfig.orderServiceUrlAlt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	@SuppressLint("InflateParams")
	private void getData(int mode, String response) {
		resetView();
		mPtrFrame.refreshComplete();
		MaisidiApplication.getInstance().sendBroadcast(
				new Intent("com.u3c4u.b2bapp.ACTION_HIDE_LOADING"));

		OrderManagerDetailResponse result = JsonUtil.fromJson3(response,
				OrderManagerDetailResponse.class);

		// Modes 0 and 1 replace the list, so an empty reply shows the empty view. Mode 2 and a
		// failed load (null response) keep the existing rows.
		if (response != null && (mode == 0 || mode == 1))
			adapter.getList().clear();

		if (result != null && result.Data != null && result.Data.size() != 0) {
			adapter.getList().addAll(result.Data);
		}
		// Runs even when nothing changed, so the footer and empty view below always match the list
		// after a load.
		adapter.notifyDataSetChanged();
		resetListView();
	}

	private void resetListView() {
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.GONE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			// Whenever rows exist, every load ends with the footer text set to footerview_nomore;
			// the text stays clickable and starts mode 2.
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
			getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String result) {
		// Parses the digits between the first "(" and the first ")" as milliseconds since the
		// epoch; text with no ")" makes substring throw.
		long dateCode = Long.valueOf(result.substring(result.indexOf("(") + 1,
				result.indexOf(")")));

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date.setTime(dateCode);
		return sdf.format(date);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE. For example, with 10 rows plus the footer, first visible 4 and 7
		// visible gives 11 = 10 + 1, so stopping with the footer on screen loads the next page.
		if (scrollState == 0 && lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			// Mode 0 with is_refresh false skips resetView and the center bar, and shows only the
			// broadcast loading indicator.
			is_refresh = false;
			loadListData(0);
		}
	}

	/**
	 * Root view inflated and assigned in onCreateView.
	 */
	View view = null;

}
