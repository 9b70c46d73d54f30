/*
 * Hosts the order manager: five order list fragments paged in a ViewPager and kept in step with a
 * TabHost through TabsAdapter, opened on the tab chosen by the intent's orderNum. The user comes
 * from the intent's "UserEntity" extra or, when that is absent, from UserEntityStore; getUserData
 * returns it and the search screen receives it. The action bar title and the order menu strip open
 * an OrderPopupWindow whose items start other order screens. Show and hide loading broadcasts
 * toggle the progress dialog.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.customer.management.ui.OrderPopupWindow;
import com.elvelin.framework.recharge.activity.RechargeRecordActivity;
import com.elvelin.framework.util.UserEntityStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

/**
 * 订单管理界面（Fragment选项卡）
 */
public class OrderManagementFragmentActivity extends SuperActivity implements
		OnClickListener , IUserData{

	private TabHost mTabHost;
	private ViewPager mViewPager;

	private TabsAdapter mTabsAdapter;
	/**
	 * Set in getData before the layout is built; getUserData hands out this reference.
	 */
	UserEntity userEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so userEntity is ready before any view or tab is created.
		getData();
		setContentView(R.layout.tab_pager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		getSupportActionBar().setCustomView(customView, layout);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_icon_left).setOnClickListener(this);
		findViewById(R.id.option_icon).setOnClickListener(this);

		findViewById(R.id.option_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_manage);
		((TextView) findViewById(R.id.actionbar_title)).setOnClickListener(this);
		((ImageView)findViewById(R.id.option_icon_left)).setImageResource(R.drawable.order_manager_title_customer);
		((ImageView)findViewById(R.id.option_icon)).setImageResource(R.drawable.order_manager_title_search);
		((LinearLayout) findViewById(R.id.linear_ordermenu)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.linear_ordermenu)).setOnClickListener(this);
		
		//添加广播监听
		IntentFilter filter = new IntentFilter();
		// The progress dialog is shown and hidden only through these two broadcasts; this activity
		// never sends them itself.
		filter.addAction("com.u3c4u.b2bapp.ACTION_SHOW_LOADING");
		filter.addAction("com.u3c4u.b2bapp.ACTION_HIDE_LOADING");
		// Unregistered in onDestroy.
		registerReceiver(receiver, filter);
		
		initView();
	}
	
	/**
	 * 取值
	 */
	private void getData(){
		// The launching intent must carry extras; when it does but lacks "UserEntity", the stored
		// user is used instead.
		Bundle bundle=getIntent().getExtras();
		userEntity=(UserEntity)bundle.getSerializable("UserEntity");
		if(userEntity == null){
			userEntity = UserEntityStore.loadUserEntity();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a TabHost obtained with findViewById.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(null);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 5 covers all five tabs, so the pager keeps every page instead of destroying
		// those out of view.
		mViewPager.setOffscreenPageLimit(5);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// Each tab is keyed by its fragment's simple class name and built with no arguments.
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(OrderSampleFragment.class.getSimpleName())
						.setIndicator(getIndicatorView(R.string.order_manager_allOrder)),
				OrderSampleFragment.class, null);

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(OrderSampleFragment2.class.getSimpleName())
						.setIndicator(getIndicatorView(R.string.order_manager_readyPayment)),
				OrderSampleFragment2.class, null);

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(OrderSampleFragment3.class.getSimpleName())
						.setIndicator(getIndicatorView(R.string.order_manager_readySendgoods)),
				OrderSampleFragment3.class, null);
		
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(OrderSampleFragment4.class.getSimpleName())
						.setIndicator(getIndicatorView(R.string.order_manager_completeSendGoods)),
				OrderSampleFragment4.class, null);
	
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(OrderSampleFragment5.class.getSimpleName())
						.setIndicator(getIndicatorView(R.string.order_manager_finishGoods)),
				OrderSampleFragment5.class, null);
	
		// Every branch rereads the same extra, so the page index equals orderNum for 0 to 4. Any
		// other value keeps the first tab.
		int order = getIntent().getIntExtra("orderNum", 0);
		if(order == 1){
			mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", 1));
		}else if(order == 3){
			mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", 3));
		}else if(order == 2){
			mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", 2));
		}else if(order == 0){
			mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", 0));
		}else if(order == 4){
			mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", 4));
		}
	}
	 
	/**
	 * 订单分类栏目
	 */
	private View getIndicatorView(int text) {
		// Inflates a fresh label view per tab; with a null parent, the layout's root layout params
		// are not applied.
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.tabwidget_text, null);
		((TextView) inflate.findViewById(R.id.tab_text))
				.setText(text);
		return inflate;
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_title:
			// The title and the menu strip each build a new popup on every tap and drop it below
			// the toolbar; itemsOnClick dismisses whichever popup is stored in orderPopupWindow.
			orderPopupWindow = new OrderPopupWindow(this, itemsOnClick);
			orderPopupWindow.showAsDropDown((Toolbar) findViewById(R.id.toolbar));
			break;
		case R.id.linear_ordermenu:
			orderPopupWindow = new OrderPopupWindow(this, itemsOnClick);
			orderPopupWindow.showAsDropDown((Toolbar) findViewById(R.id.toolbar));
			break;
		case R.id.option_icon_left://客服
			LoginSampleHelper.getInstance().chat(this);
			break;
		case R.id.option_icon://搜索
			Intent OrderSearchIntent = new Intent(this,OrderSearchActivity.class);
			// The search screen receives the same user under the "UserEntity" key.
			OrderSearchIntent.putExtra("UserEntity", userEntity);
			startActivity(OrderSearchIntent);
			break;
		}
	}
	
	  private BroadcastReceiver receiver = new BroadcastReceiver(){
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  if(intent != null){
				  if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOW_LOADING")){
					  showProgressDialog(R.string.loading);
				  }else if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_HIDE_LOADING")){
					  hideProgressDialog();
				  }
			  }
		  }
	  };
		
	  
		/**
		 * Holds the latest popup so itemsOnClick can dismiss it; it is always assigned before that
		 * popup is shown, so it is set by the time an item can be tapped.
		 */
		private OrderPopupWindow orderPopupWindow;
		//初始化顶部小弹出框的点击事件
		private OnClickListener itemsOnClick = new OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed before any item is handled, including ids with no case.
				orderPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.linear_shop_order:
					Intent mIntent = new Intent(OrderManagementFragmentActivity.this,OrderActivity.class);
					// OrderActivity picks its list from the string extra "type": "0" here and "1"
					// for linear_orderc.
					mIntent.putExtra("type", "0");
					startActivity(mIntent);
					break;
				case R.id.linear_order_hf:
					Intent hfIntent = new Intent(OrderManagementFragmentActivity.this,RechargeRecordActivity.class);
					startActivity(hfIntent);
					break;
				case R.id.linear_orderc:
					Intent hyIntent = new Intent(OrderManagementFragmentActivity.this,OrderActivity.class);
					hyIntent.putExtra("type", "1");
					startActivity(hyIntent);
					break;
				case R.id.linear_order_cancel:
					// OrderClosedActivity gets no extras; it loads the user from UserEntityStore
					// itself.
					Intent cancleIntent = new Intent(OrderManagementFragmentActivity.this,OrderClosedActivity.class);
					startActivity(cancleIntent);
					break;
				default:
					break;
				}
			}
		};
		
	@Override
	public UserEntity getUserData() {
		// Returns the instance set in getData, which may be the stored fallback.
		return userEntity;
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
