/*
 * Shows one product category as a paged goods list with pull-to-refresh, topped by an advert
 * banner, and lets the user filter, sort, select and bulk-list goods. Most coordination runs
 * through broadcasts whose action names end with the category id parentid. A single receiver,
 * registered when the page becomes visible, serves other screens and also relays actions back to
 * itself; for example OPTION_TEXT becomes SELECT_ADDGOODS, which runs OneKeyTask directly or opens
 * the pricing dialog first. GoodsListTask, OneKeyTask and AdvertTask post JSON through SoapClient
 * on a background thread, then parse the reply on the main thread into the shared adapter list.
 * Fields hold the shared state: the filter (comid, list, price_*), the cached shop profile and the
 * pricing choice (profit_type, profit_value). The receiver, the dialog and the tasks read and
 * write these fields in turn.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.entry.GoodIdComparator;
import com.elvelin.framework.entry.ProfitComparator;
import com.elvelin.framework.entry.SellPersonComparator;
import com.elvelin.framework.entry.SellingPriceComparator;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyAdvertEntityResponse;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.PickShoppingAdapter;
import com.elvelin.framework.pickshopping.adapter.ShopsPickShoppingAdapter;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.pickshopping.util.PriceDialog;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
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

import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拣货页面，管理一个子类别
 */
public class SubPickshoppingFragment extends SuperFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, UnScrollViewPager.OnViewPagerTouchListener{

	/**
	 * Set by the FILTER broadcast and passed on to the search screen; reset to null whenever a
	 * FILTER broadcast arrives without the "list" extra.
	 */
	private List<ClassifyResponse.ClassifyEntity> list;  // 筛选的分类信息数据
	/**
	 * Filled from GET_MY_SHOP_INFO_SUCCESS. While it is null, SELECT_ADDGOODS skips the pricing
	 * dialog; showDialog reads the shop's saved profit_type and profit_value from it.
	 */
	MyShopEntity myShopEntity; // 商户信息

	private String tag = getClass().getSimpleName();
	/**
	 * Loaded in onCreate and reloaded after a tourist login; its seller id goes into every request
	 * and into every parsed row.
	 */
	UserEntity userEntity;
	/**
	 * Read from preferences in onCreateView before initData. The value "3" makes initData pick
	 * ShopsPickShoppingAdapter, and "1" makes getData use shops_price as the selling price.
	 */
	String seller_type;

	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	private UnScrollViewPager mViewPager;  // 广告轮播的嵌套viewPager
	private LinearLayout llyt_dots; // 一组小圆点
	private RelativeLayout mPager_parent;
	private View headerView;
	/**
	 * Set by onScroll to firstVisibleItem plus visibleItemCount, i.e. the index just past the last
	 * visible row; onScrollStateChanged compares it with the row count to trigger paging.
	 */
	private int lastVisibleItem;
	/**
	 * Holds the running GoodsListTask. loadListData cancels it before starting a new one, so the
	 * reply of a superseded load never reaches onPostExecute.
	 */
	private GoodsListTask task;
	/**
	 * Rows asked for per request, sent as "rows"; loadListData also uses it to turn the number of
	 * loaded rows into the next page number.
	 */
	private int pageSize = 10;
	private CountDownTimer bannerTimer; // 广告轮播计时器
	/**
	 * Becomes true after the first registration, so a later visibility change unregisters the
	 * receiver before registering it again with the current parentid.
	 */
	private boolean receiverRegistered;

	PickShoppingAdapter adapter;
	private AdsenseAdapter adsenseAdapter; // 广告轮播Adapter
	/**
	 * Condition ids from the FILTER broadcast. GoodsListTask sends them as the "comid" JSON array,
	 * and sends an empty array while this is null.
	 */
	public int[] comid;	// 综合排序中筛选后的条件ID

	/**
	 * Set in setUserVisibleHint. It is appended to most action names, so per-category broadcasts
	 * reach only the page showing that category.
	 */
	String parentid;  // 当前子类ID，动态广播使用

	NewPickshoppingFragment newPickshoppingFragment;

	GoodIdComparator comprehensiveComparator;
	SellingPriceComparator priceHighToLowComparator;
	ProfitComparator profitHightToLowComparator;
	SellPersonComparator salesHightToLowComparator;

	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the views are built because initData hands the user to the new adapter.
		this.userEntity = UserEntityStore.loadUserEntity();
		newPickshoppingFragment = new NewPickshoppingFragment();
	}


	// 广播接收者实例化
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Tests the action against each block below in turn. Several blocks only re-broadcast an
		// action that this same receiver also listens to, turning a toolbar event into a change of
		// the list.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			// After a tourist login the user is replaced, and the adapter gets the new entity so
			// its rows use the new account.
			if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {// 游客登陆成功
				userEntity = UserEntityStore.loadUserEntity();
				adapter.setUserEntity(userEntity);
			}

			// 处理筛选条件
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER"+parentid)){
				// comid is replaced only when it is sent. The list and the three price values are
				// reset to null whenever they are missing, so a filter sent without prices clears
				// the earlier price limits.
				if (intent.hasExtra("comid")) {
					comid =  intent.getIntArrayExtra("comid");
				}

				list = intent.hasExtra("list") ?
						(List<ClassifyResponse.ClassifyEntity>)intent.getSerializableExtra("list") : null;

				price_min = intent.hasExtra("price_min") ?
							intent.getStringExtra("price_min") : null;

				price_max = intent.hasExtra("price_max") ?
							intent.getStringExtra("price_max") : null;

				price_profit = intent.hasExtra("price_profit") ?
						intent.getStringExtra("price_profit") : null;

				// Reloads from page 1 with the centre spinner (type 0) only when comid came along.
				// A FILTER without comid only stores the other values for the next load or search.
				if (intent.hasExtra("comid")) {
					loadListData(0,parentid);  // 加载数据
				}
			}

			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid)){
				String parentid = intent.getStringExtra("parentid");
				// Switches checkbox mode for every row; the adapter redraws them with the next
				// line.
				adapter.setSelectable(intent.getBooleanExtra("selectable",false));
				adapter.notifyDataSetChanged();
			}
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL"+parentid)){
				boolean selectAll = intent.getBooleanExtra("selectAll",false);
				// Sets the adapter flag, which getData copies onto rows loaded later, and also
				// each row that is already loaded.
				adapter.setSelectAll(selectAll);
				for(int i = 0; i< adapter.getList().size(); i++){
					adapter.getList().get(i).checked = selectAll;
				}
				adapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL")) {
				// Can arrive before onCreateView has created the adapter, hence the null check.
				if (adapter  == null) {
					return;
				}
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (!TextUtils.isEmpty(producturl)) {
					((PickShoppingAdapter)adapter).producturl=producturl;
				}
			}
			// 批量上架后标记已上架的商品
			if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS"+parentid)){
				// goodsIds is a JSON object whose keys are row indexes, built by OneKeyTask from
				// its snapshot. For example {"0":true,"3":true} marks rows 0 and 3 as on sale.
				try {
					Map<String, Boolean> goodsIds = new HashMap<>();
					String jsonStr = intent.getStringExtra("goodsIds");
					JSONObject goodsObj = new JSONObject(jsonStr);
					Iterator<String> keys = goodsObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						goodsIds.put(key, goodsObj.getBoolean(key));
					}
					// An empty object marks every loaded row as on sale. OneKeyTask sends one when
					// it ran with isChecked true and collected no indexes.
					if (goodsIds.size() == 0) {
						for (int j = 0; j < adapter.getList().size(); j++) {
							adapter.getList().get(j).setOnseller("true");
						}
					} else {
						for (int j = 0; j < adapter.getList().size(); j++) {
							// Matches by position, so it marks the intended goods only while the
							// list still matches the snapshot that OneKeyTask took.
							if (goodsIds.containsKey(String.valueOf(j))) {
								adapter.getList().get(j).setOnseller("true");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			// Bulk delete or bulk unlisting elsewhere reloads page 1 as a refresh (type 1).
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI") ||
					intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
				loadListData(1,parentid);
			}

			// 添加商品
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
				if (intent.hasExtra("entity")) {
					GlobalEnty merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("entity");
					String copy_good_id = merchandiseEntity.getCopy_good_id();
					String bGooods_id = merchandiseEntity.getBGooods_id();
					// Uses copy_good_id when it is set and goods_id otherwise; the third value
					// replaces the row's bGoods id.
					new GoodsStatusTask().execute(new String[] { TextUtils.isEmpty(copy_good_id) ? merchandiseEntity.getGoods_id() : copy_good_id, "true", bGooods_id});
				}
			}

			// 下架商品
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE") ||
					intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
				if (intent.hasExtra("entity")) {
					GlobalEnty merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("entity");
					String copy_good_id = merchandiseEntity.getCopy_good_id();
					// Only two params are passed, so GoodsStatusTask sets onseller to "false" and
					// leaves the bGoods id as it is.
					new GoodsStatusTask().execute(new String[] { TextUtils.isEmpty(copy_good_id) ? merchandiseEntity.getGoods_id() : copy_good_id, "false" });
				}
			}

			// 一键上下架
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS"+parentid)) {
				// is_default decides whether to ask for a price first. A non-empty value other
				// than "0" opens showDialog; a null shop counts as "0", so showDialog always
				// receives a loaded shop.
				String is_default;
				if(myShopEntity == null){
					is_default = "0";
				}else {
					is_default = myShopEntity.getIs_default();
				}
				if (!TextUtils.isEmpty(is_default) && !is_default.equals("0")) {  // 如果有默认值给弹窗
					showDialog(intent.getBooleanExtra("isChecked", intent.getBooleanExtra("isChecked", false)));
				} else {
					// Clearing profit_value makes OneKeyTask send no pricing fields.
					profit_value = null;
					// With isChecked false, OneKeyTask sends only the checked rows; with true it
					// sends an empty goods list.
					new OneKeyTask().execute(intent.getBooleanExtra("isChecked", intent.getBooleanExtra("isChecked", false)));
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid));
					LoadingDialogUtil.show(SubPickshoppingFragment.this.getActivity(), "正在加载，请稍候...");
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));
				}
			}


			// 定价策略成功后重新获取商户信息
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS") ||
					intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS")) {
				// Asks for the shop profile again, so myShopEntity gets the new pricing values
				// through GET_MY_SHOP_INFO_SUCCESS below.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO"));
			}

			// 进入可勾选状态
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN"+parentid)) {
				// Relays the toolbar's select action as SELECTABLE true, which the block above
				// handles.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid).putExtra("selectable",true));
			}

			// 搜索功能
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SEARCH_MAIN"+parentid)) {
				// Search needs the product base url and does nothing without it. It passes the
				// current filter, so the search uses the same categories and price limits.
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(producturl)) {
					return;
				}
				getActivity().startActivity(new Intent(getActivity(), PickshoppingSearchActivity.class)
								.putExtra("UserEntity", userEntity).putExtra("producturl", producturl)
								.putExtra("list",(Serializable)list)
								.putExtra("price_min",price_min)
								.putExtra("price_max",price_max)
								.putExtra("price_profit",price_profit));
			}

			// 全选
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK"+parentid)) {
				boolean selectAll = intent.getBooleanExtra("selectAll",false);
				// Relays the toolbar check state as SELECT_ALL, handled above.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL"+parentid).putExtra("selectAll",selectAll));
			}

			// 转发为一键上下架
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT"+parentid)) {
				boolean isChecked = intent.getBooleanExtra("isChecked",false);
				// Relays as SELECT_ADDGOODS, keeping isChecked, which starts the bulk listing
				// flow.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS"+parentid).putExtra("isChecked",isChecked));
			}

			// 取消可勾选状态
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT"+parentid)) {
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid).putExtra("selectable",false));
			}

			// 添加当前排序
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT")) {
				// The sort value is stored in the field, but the request in GoodsListTask reads
				// "sort" from preferences.
				sort = intent.getIntExtra("sort",0);
				loadListData(1,parentid);
			}

			// 获取商户信息
			if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS")) {
				// Caches the shop profile for the SELECT_ADDGOODS check and for showDialog.
				myShopEntity = (MyShopEntity)intent.getSerializableExtra("entity");
			}
		}
	};

	/**
	 * Runs on every visibility change. Only when the page is shown and its view exists does it
	 * bind to the current category: it takes parentid from NewPickshoppingFragment.currentId(),
	 * registers the receiver for that id, and requests the first page and the banner.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mView != null) {
			parentid = NewPickshoppingFragment.currentId();
			PreferenceHelper.getInstance().putString(parentid,parentid);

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
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN"+parentid);
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SEARCH_MAIN"+parentid);
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK"+parentid);
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT"+parentid);
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT"+parentid);
			filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT");
			filter.addAction("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS");
			// Unregistering first leaves only the filter for the current parentid active, instead
			// of also keeping one for an older id.
			if (receiverRegistered) getActivity().unregisterReceiver(receiver);
			BroadcastActions.registerInApp(getActivity(), receiver, filter);
			receiverRegistered = true;
			// Loads type 0, page 1, with the centre spinner.
			loadListData(0,parentid);  // 首次查询数据
			new AdvertTask().execute(new String[0]); // 请求轮播数据
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Wrapped in try because unregisterReceiver throws when the receiver was never
			// registered, as happens when the page was never shown.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Stops the banner ticks, which would otherwise keep calling setCurrentItem after the view
		// is gone.
		if (bannerTimer != null) bannerTimer.cancel();
		super.onDestroyView();
	}

	TextView comprehensive_rankingTv;
	TextView recommendTv;
	/**
	 * Builds the pull-to-refresh frame and the list with its banner header and load-more footer,
	 * then starts the banner timer. onCreateView calls it before initData, which sets the adapter
	 * on mListView.
	 */
	@SuppressLint("InflateParams")
	private void initView(View view){
		comprehensive_rankingTv = (TextView) view.findViewById(R.id.fragment_pickshopping_comprehensive_ranking);
		recommendTv = (TextView) view.findViewById(R.id.fragment_pickshopping_comprehensive_shopping_recommend);

		// 下拉刷新
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(SubPickshoppingFragment.this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads page 1 as a refresh and requests the banner again; getData stops
				// the pull header through refreshComplete.
				loadListData(1,parentid);
				new AdvertTask().execute(new String[0]);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); // 初始化生效 (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		//滑动视图
		mListView = (ListView) view.findViewById(R.id.gobal_list);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scoreshop_header, null);
		//轮播
		mViewPager = (UnScrollViewPager) headerView.findViewById(R.id.pager);
		llyt_dots = (LinearLayout) headerView.findViewById(R.id.llyt_dots);
		mPager_parent = (RelativeLayout) headerView.findViewById(R.id.score_pager_parent);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnViewPagerTouchListener(this);

		// From here on the list is android.R.id.list; its scroll listener drives paging and its
		// click listener opens the detail page.
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scoreshop_header, null);
		mViewPager = (UnScrollViewPager)headerView.findViewById(R.id.pager);
		llyt_dots = (LinearLayout)headerView.findViewById(R.id.llyt_dots);
		mPager_parent = (RelativeLayout)headerView.findViewById(R.id.score_pager_parent);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnViewPagerTouchListener(this);

		//广告高度设置
		int[] phone = NetworkUtil.getScreenSize();//获取手机分辨率
		int width = phone[0];
		// Keeps the banner height at 290/720 of the screen width; for example, a 1080 px wide
		// screen gives 290*1080/720 = 435 px.
		int height = 290 * width / 720;
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(width, height);
		mPager_parent.setLayoutParams(parmas);

		//初始化广告banner
		adsenseAdapter = new AdsenseAdapter(getActivity());
		mViewPager.setAdapter(adsenseAdapter);

		//切换轮播间隔5s
		bannerTimer = new CountDownTimer(Long.MAX_VALUE, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// A countdown of Long.MAX_VALUE never ends in practice, so this ticks every 5000
				// ms and moves the pager one page forward. onPageSelected maps the growing page
				// index to a dot.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			@Override
			public void onFinish() {

			}
		}.start();

		View footerview = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		footerview.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer loads the next page, the same as scrolling to the end.
				loadListData(2,parentid);
			}
		});
		mListView.setFooterDividersEnabled(false);
		// Header and footer are added as unselectable rows, so list positions are shifted by one
		// and the row count is items + 2; onItemClick and onScrollStateChanged rely on this.
		mListView.addHeaderView(headerView,null,false);
		mListView.addFooterView(footerview,null,false);
	}

	/**
	 * Chooses the adapter by seller_type, so seller_type must be read first, and gives the adapter
	 * the stored product base url when there is one.
	 */
	private void initData(){
		if(seller_type.equals("3")){
			adapter = new ShopsPickShoppingAdapter(userEntity,getActivity());
		}else{
			adapter = new PickShoppingAdapter(userEntity,getActivity());
		}
		String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		if (!TextUtils.isEmpty(producturl)) {
			((PickShoppingAdapter)adapter).producturl=producturl;
		}
		mListView.setAdapter(adapter);
	}

	/**
	 * Hides the first-load spinner, the load-more spinner and the footer text. Each load starts
	 * and ends here, so only the spinner for the current load type is shown.
	 */
	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * Set by the CURRENT_SORT broadcast.
	 */
	private int sort = 0; // 排序
	/**
	 * Cancels any running load, shows the spinner that fits loadType, then starts a GoodsListTask
	 * for the computed page.
	 */
	public void loadListData(int loadType,String parentid) {// 0 默认 1刷新 2更多
		if (task != null) {
			// Stops the pull header unless the new load is itself a refresh; a refresh keeps the
			// header spinning until getData.
			if (loadType != 1) mPtrFrame.refreshComplete();
			task.cancel(true);
		}
		resetView();
		if (loadType == 0) {
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}
		// Pages start at 1, so loads of type 0 and 1 always ask for page 1.
		int offset = 1;
		if (loadType == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			int total = adapter.getList().size();
			// Page from the loaded count: 20 rows with pageSize 10 gives remainder 0, so 2+1 =
			// page 3; 25 rows gives remainder 5, so 2+1+1 = page 4.
			offset = (total % pageSize) > 0 ? (total / pageSize) + 1 + 1 : (total / pageSize) + 1;
		}
		task = new GoodsListTask();
		// The argument order (loadType, page, comid, parentid) matches the params indexes read in
		// requestGoods.
		task.execute(loadType, offset,comid,parentid);
	}

	/**
	 * Parses a goods page reply on the main thread. When "Message" is 成功 and "Data" holds a JSON
	 * array, each element becomes a GlobalEnty row; loads of type 0 and 1 replace the list, and
	 * type 2 appends.
	 */
	private void getData(int loadType, String result) {
		resetView();
		// Only a refresh stops the pull header here.
		if (loadType == 1)
			mPtrFrame.refreshComplete();

		List<GlobalEnty> merchandiseEntities = new ArrayList<GlobalEnty>();
		try {
			// A null result (offline or failed request) or malformed JSON goes to the catch, which
			// only updates the empty view.
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				String dataJson = jsonObject.getString("Data");
				// Empty Data posts the message to the app handler and returns before the list, the
				// footer text or the empty view change.
				if(TextUtils.isEmpty(dataJson) || "".equals(dataJson) || "null".equals(dataJson)){// 数据为空
					MaisidiApplication.getInstance().handler.obtainMessage(0, jsonObject.getString("Message")).sendToTarget();
					return;
				}
				JSONArray array = new JSONArray(dataJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					GlobalEnty merchandiseEntity = new GlobalEnty();
					// Every row carries the current user's seller id, not a value from the reply.
					merchandiseEntity.setSeller_id(userEntity.getSeller_id());
					merchandiseEntity.setGoods_id(object.getString("good_id"));
					merchandiseEntity.setCommodity_code(object.getString("good_no"));
					merchandiseEntity.setPath(object.getString("img_url"));
					merchandiseEntity.setProfitMoney(object.getString("avg_profits"));
					merchandiseEntity.setMarketPrice(object.getString("market_price"));
					merchandiseEntity.setIs_gold(object.getString("is_gold"));
					merchandiseEntity.setIsShowPrice(object.getInt("is_show_price"));
					// Seller type "1" shows shops_price as the selling price; every other type
					// shows sell_price.
					if(seller_type.equals("1")){
						merchandiseEntity.setSellingPrice(object.getString("shops_price"));
					}else{
						merchandiseEntity.setSellingPrice(object.getString("sell_price"));
					}
					merchandiseEntity.setShops_price(object.getString("shops_price"));
					if (object.has("cash_back")) {
						merchandiseEntity.setCash_back(object.getString("cash_back"));
					}
					merchandiseEntity.setShopTitle(object.getString("good_name"));
					merchandiseEntity.setStore(object.getString("good_store"));
					merchandiseEntity.setSku_nums(object.getString("sku_nums"));
					merchandiseEntity.setSell_person(object.getString("sell_num"));
					merchandiseEntity.setOnseller(object.getString("onseller"));
					merchandiseEntity.setBGooods_id(object.getString("goods_bid"));
					merchandiseEntity.setZis_special_price(object.getString("zis_special_price"));
					// The special-price dates are read only when zis_special_price is "1" or "2";
					// for other values they stay unset.
					if(merchandiseEntity.getZis_special_price().equals("1") ||
							merchandiseEntity.getZis_special_price().equals("2")){
						merchandiseEntity.setZbegin_date(object.getString("zbegin_date"));
						merchandiseEntity.setZend_date(object.getString("zend_date"));
					}
					// A missing is_xg becomes "0", and the limit dates are read only when it is
					// "1".
					if(object.has("is_xg")){
						String is_xg = object.getString("is_xg");
						merchandiseEntity.setIs_xg(is_xg); // 限购状态
						if(is_xg.equals("1")){
							merchandiseEntity.setXg_begindate(object.getString("xg_begindate")); // 限购开始时间
							merchandiseEntity.setXg_enddate(object.getString("xg_enddate")); // 限购结束时间
						}
					}else{
						merchandiseEntity.setIs_xg("0");
					}
					merchandiseEntity.setIs_virtual(object.has("is_virtual")
							? object.getString("is_virtual") : ""); // 是否是虚拟商品
					// New rows take the select-all state, so rows paged in while everything is
					// selected arrive already checked.
					merchandiseEntity.checked = ((PickShoppingAdapter)adapter).selectAll;
					merchandiseEntities.add(merchandiseEntity);
				}
			} else if (jsonObject.has("Message") &&
					jsonObject.getString("Message").equals("数据错误")) {
				// Any other message falls through with no rows; a first load or refresh then
				// empties the list below.
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetListView();
			return;
		}
		if (loadType == 0 || loadType == 1)
			adapter.getList().clear();
		// An empty page, including a request past the last page, switches the footer text to the
		// no-more string.
		if (merchandiseEntities == null || merchandiseEntities.size() == 0)
			((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		adapter.getList().addAll(merchandiseEntities);
		adapter.notifyDataSetChanged();
		resetListView();
	}

	/**
	 * Shows the empty view when there are no rows, and the footer text otherwise.
	 */
	private void resetListView() {
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Updates the on-sale state of loaded rows by goods id. doInBackground only stores the params,
	 * so all the work happens in onPostExecute on the main thread. The params are [0] the goods
	 * id, [1] the onseller value and, optionally, [2] a bGoods id.
	 */
	class GoodsStatusTask extends AsyncTask<String, Void, String> {

		private String[] params;

		@Override
		protected String doInBackground(String... params) {
			this.params = params;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				for (int i = 0; i < adapter.getList().size(); i++) {
					// Updates every row whose goods_id equals the id; when nothing matches,
					// nothing changes.
					if (params[0].equals(adapter.getList().get(i).getGoods_id())) {
						adapter.getList().get(i).setOnseller(params[1]);
						if (params.length > 2) adapter.getList().get(i).setBGooods_id(params[2]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			resetListView();
		}
	}

	// 处理一键上架的回调
	private void getData(String json,JSONObject checkedIndexes) {
		// Finishes a OneKeyTask: it leaves checkbox mode and hides the progress dialog whatever
		// the result. On Code "0000" it clears the saved dialog values and broadcasts the sent row
		// indexes, so this page marks those rows on sale and the shop profile is fetched again.
		getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE"+parentid).putExtra("selectable",false));
		hideProgressDialog();
		BaseResponse obj = JsonUtil.fromJson3(json, BaseResponse.class);
		if (obj != null && !TextUtils.isEmpty(obj.Code) && obj.Code.equals("0000")) {
			showToast("上架成功");
			percentageStr = null;
			moneyStr = null;
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS"+parentid)
					.putExtra("goodsIds", checkedIndexes.toString())
					.putExtra("selectable", false));  // 将勾去掉
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS")
					.putExtra("selectable", false));
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER")
					.putExtra("goodsIds", checkedIndexes.toString())
					.putExtra("selectable", false));
		}
	}

	/**
	 * 获取最新的加载数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.new_tab02, container,false);

			// Read before initView and initData because initData picks the adapter from it.
			seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type","0");
			initView(mView);
			initData();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}

	/**
	 * Root view kept so setUserVisibleHint can tell whether the views exist before registering the
	 * receiver and loading.
	 */
	View mView = null;
	/**
	 * Fetches one page of category goods. requestGoods builds and posts the request off the main
	 * thread, and onGoodsResult passes the reply with its load type to getData.
	 */
	public class GoodsListTask extends AsyncTask<Object, Void, String> {

		/**
		 * Set from params[0] in the background step and read in onPostExecute, which AsyncTask
		 * runs afterwards.
		 */
		private int loadType;

		@Override
		protected String doInBackground(Object... params) {
			return requestGoods(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onGoodsResult(result);
		}

		protected String requestGoods(Object... params) {
			loadType = (Integer) params[0];
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "get_classgoods");
					jsonObject.put("seller_id", userEntity.getSeller_id());
					jsonObject.put("offset", params[1]);
					jsonObject.put("rows", String.valueOf(pageSize)); // 每页数
					// The sort sent comes from preferences, defaulting to 0.
					jsonObject.put("sort", PreferenceHelper.getInstance().getPreferences().getInt("sort",0)); // 排序
					jsonObject.put("parentid", params[3]);
					int[] comidarray = (int[])params[2];
					// A null comid is sent as an empty array.
					if (comidarray == null) comidarray = new int[0];
					JSONArray comidjsonArray = new JSONArray();
					for(int i = 0; i < comidarray.length; i++){
						comidjsonArray.put(comidarray[i]);
					}
					jsonObject.put("comid", comidjsonArray);
					// The profit bound and the price limits are sent only when they are non-empty.
					if(!TextUtils.isEmpty(price_profit)) jsonObject.put("profits",price_profit);
					if(!TextUtils.isEmpty(price_min)) jsonObject.put("minprice",price_min);
					if(!TextUtils.isEmpty(price_max)) jsonObject.put("maxprice",price_max);

					String json = jsonObject.toString();
					String result = new SoapClient().postSoap(json,
							ApiConfig.mainShowGoodsMethod,
							ApiConfig.goodsWebServiceUrl);
					return result;
				} else {
					// When offline, posts a message to the app handler and returns null, which
					// getData treats as a parse failure.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onGoodsResult(String result) {
			try {
				getData(loadType, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "1" means a money amount and "2" a percentage; set by showDialog and by its radio group.
	 */
	String profit_type; // 定价方式
	/**
	 * The value typed in the dialog; while it is null or empty, OneKeyTask sends no pricing
	 * fields.
	 */
	String profit_value; // 定价值
	private String price_max; // 最高价格
	private String price_min; // 最低价格
	private String price_profit;  // 最高利润

	/**
	 * 一键上下架
	 *
	 */
	public class OneKeyTask extends AsyncTask<Boolean, Void, String> {

		private String tag = getClass().getSimpleName();
		/**
		 * Maps each sent row's index to true. It is built in the background and passed to getData,
		 * which broadcasts it so those rows can be marked on sale.
		 */
		JSONObject checkedIndexes = new JSONObject();
		private List<GlobalEnty> rows;
		@Override
		protected void onPreExecute() {
			// Copies the adapter list on the main thread so the background step reads a list that
			// does not change under it.
			rows = new ArrayList<GlobalEnty>(adapter.getList());
		}
		@Override
		protected String doInBackground(Boolean... params) {
			return requestOneKey(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onOneKeyResult(result);
		}

		protected String requestOneKey(Boolean... params) {
			try {
				if (NetworkUtil.isNetworkAvailable()) {

					JSONArray datas = new JSONArray();
					// With isChecked false only checked rows are collected; with true nothing is
					// collected, so "goods" stays empty.
					if (!params[0]) {
						for (int i = 0; i < rows.size(); i++) {
							if (rows.get(i).checked) {
								checkedIndexes.put(String.valueOf(i), true);
								// Goods ids must parse as longs. A non-numeric id throws, lands in
								// the catch and makes the task return null.
								datas.put(Long.parseLong(rows.get(i).getGoods_id()));
							}
						}
						// With nothing checked, posts the select_none string and returns null
						// without sending a request.
						if (datas.length() == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.select_none).sendToTarget();
							return null;
						}
					}

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "one_key");
					jsonObject.put("seller_id", userEntity.getSeller_id());
					jsonObject.put("goods", datas);
					jsonObject.put("state", 0);
					jsonObject.put("parentid",parentid);
					// Pricing fields are added only when the dialog has set profit_value.
					if(!TextUtils.isEmpty(profit_value)){
						jsonObject.put("profit_type",profit_type);
						jsonObject.put("profit_value",profit_value);
					}

					String json = jsonObject.toString();
					String result = new SoapClient().postSoap(json,
							ApiConfig.mainShowGoodsMethod,
							ApiConfig.goodsWebServiceUrl);
					return result;
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Dismisses the loading dialog and signals OPTION_TEXT_TRUE, then calls getData even when
		 * the result is null.
		 */
		protected void onOneKeyResult(String result) {
			LoadingDialogUtil.dismiss();
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE"+parentid).putExtra("selectable",false));
			getData(result,checkedIndexes);
		}
	}
	// 分页加载处理
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the footer visible. The row count is items
		// + header + footer, so 10 items give 12 rows, and lastVisibleItem reaches 12 only when
		// the last row is on screen.
		if (lastVisibleItem == adapter.getList().size() + 1 + 1 && scrollState == SCROLL_STATE_IDLE) {
			loadListData(2,parentid);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 一键上下架弹窗
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	public void showDialog(boolean isChecked){
		// Opens the pricing dialog before a bulk listing and keeps isChecked for the confirm
		// buttons. The shop's profit_type preselects money ("1") or percentage ("2") with the
		// saved value filled in; an empty or other type falls back to money with an empty field.
		final boolean setShopingLineIsChecked = isChecked;
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_pickshopping_dialog_modify_price, null);
		/**
		 * 百分比 和 金额
		 */
		final RadioGroup amountGroup = (RadioGroup) view.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioGroup);
		final RadioButton percentageBtn = (RadioButton) view.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioButton);
		final RadioButton moneyBtn = (RadioButton) view.findViewById(R.id.new_pickshopping_dialog_modify_price_money_RadioButton);

		final	LinearLayout add_ll = (LinearLayout) view.findViewById(R.id.new_pickshopping_dialog_modify_price_opinion_addll); // 输入框的添加

		String findPggrofitType = myShopEntity.getProfit_type();
		String findPggrofitValue = myShopEntity.getProfit_value();
		if(TextUtils.isEmpty(findPggrofitType)){ // 为空时，主动设置
			profit_type = "1";
			moneyStr = "";
			moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
			moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
			percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
			percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			add_ll.removeAllViews();
			add_ll.addView(addMoneyView(setShopingLineIsChecked,moneyStr));
		}else{
			if(findPggrofitType.equals("1")){
				profit_type = findPggrofitType;
				moneyStr = findPggrofitValue;
				moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(setShopingLineIsChecked,moneyStr));
			}else if(findPggrofitType.equals("2")){
				profit_type = findPggrofitType;
				percentageStr = findPggrofitValue;
				percentageBtn.setTextColor(getResources().getColor(R.color.orange_red));
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				add_ll.removeAllViews();
				add_ll.addView(addpercentageView(setShopingLineIsChecked, percentageStr));
			}else {
				profit_type = "1";
				moneyStr = "";
				moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
				moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(setShopingLineIsChecked,moneyStr));
			}
		}

		// Switching mode sets profit_type and puts in a fresh input view, filled with the saved
		// value for that mode.
		amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == percentageBtn.getId()) {
					profit_type = "2";
					percentageBtn.setTextColor(getResources().getColor(R.color.orange_red));
					percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
					moneyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addpercentageView(setShopingLineIsChecked, percentageStr));
				}else {
					profit_type = "1";
					moneyBtn.setTextColor(getResources().getColor(R.color.orange_red));
					moneyBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
					percentageBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					percentageBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addMoneyView(setShopingLineIsChecked, moneyStr));
				}
			}
		});

		// Kept in a field so the buttons inside the input views can dismiss the dialog.
		aBuilder = new PriceDialog(getActivity(),R.style.dialog);
		aBuilder.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		aBuilder.setCanceledOnTouchOutside(true);
		aBuilder.show();
	}

	/**
	 * 百分比页面
	 */
	@SuppressLint("InflateParams")
	private View addpercentageView(final boolean setShopingLineIsChecked,String findPggrofitValue){
		// Builds the percentage input. Confirm stores the text as profit_value and starts
		// OneKeyTask with the isChecked that showDialog captured; cancel only closes the dialog.
		View percentageView = LayoutInflater.from(getActivity()).inflate(R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText percentageEv = (EditText) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);
		Button sureBtn = (Button) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		Button cancelBtn = (Button) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);

		percentageEv.setText(findPggrofitValue);

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String percentage = percentageEv.getText().toString();
				// Rejects only empty text, "null" and "."; any other text, numeric or not, is sent
				// as typed.
				if(!TextUtils.isEmpty(percentage) && !"".equals(percentage) && !"null".equals(percentage) && !".".equals(percentage) ){// 非空
					profit_value = percentage; // 百分比的值
					showProgressDialog(R.string.loading); // 显示加载中
					new OneKeyTask().execute(setShopingLineIsChecked);
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid).putExtra("selectable",false));
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);

					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));
				}else {
					MaisidiApplication.getInstance().handler.obtainMessage(0,"请输入一个大于或等于零的数").sendToTarget();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return percentageView;
	}

	PriceDialog aBuilder;
	/**
	 * 金额页面
	 */
	@SuppressLint("InflateParams")
	private View addMoneyView(final boolean setShopingLineIsChecked,String findPggrofitValue){
		// Works like the percentage view but for a money amount; confirm also shows the
		// LoadingDialogUtil dialog, which onOneKeyResult dismisses.
		View moneyView = LayoutInflater.from(getActivity()).inflate(R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText moneyEv = (EditText) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);
		Button moneySureBtn = (Button) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		Button moneyCanceBtn = (Button) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);

		moneyEv.setText(findPggrofitValue);

		moneySureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = moneyEv.getText().toString();
				if(!TextUtils.isEmpty(money) && !"".equals(money) && !"null".equals(money) && !".".equals(money) ){// 非空
					profit_value = money; // 金额的值
					showProgressDialog(R.string.loading);
					new OneKeyTask().execute(setShopingLineIsChecked);
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE"+parentid).putExtra("selectable",false));
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);

					LoadingDialogUtil.show(SubPickshoppingFragment.this.getActivity(), "正在加载，请稍候...");
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY"));
				}else {
					MaisidiApplication.getInstance().handler.obtainMessage(0,"请输入一个大于或等于零的数").sendToTarget();
				}
			}
		});

		moneyCanceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return moneyView;
	}

	/**
	 * 解析商户信息
	 */
	private void getShopData(String result) {
		// Parses a shop profile reply into a new myShopEntity from the first element of the Data
		// array. Pricing fields are read only when is_default is present, and any message other
		// than 成功 is shown as a toast.
		try {
			LoadingDialogUtil.dismiss();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				String dataJson = jsonObject.getString("Data");
				JSONObject object = new JSONArray(dataJson).getJSONObject(0);
				myShopEntity = new MyShopEntity();
				myShopEntity.setSeller_id(userEntity.getSeller_id());
				myShopEntity.setShopImgUrl(object.getString("zshoplogo"));
				myShopEntity.setShopName(object.getString("zshop_name"));
				myShopEntity.setSignboardUrl(object.getString("paper_img"));
				myShopEntity.setAnnouncement(object.getString("zannouncement"));
				myShopEntity.setVisitorNum(object.getString("visitors"));
				myShopEntity.setTotalSalesNum(object.getString("salenum"));
				myShopEntity.setAddSellingNum(object.getString("goodsnum"));
				myShopEntity.setCustome_num(object.getString("clientnum"));
				myShopEntity.setAccomplishorder(object.getString("accomplishorder"));
				myShopEntity.setAllorder(object.getString("allorder"));
				myShopEntity.setCloseOrder(object.getString("closeOrder"));
				myShopEntity.setConsignmentOrder(object.getString("consignmentOrder"));
				myShopEntity.setObligationOrder(object.getString("obligationOrder"));
				myShopEntity.setSendgoodsOrder(object.getString("SendgoodsOrder"));
				if (object.has("is_default")) {
					myShopEntity.setIs_default(object.getString("is_default"));
					myShopEntity.setProfit_type(object.getString("profit_type"));
					myShopEntity.setProfit_value(object.getString("profit_value"));
					myShopEntity.setPricing_strategy(object.getString("pricing_strategy"));
				}
			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				showToast(jsonObject.getString("Message"));
			} else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 广告轮播用的图
	 */
	public class AdvertTask extends AsyncTask<String, Void, String> {

		/**
		 * Requests the banner adverts for this seller and, on success, refills the banner adapter
		 * and the dots.
		 */
		@Override
		protected String doInBackground(String... params) {
			return requestAdverts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onAdvertResult(result);
		}

		/**
		 * Stays null when building the request throws, and that null then reaches parseAdverts.
		 */
		private String responseJson = null;

		protected String requestAdverts(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("addressAction", "get_advertising");
				jsonObject.put("seller_id", userEntity.getSeller_id());
				jsonObject.put("position_id", "3");
				String json = jsonObject.toString();
				responseJson = new SoapClient().postSoap(json, ApiConfig.mainAddressMethod,ApiConfig.addressServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseJson;
		}
		
		protected void onAdvertResult(String result) {
			try {
				parseAdverts(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void parseAdverts(String result) {
			MyAdvertEntityResponse response = JsonUtil.fromJson3(result, MyAdvertEntityResponse.class);
			// Code "0000" with at least one advert shows the banner; empty Data or another code
			// leaves the current banner as it is. A null reply or Code throws, and onAdvertResult
			// catches it.
			if (response != null && response.Code.equals("0000")) {
				if (response.Data.size() != 0) {
					mPager_parent.setVisibility(View.VISIBLE);
				} else {
					return; // 没有数据时不更新轮播
				}
				adsenseAdapter.getList().clear();
				adsenseAdapter.getList().addAll(response.Data);
				adsenseAdapter.notifyDataSetChanged();
				// Creates one dot per advert.
				addDotsView(response.Data);
			} else {
				return;
			}
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * Marks the dot of the selected page by disabling it. The page index is taken modulo the
	 * number of adverts; for example, with 3 adverts page 7 selects dot 1.
	 */
	@Override
	public void onPageSelected(int arg0) {
		try {
			if (adsenseAdapter.getList().size() != 0) {
				int pos = arg0 % adsenseAdapter.getList().size();
				// Enables every dot first so only one stays marked.
				for (int i = 0; i < llyt_dots.getChildCount(); i++) {
					ImageView imageView = (ImageView) llyt_dots.getChildAt(i);
					imageView.setEnabled(true);
				}
				ImageView imageView = (ImageView) llyt_dots.getChildAt(pos);
				imageView.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the detail page for a tapped row. The banner header is row 0, hence position-1.
	 * Nothing happens without the product base url, and rows whose prices are hidden only show a
	 * toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		if (TextUtils.isEmpty(producturl)) {
			return;
		}
		final GlobalEnty merchandiseEntity = (GlobalEnty) adapter.getList().get(position-1);
		if(!merchandiseEntity.isShowPrice()){
			Toast.makeText(getActivity(), "完成商户认证后可查看更多信息！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(getActivity(), PickShoppingPutawayDetailActivity.class);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("producturl", producturl);
			intent.putExtra("MerchandiseEntity", merchandiseEntity);

		/*加入统计*/
			MobclickAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", merchandiseEntity.getGoods_id());
			// Both analytics calls record the goods id before the detail page starts.
			Map<String, Object> map = new HashMap<>();
			map.put("good_id", merchandiseEntity.getGoods_id());
			TCAgent.onEvent(getActivity(), "GoodsDetail-PickShopping", "PickShopping", map);
			startActivity(intent);
		}
	}

	@Override
	public void onTouch(boolean isTouched) {
		enableSwipeRefresh(isTouched);
	}

	private void enableSwipeRefresh(boolean isTouched) {
	}

	/**
	 * Rebuilds one dot per advert and marks the first as current. With an empty list getChildAt(0)
	 * returns null, and the catch handles the resulting error.
	 */
	private void addDotsView(List<AdvertEntity> list) {
		try {
			llyt_dots.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ImageView imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
				imageView.setEnabled(true);
				llyt_dots.addView(imageView);
			}
			ImageView imageView = (ImageView) llyt_dots.getChildAt(0);
			imageView.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 百分比和金额的输入值
	String percentageStr = null;
	/**
	 * moneyStr and percentageStr hold the shop's saved values used to fill the dialog inputs;
	 * showDialog sets them and a successful bulk listing clears them.
	 */
	String moneyStr = null;
}
