/*
 * Shows one category's goods as a paged list, with an advert carousel in the list header,
 * pull-to-refresh, load-more, row selection and one-key listing with an optional profit dialog.
 * onCreate fixes the category id and registers a receiver for many broadcasts, several of whose
 * action names end in that id. onCreateView builds the views and picks the adapter, and
 * onViewCreated starts the first GoodsListTask and AdvertisingTask. Each goods request ends in
 * getData(int, String), which parses rows into the adapter's list. Selection and listing run as
 * broadcast chains that lead to showDialog or OneKeyTask, whose success broadcast marks the listed
 * rows. The receiver, dialogs and tasks share the filter, profit and shop fields.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.adapter.AdsenseAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.entry.GoodIdComparator;
import com.elvelin.framework.entry.SellingPriceComparator;
import com.elvelin.framework.entry.ProfitComparator;
import com.elvelin.framework.entry.SellPersonComparator;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyAdvertEntityResponse;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.PickShoppingAdapter;
import com.elvelin.framework.pickshopping.adapter.ShopsPickShoppingAdapter;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pickshopping.ui.NewPutawayFirstActivity;
import com.elvelin.framework.pickshopping.ui.NewPutawayMoreActivity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.util.PriceDialog;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorBusinessPickShoppingFragment extends SuperFragment implements ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, UnScrollViewPager.OnViewPagerTouchListener {

	private String tag = getClass().getSimpleName();
	private PtrClassicFrameLayout mPtrFrame;

	private UnScrollViewPager mViewPager;
    private RelativeLayout mPager_parent;
	private AdsenseAdapter adsenseAdapter;
	private LinearLayout llyt_dots;
	private View headerView;
	private ListView mListView;
    /**
     * Classification filter from the last filter broadcast; it is only passed on as the "list"
     * extra when a search screen is opened, not sent in the goods request.
     */
    private List<ClassifyResponse.ClassifyEntity> list;
	PickShoppingAdapter adapter;
	/**
	 * Rows per page: sent as "rows" in every goods request and used by loadListData to work out
	 * the next page number.
	 */
	private int pageSize = 10;
	public int[] comid;// 请求商品的参数comid标记
	/**
	 * firstVisibleItem + visibleItemCount from the latest onScroll; onScrollStateChanged compares
	 * it with the row count to detect reaching the bottom.
	 */
	private int lastVisibleItem;
	/**
	 * The goods request in flight, if any; loadListData cancels it before starting another so that
	 * only the newest result updates the list.
	 */
	private GoodsListTask task;
	/**
	 * Static, so all instances of this fragment read the value set by the most recent onCreate; it
	 * is appended to many action names and sent as "parentid" in goods and one-key requests.
	 */
	static String parentid;
	
	/**
	 * Set by the current-sort broadcast; the goods request itself reads its "sort" value from the
	 * preference of that name.
	 */
	private int sort=0;
	/**
	 * Price and profit filters from the filter broadcast; empty or null values are left out of the
	 * goods request and passed as extras to the search screens.
	 */
	private String price_min;
	private String price_max;
	private String price_profit;
	
	/**
	 * Shop settings delivered by the shop-info broadcast; null until that broadcast arrives, in
	 * which case the listing path skips the profit dialog.
	 */
	MyShopEntity myShopEntity;
	UserEntity userEntity;
	String seller_type;
	boolean is_all_select = true;

	GoodIdComparator comprehensiveComparator;
	SellingPriceComparator priceHighToLowComparator;
	ProfitComparator profitHightToLowComparator;
	SellPersonComparator salesHightToLowComparator;
	
	NewPickshoppingFragment newPickshoppingFragment;
	/**
	 * Resolves parentid before building the IntentFilter, because the per-category action names
	 * are formed by appending it; an empty id becomes "0", giving names such as the filter action
	 * followed by "0".
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userEntity = UserEntityStore.loadUserEntity();
		newPickshoppingFragment = new NewPickshoppingFragment();
		// A NewPickshoppingFragment is created here only so that currentId() can be read from it.
		parentid = newPickshoppingFragment.currentId();//获取当前的parentid
		if(TextUtils.isEmpty(parentid)){
			parentid = "0";
		}
		// Stores the id in preferences with the id itself as the key.
		PreferenceHelper.getInstance().putString(parentid, parentid);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.touristLoginAction);
		filter.addAction("com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL");
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI");
		filter.addAction("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS");
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS");
		filter.addAction("com.u3c4u.b2bapp.SEARCH_ACTIVITY");
		filter.addAction("com.u3c4u.b2bapp.ACTION_skip_classify_MAIN");
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN"+parentid);				
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SEARCH_MAIN"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT"+parentid);
		filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT");
		filter.addAction("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS");
		// Registration happens in onCreate and the matching unregister happens in onDestroy, so
		// broadcasts keep arriving while the view is torn down and rebuilt.
		BroadcastActions.registerInApp(getActivity(), receiver, filter);
	}
	
	/**
	 * Dispatches on the action with independent if blocks; several blocks return early, which ends
	 * handling for that intent only. Most blocks use adapter and getView-backed methods, so they
	 * expect onCreateView to have run.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// After a tourist login the stored user is reloaded and pushed into the adapter, so
			// rows rendered afterwards use the new user.
			if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
				userEntity = UserEntityStore.loadUserEntity();
				adapter.setUserEntity(userEntity);
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER"+parentid)) {
			   // Each filter value is replaced, and absent extras reset it to null; the list is
			   // reloaded only when a "comid" array comes with the intent.
			   list=(List<ClassifyResponse.ClassifyEntity>) (intent.hasExtra("list")?intent.getSerializableExtra("list"):null);
			   price_min=intent.hasExtra("price_min")?intent.getStringExtra("price_min"):null;
			   price_max=intent.hasExtra("price_max")?intent.getStringExtra("price_max"):null;
			   price_profit=intent.hasExtra("price_profit")?intent.getStringExtra("price_profit"):null;
				if(intent.hasExtra("comid")){
					comid = intent.getIntArrayExtra("comid");
					loadListData(0, parentid);
				}				
				
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid)) {
				adapter.setSelectable(intent.getBooleanExtra("selectable",
						false));
				adapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL"+parentid)) {
				// The adapter flag and every loaded row's checked flag are set together; getData
				// also copies the flag into rows from later pages, so they follow the same state.
				boolean selectAll = intent.getBooleanExtra("selectAll", false);
				adapter.setSelectAll(selectAll);
				// Marks every loaded row, not only the rows on screen.
				for (int i = 0; i < adapter.getList().size(); i++) {
					adapter.getList().get(i).checked = selectAll;
				}
				adapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL")) {
				// Only the stored product URL is read here; an empty value leaves the adapter's
				// current URL as it is.
				if (adapter == null) {
					return;
				}
				String producturl = PreferenceHelper.getInstance()
						.getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(producturl)) {
					return;
				}
				((PickShoppingAdapter) adapter).producturl = producturl;
			}

			// "goodsIds" is a JSON object whose keys are row indexes, as built by OneKeyTask. For
			// example {"0":true,"3":true} marks rows 0 and 3 as on sale; a JSON error skips the
			// marking but the list is still redrawn.
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS"+parentid)) {
				try {
					Map<String, Boolean> m = new HashMap<String, Boolean>();
					String goodsIds = intent.getStringExtra("goodsIds");
					JSONObject jsonObj = new JSONObject(goodsIds);
					Iterator it = jsonObj.keys();
					while (it.hasNext()) {
						String k = (String) it.next();
						m.put(k, jsonObj.getBoolean(k));
					}

					// An empty map comes from the list-everything path, where OneKeyTask records
					// no indexes, so every loaded row is marked on sale.
					if (m.size() == 0) {					
							for (int i = 0; i < adapter.getList().size(); i++) {
								adapter.getList().get(i).setOnseller("true");
							}					
					} else {
						// Only the key's presence counts, not its boolean value.
						for (int i = 0; i < adapter.getList().size(); i++) {
							if (m.containsKey(String.valueOf(i))) {
								adapter.getList().get(i).setOnseller("true");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();

			}
			
			
			// Batch delete or take-down reloads page 1 in refresh mode rather than editing rows in
			// place.
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI")
					|| intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
					loadListData(1, parentid);
			}
			

			// A single listed good updates its row through GoodsStateTask with the state "true"
			// and the new bid id as a third parameter.
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
				if (!intent.hasExtra("entity")) {
					return;
				}
				GlobalEnty entry = (GlobalEnty) intent.getSerializableExtra("entity");
				// The copy id is used when present, otherwise the goods id; GoodsStateTask
				// compares this with getGoods_id() of each row.
				String pcode = entry.getCopy_good_id();
				String gcode = entry.getBGooods_id();
				new GoodsStateTask().execute(
						TextUtils.isEmpty(pcode) ? entry.getGoods_id() : pcode,
						"true", gcode);
			}

			// Delete and take-down both set the matched row's on-sale state to "false"; only two
			// parameters are passed, so the bid id is left as it is.
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
					|| intent
							.getAction()
							.equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
				if (!intent.hasExtra("entity")) {
					return;
				}
				GlobalEnty entry   = (GlobalEnty) intent.getSerializableExtra("entity");
				String pcode = entry.getCopy_good_id();
				new GoodsStateTask().execute(TextUtils.isEmpty(pcode) ? entry.getGoods_id() : pcode, "false");
			}
			
			// Chooses the listing path: a shop whose is_default is set to something other than "0"
			// gets the profit dialog first, while a null shop or "0" lists at once. The same extra
			// is used as its own default, so a missing extra means false.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS"+parentid)){				
				String is_default = myShopEntity==null?"0":myShopEntity.getIs_default();
				if(!TextUtils.isEmpty(is_default)&&!is_default.equals("0")){
					showDialog(intent.getBooleanExtra("isChecked", intent.getBooleanExtra("isChecked", false)));
				}     
				else {
					// Clearing profit_value makes OneKeyTask leave profit_type and profit_value
					// out of the request.
					profit_value = null;
					new OneKeyTask().execute(intent.getBooleanExtra("isChecked", intent.getBooleanExtra("isChecked", false)));
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid));
					LoadingDialogUtil.show(getActivity(), "正在加载，请稍候...");
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));
				}
			}	
			// A pricing-strategy success asks for fresh shop info; the reply arrives as the
			// shop-info success action handled below, which replaces myShopEntity.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS")
					||intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS")){
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO"));
			}
			// Relays as the selectable action with true; this receiver also listens for that
			// action.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN"+parentid)){
				Intent intent_selectable = new Intent();
				intent_selectable.setAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid);
				intent_selectable.putExtra("selectable", true);
				getActivity().sendBroadcast(intent_selectable);				
			}
			// Each search launcher needs the stored product URL and does nothing without it; the
			// current filter values travel as extras.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SEARCH_MAIN"+parentid)){
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(producturl)) {
					return;
				}
              getActivity().startActivity(new Intent(getActivity(),PickshoppingSearchActivity.class).putExtra("UserEntity", userEntity)
            		  .putExtra("producturl", producturl).putExtra("list", (Serializable) list)
            		  .putExtra("price_min", price_min).putExtra("price_max", price_max).putExtra("price_profit", price_profit));
			}
			
			if(intent.getAction().equals("com.u3c4u.b2bapp.SEARCH_ACTIVITY")){
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(producturl)) {
					return;
				}
				getActivity().startActivity(new Intent(getActivity(),SearchActivity.class).putExtra("UserEntity", userEntity)
	            		  .putExtra("producturl", producturl).putExtra("list", (Serializable) list)
	            		  .putExtra("price_min", price_min).putExtra("price_max", price_max).putExtra("price_profit", price_profit));
			}
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_skip_classify_MAIN")){
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(producturl)) {
					return;
				}
				getActivity().startActivity(new Intent(getActivity(),ClassifySearchActivity.class).putExtra("UserEntity", userEntity)
						   .putExtra("producturl", producturl).putExtra("list", (Serializable) list)
						   .putExtra("price_min", price_min).putExtra("price_max", price_max).putExtra("price_profit", price_profit));
			}
			// Relays the action-bar check state as the select-all action for the same category.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK"+parentid)){
				boolean selectAll=intent.getBooleanExtra("selectAll", false);
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL"+parentid)
																									.putExtra("selectAll", selectAll));														
			}
			// Relays the option state as the select-and-list action, which leads to the profit
			// dialog or OneKeyTask above; true means list without a goods array, false means list
			// the checked rows.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT"+parentid)){
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS"+parentid)
																																			.putExtra("isChecked", isChecked).putExtra("parentid", parentid));
			}
			// Turns selection mode off through the selectable action.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT"+parentid)){
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid)
																																			        .putExtra("selectable", false).putExtra("parentid", parentid));
			}
			// Reloads page 1 so the list reflects the new sort.
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT")){
				sort=intent.getIntExtra("sort", 0);
				loadListData(1, parentid);
			}
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS")){
				myShopEntity = (MyShopEntity)intent.getSerializableExtra("entity");
			}
		}
	};
	/**
	 * The inflated root; it stays null if inflation throws, because the exception is caught and
	 * null is returned.
	 */
	View mView = null;
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
         // seller_type must be read before initData, which picks the adapter class from it;
         // initView must run before initData, which sets the adapter on the ListView.
         try{
        	mView = inflater.inflate(R.layout.new_tab02, container, false);
        	seller_type = PreferenceHelper.getInstance().getPreferences()
                     .getString("dt_seller_type", "0");
            initView(mView);
        	initData();
         }catch(Exception e){
        	 e.printStackTrace();
         }
		return mView;
	}
	
	/**
	 * Each time the fragment becomes visible a check for the guide popup is scheduled 1000 ms
	 * later, which gives the list time to lay out its rows.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
    /**
     * The message only posts a runnable back to the same handler; the popup is shown when the
     * new-task guide is unfinished and guide state (1, 2) is 0.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		handler.post(new Runnable() {
				@Override
				public void run() {
					if(!NewTaskGuide.isNewTaskFinished()){
						int step = AppDatabase.getInstance().findGuideState(1, 2);
						if(step ==0){
							try{
								showPopupGuide(getView());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			});
    	};
    };
    
    /**
     * Shows a full-screen guide popup with a highlight placed over a row's action view. Tapping
     * the highlight records guide progress and opens the listing screen for the first visible
     * item; tapping break asks for confirmation and records the step as skipped.
     */
    private void  showPopupGuide(View parent){
    	View popView = getActivity().getLayoutInflater().inflate(R.layout.popup_guide, null) ;
    	final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
    	
    	int[] location = new int[2]; 
		// Child 1 of the ListView is used as the target row; the lookup throws when fewer than two
		// children are laid out, and the caller catches that.
		View table = ((PickShoppingAdapter.ViewHolder) mListView.getChildAt(1).getTag()).actionView;
    	table.getLocationOnScreen(location); 
		int width = table.getWidth() ;
    	int height = table.getHeight() ;
    	
    	int paddingTop = 0 ;
    	// From API 22 the top of the visible display frame is subtracted, because the popup is
    	// placed below that area while getLocationOnScreen counts from the screen top.
    	if ( android.os.Build.VERSION.SDK_INT>= 22) {  
            Rect frame = new Rect();  
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
            paddingTop = frame.top; 
    	}
    	
    	DisplayMetrics metric = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
    	
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Keeps the tip text 100 dp above the bottom, for example 200 px at density 2.
		params1.setMargins(0, 0, 0, (int)(100* metric.density));
		popView.findViewById(R.id.tip).setLayoutParams(params1);
		
		// The highlight is a square 10 dp larger than the target's shorter side. For example, a
		// 60x40 px view at density 2 gives 40+20 = 60 px.
		int imgWidth =  (Math.min(width, height)+(int)(10* metric.density));
		RelativeLayout.LayoutParams params2 =new RelativeLayout.LayoutParams(imgWidth,imgWidth);
		// Centres the square on the target. With the 60x40 example, left = x + (60-60)/2 = x and
		// top = y - paddingTop + (40-60)/2 = y - paddingTop - 10.
		params2.setMargins(location[0]+(width-imgWidth)/2, location[1]-paddingTop+(height-imgWidth)/2, 0, 0);
    	popView.findViewById(R.id.press).setLayoutParams(params2);
    	
    	((TextView)popView.findViewById(R.id.guide_text)).setText(R.string.guide_1_2_text);
    	// Confirming the break dismisses the popup and writes -1 for guide step (1, 2), after
    	// which the handler's step check no longer shows it.
    	popView.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setMessage(R.string.guide_dialog_msg)
				.setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                		popupWindow.dismiss();
                		AppDatabase.getInstance().updateGuideByStep( 1,2, -1) ;
                     }
                }).setNegativeButton(R.string.cancel,  null)
				.show();
			}
		});
    	
    	// Guide state is written before the checks below, so the step counts as done even when no
    	// screen is opened.
    	popView.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				
            	// Marks step (1, 2) as done and sets step (2, 1) to 0.
            	AppDatabase.getInstance().updateGuideByStep( 1, 2, 1) ;
            	AppDatabase.getInstance().updateGuideByStep( 2, 1, 0) ;
				
        		// Uses the first visible position as an index into the goods list.
        		GlobalEnty entity = adapter.getList().get(mListView.getFirstVisiblePosition()) ;
        		String sku_nums = entity.getSku_nums() ;
        		
       			Intent intent = new Intent();
       			intent.putExtra("MerchandiseEntity", entity);
        		intent.putExtra("UserEntity", userEntity);
        		
        		String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
        		if (TextUtils.isEmpty(producturl)) {
        			return;
        		}
        		intent.putExtra("producturl", producturl);
        		
            	// Out-of-stock and already-listed goods only post a message; goods whose on-sale
            	// value is "false" open the multi-SKU screen when sku_nums > 1 and the single-SKU
            	// screen when it equals 1.
            	if ( entity.getStore().contains("无") ) {
            		MaisidiApplication.getInstance().handler.obtainMessage(0,
            			"亲，该商品没有库存，换一个试试呗").sendToTarget();
            	} else {
        			if( "true".equals(entity.getOnseller()) ){
        				MaisidiApplication.getInstance().handler.obtainMessage(0,
        					"该商品已上架，换一个试试呗").sendToTarget();
        			} else if( "false".equals(entity.getOnseller()) ){
        				// A non-numeric sku_nums throws NumberFormatException here; a value of 0
        				// or less sets no target class.
        				if ( Integer.parseInt(sku_nums) > 1) {
        					intent.setClass(getActivity(), NewPutawayMoreActivity.class);
                		} else if ( Integer.parseInt(sku_nums) == 1) {
                			intent.setClass(getActivity(), NewPutawayFirstActivity.class);
                		}
        				getActivity().startActivity(intent);
        			}
            	}
			}
		});
    	
    	// The popup is anchored to the view with id parent inside the given root.
    	popupWindow.showAtLocation((View) parent.findViewById(R.id.parent), Gravity.CENTER, 0,0);
    }
	
	/**
	 * The first load runs in normal mode with no comid filter unless a filter broadcast has
	 * already set one.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//初始化第一次加载数据
		loadListData(0, parentid);
		//加载广告
		new AdvertisingTask().execute();
	}

	/**
	 * Any exception from unregistering is printed and swallowed, so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try{
			getActivity().unregisterReceiver(receiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Stopping the timer here ends the 5-second page advances on a pager whose view is being
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		if (adTimer != null) {
			adTimer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Ad carousel timer: its duration is Long.MAX_VALUE, so in practice it only stops when
	 * cancelled.
	 */
	private CountDownTimer adTimer;
	
	TextView comprehensive_rankingTv;
	TextView recommendTv;
	/**
	 * Wires pull-to-refresh, the list's scroll and click listeners, the ad header and the
	 * load-more footer. The header and footer are each added once, which is why list positions are
	 * shifted by one and the bottom test adds 2.
	 */
	@SuppressLint("InflateParams")
	private void initView(View parent) {	
		 comprehensive_rankingTv = (TextView)parent.findViewById(R.id.fragment_pickshopping_comprehensive_ranking);
		 recommendTv  = (TextView)parent.findViewById(R.id.fragment_pickshopping_comprehensive_shopping_recommend);
		
		mPtrFrame = (PtrClassicFrameLayout) parent.findViewById(R.id.swipe_refresh_widget);
		// The pull handler reloads page 1 in refresh mode and the adverts; checkCanDoRefresh
		// allows a pull only when the content is scrolled to its top.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadListData(1, parentid);
				new AdvertisingTask().execute();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		
		mListView = (ListView) parent.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scoreshop_header, null);
		mViewPager = (UnScrollViewPager) headerView.findViewById(R.id.pager);
		llyt_dots = (LinearLayout) headerView.findViewById(R.id.llyt_dots);
		mPager_parent = (RelativeLayout) headerView.findViewById(R.id.score_pager_parent);
		
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnViewPagerTouchListener(this);
		int width = NetworkUtil.getScreenSize()[0];
		// Header height keeps a 720:290 ratio to the screen width; for example, a width of 1080
		// gives 1080*290/720 = 435 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 290 / 720);
		mPager_parent.setLayoutParams(params);
		adsenseAdapter = new AdsenseAdapter(getActivity());
		mViewPager.setAdapter(adsenseAdapter);

		// 广告循环定时器
		adTimer = new CountDownTimer(Long.MAX_VALUE, 5000) {
			// Advances one page every 5000 ms.
			public void onTick(long millisUntilFinished) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+ 1,true);
			}

			public void onFinish() {
			}
		}.start();

		// listview footerview
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		// Tapping the footer text loads the next page in mode 2.
		footView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadListData(2, parentid);
			}
		});

		mListView.setFooterDividersEnabled(false);
		// Header and footer are added as not selectable, so tapping them does not call
		// onItemClick.
		mListView.addHeaderView(headerView, null, false);
		mListView.addFooterView(footView, null, false);
	}
	
	/**
	 * Seller type "3" gets ShopsPickShoppingAdapter, and every other value gets
	 * PickShoppingAdapter; both are stored in a PickShoppingAdapter field, so either accepts the
	 * product URL set below.
	 */
	private void initData() {
		if (seller_type.equals("3")) {
			adapter = new ShopsPickShoppingAdapter(userEntity, getActivity());
		} else {
			adapter = new PickShoppingAdapter(userEntity, getActivity());
		}
		String producturl = PreferenceHelper.getInstance().getPreferences()
				.getString("produbasecturl", null);
		if (!TextUtils.isEmpty(producturl)) {
			((PickShoppingAdapter) adapter).producturl = producturl;
		}
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Hides the three load indicators; loadListData and getData call it first and then show only
	 * what applies.
	 */
	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载ListData 
	 * mode  : 0 正常加载  1: 刷新  2:加载更多
	 */
	public void loadListData(int mode, String parent) {
		// Mode 1 leaves the pull indicator running because getData ends it for refreshes; other
		// modes end any running pull before the old task is cancelled.
		if (task != null) {
			if (mode != 1) {
				mPtrFrame.refreshComplete();
			}
			task.cancel(true);
		}

		// Uses getView(), so this needs the fragment's view to exist.
		resetView();
		if (mode == 0)
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		// Modes 0 and 1 always request page 1.
		int pageIndex = 1;
		if (mode == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			int pastPage = adapter.getList().size();
			// Next page number from the row count. For example, 20 rows gives 20/10+1 = 3, while
			// 25 rows gives 25%10 = 5, so 25/10+2 = 4.
			pageIndex = pastPage % pageSize > 0 ? pastPage / pageSize + 2: pastPage / pageSize + 1;
		}

		// A new task is created on each call because an AsyncTask can be executed only once.
		task = new GoodsListTask();
		task.execute(mode, pageIndex, comid, parent);
	}
	
	/**
	 * Parses one goods page and merges it into the adapter. Only a "Message" equal to the success
	 * text yields rows; empty or "null" data posts the message and leaves the list unchanged. Any
	 * parse exception, including a null response, keeps the old rows and only resets the footer or
	 * empty view.
	 */
	private void getData(int loadMode, String output) {
		resetView();
		// Only refreshes end the pull indicator here, matching loadListData.
		if (loadMode == 1) {
			mPtrFrame.refreshComplete();
		}

		List<GlobalEnty> list = new ArrayList<GlobalEnty>();
		try {
			JSONObject jsonObj = new JSONObject(output);
			if (jsonObj.has("Message")&& jsonObj.getString("Message").equals("成功")) {
				String data = jsonObj.getString("Data");
				if (TextUtils.isEmpty(data)|| "".equals(data) || "null".equals(data)) {
					MaisidiApplication.getInstance().handler.obtainMessage(
							0,jsonObj.getString("Message")).sendToTarget();
					return;
				}
				JSONArray jsonArr = new JSONArray(data);

				for (int p = 0; p < jsonArr.length(); p++) {
					JSONObject jsonObject = jsonArr.getJSONObject(p);
					GlobalEnty entity = new GlobalEnty();
					// Every row gets the current user's seller id; a missing required key in any
					// row throws and discards the whole page.
					entity.setSeller_id(userEntity.getSeller_id());
					entity.setGoods_id(jsonObject.getString("good_id"));
					entity.setCommodity_code(jsonObject.getString("good_no"));
					entity.setPath(jsonObject.getString("img_url"));
					entity.setProfitMoney(jsonObject.getString("avg_profits"));
					entity.setMarketPrice(jsonObject.getString("market_price"));
					entity.setIs_gold(jsonObject.getString("is_gold"));
					entity.setIsShowPrice(jsonObject.getInt("is_show_price"));// 实名认证
					// Seller type "1" shows shops_price as the selling price, and other types show
					// sell_price.
					if (seller_type.equals("1")) {
						entity.setSellingPrice(jsonObject
								.getString("shops_price"));
					} else {
						entity.setSellingPrice(jsonObject.getString("sell_price"));
					}
					entity.setShops_price(jsonObject.getString("shops_price"));
					if (jsonObject.has("cash_back")) {
						entity.setCash_back(jsonObject.getString("cash_back"));
					}
					entity.setShopTitle(jsonObject.getString("good_name"));
					entity.setStore(jsonObject.getString("good_store"));
					entity.setSku_nums(jsonObject.getString("sku_nums"));
					entity.setSell_person(jsonObject.getString("sell_num"));
					entity.setOnseller(jsonObject.getString("onseller"));
					entity.setBGooods_id(jsonObject.getString("goods_bid"));
					entity.setZis_special_price(jsonObject.getString("zis_special_price"));
					// Special-price dates are read only for types "1" and "2", and
					// limited-purchase dates only when is_xg is "1"; a missing is_xg becomes "0".
					if(entity.getZis_special_price().equals("1")||entity.getZis_special_price().equals("2")){
						entity.setZbegin_date(jsonObject.getString("zbegin_date"));
						entity.setZend_date(jsonObject.getString("zend_date"));
					}
					if (jsonObject.has("is_xg")) {
						String is_xg = jsonObject.getString("is_xg");
						entity.setIs_xg(is_xg);
						if (is_xg.equals("1")) {
							entity.setXg_begindate(jsonObject.getString("xg_begindate"));
							entity.setXg_enddate(jsonObject.getString("xg_enddate"));
						}
					} else {
						entity.setIs_xg("0");
					}
					entity.setIs_virtual(jsonObject.has("is_virtual") ? jsonObject.getString("is_virtual") : "");
					// New rows copy the current select-all state, so rows loaded while select-all
					// is on arrive checked.
					entity.checked = adapter.selectAll; 
					list.add(entity);
				}
			} else if (jsonObj.has("Message")	&& jsonObj.getString("Message").equals("数据错误")) {
				showToast(jsonObj.getString("Message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			resetListView();
			return;
		}

		// Normal loads and refreshes replace the list, while load-more appends.
		if (loadMode == 0 || loadMode == 1) {
			adapter.getList().clear();
		}
		// An empty page switches the footer text to the no-more message; the rows, possibly none,
		// are still added and the views reset.
		if (list == null || list.size() == 0) {
			((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		}

		adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
		resetListView();

	}
	
	/**
	 * 重置listview
	 */
	private void resetListView(){
		// An empty list shows the empty view and hides the footer text; otherwise the reverse.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String producturl = PreferenceHelper.getInstance().getPreferences()
				.getString("produbasecturl", null);
		if (TextUtils.isEmpty(producturl)) {
			return;
		}
		// Subtracts 1 for the header view at position 0.
		GlobalEnty entity = adapter.getList().get(position - 1);
		// Rows whose price is hidden show a toast instead of opening details.
		if (!entity.isShowPrice()) {// 是实名才能查看商品查看
			Toast.makeText(getActivity(), "完成商户认证后可查看更多信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(),			
				PickShoppingPutawayDetailActivity.class);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("producturl", producturl);
		intent.putExtra("MerchandiseEntity", entity);
		intent.putExtra("parentid", parentid);
		
		// Both analytics events are recorded before the detail screen starts, keyed by the goods
		// id.
		MobclickAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", entity.getGoods_id());
		Map<String,String> TDMap=new HashMap<String,String>();
		TDMap.put("good_id",entity.getGoods_id());
		TCAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", "PickShopping", TDMap);
		
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the footer visible. For example, 10 rows plus
		// header and footer give 12 positions, so the last visible item must equal 10 + 2.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 2) {
			loadListData(2, parentid);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The sum is one past the last visible index, which equals totalItemCount when the footer
		// is in view.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	public void showDialog(final boolean isChecked) {
		// Builds the profit dialog with a money tab and a percentage tab. Reads myShopEntity
		// without a null check; the receiver calls this only when that entity is non-null.
		final View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.new_pickshopping_dialog_modify_price, null);		
		RadioGroup RadioGroup = (RadioGroup) dialog.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioGroup);		
		final RadioButton percentageBtn = (RadioButton) dialog.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioButton);
		final RadioButton moneyBtn = (RadioButton) dialog.findViewById(R.id.new_pickshopping_dialog_modify_price_money_RadioButton);
		final LinearLayout add_ll  = (LinearLayout) dialog.findViewById(R.id.new_pickshopping_dialog_modify_price_opinion_addll);
		// Stored type "1" preselects money with the stored value and type "2" preselects
		// percentage; anything else, or an empty type, selects money with an empty field.
		String type  = myShopEntity.getProfit_type();
		String value = myShopEntity.getProfit_value();
		if(!TextUtils.isEmpty(type)){
			if(type.equals("1")){
				profit_type= type;
				moneyStr=value;
				moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(isChecked,moneyStr));
			}else if(type.equals("2")){
				profit_type=type;
				percentageStr=value;
				percentageBtn.setTextColor(getResources().getColor(R.color.orange_red));
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				add_ll.removeAllViews();
				add_ll.addView(addpercentageView(isChecked,percentageStr));
			}else{
				profit_type="1";
				moneyStr="";
				moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(isChecked,moneyStr));
			}
		}else {
			profit_type="1";
			moneyStr="";
			moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
			moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
			percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
			percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			add_ll.removeAllViews();
			add_ll.addView(addMoneyView(isChecked,moneyStr));
		}

		// Switching tabs sets profit_type to "2" for percentage or "1" for money and rebuilds the
		// input view from percentageStr or moneyStr, not from text typed in the other tab.
		RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@SuppressWarnings("deprecation")
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// 获取变更后的选中项的ID
				if(checkedId == percentageBtn.getId()){
					profit_type="2";
					percentageBtn.setTextColor(getResources().getColor(R.color.orange_red));
					percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
					moneyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addpercentageView(isChecked,percentageStr));
				}else {
					profit_type="1";
					moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
					moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
					percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addMoneyView(isChecked,moneyStr));						
				}	
			}
	    });		
		// 将布局设置给Dialog
		aBuilder = new PriceDialog(getActivity(),R.style.dialog);
		// The dialog can be closed by touching outside it, which starts no listing.
		aBuilder.addContentView(dialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		aBuilder.setCanceledOnTouchOutside(true);
		aBuilder.show();
    }

	/**
	 * Prefill values for the two tabs, seeded from the shop's stored profit value and cleared
	 * after a successful listing.
	 */
	String percentageStr=null;
	String moneyStr=null;
	/**
	 * Builds the percentage input; its confirm button stores the text as profit_value and starts
	 * OneKeyTask, leaving profit_type as the tab set it.
	 */
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private View addpercentageView(final boolean isChecked,String value){	
		//特价百分比
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText priceEditText = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);
		Button sureBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);
		priceEditText.setText(value);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String priceStr = priceEditText.getText().toString();
				// Rejects empty, "null" and "." only; other text is sent to the server unchanged.
				if(TextUtils.isEmpty(priceStr)||"".equals(priceStr)||"null".equals(priceStr)||".".equals(priceStr)){
					MaisidiApplication.getInstance().handler.obtainMessage(0,"请输入一个大于或等于零的数").sendToTarget();
					return;
				}
				profit_value=priceStr;
				showProgressDialog(R.string.loading);
				// The task starts before the dialog closes, and the option-false and recovery
				// broadcasts tell the other screens to leave their selection state.
				new OneKeyTask().execute(isChecked);
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid)
																																		  .putExtra("selectable", false));
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));				
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);				
			}
		});
		return view;
	}
	
	/**
	 * Same flow as addpercentageView, for a fixed money amount under profit_type "1".
	 */
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private View addMoneyView(final boolean isChecked,String value){	
		//特价
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText priceEditText = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);
		Button sureBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);
		priceEditText.setText(value);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                String priceStr = priceEditText.getText().toString();
				// Same checks as the percentage input: empty, "null" and "." are refused with a
				// message.
				if(TextUtils.isEmpty(priceStr)||"".equals(priceStr)||"null".equals(priceStr)||".".equals(priceStr)){
					MaisidiApplication.getInstance().handler.obtainMessage(0,"请输入一个大于或等于零的数").sendToTarget();
					return;
				}
				profit_value=priceStr;
				showProgressDialog(R.string.loading);
				new OneKeyTask().execute(isChecked);	
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid)
																																		  .putExtra("selectable", false));
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));	
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return view;
	}
	
	/**
	 * profit_value is sent only when not empty, and profit_type goes with it; the auto-list path
	 * clears profit_value so neither is sent.
	 */
	String profit_value;
	String profit_type;
	
	/**
	 * The profit dialog currently shown; the confirm and cancel buttons dismiss it through this
	 * field.
	 */
	@SuppressLint("InflateParams")
	PriceDialog aBuilder;

	/**
	 * 获取我的微店信息
	 */
	private void getShopData(String output) {
		// Builds myShopEntity from the first element of the response's Data array when "Message"
		// is the success text; profit fields are read only when "is_default" is present. Other
		// messages are shown as a toast, and any parse error is printed and leaves the previous
		// entity in place.
		try {
			LoadingDialogUtil.dismiss();
			JSONObject jsonObj = new JSONObject(output);
			if (jsonObj.has("Message") && jsonObj.getString("Message").equals("成功")) {
				String data = jsonObj.getString("Data");
				JSONArray jsonArr = new JSONArray(data);
				JSONObject jsonObject = jsonArr.getJSONObject(0);
				
				myShopEntity = new MyShopEntity();
				myShopEntity.setSeller_id(userEntity.getSeller_id());
				myShopEntity.setShopImgUrl(jsonObject.getString("zshoplogo"));
				myShopEntity.setShopName(jsonObject.getString("zshop_name"));
				myShopEntity.setSignboardUrl(jsonObject.getString("paper_img"));
				myShopEntity.setAnnouncement(jsonObject.getString("zannouncement"));
				myShopEntity.setVisitorNum(jsonObject.getString("visitors"));
				myShopEntity.setTotalSalesNum(jsonObject.getString("salenum"));
				myShopEntity.setAddSellingNum(jsonObject.getString("goodsnum"));
				myShopEntity.setCustome_num(jsonObject.getString("clientnum"));
				myShopEntity.setAccomplishorder(jsonObject.getString("accomplishorder"));
				myShopEntity.setAllorder(jsonObject.getString("allorder"));
				myShopEntity.setCloseOrder(jsonObject.getString("closeOrder"));
				myShopEntity.setConsignmentOrder(jsonObject.getString("consignmentOrder"));
				myShopEntity.setObligationOrder(jsonObject.getString("obligationOrder"));
				myShopEntity.setSendgoodsOrder(jsonObject.getString("SendgoodsOrder"));
				if(jsonObject.has("is_default")){
					myShopEntity.setIs_default(jsonObject.getString("is_default"));
					myShopEntity.setProfit_type(jsonObject.getString("profit_type"));
					myShopEntity.setProfit_value(jsonObject.getString("profit_value"));
					myShopEntity.setPricing_strategy(jsonObject.getString("pricing_strategy"));
				}				
			} else if (jsonObj.has("Message") && jsonObj.getString("Message").equals("数据错误")) {
				showToast(jsonObj.getString("Message"));
			} else {
				showToast(jsonObj.getString("Message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* ---------------------------------------广告循环代码------------------------------------------ */
	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int index, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Maps the pager index to a dot, for example index 7 with 3 ads gives dot 1; the current
		// dot is the disabled one. An empty ad list returns before the modulo, which avoids
		// division by zero.
		try {
			if (adsenseAdapter.getList().size() == 0) {
				return;
			}
			int pos = index % adsenseAdapter.getList().size();
			for (int i = 0; i < llyt_dots.getChildCount(); i++) {
				ImageView img = (ImageView) llyt_dots.getChildAt(i);
				img.setEnabled(true);
			}
			ImageView img = (ImageView) llyt_dots.getChildAt(pos);
			img.setEnabled(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTouch(boolean isTouch) {
		enableSwipeRefresh(isTouch);
	}

	private void enableSwipeRefresh(boolean isTouch) {
	}

	/**
	 * 添加点
	 */
	private void addDotsView(List<AdvertEntity> data) {
		try {
			// Creates one dot per advert and disables the first as the current page; an empty list
			// makes getChildAt(0) return null, and the exception is caught.
			llyt_dots.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				ImageView dotImgView = (ImageView) getActivity()
						.getLayoutInflater()
						.inflate(R.layout.adsense_dot_item, null);
				dotImgView.setEnabled(true);
				llyt_dots.addView(dotImgView);
			}
			ImageView img = (ImageView) llyt_dots.getChildAt(0);
			img.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the adverts for position "3" in the background and fills the carousel on the UI
	 * thread; a failed request or a response that is not successful leaves the current adverts as
	 * they are.
	 */
	public class AdvertisingTask extends AsyncTask<String, Void, String> {
		private String result = null;

		@Override
		protected String doInBackground(String... params) {
			return requestAdvertising(params);
		}

		protected void onPostExecute(String result) {
			onAdvertisingResult(result);
		}

		protected String requestAdvertising(String... params) {
			try {
				JSONObject jsonReq = new JSONObject();
				// The request is a JSON string posted through SoapClient; a JSON error leaves
				// result null.
				jsonReq.put("addressAction", "get_advertising");
				jsonReq.put("seller_id", userEntity.getSeller_id());
				jsonReq.put("position_id", "3");
				result = new SoapClient().postSoap(jsonReq.toString(),
						ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onAdvertisingResult(String result) {
			try {
				showAdvertising(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showAdvertising(String json) {
			MyAdvertEntityResponse myAdvertEntityResponse =JsonUtil.fromJson3(json, MyAdvertEntityResponse.class);
			// Stops at a null parse or a Code other than "0000", and also when Data is empty, so
			// the pager stays as it was.
			if ( myAdvertEntityResponse == null ) return ;
			/** 检查返回状态,不成功直接返回 */
			if (!myAdvertEntityResponse.Code.equals("0000")) {
				return;
			}

			if(myAdvertEntityResponse.Data.size() ==0){
				return ;
			}
			// The pager parent is made visible only after a non-empty ad list arrives, then the
			// list is replaced and the dots rebuilt to match.
			mPager_parent.setVisibility(View.VISIBLE);
			adsenseAdapter.getList().clear();
			adsenseAdapter.getList().addAll(myAdvertEntityResponse.Data);
			adsenseAdapter.notifyDataSetChanged();
			addDotsView(myAdvertEntityResponse.Data);
		}
	}

	/* ---------------------------------------广告循环代码  end------------------------------------- */

	/**
	 * 商品列表任务请求类
	 * 
	 */
	public class GoodsListTask extends AsyncTask<Object, Void, String> {

		/**
		 * Set in the background call and read in onPostExecute, so getData knows whether to
		 * replace or append.
		 */
		private int loadMode;

		@Override
		protected String doInBackground(Object... params) {
			return requestGoodsList(params);
		}

		protected void onPostExecute(String result) {
			onGoodsListResult(result);
		}

		/**
		 * params are [mode, page index, comid array, parentid], as passed by loadListData. Without
		 * a network, a message is posted and null is returned, which getData treats as a parse
		 * failure.
		 */
		protected String requestGoodsList(Object... params) {
			loadMode = (Integer) params[0];
			String result = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("goodAction", "get_classgoods");
					jsonReq.put("seller_id", userEntity.getSeller_id());
					jsonReq.put("offset", params[1]);// 第几页
		
					jsonReq.put("rows", String.valueOf(pageSize));
					// The sort sent is the stored preference "sort", defaulting to 0.
					jsonReq.put("sort", PreferenceHelper.getInstance().getPreferences().getInt("sort", 0));
					jsonReq.put("parentid", params[3]);

					// A null comid array is sent as an empty JSON array.
					int[] comids = (int[]) params[2];
					if (comids == null) {
						comids = new int[0];
					}
					JSONArray jSONArray = new JSONArray();
					for (int i = 0; i < comids.length; i++) {
					    jSONArray.put(comids[i]);
					}
					jsonReq.put("comid", jSONArray);
                     
					// Each filter is added only when not empty; no server-side check of their
					// order is made here.
					if(!TextUtils.isEmpty(price_profit)){
						jsonReq.put("profits", price_profit);
					}
					if(!TextUtils.isEmpty(price_min)){
						jsonReq.put("minprice",price_min);
					}
					if(!TextUtils.isEmpty(price_max)){
						jsonReq.put("maxprice",price_max);
					}
					String url = jsonReq.toString();
					result = new SoapClient().postSoap(url, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(
							0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Any exception from getData is printed so that it does not end onPostExecute.
		 */
		protected void onGoodsListResult(String result) {
			try {
				getData(loadMode, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新商品状态任务
	 * 
	 */
	class GoodsStateTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Holds [goods id, on-sale state] with an optional bid id; doInBackground only saves them,
		 * and all list changes happen in onPostExecute on the UI thread.
		 */
		private String[] stateParams;

		@Override
		protected String doInBackground(String... params) {
			stateParams = params;
			return null;
		}

		protected void onPostExecute(String result) {
			updateGoodsState(stateParams);
			onGoodsStateUpdated(result);
		}

		protected String updateGoodsState(String... params) {
			try {
				for (int i = 0; i < adapter.getList().size(); i++) {
					// Every row whose goods id equals params[0] is updated, so duplicates all
					// change.
					if (params[0].equals(adapter.getList().get(i).getGoods_id())) {
						adapter.getList().get(i).setOnseller(params[1]);
						// The bid id is written only when a third parameter is given, as the
						// add-goods path does.
						if (params.length > 2) adapter.getList().get(i).setBGooods_id(params[2]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Redraws and resets the footer or empty view after the state change.
		 */
		protected void onGoodsStateUpdated(String result) {
			adapter.notifyDataSetChanged();
			resetListView();
		}
	}
	
	/**
	 * 一键上架任务请求类
	 * 
	 */
	public class OneKeyTask extends AsyncTask<Boolean, Void, String> {

		private String tag = getClass().getSimpleName();
		/**
		 * Snapshot of the adapter list taken on the UI thread in onPreExecute, so the background
		 * step reads a fixed copy while the adapter keeps changing.
		 */
		private List<GlobalEnty> rows;

		@Override
		protected void onPreExecute() {
			rows = new ArrayList<GlobalEnty>(adapter.getList());
		}

		@Override
		protected String doInBackground(Boolean... params) {
			return requestOneKey(params);
		}

		protected void onPostExecute(String result) {
			onOneKeyResult(result);
		}
		
		/**
		 * Index-to-true map of the rows sent, keyed by position in the snapshot; it stays empty
		 * when everything is listed and is broadcast after success so the receiver marks those
		 * rows.
		 */
		JSONObject selectedIndexes = new JSONObject();
		protected String requestOneKey(Boolean... params) {
			String result = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONArray goods = new JSONArray();
					// With false only checked rows are sent, by their numeric goods ids, and an
					// empty selection posts the select-none message and returns null. With true an
					// empty goods array is sent.
					if (!params[0]) {
						for (int i = 0; i < rows.size(); i++) {
							if (rows.get(i).checked) {
								selectedIndexes.put(String.valueOf(i), true);
								goods.put(Long.parseLong(rows.get(i).getGoods_id()));
							}
						}
						if (goods.length() == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(
									0,
									R.string.select_none).sendToTarget();
							return result;
						}
					}
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("goodAction", "one_key");
					jsonReq.put("seller_id", userEntity.getSeller_id());
					jsonReq.put("goods", goods);
					// "state" is always 0 and parentid is the current category; profit fields go
					// only with a non-empty profit_value.
					jsonReq.put("state", 0);
					jsonReq.put("parentid",parentid);
					if(!TextUtils.isEmpty(profit_value)){
						jsonReq.put("profit_type", profit_type);
						jsonReq.put("profit_value", profit_value);
					}
					String url = jsonReq.toString();
					// A non-numeric goods id throws inside the loop, which leaves result null; the
					// caller then shows the failure toast.
					result = new SoapClient().postSoap(url, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(
							0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Dismisses the loading dialog from the auto-list path and tells the option bar to reset
		 * before the result is checked.
		 */
		protected void onOneKeyResult(String result) {
			LoadingDialogUtil.dismiss();
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE"+parentid)
																																				    .putExtra("selectable", false));
			getData(result, selectedIndexes);
		}
	}
	
	/**
	 * Checks the one-key result. Selection mode is turned off and the progress dialog hidden in
	 * every case; a null or unparsable response, or a Code other than "0000", shows the failure
	 * toast.
	 */
	private void getData(String output, JSONObject selectedIndexes) {
		getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid)
																																			  .putExtra("selectable", false));
		hideProgressDialog();

		BaseResponse baseResponse = JsonUtil.fromJson3(output, BaseResponse.class);
		/** 检查返回状态,不成功直接返回提示 */
		if (baseResponse != null && !TextUtils.isEmpty(baseResponse.Code) && baseResponse.Code.equals("0000")) {
			showToast("上架成功");
			// Clearing both prefill values means the next dialog opens with the shop's stored
			// profit value.
			percentageStr=null;
			moneyStr=null;
			// The receiver marks the listed rows from selectedIndexes, or every row when it is
			// empty.
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS"+parentid)
																																												   .putExtra("goodsIds", selectedIndexes.toString()).putExtra("selectable", false));
			// This leads the receiver to request fresh shop info, so myShopEntity catches up with
			// the new pricing.
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS")
																								                                                                                          .putExtra("selectable", false));	
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER")
			 																		   											 			.putExtra("goodsIds", selectedIndexes.toString()).putExtra("selectable", false));

		}else{
			showToast("上架失败");
		}
	}


}
