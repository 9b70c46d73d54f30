/*
 * Shows a paged, pull-to-refresh list of gift records for the signed-in user, fetched by
 * PrizeLoadTask with a get_prize JSON request whose state is 2. loadListData picks the page and
 * cancels any older load; PrizeLoadTask posts the request through SoapClient; getData fills
 * MyGiftFragmentAdapter and sets the footer and empty view. The user comes from the host activity
 * through IUserData, which onAttach stores before onCreate reads it. The list has a footer but no
 * header, and click handling is empty.
 */
package com.elvelin.framework.scoreshop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import org.json.JSONObject;

public class MyGiftunfinishFragment extends SuperFragment implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private String tag = getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	/**
	 * One past the index of the last visible row, where rows include the footer; it is compared
	 * with the data size to detect the list bottom.
	 */
	private int lastVisibleItem;
	/**
	 * Latest list load; a new load cancels it so a stale page is never applied.
	 */
	private PrizeLoadTask task;
	IUserData iUserData;
	MyGiftFragmentAdapter adapter;
	UserEntity userEntity;
	/**
	 * Rows per server page, used only to work out the next offset_id.
	 */
	private int pageSize = 10;
	/**
	 * The footer's original text, kept so it can be put back after a no-more message.
	 */
	private CharSequence moreText;
	AddressEntity addressEntity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iUserData is already set because onAttach runs before onCreate.
		userEntity = iUserData.getUserData();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		// The first load waits until here because loadListData uses getView(), which is null until
		// onCreateView returns.
		loadListData(0);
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
				// A pull-down reloads page 1 as type 1 and replaces the list.
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		// Read from the freshly inflated footer, before getData changes the text.
		moreText = ((TextView) footerView.findViewById(R.id.more_text)).getText();
		footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadListData(2);
			}

		});
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(footerView, null, false);
		adapter = new MyGiftFragmentAdapter(getActivity(), userEntity);
		// getList() is the adapter's backing list; getData clears it and appends to it directly.
		mListView.setAdapter(adapter);
	}


	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}


	/**
	 * type 0 is the first load with the full-screen progress bar, 1 is a pull-down refresh, and 2
	 * is the next page. A pull-down keeps its refresh header for the new load, so only the other
	 * types close it; cancel(true) keeps the old task's onPostExecute from running.
	 */
	private void loadListData(int type) {
		if(task!=null){
			if(type != 1)//下拉不需要调用
				mPtrFrame.refreshComplete();
			task.cancel(true);
		}
		resetView();
		if (type == 0)
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

		int offset_id = 1;
		if (type == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);

			int size = adapter.getList().size();

			// A partial last page rounds up: 15 rows become 25, so offset_id is 3; 20 rows give
			// 20/10+1 = 3; 0 rows keep offset_id 1.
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
		// The list is cleared only when a reply arrived, so a failed refresh keeps the current
		// rows.
		if((type == 0 ||type ==1) && httpResult != null){
			adapter.getList().clear();
		}
		// An empty or unparsable page leaves the rows as they are and sets the footer to the
		// no-more text; otherwise the saved moreText is restored.
		if(entity==null || entity.Data==null ||entity.Data.size()==0){
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		}else {
			((TextView)getView().findViewById(R.id.more_text)).setText(moreText);
			adapter.getList().addAll(entity.Data);
		}
		adapter.notifyDataSetChanged();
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
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Subtracting 1 removes the footer, as this list has no header. With 10 data rows,
		// lastVisibleItem reaches 11 when the footer shows, and 11 - 1 = 10 loads the next page.
		if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem-1==adapter.getList().size()){
			loadListData(2);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	@Override
	public void onClick(View v) {
	
	}

	/**
	 * Executed with the load type and offset_id, in that order; the raw reply, or null when
	 * offline or on failure, reaches getData on the UI thread.
	 */
	public class PrizeLoadTask extends AsyncTask<Integer, Void, String> {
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
			// Stored here and read in onPostExecute, which AsyncTask runs after doInBackground, so
			// getData gets this request's type.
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
					jsonObject.put("offset_id", params[1]);
					// MyGiftfinishFragmentBackUp sends the same request with state 1.
					jsonObject.put("state", "2");
				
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
