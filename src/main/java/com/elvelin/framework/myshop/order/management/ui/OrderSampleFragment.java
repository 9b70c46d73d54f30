/*
 * Shows a seller's orders as a paged list with pull-to-refresh and a load-more footer. onAttach
 * takes the host as IUserData, and onCreate reads the user from it. onCreateView builds the views
 * and registers the broadcast receiver, and onViewCreated loads the first page. loadListData
 * cancels any running LoadOrderListTask and starts a new one with a request type and page index.
 * The task posts an order query off the main thread, and getData merges the reply into the adapter
 * and sets the footer and empty view. The refresh broadcast reloads the stored user and the first
 * page; the close-page broadcast reloads the first page only.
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
import android.widget.AdapterView;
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
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OrderSampleFragment extends SuperFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private String tag = getClass().getSimpleName();

	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	/**
	 * Sent as dataLength and used to work out the next page index.
	 */
	private int pageSize = 10;
	/**
	 * The latest task only. A cancelled AsyncTask skips onPostExecute, so only the newest
	 * request's reply reaches getData.
	 */
	private LoadOrderListTask task;
	/**
	 * Set in onScroll and compared in onScrollStateChanged to detect that the footer is on screen.
	 */
	private int lastVisibleItem;
	OrderManagerOrderAdapter adapter;
	UserEntity userEntity;
	IUserData iUserData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so iUserData is already set here.
		userEntity = iUserData.getUserData();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_list_refresh_order_manager, null);
		initView(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH");
		filter.addAction("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE");
		// Paired with unregisterReceiver in onDestroyView, so broadcasts arrive only while this
		// view exists.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Loads here rather than in onCreate because loadListData and resetView go through
		// getView().
		loadListData(0);
	}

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
		mPtrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		View more = LayoutInflater.from(getActivity()).inflate(
				R.layout.footerview_new, null);
		more.findViewById(R.id.more_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadListData(2);
					}
				});
		mListView.setFooterDividersEnabled(false);
		// The footer is an unselectable list item; it counts in the item positions used by
		// onScrollStateChanged.
		mListView.addFooterView(more, null, false);

		// The adapter gets the user read in onCreate, which is why onCreate must run first.
		adapter = new OrderManagerOrderAdapter(getActivity(), userEntity);
		mListView.setAdapter(adapter);

	}

	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载列表数据
	 * 
	 * @param requestType
	 *            0=第一次加载, 1=下拉刷新, 2=加载更多
	 */
	private void loadListData(int requestType) {
		// A running pull is ended for first loads and load-more. For a pull refresh the header
		// keeps spinning, since this call serves that pull.
		if (task != null) {
			if (requestType != 1)
				mPtrFrame.refreshComplete();
			task.cancel(true);
		}

		resetView();
		if (requestType == 0) {
			getView().findViewById(R.id.progressbar).setVisibility(
					View.VISIBLE);
		}
		// First loads and pull refreshes always ask for page 1.
		int pageIndex = 1;
		if (requestType == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(
					View.VISIBLE);
			// Examples: 20 rows gives 20 % 10 = 0, so pageIndex = 2 + 1 = 3; 25 rows gives 25 % 10
			// = 5, so pageIndex = 2 + 1 + 1 = 4.
			int count = adapter.getList().size();
			if (count % pageSize > 0) {
				pageIndex = (count / pageSize) + 1 + 1;
			} else {
				pageIndex = (count / pageSize) + 1;
			}
		}

		task = new LoadOrderListTask();
		// requestOrderList reads these as params[0] (type) and params[1] (page index).
		task.execute(new Integer[] { requestType, pageIndex });
	}

	@SuppressLint("InflateParams")
	private void getData(int type, String result) {
		resetView();
		// Ends the pull header whatever the request type was.
		mPtrFrame.refreshComplete();

		OrderManagerDetailResponse response = JsonUtil.fromJson3(result,
				OrderManagerDetailResponse.class);

		// First load and pull refresh replace the list; load-more (2) and a failed load (null
		// result) keep the rows.
		if (result != null && (type == 0 || type == 1))
			adapter.getList().clear();
		// An absent or empty Data list adds nothing, but the list is still redrawn.
		if (response != null) {
			if (response.Data != null) {
				if (response.Data.size() != 0) {
					adapter.getList().addAll(response.Data);
				}
			}
		}
		adapter.notifyDataSetChanged();
		resetListView();
	}

	private void resetListView() {
		// The footer text, which shows the no-more string, is visible only when rows exist; with
		// none, only the empty view shows.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.GONE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
			getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unused")
	private String getDate(String str) {
		// Takes the text between the first "(" and ")" as milliseconds since the epoch and formats
		// it in the default time zone.
		String s = str.substring(str.indexOf("(") + 1, str.indexOf(")"));
		long lcc_time = Long.valueOf(s);
		Date date = new Date();
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		date.setTime(lcc_time);
		return sdf.format(date);
	}

	/**
	 * 监听滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With one footer and no header, the last visible position equals the row count plus one
		// only when the footer is on screen. Example: 10 rows, first visible 3 and 8 visible gives
		// 11 = 10 + 1, so scrolling to rest there loads more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	/**
	 * 记录最后可见的位置
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the last visible position, counting the footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	public class LoadOrderListTask extends AsyncTask<Integer, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the value visible on
		 * the main thread.
		 */
		private int requestType;

		@Override
		protected String doInBackground(Integer... params) {
			return requestOrderList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleListResponse(result);
		}

		protected void handleListResponse(String result) {
			try {
				// Any exception while applying the reply is only logged, so the list keeps its old
				// rows.
				getData(requestType, result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected String requestOrderList(Integer... params) {
			requestType = params[0];
			String result = null;
			try {
				boolean isWifiConnected = NetworkUtil.isWifiConnected();
				boolean isMobileConnected = NetworkUtil.isMobileConnected();
				if (!isWifiConnected && !isMobileConnected) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("seller_id", userEntity.getSeller_id());
					jsonObject.put("state", "0");
					jsonObject.put("order_no", "");
					// dataFrom carries the page index from loadListData, and dataLength carries
					// pageSize.
					jsonObject.put("dataFrom", params[1]);
					jsonObject.put("dataLength", pageSize);
					String jsonString = jsonObject.toString();
					result = new SoapClient().postSoap(jsonString,
							ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH")) {
					// Reloads the stored user before the reload, so the next query uses its seller
					// id.
					userEntity = UserEntityStore.loadUserEntity();
					loadListData(0);
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE")) {
					loadListData(0);
				}
			}
		}
	};

}
