/*
 * Shows a paged, pull-to-refresh list of gift records for the signed-in user, topped by a header
 * that either prompts for a delivery address or shows the user's default one. Each list load runs
 * a PrizeLoadTask that posts a get_prize JSON request with state 1 through SoapClient, then hands
 * the reply to getData, which fills MyGiftFragmentAdapter and sets the footer and empty view. The
 * user comes from the host activity through IUserData, so onAttach has to run before onCreate.
 * AddressLoadTask fills the header. An address picked in MyGiftAddressActivity comes back through
 * onActivityResult to AddressUpdateTask, which reloads the header when the update succeeds.
 */
package com.elvelin.framework.scoreshop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.scoreshop.adapter.MyGiftFragmentAdapter;
import com.elvelin.framework.scoreshop.response.ScoreShopGiftEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftfinishFragmentBackUp extends SuperFragment implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private String tag = getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	/**
	 * One past the index of the last visible row, where rows include the header and footer; each
	 * scroll updates it, and it is compared with the data size to detect the list bottom.
	 */
	private int lastVisibleItem;
	/**
	 * Latest list load; starting a new load cancels it, so a late reply for an older page cannot
	 * overwrite the list.
	 */
	private PrizeLoadTask task;
	IUserData iUserData;
	MyGiftFragmentAdapter adapter;
	UserEntity userEntity;
	/**
	 * Rows per server page, used only to turn the current row count into the next offset_id.
	 */
	private int pageSize = 10;
	/**
	 * Address returned by MyGiftAddressActivity; it must be set before AddressUpdateTask starts,
	 * because that task reads it on its background thread.
	 */
	AddressEntity addressEntity;

	/**
	 * Header panel shown while no default address is known; it and scoreshop_giftshow are shown
	 * one at a time.
	 */
	private LinearLayout mScoreshop_giftliaear;


	private LinearLayout scoreshop_giftshow;

	private TextView musedname;
	private TextView userphone;

	private TextView useraddress;
	private View headerView;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iUserData is already set here because onAttach runs before onCreate.
		userEntity = iUserData.getUserData();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
		initView(view);
		initEvent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_CLOSE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_FINISH");
		// The address result writes into header views, so this call must come after initView has
		// built them.
		new AddressLoadTask().execute();
		return view;
	}
	private void initEvent() {
		mScoreshop_giftliaear.setOnClickListener(this);
		scoreshop_giftshow.setOnClickListener(this);
	}
	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		// The first load starts here rather than in onCreateView because loadListData and
		// resetView use getView(), which returns null until onCreateView has returned.
		loadListData(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// The host activity must implement IUserData; if it does not, this cast throws
		// ClassCastException.
		iUserData = (IUserData) context;
	}

	private void initView(View view) {
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down reloads page 1 as type 1, which replaces the list contents.
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull-to-refresh is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scoreshop_gift_header, null);
		mScoreshop_giftliaear = (LinearLayout) headerView.findViewById(R.id.scoreshop_giftliaear);
		mScoreshop_giftliaear.setVisibility(View.VISIBLE);

		scoreshop_giftshow = (LinearLayout) headerView.findViewById(R.id.scoreshop_giftshow);
		scoreshop_giftshow.setVisibility(View.GONE);

		musedname = (TextView) headerView.findViewById(R.id.usedname);
		userphone =(TextView) headerView.findViewById(R.id.userphone);
		useraddress =(TextView) headerView.findViewById(R.id.useraddress);
		// The header is not selectable, and it is added before setAdapter, which older ListView
		// versions require.
		mListView.addHeaderView(headerView, null, false);

		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer text requests the next page.
				loadListData(2);
			}

		});
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(footerView, null, false);
		// getList() is the adapter's backing list, which getData clears and appends to directly
		// before calling notifyDataSetChanged.
		adapter = new MyGiftFragmentAdapter(getActivity(), userEntity);
		mListView.setAdapter(adapter);
	}


	/**
	 * Hides all three indicators; callers then re-show only the one that fits the current state.
	 */
	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}


	/**
	 * type 0 is the first load with the full-screen progress bar, 1 is a pull-down refresh, and 2
	 * is the next page with the footer progress bar.
	 */
	private void loadListData(int type) {
		if(task!=null){
			// A pull-down already has its own refresh header running for the new load, so only the
			// other types close the refresh header left by the cancelled task.
			if(type != 1)//下拉不需要调用
				mPtrFrame.refreshComplete();
			// Cancelling stops onPostExecute from running for the old task, so its reply never
			// reaches getData.
			task.cancel(true);
		}
		resetView();
		if (type == 0)
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

		int offset_id = 1;
		if (type == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);

			int size = adapter.getList().size();

			// A partial last page rounds up. With 15 rows, size becomes 25 and offset_id is
			// 25/10+1 = 3. With 20 rows, offset_id is 20/10+1 = 3. With 0 rows, offset_id is 1.
			if(size%pageSize>0)
			{
				size+=pageSize;
			}

			offset_id = size/pageSize+1;
		}

		task = new PrizeLoadTask();
		task.execute(type,offset_id);
	}

	@SuppressLint("InflateParams")
	private void getData(int type, String httpResult) {
		resetView();
		if(type == 1)
		{
			mPtrFrame.refreshComplete();
		}
		ScoreShopGiftEntityResponse entity = JsonUtil.fromJson3(httpResult, ScoreShopGiftEntityResponse.class);
		// The list is cleared only when a reply arrived, so a failed refresh keeps the rows
		// already shown.
		if((type == 0 ||type ==1) && httpResult != null){
			adapter.getList().clear();
		}
		// An empty or unparsable page leaves the rows unchanged and sets the footer to the no-more
		// text.
		if(entity==null || entity.Data==null ||entity.Data.size()==0){
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		}else {
			((TextView)getView().findViewById(R.id.more_text)).setText(R.string.footerview_more);
			adapter.getList().addAll(entity.Data);
		}
		adapter.notifyDataSetChanged();
		// resetListView runs last and makes the final call on footer and empty-view visibility.
		resetListView();
	}


	private void resetListView() {
		if(adapter.getList().size() == 0 ){
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		}else{
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String time) {
		int beginIndex = time.indexOf("(");
		int endIndex = time.indexOf(")");
		String newDate = time.substring(beginIndex + 1, endIndex);
		long timeLong = Long.valueOf(newDate).longValue();
		Date date = new Date();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date.setTime(timeLong);
		String time1 = formater.format(date);
		return time1;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with rows 0 to 5 on screen, firstVisibleItem is 0, visibleItemCount is 6 and
		// this becomes 6.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Subtracting 2 removes the header and footer from the count. With 10 data rows, the
		// footer is visible once lastVisibleItem reaches 12, and 12 - 2 = 10 triggers the
		// next-page load.
		if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem-2==adapter.getList().size()){
			loadListData(2);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both header panels open the same address picker and pass the current user.
		switch (v.getId()) {
		case R.id.scoreshop_giftliaear:
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(getActivity(), MyGiftAddressActivity.class);
			startActivityForResult(intent, ApiConfig.codeFirstAlt);
			break;
		case R.id.scoreshop_giftshow:
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(getActivity(), MyGiftAddressActivity.class);
			startActivityForResult(intent, ApiConfig.codeFirstAlt);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case -1:
			if (data != null) {
				addressEntity = (AddressEntity) data.getSerializableExtra("AddressEntity");
				new AddressUpdateTask().execute();
			}
			break;
		case 1:
			if (data != null) {
				addressEntity = (AddressEntity) data.getSerializableExtra("AddressEntity");
				new AddressUpdateTask().execute();
			}
			break;
		default:
			break;
		}
	}


	// 修改默认地址
	public class AddressUpdateTask extends AsyncTask<Object, Void, String> {
		/**
		 * Executed with no parameters; it reads addressEntity and userEntity from the enclosing
		 * fragment.
		 */
		@Override
		protected String doInBackground(Object... params) {
			return sendUpdateRequest(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		protected void handleResult(String result) {
			try {
				checkUpdateResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Runs on the background thread and returns the raw reply. It returns null when there is
		 * no network or when building or sending the request throws.
		 */
		protected String sendUpdateRequest(Object... params) {
			String httpResult = null;
			try {
				boolean isCMWAP = NetworkUtil.isCmwap();
				boolean isNet = NetworkUtil.isNetworkConnected();
				// The request goes out if either check passes.
				if (!isCMWAP && !isNet) {
					MyGiftfinishFragmentBackUp.this.showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("addressAction", "updateuser_address");
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("id", addressEntity.getId());
					jsonObject2.put("accept_name", addressEntity.getAccept_name());
					jsonObject2.put("zip", addressEntity.getZip());
					jsonObject2.put("telphone", addressEntity.getTelphone());
					jsonObject2.put("country", addressEntity.getCountry());
					jsonObject2.put("province", addressEntity.getProvince());
					jsonObject2.put("city", addressEntity.getCity());
					jsonObject2.put("area", addressEntity.getArea());
					jsonObject2.put("address", addressEntity.getAddress());
					jsonObject2.put("mobile", addressEntity.getMobile());
					// The address is sent with default set to 1, so the reload that follows shows
					// it in the header.
					jsonObject2.put("default", "1");
					jsonObject.put("Address", jsonObject2);
					jsonObject.put("seller_id", userEntity.getSeller_id());
					String jsonString = jsonObject.toString();
					SoapClient client = new SoapClient();
					httpResult = client.postSoap(jsonString, ApiConfig.mainAddressMethod,
							ApiConfig.addressServiceUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return httpResult;
		}
		@SuppressLint("InflateParams")
		private void checkUpdateResult(String httpResult) {
			if (null != httpResult) {
				try {
					JSONObject jsonObject = new JSONObject(httpResult);
					String code = jsonObject.getString("Code");
					if (code.equals("0000")) {
						new AddressLoadTask().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyGiftfinishFragmentBackUp.this.showToast(R.string.data_error);
			}
		}
	}
	// 读取默认地址
	public class AddressLoadTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {
			return sendLoadRequest(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		protected void handleResult(String result) {
			try {
				showDefaultAddress(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Sends the user's seller id as user_id and returns the raw reply, or null when there is
		 * no network or the request fails.
		 */
		protected String sendLoadRequest(Object... params) {
			String httpResult = null;
			try {
				boolean isCMWAP = NetworkUtil.isCmwap();
				boolean isNet = NetworkUtil.isNetworkConnected();
				if (!isCMWAP && !isNet) {
					MyGiftfinishFragmentBackUp.this.showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("addressAction", "getuser_address");
					jsonObject.put("user_id", userEntity.getSeller_id());
					String jsonString = jsonObject.toString();
					SoapClient client = new SoapClient();
					httpResult = client.postSoap(jsonString, ApiConfig.mainAddressMethod,
							ApiConfig.addressServiceUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return httpResult;
		}
		@SuppressLint("InflateParams")
		private void showDefaultAddress(String httpResult) {
			if (null != httpResult) {
				try {
					JSONObject jsonObject = new JSONObject((String) httpResult);
					JSONArray array = new JSONArray(jsonObject.getString("Data"));
					// Each entry with default "1" overwrites the header, so if several are marked
					// default, the last one in the array is shown; if none is, the prompt panel
					// stays.
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemEntity = (JSONObject) array.get(i);
						String defaultitemEntity = itemEntity.getString("default");
						if (defaultitemEntity.equals("1")) {
							mScoreshop_giftliaear.setVisibility(View.GONE);
							scoreshop_giftshow.setVisibility(View.VISIBLE);
							musedname.setText(itemEntity.getString("accept_name"));
							userphone.setText(itemEntity.getString("mobile"));
							// The parts are joined with no separator, in province, city, area,
							// street order.
							useraddress.setText(itemEntity.getString("province_name")+itemEntity.getString("city_name")+itemEntity.getString("area_name")+itemEntity.getString("address"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyGiftfinishFragmentBackUp.this.showToast(R.string.data_error);
			}
		}

	}

	/**
	 * Executed with the load type and offset_id, in that order; the reply goes to getData on the
	 * UI thread.
	 */
	public class PrizeLoadTask extends AsyncTask<Integer, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
		 * so getData sees the type of this task's own request.
		 */
		private int loadType;
		@Override
		protected String doInBackground(Integer... params) {
			return sendPrizeRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			try {
				getData(loadType,result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String sendPrizeRequest(Integer... params) {
			loadType = params[0];
			String httpResult = null;
			try {
				boolean isCMWAP = NetworkUtil.isCmwap();
				boolean isNet = NetworkUtil.isNetworkConnected();
				if (!isCMWAP && !isNet) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActivityAction", "get_prize");
					jsonObject.put("user_id", userEntity.getSeller_id());
					jsonObject.put("user_type", "0");
					// offset_id is the 1-based page number computed in loadListData.
					jsonObject.put("offset_id", params[1]);
					// MyGiftunfinishFragment sends the same request with state 2.
					jsonObject.put("state", "1");
				
					String jsonString = jsonObject.toString();
					SoapClient client = new SoapClient();
					httpResult = client.postSoap(jsonString, ApiConfig.activityMainMethod,
							ApiConfig.activityServiceUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return httpResult;
		}

	}
}
