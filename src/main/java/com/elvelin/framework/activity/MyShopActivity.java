/*
 * Shows the seller's shop dashboard: name, logo, visitor, sales, on-sale, pending-shipment and
 * customer counts, with tiles that open the management, preview, share, chat and school screens.
 * onCreate builds the toolbar and views, registers a broadcast receiver, then starts ShopInfoTask,
 * which posts a get_seller request off the main thread and hands the reply to getData on the main
 * thread. getData parses the reply into myShopEntity, which setData shows and which onClick and
 * share read later. A reload happens again on pull-to-refresh, after the settings screen returns
 * RESULT_OK, and on certain in-app broadcasts. Other broadcasts adjust the shown counts locally
 * without a reload.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.chat.ChatMyShopActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.message.SchoolMessageListActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.customer.management.ui.CustomerMangaerFragmentActivity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.gatheringmanager.ui.MyShopGatheMangerActivity;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.weiweapon.ui.WeaponGuideActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的店铺主页面
 ***/
public class MyShopActivity extends SuperActivity implements OnClickListener {

	/*** TextView：我的店铺的名字 **/
	TextView shopNameTv;
	/*** TextView：浏览量（访客数） **/
	TextView visitorNumTv;
	/*** TextView：我的店铺的钱款总销量 **/
	TextView totalSalesNumTv;
	/*** TextView：我的店铺的今日人数总量 **/
	TextView today_personNumTv;
	/*** TextView：在售商品数 **/
	TextView addSellingNumTv;
	/*** TextView：待发货商品数 **/
	TextView pendingNumTv;  
	/*** TextView：客户数 **/
	TextView custome_numTv;  
	/*** RelativeLayout：商品管理模块 **/
	RelativeLayout shopping_manageRl;
	/*** RelativeLayout：订单管理模块 **/
	RelativeLayout orde_manageRl;
	/*** RelativeLayout：客户管理模块 **/
	RelativeLayout vistor_managerRl;
	/** 我的店铺背景图 **/
	RelativeLayout shop_image_rl;
	/** 微武器管理模块 **/
	LinearLayout weapon_ll;
	/*** 店铺的设置小图标ImageView **/
	ImageView setShopImg;
	/*** 店铺图标的ImageView **/
	ImageView shop_image;
	RelativeLayout mMyshop_gathering_manager_rl;
	RelativeLayout shop_background_rl;
	TextView shareTv;
	TextView previewTv;

	String shopImageUrl;

	/*** json解析 获得我的店铺的对象object赋值 **/
	MyShopEntity myShopEntity = null;
	private PtrClassicFrameLayout mPtrFrame;

	private IWXAPI api;

	UserEntity userEntity;
	
	/*** 分享类型 **/
	private int shareType = 1;

	private boolean loaded_data;
	
	LinearLayout fragment_myshop_chat;
	
	LinearLayout fragment_myshop_school;

	/**
	 * Reacts to shop events. Single add, remove or paid-order actions edit the shown number in
	 * place, while bulk changes and explicit info requests refetch the whole shop through
	 * ShopInfoTask.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
					// If the label holds no parsable integer, i stays 0, so the label becomes 1.
					// For example, "7" becomes "8".
					int i = 0;
					try {
						i = Integer.parseInt(addSellingNumTv.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					addSellingNumTv.setText(String.valueOf(i+1));
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE") ||
						intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
					// Same parse-and-adjust as above, going down by one. For example, "3" becomes
					// "2", and unparsable text becomes "-1".
					int i = 0;
					try {
						i = Integer.parseInt(addSellingNumTv.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					addSellingNumTv.setText(String.valueOf(i-1));
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_PAY_SUCCESS")) {
                    // A successful payment adds one order awaiting shipment. For example, "2"
                    // becomes "3".
                    int i = 0;
                    try {
                    	i = Integer.parseInt(pendingNumTv.getText().toString());
					} catch (Exception e) {
						 e.printStackTrace();
					}
                	pendingNumTv.setText(String.valueOf(i+1));
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_REFRESH") 
                		|| intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER")
						|| intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI")
						|| intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
                	// Bulk actions can change the count by any amount, so the full data is
                	// reloaded instead of adjusted.
                	new ShopInfoTask().execute(new String[0]);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE")) {
					if (!NewTaskGuide.isNewTaskFinished()
							&& AppDatabase.getInstance().findGuideState(2, 5) == 0) {
					}
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO")) {
					new ShopInfoTask().execute(new String[0]);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		// Fills the toolbar with the custom action bar view. DISPLAY_SHOW_CUSTOM then replaces the
		// standard title with that view.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, layoutParams);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.main_found);
		
		// userEntity must be loaded before ShopInfoTask runs, because the request reads its seller
		// id and setData and share use it as the name fallback.
		userEntity = UserEntityStore.loadUserEntity();		
		api = WXAPIFactory.createWXAPI(MyShopActivity.this, "YOUR_WECHAT_APP_ID", false);
		// The QQ instance and its UserInfo are stored on the application object, where other code
		// can reach them.
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());
				
		// initView must run before addlistener, which attaches click listeners to the views that
		// initView looks up.
		initView();
		addlistener();
		
		// Every action handled in the receiver is listed here. An action that is handled there but
		// not added here would never arrive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_REFRESH");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
		filter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_PAY_SUCCESS");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI");
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI");
		filter.addAction("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE");
		filter.addAction("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO");
		BroadcastActions.registerInApp(this, receiver, filter);
		
		// The dialog is hidden in getData, which runs when the task finishes.
		showProgressDialog(R.string.loading);
		new ShopInfoTask().execute(new String[0]);
		
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		/*** 控件初始化 **/
		shopNameTv = (TextView) findViewById(R.id.main_fragment_myshop_shop_title);
		visitorNumTv = (TextView) findViewById(R.id.main_fragment_myshop_shop_visitorNum);
		totalSalesNumTv = (TextView) findViewById(R.id.main_fragment_myshop_shop_totalSalesNum);
		addSellingNumTv = (TextView) findViewById(R.id.fragment_myshop_goods_manager_addSellingNum);
		pendingNumTv = (TextView) findViewById(R.id.fragment_myshop_order_manager_pendingNum);
		custome_numTv = (TextView) findViewById(R.id.fragment_myshop_vistor_manager_custome_num);
		shopping_manageRl = (RelativeLayout) findViewById(R.id.fragment_myshop_goods_manager_rl);
		orde_manageRl = (RelativeLayout) findViewById(R.id.fragment_myshop_order_manager_rl);
		vistor_managerRl = (RelativeLayout) findViewById(R.id.fragment_myshop_vistor_manager_rl);
		shop_image_rl = (RelativeLayout) findViewById(R.id.main_fragment_myshop_shop_rl);
		weapon_ll = (LinearLayout) findViewById(R.id.fragment_myshop_weiwuqi_manager_ll);
		// The weapon tile starts visible. initView may hide it again below, depending on the
		// seller type.
		weapon_ll.setVisibility(View.VISIBLE);
		setShopImg = (ImageView) findViewById(R.id.main_fragment_myshop_shop_set_image);
		shop_image = (ImageView) findViewById(R.id.main_fragment_myshop_shop_image);
		mMyshop_gathering_manager_rl = (RelativeLayout) findViewById(R.id.fragment_myshop_gathering_manager_rl);
		// shop_background_rl and shop_image_rl point at the same view id, so they hold the same
		// layout.
		shop_background_rl = (RelativeLayout) findViewById(R.id.main_fragment_myshop_shop_rl);
		shareTv = (TextView) findViewById(R.id.fragment_myshop_shop_manage_shopping_share);
		previewTv = (TextView) findViewById(R.id.fragment_myshop_shop_manage_preview);
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				try {
					// 获取店铺链接地址
					MyShopActivity.this.startService(new Intent(MyShopActivity.this, GetUrlSerice.class)
					    .putExtra("action", "com.u3c4u.b2bapp.ACTION_GET_SHOPURL"));

					// A pull both asks GetUrlSerice to refresh the stored shop URL and reloads the
					// shop data. getData ends the refresh animation.
					showProgressDialog(R.string.loading);
					
					new ShopInfoTask().execute(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Uses the library's default check, so a pull starts only when the content can't
				// scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		
		fragment_myshop_chat = (LinearLayout) this.findViewById(R.id.fragment_myshop_chat);
		fragment_myshop_school = (LinearLayout) this.findViewById(R.id.fragment_myshop_school);
		// With no stored value the type defaults to "0", which keeps every tile shown.
		String sellerType = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		// Type "1" hides chat, school and weapon. Type "3" hides only chat and weapon. Any other
		// value changes nothing.
		if (sellerType.equals("1"))
		{
			fragment_myshop_chat.setVisibility(View.GONE);
			fragment_myshop_school.setVisibility(View.GONE);
			weapon_ll.setVisibility(View.GONE);
		} else if (sellerType.equals("3"))
		{
			fragment_myshop_chat.setVisibility(View.GONE);
			weapon_ll.setVisibility(View.GONE);
		}
		
	}

	/***
	 * 设置店铺信息
	 * 
	 * @param myshopFragmentObject
	 */
	@SuppressLint("NewApi")
	private void setData(MyShopEntity myshopFragmentObject) {
		/*** 店铺图标，根据url链接从服务端获取 **/
		String shopImgUrl = myshopFragmentObject.getShopImgUrl();
		// The logo loads from the URL given by the server. The same URL is copied into userEntity
		// below.
		ImageLoaderUtil.displayImage(this, shopImgUrl, shop_image);
		String shopNameStr = myshopFragmentObject.getShopName();
		// Falls back in order: shop name, then seller name, then mobile number. A blank value or
		// the literal text "null" counts as missing.
		if ((shopNameStr.isEmpty()) || "".equals(shopNameStr) || "null".equals(shopNameStr)) {
			shopNameStr = userEntity.getSeller_name();
			if (TextUtils.isEmpty(shopNameStr) || "null".equals(shopNameStr)) {
				shopNameStr = userEntity.getMobile();
			}
		}
		// These fields are written back into userEntity, so every later intent that carries
		// userEntity has the current shop name and logo.
		userEntity.shop_name = shopNameStr;
		userEntity.shop_logo = shopImgUrl;
		
		shopNameTv.setText(shopNameStr);
		visitorNumTv.setText(myshopFragmentObject.getVisitorNum());
		totalSalesNumTv.setText(myshopFragmentObject.getTotalSalesNum());
		addSellingNumTv.setText(myshopFragmentObject.getAddSellingNum());
		
		// The pending label shows the order count from the SendgoodsOrder key. The receiver later
		// adds to this number when a payment succeeds.
		pendingNumTv.setText(myshopFragmentObject.getSendgoodsOrder());  
		custome_numTv.setText(myshopFragmentObject.getCustome_num());

	}

	/***
	 * 监听器
	 */
	private void addlistener() {
		shopping_manageRl.setOnClickListener(this);
		orde_manageRl.setOnClickListener(this);
		vistor_managerRl.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		previewTv.setOnClickListener(this);
		setShopImg.setOnClickListener(this);
		shop_image.setOnClickListener(this);
		shop_image_rl.setOnClickListener(this);
		mMyshop_gathering_manager_rl.setOnClickListener(this);
		weapon_ll.setOnClickListener(this);
		fragment_myshop_chat.setOnClickListener(this);
		fragment_myshop_school.setOnClickListener(this);
	}
	
	/***
	 * 退出界面时注销广播
	 */
	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 解析数据
	 */
	@SuppressLint("NewApi")
	private void getData(String result) throws Exception {
		// The dialog and refresh are closed before parsing. A null or malformed result, or a reply
		// with no Message key, then throws here or below, and handleShopResponse catches the
		// exception.
		this.hideProgressDialog();
		mPtrFrame.refreshComplete();
		JSONObject jsonObject = new JSONObject(result);
		// Only this exact success message leads to parsing. Any other Message, including the
		// data-error text, goes to a toast.
		if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
			String data = jsonObject.getString("Data");
			if (!data.isEmpty() && !"".equals(data) && !"null".equals(data)) {
				JSONArray ar = new JSONArray(data);
				// Each element replaces myShopEntity, so only the last one is kept. With two
				// elements, the second is broadcast and shown.
				for (int i = 0; i < ar.length(); i++) {
					JSONObject obj1 = ar.getJSONObject(i);
					myShopEntity = new MyShopEntity();
					myShopEntity.setSeller_id(userEntity.getSeller_id());
					myShopEntity.setShopImgUrl(obj1.getString("zshoplogo"));
					myShopEntity.setShopName(obj1.getString("zshop_name"));
					myShopEntity.setSignboardUrl(obj1.getString("paper_img"));
					myShopEntity.setAnnouncement(obj1.getString("zannouncement"));
					myShopEntity.setVisitorNum(obj1.getString("visitors"));// 浏览量（访客数）
					myShopEntity.setTotalSalesNum(obj1.getString("salenum"));// 总销量
					myShopEntity.setAddSellingNum(obj1.getString("goodsnum"));// 在售商品数
					myShopEntity.setCustome_num(obj1.getString("clientnum"));
					myShopEntity.setAccomplishorder(obj1.getString("accomplishorder"));
					myShopEntity.setAllorder(obj1.getString("allorder"));
					myShopEntity.setCloseOrder(obj1.getString("closeOrder"));
					myShopEntity.setConsignmentOrder(obj1.getString("consignmentOrder"));
					myShopEntity.setObligationOrder(obj1.getString("obligationOrder"));
					myShopEntity.setSendgoodsOrder(obj1.getString("SendgoodsOrder"));
					// The pricing fields are read only when is_default is present. Without it they
					// stay at whatever MyShopEntity sets by default.
					if (obj1.has("is_default")) {
					    myShopEntity.setIs_default(obj1.getString("is_default"));
					    myShopEntity.setProfit_type(obj1.getString("profit_type"));
					    myShopEntity.setProfit_value(obj1.getString("profit_value"));
					    myShopEntity.setPricing_strategy(obj1.getString("pricing_strategy"));
					}
				}

				// The entity is broadcast with the success action before it is shown, so listeners
				// get the same object that setData displays.
				if (ar.length() > 0) {
					this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS").putExtra("entity", myShopEntity));
					setData(myShopEntity);
				}
			} else {
				// An empty Data field sends message 0 to the application handler instead of
				// updating the screen.
				MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
			}

		} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
			this.showToast(jsonObject.getString("Message"));
		} else {
			this.showToast(jsonObject.getString("Message"));
		}

	}

	@Override
	public void onClick(View v) {

		// A single Intent is built here, and each branch sets its target class and extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;

		// Tapping the shop background opens settings with request code 104. onActivityResult
		// reloads the data when that screen returns RESULT_OK.
		case R.id.main_fragment_myshop_shop_rl:// 点击背景进行设置
			intent.setClass(this,NewMyShopSetActivity.class);
			intent.putExtra("UserEntity", userEntity);
			startActivityForResult(intent, 104);

			break;
		// This case has no break, so a tap on the logo runs the settings branch below, exactly
		// like the settings icon.
		case R.id.main_fragment_myshop_shop_image:

		case R.id.main_fragment_myshop_shop_set_image:// 店铺设置

			intent.setClass(this, NewMyShopSetActivity.class);
			intent.putExtra("UserEntity", userEntity);

			startActivityForResult(intent, 104);

			break;
		case R.id.fragment_myshop_shop_manage_preview:// 预览
			// 获取网址
			String url = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
			// Adds a random number, such as "&rm=4821.37...", so each opened preview address
			// differs. "#/shop2b" then selects the page inside it.
			String r = "&rm=" + Math.random() * 10000 + "";
			// Without a stored shop URL the tap does nothing. The URL comes from preferences under
			// "shopurl".
			if (!TextUtils.isEmpty(url)) {
		        intent.putExtra("PreViewUrl",url + r + "#/shop2b");
			    intent.putExtra("MyShopEntity", myShopEntity);
			    intent.putExtra("UserEntity", userEntity);
			    intent.setClass(this, MyShopPreViewActivity.class);
			    startActivity(intent);
			}
			break;
		case R.id.fragment_myshop_shop_manage_shopping_share:// 分享
			share();
			break;

		case R.id.fragment_myshop_goods_manager_rl:// 商品管理
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(this, ShoppingManageActivity.class);
			startActivity(intent);
			break;

		case R.id.fragment_myshop_order_manager_rl:// 进入订单管理界面

			intent.putExtra("UserEntity", userEntity);
			intent.setClass(this, OrderManagementFragmentActivity.class);

			startActivity(intent);

			break;

		case R.id.fragment_myshop_vistor_manager_rl:// 进入客户管理界面
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(this, CustomerMangaerFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_myshop_gathering_manager_rl:// 收款管理
			intent.setClass(this, MyShopGatheMangerActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_myshop_weiwuqi_manager_ll:// 微武器
			// The guide opens only after the shop data has loaded and the logo URL is non-empty.
			// The logo URL is saved to preferences first for that screen.
			if (myShopEntity != null) {
				String ss = myShopEntity.getShopImgUrl();
				if (!TextUtils.isEmpty(ss)) {
					PreferenceHelper.getInstance().putString("ShopImgUrl", ss);
					
					intent.setClass(this, WeaponGuideActivity.class);
					startActivity(intent);
				}
			}
			
			break;
		case R.id.fragment_myshop_chat:
			intent.setClass(this, ChatMyShopActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_myshop_school:
			// The school list opens only when userEntity exists, and is passed type 1 and a
			// localized title.
			if (userEntity != null) {
				startActivity(new Intent(this, SchoolMessageListActivity.class).putExtra("UserEntity", userEntity).putExtra("title", getString(R.string.order_manage_school)).putExtra("type", 1));
			}
			break;
		}
	}

	// 分享
	private void share() {
		// Sharing does nothing until getData has produced myShopEntity and a shop URL is stored.
		if (myShopEntity != null) {
			String urlShop = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
			String announcementStr = myShopEntity.getAnnouncement();
			if (!TextUtils.isEmpty(urlShop)) {
				// Blank or "null" fields get fallbacks: the announcement gets fixed text, the name
				// follows the same chain as in setData, and the logo gets a default image URL.
				if (announcementStr.isEmpty() || "".equals(announcementStr) || "null".equals(announcementStr)) {
					announcementStr = "我的店铺";
				}
				String shopNameStr = myShopEntity.getShopName();
				if (shopNameStr.isEmpty() || "".equals(shopNameStr) || "null".equals(shopNameStr)) {
					shopNameStr = userEntity.getSeller_name();
					if (TextUtils.isEmpty(shopNameStr) || "null".equals(shopNameStr)) {
						shopNameStr = userEntity.getMobile();
					}
				}
				String shopImageUrl = myShopEntity.getShopImgUrl();
				if (shopImageUrl.isEmpty() || "".equals(shopImageUrl) || "null".equals(shopImageUrl)) {
					shopImageUrl = "http://img.shop.example/upload/user/0/default.jpg";
				}

				// A stored URL that is the literal text "null" passes the earlier emptiness check
				// but lands here, which shows an error toast instead of the panel.
				if (urlShop != null && !"".equals(urlShop) && !"null".equals(urlShop)) {
					// The panel gets the WeChat API object created in onCreate, the current
					// shareType of 1, and the seller id.
					SharePanel sharePanel = new SharePanel(MyShopActivity.this, shopImageUrl, api, urlShop, shopNameStr,
							announcementStr, shareType, userEntity.getSeller_id(), "0");
              
					LogUtil.log("分享店铺地址", urlShop);
					sharePanel.show(MyShopActivity.this.findViewById(R.id.main_fragment_myshop_shop_main_rl));
				} else {
					this.showToast("后台错误");
				}
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the code 104 used when opening the settings screen, so saved changes are fetched
		// again.
		if (requestCode == 104 && resultCode == RESULT_OK) {
			try {
				this.showProgressDialog(R.string.loading);
			    new ShopInfoTask().execute(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// QQ分享回调
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				com.tencent.tauth.Tencent.handleResultData(data, qqShareListener);
			}
		}

		// For request code 0 with a returned URI, the URI is resolved to a file path.
		if (resultCode == RESULT_OK && requestCode == 0 && data != null && data.getData() != null) {
			FileUtils2.getPathFromUri(this, data.getData());
		}
	}

	/**
	 * Receives the result of a QQ share through Tencent.handleResultData in onActivityResult.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
			}
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {

		}
	};

	/**
	 * Raw AsyncTask: doInBackground runs the network request off the main thread, and
	 * onPostExecute passes the reply string to getData on the main thread.
	 */
	public class ShopInfoTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestShopData((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleShopResponse((String) result);
		}

		/**
		 * Returns null when neither Wi-Fi nor mobile data is connected, or when the request
		 * throws. The params are not used.
		 */
		protected String requestShopData(String... params) {
			String returnMessage = null;
			try {
				boolean isWifiConn = NetworkUtil.isWifiConnected();
				boolean isMobileConn = NetworkUtil.isMobileConnected();
				if (!isWifiConn && !isMobileConn)
					showToast("亲，没网络哦");
				else {
					// The request body is a JSON string such as
					// {"goodAction":"get_seller","seller_id":"123"}, posted through SoapClient to
					// the configured goods service.
					JSONObject json = new JSONObject();
					json.put("goodAction", "get_seller");
					json.put("seller_id", userEntity.getSeller_id());
					String jsonStr = json.toString();
					SoapClient sp = new SoapClient();
					returnMessage = sp.postSoap(jsonStr, ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrlB);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnMessage;
		}

		/**
		 * Exceptions from getData are caught and printed here, so a failed parse leaves the
		 * earlier values on screen.
		 */
		protected void handleShopResponse(String result) {
			try {
				getData(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
