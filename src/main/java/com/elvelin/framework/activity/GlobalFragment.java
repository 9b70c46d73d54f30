/*
 * Shows a pull-to-refresh list of goods fetched from a SOAP web service, under a header banner of
 * adverts that advances every five seconds, with a footer that loads further pages. Every list
 * load goes through loadListData, which starts a GoodsLoadTask; the task posts the request on a
 * background thread and hands the JSON back to getData on the UI thread. There the loadType (0
 * first load, 1 pull refresh, 2 more) decides whether the list is replaced or appended to.
 * AdvertLoadTask fills the banner adapter and its dots the same way. The shared userEntity is
 * loaded on create, reloaded on the login broadcast, and sent with both requests and to the detail
 * screen.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.adapter.AdsenseAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.activity.BogalPutawayDetailActivity;
import com.elvelin.framework.bogal.activity.GlobalSearchActivity;
import com.elvelin.framework.bogal.adapter.GobalAdapter;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.bogal.response.GlobalResponse;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyAdvertEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.umeng.analytics.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外购
 *
 */
public class GlobalFragment extends SuperFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, UnScrollViewPager.OnViewPagerTouchListener {

	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	private GobalAdapter adapter;
	private UnScrollViewPager mViewPager;
	private RelativeLayout mPager_parent;
	private AdsenseAdapter adsenseAdapter;
	private LinearLayout llyt_dots;

	private View footerView;
	private View headerView;
	/**
	 * The goods request in flight, if any; loadListData cancels it before starting another so only
	 * the newest response reaches getData.
	 */
	private GoodsLoadTask task;
	/**
	 * Number of rows up to and including the last visible one, header and footer counted, as last
	 * reported by onScroll.
	 */
	private int lastVisibleItem;
	private CountDownTimer timer;

	/**
	 * Sent as seller_id in both requests and handed to the list adapter and the detail screen, so
	 * it must be replaced in all of them together.
	 */
	private UserEntity userEntity = new UserEntity();

	/**
	 * Items per page for the offset arithmetic in loadListData; it matches the rows value of 10
	 * sent by GoodsLoadTask.
	 */
	private int pageSize = 10;

	/**
	 * 登录广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// On a tourist login, reloads the stored user and pushes it into the adapter so existing
		// rows pick up the new user.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(BroadcastActions.touristLoginAction)) {
				userEntity = UserEntityStore.loadUserEntity();
				adapter.setUserEntity(userEntity);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here, before initView builds the adapter with it.
		userEntity = UserEntityStore.loadUserEntity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gobal, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.touristLoginAction);
		getActivity().registerReceiver(receiver, filter);
	}

	private void initView(View view) {
		view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
		view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.gobal_title);

		((TextView) view.findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.option_text)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.option_text)).setText(R.string.order_manage_search);

		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// A pull refresh reloads page 1 as type 1 and refetches the adverts at the same time.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadListData(1);
				new AdvertLoadTask().execute();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling only starts when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		mListView = (ListView) view.findViewById(R.id.gobal_list);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scoreshop_header, null);
		mViewPager = (UnScrollViewPager) headerView.findViewById(R.id.pager);
		llyt_dots = (LinearLayout) headerView.findViewById(R.id.llyt_dots);
		mPager_parent = (RelativeLayout) headerView.findViewById(R.id.score_pager_parent);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnViewPagerTouchListener(this);

		int width = NetworkUtil.getScreenSize()[0];
		// Keeps the banner at a 720:290 ratio of the screen width; for a 1080 px wide screen the
		// height is 290*1080/720 = 435 px.
		mPager_parent.setLayoutParams(new LinearLayout.LayoutParams(width, 290*width/720));
		adsenseAdapter = new AdsenseAdapter(getActivity());
		mViewPager.setAdapter(adsenseAdapter);

		// Ticks every 5000 ms for Long.MAX_VALUE ms, so in practice it never finishes and only
		// stops when onDestroyView cancels it.
		timer = new CountDownTimer(Long.MAX_VALUE, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Always moves forward; onPageSelected maps the growing page index back onto the
				// advert dots with a modulo.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}

			@Override
			public void onFinish() {

			}
		}.start();

		// The header is not selectable and occupies list position 0, which is why onItemClick
		// subtracts one.
		mListView.addHeaderView(headerView, null, false);

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer text requests the next page, the same as scrolling to the
				// end.
				loadListData(2);
			}
		});
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(footerView, null, false);
		mListView.setOnScrollListener(this);

		adapter = new GobalAdapter(userEntity, getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Only the adverts load here; the goods list is loaded from setMenuVisibility.
		new AdvertLoadTask().execute();
	}

	/**
	 * Hides the full-list spinner, the footer spinner and the footer text; each load path then
	 * shows only what it needs.
	 */
	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载数据
	 *
	 * @param loadType 0首次加载,1刷新加载,2更多加载
	 */
	private void loadListData(int loadType) {
		// If a request is still running it is cancelled; for types other than refresh the pull
		// header is closed here too, while a refresh closes it in getData.
		if (task != null) {
			if (loadType != 1) {
				mPtrFrame.refreshComplete();
			}
			task.cancel(true);
		}
		resetView();

		if (loadType == 0) {
			showProgressDialog(R.string.loading);
		}

		// Pages are 1-based: first load and refresh always ask for page 1.
		int offset = 1;
		if (loadType == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			int size = adapter.getList().size();
			// With 20 items loaded the next offset is 20/10+1 = 3; with 25 items, 25 % 10 = 5 > 0,
			// so it is 25/10+2 = 4.
			if (size % pageSize > 0) {
				offset = size / pageSize + 2;
			} else {
				offset = size / pageSize + 1;
			}
		}
		task = new GoodsLoadTask();
		// The loadType travels with the task so getData knows how to merge the result.
		task.execute(loadType, offset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.option_text:
				startActivity(new Intent(getActivity(), GlobalSearchActivity.class));
				break;
		}
	}

	/**
	 * Runs on the UI thread after each goods request; it hides every indicator, then merges the
	 * response into the adapter's list.
	 */
	private void getData(int loadType, String result) {
		hideProgressDialog();
		resetView();
		if (loadType == 1) {
			mPtrFrame.refreshComplete();
		}

		GlobalResponse response = JsonUtil.fromJson3(result, GlobalResponse.class);
		// First load and refresh replace the list; type 2 keeps it and appends, and an empty or
		// unparseable response leaves only the cleared or old list.
		if (loadType == 0 || loadType == 1) {
			adapter.getList().clear();
		}
		if (response != null) {
			if (response.Data != null && response.Data.size() != 0) {
				adapter.getList().addAll(response.Data);
			}
		}
		adapter.notifyDataSetChanged();
		// Called after every load, so the footer text always ends up visible.
		resetListView();
	}

	/**
	 * 根据加载完后的数据条数重置listview
	 */
	private void resetListView() {
		// An empty list shows the no-data text in the footer, otherwise the no-more text; both
		// stay tappable to load again.
		if (adapter.getList().size() == 0) {
			footerView.findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView) footerView.findViewById(R.id.more_text)).setText(R.string.nodata);
		} else {
			footerView.findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView) footerView.findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration done in onViewCreated and stops the banner timer so it no longer
		// moves this view's pager.
		getActivity().unregisterReceiver(receiver);
		timer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 2 = 头部和尾部各一个
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleItem - 2 == adapter.getList().size())) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			// Each time the fragment's menu becomes visible, the list reloads from page 1 behind a
			// progress dialog.
			loadListData(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a stored product base URL the tap is ignored.
		String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		if (TextUtils.isEmpty(producturl)) {
			return;
		}
		// Subtracts the header row to get the index into the adapter's list.
		GlobalEnty enty = adapter.getList().get(position - 1);
		Intent intent = new Intent(getActivity(), BogalPutawayDetailActivity.class);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("producturl", producturl);
		intent.putExtra("GlobalEnty", enty);

		// The same tap is recorded with two analytics SDKs, both keyed by the good's id.
		MobclickAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", enty.good_id);
		Map m1 = new HashMap();
		m1.put("good_id", enty.good_id);
		TCAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", "PickShopping", m1);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			if (adsenseAdapter.getList().size() != 0) {
				// The pager index grows without bound, so it is folded onto the advert count:
				// position 7 with 3 adverts selects dot 1.
				position = position % adsenseAdapter.getList().size();
				for (int i = 0; i < llyt_dots.getChildCount(); i++) {
					((ImageView) llyt_dots.getChildAt(i)).setEnabled(true);
				}
				((ImageView) llyt_dots.getChildAt(position)).setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouch(boolean enable) {
		enableSwipeRefresh(enable);
	}

	private void enableSwipeRefresh(boolean enable) {
	}

	/**
	 * 广告加载
	 *
	 */
	public class AdvertLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Stays null if building the request JSON fails, and that null is what gets returned.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params) {
			return requestAdvert(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleAdvertResult(result);
		}

		/**
		 * Asks the address service for the adverts of this seller at position_id 3.
		 */
		protected String requestAdvert(String... params) {
			try {
				JSONObject paramsJson = new JSONObject();
				paramsJson.put("addressAction", "get_advertising");
				paramsJson.put("seller_id", userEntity.getSeller_id());
				paramsJson.put("position_id", "3");
				SoapClient client = new SoapClient();
				result = client.postSoap(paramsJson.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleAdvertResult(String result) {
			try {
				parseAdvert(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void parseAdvert(String result) {
			MyAdvertEntityResponse response = JsonUtil.fromJson3(result, MyAdvertEntityResponse.class);
			if (response != null) {
				// The banner is shown and replaced only on code 0000 with at least one advert;
				// otherwise the old adverts and visibility remain.
				if (response.Code.equals("0000") && response.Data.size() != 0) {
					mPager_parent.setVisibility(View.VISIBLE);
					adsenseAdapter.getList().clear();
					adsenseAdapter.getList().addAll(response.Data);
					adsenseAdapter.notifyDataSetChanged();
					addDotsView(response.Data);
				}
			}

		}

	}

	/**
	 * 业务加载
	 *
	 */
	public class GoodsLoadTask extends AsyncTask<Object, Object, String> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step finishes.
		 */
		private int loadType;

		@Override
		protected String doInBackground(Object... params) {
			return requestGoods(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleGoodsResult(result);
		}

		protected String requestGoods(Object... params) {
			// params[0] is the loadType and params[1] the page offset, as passed by loadListData.
			loadType = (Integer) params[0];
			String result = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject paramsJson = new JSONObject();
					paramsJson.put("goodAction", "get_OverseasGoods");
					paramsJson.put("seller_id", userEntity.getSeller_id());
					paramsJson.put("offset", params[1]);
					paramsJson.put("rows", "10");
					String params_str = paramsJson.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(params_str, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					// Without a network no request is made: a text message with what 0 goes to the
					// application's handler and null is returned.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "\u4eb2\uff0c\u6ca1\u7f51\u7edc\u54e6").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleGoodsResult(String result) {
			try {
				// Any exception while merging is printed rather than thrown on the UI thread.
				getData(loadType, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 添加Dot
	 */
	private void addDotsView(List<AdvertEntity> mList) {
		// Adds one dot per advert and disables the first to mark the current page; with an empty
		// list getChildAt(0) is null and the resulting exception is caught and printed.
		try {
			llyt_dots.removeAllViews();
			for (int i = 0; i < mList.size(); i++) {
				ImageView view = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
				view.setEnabled(true);
				llyt_dots.addView(view);
			}
			((ImageView) llyt_dots.getChildAt(0)).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
