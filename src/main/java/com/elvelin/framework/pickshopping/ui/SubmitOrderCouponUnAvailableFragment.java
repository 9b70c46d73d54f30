/*
 * Lists, page by page, the coupons the service returns for the same order when the usable flag is
 * 1, with pull-to-refresh and a load-more footer. The lifecycle callbacks read the user, price and
 * coupon id from the host activity. loadListData cancels any running CouponUnAvailableTask, sets
 * the lastcouponid cursor and starts a new task, whose reply getData parses into the adapter
 * before resetListView switches between the list and the empty view. The list is display-only:
 * item clicks do nothing and the confirm button stays hidden in every state, so nothing is
 * returned to the host.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.NewCouponAvailableAdapter;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderCouponUnAvailableFragment extends SuperFragment implements OnScrollListener,OnItemClickListener {
	private String tag=getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;

    /**
     * Index just past the last visible row, set in onScroll and compared in onScrollStateChanged
     * to detect that the footer is on screen.
     */
    private int lastVisibleItem;
    NewCouponAvailableAdapter adapter;
    IUserData iUserData;
    UserEntity userEntity;
    private CouponUnAvailableTask task;
    private int pageSize = 10;
    Drawable topDrawable;
    ICoupon  iCoupon;
    /**
     * Order total from the host, sent as amount in each request.
     */
    String totalPrice;
    String coupon_id;
    Button sureBtn;
    CouponEntity couponEntity;
    /**
     * Paging cursor sent as offset_id: "0" asks for the first page, otherwise it holds the Id of
     * the last coupon shown.
     */
    String lastcouponid="0";
    /**
     * Footer label as inflated, restored after an empty page has replaced it with the no-more
     * text.
     */
    CharSequence moreText;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// onAttach runs before onCreate, so both host interfaces are available here.
    	userEntity=iUserData.getUserData();
    	totalPrice=iCoupon.getPrice();
    	coupon_id=iCoupon.getCoupon_id();
    }
    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater,
    		@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	View view=inflater.inflate(R.layout.submit_oreder_coupon_fragment, null);
    	initView(view);
    	return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	// setCompoundDrawables uses the drawable's existing bounds, so they are set here before
    	// resetListView shows it.
    	topDrawable=getResources().getDrawable(R.drawable.ico_coupon_none);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
    	// getView() is non-null from here on, which loadListData and resetView need.
    	loadListData(0);
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host must implement IUserData and ICoupon and, for requestCoupons, be a
    	// SubmitOrderCouponActivity; otherwise the casts throw ClassCastException.
    	iUserData=(IUserData) activity;
    	iCoupon=(ICoupon)activity;
    }
    @SuppressLint("InflateParams") private void initView(View view){
    	 mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
         mPtrFrame.setLastUpdateTimeRelateObject(this);
         mPtrFrame.setPtrHandler(new PtrHandler() {
             @Override
             public void onRefreshBegin(PtrFrameLayout frame) {
            	 // Pull to refresh reloads from offset "0"; getData ends the animation.
            	 loadListData(1);
             }

             @Override
             public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                 return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
             }
         });
         // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
    	mListView=(ListView) view.findViewById(android.R.id.list);
    	sureBtn=(Button) view.findViewById(R.id.submit_order_coupon_fragment_surebtn);
    	sureBtn.setEnabled(false);
    	// Hidden from the start, and resetListView keeps it gone in both branches.
    	sureBtn.setVisibility(View.GONE);
    	mListView.setOnScrollListener(this);
    	mListView.setOnItemClickListener(this);
    	
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
		View moreView = inflater.inflate(R.layout.footerview_new, null);
		moreText = ((TextView) moreView.findViewById(R.id.more_text)).getText();
		
		moreView.findViewById(R.id.more_text).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadListData(2);
			}
		});
		mListView.setFooterDividersEnabled(false);
		// A non-selectable footer, so tapping it never reaches onItemClick; only its text view's
		// click listener loads more.
		mListView.addFooterView(moreView, null, false);
		adapter=new NewCouponAvailableAdapter(getActivity());
		mListView.setAdapter(adapter);
    }
    private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}
    // mode: 0 = first load, 1 = pull to refresh, 2 = load more
    private void loadListData(int mode){
    	// Cancelling the previous task keeps its reply from being merged into the new page.
    	if(task!=null){
    		if(mode!=1){
    			// Modes 0 and 2 end any running refresh animation here; in mode 1 getData ends it
    			// after the reply.
    			mPtrFrame.refreshComplete();
    		}
			task.cancel(true);
		}
    	resetView();
    	lastcouponid="0";
    	if(mode==0){
    		lastcouponid="0";
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}
		if (mode == 1) {
			lastcouponid="0";
		}
		if (mode == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			int sizeInt=adapter.getList().size();
			// The cursor advances whenever the list holds coupons: the last id is sent as
			// offset_id. An empty list keeps offset_id at "0".
			if(sizeInt>0){
				lastcouponid = adapter.getList().get(adapter.getList().size()- 1).getCouponId();
			}
		}
		
		task=new CouponUnAvailableTask();
		// The mode goes to the task so that getData can choose between replacing and appending.
		task.execute(mode);
    }
    
    
    @SuppressLint("InflateParams") private void getData(int mode,String result){
    	resetView();
    	if (mode == 1) {
			mPtrFrame.refreshComplete();
		}
    	List<CouponEntity> data=new ArrayList<CouponEntity>();
    	
    	try {
    		
    		
    		JSONObject jsonObject=new JSONObject(result);
    		// Only a reply whose Message equals the success text is parsed; any other Message is
    		// shown as a toast and the page is treated as empty.
    		if(jsonObject.has("Message")&&jsonObject.getString("Message").equals("成功")){
    			String  Data=jsonObject.getString("Data");
    			JSONArray array=new JSONArray(Data);
    			for (int i = 0; i < array.length(); i++) {
    				JSONObject value=array.getJSONObject(i);
    				CouponEntity entity=new CouponEntity();
    				entity.setCouponId(value.getString("Id"));
    				entity.setAmount(value.getString("amount"));
    				entity.setStartData(getDate(value.getString("begin_date")));
    				entity.setEnd_date(getDate(value.getString("end_date")));
    				entity.setMeet_amount(value.getString("meet_amount"));
    				entity.setPromo_code(value.getString("promo_code"));
    				entity.setType(value.getString("type"));
    				entity.setCoupon_use_scope(value.getString("goods_scope"));
    				// Unlike the available-coupons list, no entry is preselected from coupon_id.
    				entity.setSeller_scope(value.getString("seller_scope"));
    				data.add(entity);
				}
    		}else if (jsonObject.has("Message")&&jsonObject.getString("Message").equals("数据错误")) {
    			showToast(jsonObject.getString("Message"));
			}else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			// A parse failure stops the loop; entities added before it are still shown.
			e.printStackTrace();
		}
    	// Modes 0 and 1 replace the shown coupons; mode 2 appends the new page.
    	if ((mode == 0 || mode == 1)) {
            adapter.getList().clear();
        }
    	// An empty page sets the footer to the no-more text; otherwise the original label is
    	// restored.
    	if (data == null || data.size() == 0) {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
		} else {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(moreText);
		}
		adapter.getList().addAll(data);
    	adapter.notifyDataSetChanged();
		resetListView();
    }
    
    
    
    
    private void resetListView() {
		// An empty list hides the footer and shows the empty view with the no_coupon2 text and the
		// coupon icon.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.emptyview_text)).setCompoundDrawables(null, topDrawable, null, null);
			((TextView) getView().findViewById(R.id.emptyview_text)).setText(R.string.no_coupon2);
			sureBtn.setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
			// The confirm button stays gone even when coupons are listed.
			sureBtn.setVisibility(View.GONE);
		}
	}
    // takes the millisecond value between the parentheses and formats it as a date
    @SuppressLint("SimpleDateFormat") private String getDate(String date){
    	 String dateStr=date;
	  // Example: "x(1000)y" gives timeStr "1000". A missing parenthesis makes substring throw,
	  // which ends parsing in getData's catch.
	  String timeStr=dateStr.substring(dateStr.indexOf("(")+1, dateStr.indexOf(")"));
	  java.util.Date d = new java.util.Date();   
	  // Formats in the device's default time zone.
	  SimpleDateFormat foo = new SimpleDateFormat("yyyy-MM-dd");
	  long jishu=Long.valueOf(timeStr);
	  d.setTime(jishu);
	  return foo.format(d);  
    }
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list holds size coupons plus the footer, so the test holds when the footer is on
		// screen. There is no size check, so with an empty list the test is lastVisibleItem == 1,
		// which holds when only the footer is visible; load more then runs with offset_id "0".
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 2 with 9 visible rows gives 11, which matches 10 coupons plus
		// the footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public  class CouponUnAvailableTask extends
			AsyncTask<Integer, Void, String> {
		/**
		 * Set in requestCoupons on the background thread and read in handleResult afterwards;
		 * AsyncTask orders the two.
		 */
		private int mode;
		@Override
		protected String doInBackground(Integer... params) {
			return requestCoupons(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			try {
				// Unlike the available-coupons task, this does not enable the confirm button.
				getData(mode,result);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		protected String requestCoupons(Integer... params) {
			mode = params[0];
			String jsonresult = null;

			try {

				boolean m1 = NetworkUtil.isWifiConnected();
				boolean m2 = NetworkUtil.isMobileConnected();
				// Without Wi-Fi or mobile data, no request is sent and getData receives null.
				if (m1 || m2) {
  					JSONObject map = new JSONObject();
					map.put("ActivityAction", "get_order_coupons");
					map.put("user_id", userEntity.getSeller_id());
					map.put("user_type", "0");
					map.put("amount", totalPrice);
					map.put("offset_id",lastcouponid);
					// usable is 1 here and 0 in the available-coupons fragment; that flag is the
					// only difference between the two requests.
					map.put("usable",1);
					JSONArray jsonArray=new JSONArray();
					// The products are read from the host activity each time the request runs.
					for (int i = 0; i < ((SubmitOrderCouponActivity)getActivity()).product_list.size(); i++) {
						jsonArray.put(((SubmitOrderCouponActivity)getActivity()).product_list.get(i));	
					}
					map.put("product_list", jsonArray);
 
					String requestXML = map.toString();
					
					jsonresult = new SoapClient().postSoap(
 							requestXML,
							ApiConfig.activityMainAltMethod,
							ApiConfig.activityServiceUrlAlt);
				} else {
					showToast("亲，没网络哦");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Null when offline or when building or posting the request throws.
			return jsonresult;
		}

	}
}
