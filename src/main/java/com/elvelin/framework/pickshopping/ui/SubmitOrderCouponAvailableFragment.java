/*
 * Lists the coupons that the host activity's order can use, fetched page by page from a SOAP
 * service, and lets the user pick one to return as the activity result. The lifecycle callbacks
 * read the user, order price and current coupon id from the host, build a pull-to-refresh list
 * with a "more" footer, then start a first load. loadListData cancels any running
 * CouponAvailableTask, sets the lastcouponid cursor and starts a new task. The task posts the
 * request off the main thread and hands the JSON reply to getData, which fills or extends the
 * adapter and switches the empty view. The confirm button stays disabled until the first reply
 * arrives, then checks the chosen coupon's minimum spend against the order price before finishing.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.elvelin.framework.pickshopping.adapter.CouponAvailableAdapter;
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

public class SubmitOrderCouponAvailableFragment extends SuperFragment implements OnScrollListener,OnItemClickListener {
	private String tag=getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;

    /**
     * Index just past the last visible row, updated in onScroll and compared in
     * onScrollStateChanged to detect that the footer has been reached.
     */
    private int lastVisibleItem;
    CouponAvailableAdapter adapter;
    IUserData iUserData;
    UserEntity userEntity;
    private CouponAvailableTask task;
    private int pageSize = 10;
    Drawable topDrawable;
    ICoupon  iCoupon;
    /**
     * Order total from the host as a decimal string, sent as amount in each request and parsed
     * with Double.parseDouble when a coupon with a minimum spend is confirmed.
     */
    String totalPrice;
    /**
     * Id of the coupon already applied to the order; a loaded coupon with the same Id starts
     * checked.
     */
    String coupon_id;
    Button sureBtn;
    CouponEntity couponEntity;
    /**
     * Paging cursor sent as offset_id: "0" asks for the first page, otherwise it holds the Id of
     * the last coupon in the adapter.
     */
    String lastcouponid="0";
    /**
     * Footer label as inflated, kept so it can be restored after an empty page has replaced it
     * with the no-more text.
     */
    private CharSequence moreText;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// onAttach runs before onCreate, so iUserData and iCoupon are already set here.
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
    	// setCompoundDrawables draws only within the bounds already set on the drawable, so the
    	// bounds are fixed here once, before resetListView puts it on the empty view.
    	topDrawable=getResources().getDrawable(R.drawable.ico_coupon_none);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
    	// getView() is non-null from this point, which loadListData and resetView rely on.
    	loadListData(0);
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host must implement both IUserData and ICoupon, and requestCoupons also casts it to
    	// SubmitOrderCouponActivity; any other host fails with ClassCastException.
    	iUserData=(IUserData) activity;
    	iCoupon=(ICoupon)activity;
    }
    @SuppressLint("InflateParams") private void initView(View view){
    	 mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
         mPtrFrame.setLastUpdateTimeRelateObject(this);
         mPtrFrame.setPtrHandler(new PtrHandler() {
             @Override
             public void onRefreshBegin(PtrFrameLayout frame) {
            	 // Mode 1 restarts paging from the first page; getData ends the refresh animation
            	 // when the reply arrives.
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
    	// Stays disabled until handleResult runs for the first reply.
    	sureBtn.setEnabled(false);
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
		// The footer is added with isSelectable false, so it never fires onItemClick.
		mListView.addFooterView(moreView, null, false);
		adapter=new CouponAvailableAdapter(getActivity());
		mListView.setAdapter(adapter);
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// If several items are checked, the last one wins. couponEntity is cleared first,
				// so with nothing checked it stays null.
				couponEntity=null;
				for(int a=0;a<adapter.getList().size();a++){
					if(adapter.getList().get(a).checked){
						couponEntity=adapter.getList().get(a);
					}
				}
				if(couponEntity!=null){
					String meet_amount=couponEntity.getMeet_amount();
					// Empty, "null" and zero strings mean the coupon has no minimum spend, so the
					// price check is skipped. Example: totalPrice "80" with meet_amount "100"
					// gives 80 < 100, so a toast is shown and the screen stays open; with
					// meet_amount "50" the coupon is returned.
					if(!"".equals(meet_amount)&&!"null".equals(meet_amount)&&!"0".equals(meet_amount)&&!"0.0".equals(meet_amount)&&!"0.00".equals(meet_amount)){
						if(Double.parseDouble(totalPrice)<Double.parseDouble(meet_amount)){
							showToast("商品金额不够，不在使用范围，请重新选择");
							return;
						}
					}
				}
				Intent intent =new Intent();
				// A null extra tells the caller that no coupon was chosen.
				intent.putExtra("CouponEntity",couponEntity);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
    }
    private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}
    // mode: 0 = first load, 1 = pull to refresh, 2 = load more
    private void loadListData(int mode){
    	// Only one request runs at a time: cancelling the older task keeps its reply from being
    	// merged with the new one.
    	if(task!=null){
    		if(mode!=1){
    			// For modes 0 and 2, any running pull-to-refresh animation is ended here; in mode
    			// 1 the animation belongs to this refresh and getData ends it.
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
			// Load more continues after the last coupon shown; for example, a list whose last
			// entry has Id "57" sends offset_id "57".
			lastcouponid=adapter.getList().get(sizeInt-1).getCouponId();
		}
		
		task=new CouponAvailableTask();
		// The mode goes to the task so that getData knows whether to replace the list or append to
		// it.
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
    		// shown as a toast and the page counts as empty.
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
    				entity.setSeller_scope(value.getString("seller_scope"));
    				// Preselects the coupon already applied to the order.
    				if(value.getString("Id").equals(coupon_id)){
    					entity.checked=true;
    				}
    				data.add(entity);
				}
    		}else if (jsonObject.has("Message")&&jsonObject.getString("Message").equals("数据错误")) {
    			showToast(jsonObject.getString("Message"));
			}else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Modes 0 and 1 replace the list; mode 2 appends the new page to what is already shown.
    	if ((mode == 0 || mode == 1)) {
            adapter.getList().clear();
        }
    	// An empty page switches the footer to the no-more text; a page with entries restores the
    	// original label.
    	if (data == null || data.size() == 0) {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
		} else {
			((TextView) getView().findViewById(R.id.more_text)).setText(moreText);
		}
		adapter.getList().addAll(data);
    	adapter.notifyDataSetChanged();
		resetListView();
    }
    
    
    
    
    private void resetListView() {
		// With no coupons, the footer is hidden, the empty view shows the no-coupon icon and text,
		// and the confirm button is removed.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.emptyview_text)).setCompoundDrawables(null, topDrawable, null, null);
			((TextView) getView().findViewById(R.id.emptyview_text)).setText(R.string.no_coupon);
			sureBtn.setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
			sureBtn.setVisibility(View.VISIBLE);
		}
	}
    // takes the millisecond value between the parentheses and formats it as a date
    @SuppressLint("SimpleDateFormat") private String getDate(String date){
    	 String dateStr=date;
	  // Example: "x(1000)y" gives timeStr "1000". If either parenthesis is missing, substring
	  // throws and getData's catch ends parsing of the page.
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
		// The list holds size coupons plus one footer row, so lastVisibleItem equals size + 1 only
		// when the footer is on screen. Example: 10 coupons, firstVisibleItem 3 and 8 visible rows
		// give 11, which starts load more.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& adapter.getList().size() > 0
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row views carry the adapter's view holder as their tag; toggling its checkbox is how a
		// coupon gets picked.
		CouponAvailableAdapter.CouponAvailableViewHolder viewHolder=(CouponAvailableAdapter.CouponAvailableViewHolder)view.getTag();
		viewHolder.checkBox.toggle();
	}

	public  class CouponAvailableTask extends
			AsyncTask<Integer, Void, String> {
		/**
		 * Written in requestCoupons on the background thread and read in handleResult on the main
		 * thread; AsyncTask orders the two.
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
				// Enabled on every delivered reply, including an empty or failed one.
				sureBtn.setEnabled(true);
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
				// Without Wi-Fi or mobile data, no request is made and getData receives null.
				if (m1 || m2) {
  					JSONObject map = new JSONObject();
					map.put("ActivityAction", "get_order_coupons");
					map.put("user_id", userEntity.getSeller_id());
					map.put("user_type", "0");
					map.put("amount", totalPrice);
					map.put("offset_id",lastcouponid);
					// usable is 0 here and 1 in the unavailable-coupons fragment; that flag is the
					// only difference between the two requests.
					map.put("usable",0);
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
