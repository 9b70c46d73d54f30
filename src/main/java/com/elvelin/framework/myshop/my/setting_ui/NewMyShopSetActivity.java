/*
 * Shows a seller's shop profile and default pricing settings, lets the user open sub-screens to
 * edit each item, and submits the pricing choice. onCreate sets up the action bar and the
 * pricing-success receiver, then initView, getData and addListener run in that order. getData
 * starts GetSellerTask, which posts a get_seller request through SoapClient; its onPostExecute
 * clears the pricing fields, and parseShopInfo builds a MyShopEntity that setData writes into the
 * views and fields. The pricing fields are shared: the switch, radio buttons and text watchers
 * write them on the UI thread, and SetSellerTask reads them in the background when the user taps
 * the done button. Sub-screen results and guide popups update guide steps in AppDatabase and
 * trigger reloads.
 */
package com.elvelin.framework.myshop.my.setting_ui;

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
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields here are shared between view callbacks, the two AsyncTasks and onActivityResult, so each
 * load or submit reads whatever values the last callback left.
 */
public class NewMyShopSetActivity extends SuperActivity implements View.OnClickListener {
	
	/**
	 * Rows that open the avatar, name, announcement and signboard editors; initView disables them
	 * and parseShopInfo enables them once a response arrives.
	 */
	LinearLayout shophead_portrait_ll,shopName_ll,shopannouncement_ll,shopsignboard_ll;
	ImageView shopTopImg;
	TextView shopNameTv,announcementTv,shareTv;
	
	//定价策略
	String is_default;
	/**
	 * Holds "1" for price mode or "2" for percentage mode, as set by addsetDefalutPrice and the
	 * radio listeners; onSellerLoaded resets it to "" before each parse.
	 */
	String profit_type;
	/**
	 * The server's profit value; setData replaces an empty one with "0" before it is shown in the
	 * editor.
	 */
	String profit_value;
	/**
	 * Passed to SettingPriceAdjustmentActivity and replaced from its RESULT_OK data under request
	 * code 701.
	 */
	String pricing_strategy;
	UISwitchButton set_defalut_priceMySelfSwitchButton;
	LinearLayout add_set_defalut_price_ll;
	LinearLayout set_pricing_setting_price_adjustment_ll;
	LinearLayout set_pricing_setting_share_ll;
	ImageView set_pricing_setting_price_adjustment_Img;
	ImageView set_pricing_setting_share_Img;
	
	String announcement;// 店铺公告
	String signboardUrl;
	String shopImageUrl, shopName;// 店铺头像路径

	UserEntity userEntity;
	/**
	 * The profit value that SetSellerTask parses with Double.parseDouble; the mode radio buttons
	 * and both text watchers overwrite it, so it always follows the last edit or mode change.
	 */
	String setting_profit_value;
	
   /**
    * Pull-to-refresh container; parseShopInfo calls refreshComplete on every response, including
    * failed ones.
    */
   private PtrClassicFrameLayout mPtrFrame;
	
	@SuppressLint("InflateParams") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_myshop_set_activity);
		
		   // The toolbar shows only the inflated custom view, which carries the back button and
		   // title.
		   setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
	        getSupportActionBar().show();
	        ActionBar.LayoutParams params = new
	ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
	        View actionbarView = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
	        getSupportActionBar().setCustomView(actionbarView,params);
	        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        findViewById(R.id.actionbar_back).setOnClickListener(this);
	        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.myshop_set);
	
	    // The done button submits pricing; it is disabled while a load or submit is pending and
	    // re-enabled in each task's onPostExecute.
	    findViewById(R.id.option_text).setOnClickListener(this);
	    findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.option_text)).setText("完成");
	
		// Any pricing-success broadcast makes this screen reload its shop data; onDestroy
		// unregisters the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS");
		registerReceiver(receiver, intentFilter);
		
		// initView must run before getData, because GetSellerTask's callbacks use mPtrFrame, the
		// rows and the editor container that initView looks up.
		this.initView();
		this.getData();
		this.addListener();
		
	}
	
	private BroadcastReceiver receiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent!=null&&intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS")){
				
				// A reload through GetSellerTask refreshes every field, including the pricing
				// editor.
				new GetSellerTask().execute(); 
				
			}
		}
		
	};
	/**
	 * Used to post the guide check so it runs after onWindowFocusChanged returns.
	 */
	private Handler handler = new Handler();
	//获取数据
	
	private void getData() {
		// Reads the UserEntity extra and falls back to the stored user when the extra is absent;
		// the tasks read its seller_id.
		userEntity = (UserEntity) getIntent().getExtras().getSerializable(
				"UserEntity");
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		
		// The done button stays disabled and the loading dialog stays up until onSellerLoaded and
		// parseShopInfo run.
		new GetSellerTask().execute(); 
		((TextView) findViewById(R.id.option_text)).setEnabled(false);
        LoadingDialogUtil.showLoading(NewMyShopSetActivity.this,
                "正在加载，请稍候...");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		//初始化控件
		shophead_portrait_ll = (LinearLayout) findViewById(R.id.myshop_set_headTv_RelativeLayout);
		shopName_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_nameTv_RelativeLayout);
		shopannouncement_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_announcementTv_RelativeLayout);
		shopsignboard_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_signboardTv_RelativeLayout);
		
		// The rows stay disabled until the first response, so the sub-screens are not opened while
		// the shop fields are still null.
		shophead_portrait_ll.setEnabled(false);
		shopName_ll.setEnabled(false);
		shopannouncement_ll.setEnabled(false);
		shopsignboard_ll.setEnabled(false);
		
		shopTopImg = (ImageView) findViewById(R.id.myshop_set_head_portrait);
		shopNameTv = (TextView) findViewById(R.id.myshop_set_name);
		announcementTv = (TextView) findViewById(R.id.myshop_set_announcement);
		
		//定价策略及其提示信息
		set_defalut_priceMySelfSwitchButton = (UISwitchButton) findViewById(R.id.myshop_set_set_pricing_setting_MySelfSwitchButton);
		add_set_defalut_price_ll = (LinearLayout) findViewById(R.id.myshop_set_set_pricing_setting_add);
		set_pricing_setting_price_adjustment_Img = (ImageView) findViewById(R.id.myshop_set_set_pricing_setting_price_adjustment_Img);
		set_pricing_setting_price_adjustment_ll = (LinearLayout)findViewById(R.id.myshop_set_set_pricing_setting_price_adjustment_ll);
		shareTv = (TextView) findViewById(R.id.myshop_set_set_pricing_setting_share);
		set_pricing_setting_share_Img = (ImageView) findViewById(R.id.myshop_set_set_pricing_setting_share_Img);
		set_pricing_setting_share_ll = (LinearLayout) findViewById(R.id.myshop_set_set_pricing_setting_share_ll);
		
		//设置刷新
				mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
				// The pull header's last-update time is tied to this activity.
				mPtrFrame.setLastUpdateTimeRelateObject(this);
				// Pulling down starts another GetSellerTask, and checkCanDoRefresh lets the pull
				// start only when the content cannot scroll further up.
				mPtrFrame.setPtrHandler(new PtrHandler() {
					
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						new GetSellerTask().execute();
						
					}
					
					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
					}
				});
				
				// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		}
	
	/**
	 * 设置数据
	 */
	private void setData(MyShopEntity myShopEntity) {
		// These values are kept in fields because onClick and the guide popup pass them as extras
		// to the edit screens.
		shopImageUrl = myShopEntity.getShopImgUrl();
		shopName = myShopEntity.getShopName();
		signboardUrl = myShopEntity.getSignboardUrl();
		announcement = myShopEntity.getAnnouncement();
		
		ImageLoaderUtil.displayImage(getApplicationContext(), myShopEntity.getShopImgUrl(), shopTopImg);
		
		// TextUtils.isEmpty already covers null and "", so a null name or announcement is shown as
		// empty text.
		if (!TextUtils.isEmpty(shopName)&&!"".equals(shopName)) {
			shopNameTv.setText(shopName);
		} else {
			shopNameTv.setText("");
		}
		
		if (!TextUtils.isEmpty(announcement)&&!"".equals(announcement)) {
			announcementTv.setText(announcement);
		} else {
			announcementTv.setText("");
		}

		is_default=myShopEntity.getIs_default();
		profit_type = myShopEntity.getProfit_type();
		profit_value = myShopEntity.getProfit_value();
		pricing_strategy = myShopEntity.getPricing_strategy();
		
		
		// Example: server profit_type "2" with an empty profit_value shows "0" in the percentage
		// box, and addsetDefalutPrice then sets setting_profit_value to "0".
		if (TextUtils.isEmpty(profit_value)) {
			profit_value= "0";
		}
		// This takes the raw server value; when profit_type is set, addsetDefalutPrice overwrites
		// it right after with the value it shows.
		setting_profit_value = myShopEntity.getProfit_value();
		
		// An empty is_default, as after a response with no is_default key, skips both branches:
		// the editor stays hidden from onSellerLoaded and a tap on done does nothing. Any value
		// other than "0" becomes "1".
		if(!TextUtils.isEmpty(is_default)){
			if(is_default.equals("0")){
				set_defalut_priceMySelfSwitchButton.setChecked(false);
				is_default="0";
				add_set_defalut_price_ll.setVisibility(View.GONE);
				// Each branch clears the container before it adds anything, so the editor appears
				// only once even if the switch listener has already added or removed it in
				// response to setChecked.
				add_set_defalut_price_ll.removeAllViews();
			}else{
				set_defalut_priceMySelfSwitchButton.setChecked(true);
				is_default="1";
				add_set_defalut_price_ll.setVisibility(View.VISIBLE);
				add_set_defalut_price_ll.removeAllViews();
				addsetDefalutPrice(profit_type,profit_value);
			}
		}
	}
	
	/**
	 * 添加监听
	 */
	private void addListener() {
		shophead_portrait_ll.setOnClickListener(this);
		shopName_ll.setOnClickListener(this);
		shopannouncement_ll.setOnClickListener(this);
		shopsignboard_ll.setOnClickListener(this);
		
		set_pricing_setting_price_adjustment_ll.setOnClickListener(this);
		set_pricing_setting_share_ll.setOnClickListener(this);
		
		
		// Switching on adds an editor built from the current profit_type and profit_value fields;
		// switching off removes it, so a later submit sends only is_default "0".
		set_defalut_priceMySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					is_default ="1";
					add_set_defalut_price_ll.setVisibility(View.VISIBLE);
					addsetDefalutPrice(profit_type, profit_value);
					
				} else {
					is_default ="0";
					add_set_defalut_price_ll.setVisibility(View.GONE);
					add_set_defalut_price_ll.removeAllViews();
					
				}
			}
		});
		
	}
	/**
	 * 添加点击利润模式
	 */
	private void addsetDefalutPrice(String profit_type,String profit_value) {
		
		// The parameters shadow the fields of the same names, so the field writes below use this.;
		// the inflated editor has a fixed-price pair and a percentage pair.
		final View mview = LayoutInflater.from(this).inflate(R.layout.no_set_defalut_price, null);
		final LinearLayout price_ll = (LinearLayout) mview.findViewById(R.id.no_set_defalut_price_price_ll);
		final RadioButton price_CheckBox = (RadioButton) mview.findViewById(R.id.no_set_defalut_price_price_radioButton);
		final EditText price_et = (EditText) mview.findViewById(R.id.no_set_defalut_price_price_et);
		final LinearLayout percentage_ll = (LinearLayout) mview.findViewById(R.id.no_set_defalut_price_percentage_ll);
		final RadioButton percentage_CheckBox = (RadioButton) mview.findViewById(R.id.no_set_defalut_price_percentage_radioButton);
		final EditText percentage_et = (EditText) mview.findViewById(R.id.no_set_defalut_price_percentage_et);
		
		// Example: ("2", "15") leaves the price box empty, shows "15" as the percentage, and sets
		// the fields to "2" and "15". Any other non-empty type falls back to price mode with
		// "0.00". An empty type checks neither button and leaves both fields unchanged.
		if(!TextUtils.isEmpty(profit_type)){
			if(profit_type.equals("1")){
				price_et.setText(profit_value);
				percentage_et.setText("");
				this.profit_type="1";
				this.setting_profit_value=profit_value;
				price_CheckBox.setChecked(true);
				percentage_CheckBox.setChecked(false);
				price_et.setEnabled(true);
				percentage_et.setEnabled(false);
				price_ll.setBackgroundResource(R.drawable.box_gray_border);
				percentage_ll.setBackgroundResource(R.drawable.box_white_border);
			}else if(profit_type.equals("2")){
				price_et.setText("");
				percentage_et.setText(profit_value);
				this.profit_type="2";
				this.setting_profit_value=profit_value;
				price_CheckBox.setChecked(false);
				percentage_CheckBox.setChecked(true);
				price_et.setEnabled(false);
				percentage_et.setEnabled(true);
				price_ll.setBackgroundResource(R.drawable.box_white_border);
				percentage_ll.setBackgroundResource(R.drawable.box_gray_border);
			}else{
				price_et.setText("0.00");
				percentage_et.setText("");
				this.setting_profit_value="0.00";
				this.profit_type="1";
				price_CheckBox.setChecked(true);
				percentage_CheckBox.setChecked(false);
				price_et.setEnabled(true);
				percentage_et.setEnabled(false);
				price_ll.setBackgroundResource(R.drawable.box_gray_border);
				percentage_ll.setBackgroundResource(R.drawable.box_white_border);
			}
		}
		//按价格修改
		price_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					price_et.setEnabled(true);
					percentage_et.setEnabled(false);
					price_CheckBox.setChecked(true);
					percentage_CheckBox.setChecked(false);
					
					NewMyShopSetActivity.this.profit_type="1";
					setting_profit_value = price_et.getText().toString();
					price_ll.setBackgroundResource(R.drawable.box_gray_border);
					percentage_ll.setBackgroundResource(R.drawable.box_white_border);
				}
				
			}
		});
		
		//钱类型输入框监听
		price_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String profit_priceString = price_et.getText().toString();
				setting_profit_value = profit_priceString;
				
			}
		});
		
		//按比例修改
		percentage_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				
				if(isChecked){
					
					NewMyShopSetActivity.this.profit_type="2";
					setting_profit_value = percentage_et.getText().toString();
					price_CheckBox.setChecked(false);
					percentage_CheckBox.setChecked(true);
					price_et.setEnabled(false);
					percentage_et.setEnabled(true);
					price_ll.setBackgroundResource(R.drawable.box_white_border);
					percentage_ll.setBackgroundResource(R.drawable.box_gray_border);
				}
			}
		});
		
		//百分比输入框监听
		percentage_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String percentage_String = percentage_et.getText().toString();
				setting_profit_value =percentage_String;
				
			}
		});
		
		// Callers clear the container first; this adds the new editor as its only child.
		add_set_defalut_price_ll.addView(mview);
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Back returns RESULT_OK even when nothing was submitted.
			setResult(RESULT_OK);
			finish();
			break;
			
		case R.id.option_text:
			
			//定价策略提交
			if (!TextUtils.isEmpty(is_default)) {
				if (is_default.equals("0")) {
					new SetSellerTask().execute();
				} else {
					// Only empty text and a lone "." are rejected here. Text such as "1.2.3" makes
					// Double.parseDouble throw inside submitSettings, which returns null, and
					// parseSubmitResult's catch then shows the failure toast.
					if (TextUtils.isEmpty(setting_profit_value)
							|| "".equals(setting_profit_value)
							|| ".".equals(setting_profit_value)) {
						showToast("请输入一个大于零或等于零的数字");
						((TextView) findViewById(R.id.option_text)).setEnabled(true);
						return;
					} 
						
				new SetSellerTask().execute();
				LoadingDialogUtil.showLoading(NewMyShopSetActivity.this,
						"正在提交，请稍候...");
					
			}
		
			((TextView) findViewById(R.id.option_text)).setEnabled(false);
		}
		
			
			break;
		// The request codes 105, 101, 102, 103 and 701 are matched in onActivityResult; the guide
		// popup reuses the same codes for the same screens.
		case R.id.myshop_set_headTv_RelativeLayout:
			intent.setClass(this.getApplicationContext(), MyshopSetShopImg.class);
			intent.putExtra("ShopImgUrl", shopImageUrl);
			intent.putExtra("UserEntity", userEntity);
			NewMyShopSetActivity.this.startActivityForResult(intent, 105);
			break;
			
		case R.id.myshop_set_myshop_nameTv_RelativeLayout:
			intent.setClass(this.getApplicationContext(), MyshopSetName.class);
			intent.putExtra("ShopNameString", shopName);
			intent.putExtra("UserEntity", userEntity);
			NewMyShopSetActivity.this.startActivityForResult(intent, 101);
			break;
		case R.id.myshop_set_myshop_announcementTv_RelativeLayout:
			intent.setClass(this.getApplicationContext(), MyshopSetAnnouncement.class);
			intent.putExtra("Announcement", announcement);
			intent.putExtra("UserEntity", userEntity);
			NewMyShopSetActivity.this.startActivityForResult(intent, 102);
			break;
		case R.id.myshop_set_myshop_signboardTv_RelativeLayout:
			intent.setClass(this.getApplicationContext(), NewMyshopSetSignboard.class);
			intent.putExtra("Signboard", signboardUrl);
			intent.putExtra("UserEntity", userEntity);
			NewMyShopSetActivity.this.startActivityForResult(intent, 103);
			break;
			
			// 定价策略价格调整详情
		case R.id.myshop_set_set_pricing_setting_price_adjustment_ll:
			intent.setClass(this.getApplicationContext(), SettingPriceAdjustmentActivity.class);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("pricing_strategy", pricing_strategy);
			NewMyShopSetActivity.this.startActivityForResult(intent, 701);
			break;

			// 设置分享
		case R.id.myshop_set_set_pricing_setting_share_ll:
			// Started without a request code, so its return causes no reload.
			intent.setClass(this.getApplicationContext(), SettingShareActivity.class);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			break;

					
		}
		
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the first unfinished guide step of type 2, in the order 2, 3, 4, and only while
		// the new-task guide is unfinished. A step is shown only when its state is 0, so the
		// states 1, 2 and -1 written elsewhere keep a step from showing again.
		if(hasFocus){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(!NewTaskGuide.isNewTaskFinished()&&AppDatabase.getInstance().findGuideState(2, 2)==0){
						try{
							showPopupGuide(R.id.myshop_set_set_head_portrait, R.string.guide_2_3_text, 2, 2);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(!NewTaskGuide.isNewTaskFinished()&&AppDatabase.getInstance().findGuideState(2, 3)==0){
						try{
							showPopupGuide(R.id.myshop_set_set_nameImg,R.string.guide_2_4_text,2,3);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(!NewTaskGuide.isNewTaskFinished()&&AppDatabase.getInstance().findGuideState(2, 4)==0){
						try{
							showPopupGuide(R.id.myshop_set_set_announcementImg, R.string.guide_2_5_text, 2, 4);
						}catch(Exception e){
							e.printStackTrace();
						}
					} 
				}
			});
			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// On RESULT_OK, codes 101, 102 and 105 mark their guide step done with state 1 and reload.
		// Code 102 sends the share-guide broadcast whatever the result. Code 701 reads data only
		// on RESULT_OK.
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				AppDatabase.getInstance().updateGuideByStep(2, 3, 1);
				new GetSellerTask().execute();
			}
			break;
		case 102:
			if (resultCode == RESULT_OK) {
				AppDatabase.getInstance().updateGuideByStep(2, 4, 1);
				new GetSellerTask().execute();
			}
			sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE"));
			break;
		case 103:
			if (resultCode == RESULT_OK) {
				new GetSellerTask().execute();
			}
			break;
		case 105:
			if (resultCode == RESULT_OK) {
				AppDatabase.getInstance().updateGuideByStep(2, 2, 1);
				new GetSellerTask().execute();
			}
			break;
			
			
		case 701:
			if(resultCode == RESULT_OK){
				pricing_strategy = data.getStringExtra("pricing_strategy");
			}
			break;
								
		default:
			break;
		}
	}
	
	/**
	 * The refresh, the loading dialog and the rows are reset before parsing, so even a null
	 * response or a failed parse unlocks the screen. A null response makes the JSONObject
	 * constructor throw, and the catch only logs.
	 */
	private void parseShopInfo(String response) {
		
		try {
			mPtrFrame.refreshComplete();
            LoadingDialogUtil.dismissLoading();
			
			shophead_portrait_ll.setEnabled(true);
			shopName_ll.setEnabled(true);
			shopannouncement_ll.setEnabled(true);
			shopsignboard_ll.setEnabled(true);
	        
			JSONObject jsonObject = new JSONObject(response);
			// Only the first element of the Data array is used. If any required key is missing,
			// getString throws and setData is skipped. When Message is absent, getString in the
			// else branch throws too, so no toast appears.
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				String datajss = jsonObject.getString("Data");
				JSONArray jsonArray = new JSONArray(datajss);
				JSONObject jsonObject2 = jsonArray.getJSONObject(0);
				
				MyShopEntity myShopEntity = new MyShopEntity() ;
				
				// 卖家id
				myShopEntity.setSeller_id(userEntity.getSeller_id());
				
				//店铺图片
				myShopEntity.setShopImgUrl(jsonObject2.getString("zshoplogo"));
				// 店铺名称
				myShopEntity.setShopName(jsonObject2.getString("zshop_name"));
				// 店铺招牌图片地址
				myShopEntity.setSignboardUrl(jsonObject2.getString("paper_img"));
				// 店铺公告
				myShopEntity.setAnnouncement(jsonObject2.getString("zannouncement"));
				
				// 访客数
				myShopEntity.setVisitorNum(jsonObject2.getString("visitors"));
				// 总销售数
				myShopEntity.setTotalSalesNum(jsonObject2.getString("salenum"));
				// 新增销售数
				myShopEntity.setAddSellingNum(jsonObject2.getString("goodsnum"));
				// 客户数
				myShopEntity.setCustome_num(jsonObject2.getString("clientnum"));
				myShopEntity.setAccomplishorder(jsonObject2.getString("accomplishorder"));
				myShopEntity.setAllorder(jsonObject2.getString("allorder"));
				myShopEntity.setCloseOrder(jsonObject2.getString("closeOrder"));
				myShopEntity.setConsignmentOrder(jsonObject2.getString("consignmentOrder"));
				myShopEntity.setObligationOrder(jsonObject2.getString("obligationOrder"));
				myShopEntity.setSendgoodsOrder(jsonObject2.getString("SendgoodsOrder"));
				
				//定价策略
				if(jsonObject2.has("is_default")){
					//是否使用系统统一默认
					myShopEntity.setIs_default(jsonObject2.getString("is_default"));
					//利润策略类型
					myShopEntity.setProfit_type(jsonObject2.getString("profit_type"));
					//利润策略的值
					myShopEntity.setProfit_value(jsonObject2.getString("profit_value"));
					
					//定价策略
					myShopEntity.setPricing_strategy(jsonObject2.getString("pricing_strategy"));
				}

				setData(myShopEntity);
			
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
	 * Only one guide popup exists at a time; showPopupGuide dismisses and drops the previous one.
	 */
	PopupWindow popup = null;
	/**
	 * 
	 * @param viewId
	 * @param textId
	 *            界面文字ID
	 * @param type
	 *            表示哪一种引导
	 * @param step
	 *            对应哪一步
	 */
	private void showPopupGuide(final int viewId, int textId, final int type,
			final int step) {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		View view = this.getLayoutInflater().inflate(R.layout.popup_guide,
				null);

		// The popup is full-screen and focusable, so it covers the whole screen and takes input
		// until it is dismissed.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		final View v = this.findViewById(viewId);

		final int[] location = new int[2];
		v.getLocationOnScreen(location);
		final int width = v.getWidth();
		final int height = v.getHeight();
		int offsetY = 0;
		// The circle's top margin is measured from the top of the popup's content, so on SDK 22
		// and above the visible frame's top is taken off the screen Y; below 22 no offset is taken
		// off.
		if (Build.VERSION.SDK_INT >= 22) {
			final Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			final int statusBarHeight = frame.top;
			offsetY = statusBarHeight;
		}

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The tip text sits at the bottom with a 100dp margin; with density 2 that is 200px.
		layoutParams.setMargins(0, 0, 0,
				(int) (100 * displayMetrics.density));
		view.findViewById(R.id.tip).setLayoutParams(layoutParams);// 设置说明的位置

		// The circle is the target view's smaller side plus 20dp, centered on the view. Example:
		// view at screen (40, 300), 100x60, density 2, offset 50 gives pressSize 100, left 40 + 0
		// = 40 and top 300 - 50 - 20 = 230.
		final int pressSize = Math.min(width, height)
				+ (int) (20 * displayMetrics.density);
		final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				pressSize, pressSize);
		layoutParams2.setMargins(location[0] + (width - pressSize) / 2,
				location[1] - offsetY + (height - pressSize) / 2, 0, 0);
		view.findViewById(R.id.press).setLayoutParams(layoutParams2);// 设置圆圈的位置

		((TextView) view.findViewById(R.id.guide_text)).setText(textId);

		// Skip asks for confirmation first; confirming writes state -1 for this step, so the focus
		// check will not show it again.
		view.findViewById(R.id.btn_break).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(
								NewMyShopSetActivity.this)
								.setCancelable(false)
								.setMessage(
										R.string.guide_dialog_msg)
								.setPositiveButton(R.string.guide_btn1,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												popup.dismiss();// 当取消掉时
																// 可以理解为当前步跳过
												AppDatabase.getInstance()
														.updateGuideByStep(
																type, step, -1);
											}
										}).setNegativeButton(R.string.cancel, null)
								.show();
					}
				});

		// Tapping the circle writes state 2 and opens the matching edit screen with the same
		// request code a row tap uses, so a RESULT_OK there still sets the step to 1.
		view.findViewById(R.id.press).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						AppDatabase.getInstance()
								.updateGuideByStep(type, step, 2);

						Intent intent = new Intent();
						switch (viewId) {
						case R.id.myshop_set_set_head_portrait:
							intent.setClass(
									NewMyShopSetActivity.this
											.getApplicationContext(),
									MyshopSetShopImg.class);
							intent.putExtra("ShopImgUrl", shopImageUrl);
							intent.putExtra("UserEntity", userEntity);
							NewMyShopSetActivity.this.startActivityForResult(
									intent, 105);
							break;
						case R.id.myshop_set_set_nameImg:
							intent.setClass(
									NewMyShopSetActivity.this
											.getApplicationContext(),
									MyshopSetName.class);
							intent.putExtra("ShopNameString", shopName);
							intent.putExtra("UserEntity", userEntity);
							NewMyShopSetActivity.this.startActivityForResult(
									intent, 101);
							break;
						case R.id.myshop_set_set_announcementImg:
							intent.setClass(
									NewMyShopSetActivity.this
											.getApplicationContext(),
									MyshopSetAnnouncement.class);
							intent.putExtra("Announcement", announcement);
							intent.putExtra("UserEntity", userEntity);
							NewMyShopSetActivity.this.startActivityForResult(
									intent, 102);
							break;

						default:
							break;
						}
					}
				});

		// Shown over the activity's root view.
		popup.showAtLocation((View) this
				.findViewById(R.id.myshop_set_activity_main),
				Gravity.CENTER, 0, 0);
	}
	
	//定价策略提交结果处理
	private void parseSubmitResult(String response) {
		try {
            LoadingDialogUtil.dismissLoading();
			
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "修改成功").sendToTarget();
				
				Intent intent = new Intent("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS");
				sendBroadcast(intent);
				
				setResult(RESULT_OK);
				finish();
			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				showToast(jsonObject.getString("Message"));
			} else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("修改失败");
		}
	}
	
	/**
	 * Paired with registerReceiver in onCreate.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	//店铺资料的获取
	public class GetSellerTask extends AsyncTask<String, Void, String> {
			/**
			 * Loads shop data in the background and hands the raw response string to
			 * onSellerLoaded on the UI thread.
			 */
			@Override
			protected String doInBackground(String... params) {
				return this.requestSeller(params);
			}
			
			@Override
			protected void onPostExecute(String s){
				onSellerLoaded(s);
			}
			
			/**
			 * Sends a get_seller request only when Wi-Fi or mobile data is connected; otherwise,
			 * or when the call throws, it returns null.
			 */
			protected String requestSeller(String... params){
				String result=null;
				try{
					boolean WifiConnected= NetworkUtil.isWifiConnected();
					boolean MobileConnected= NetworkUtil.isMobileConnected();
					if(WifiConnected || MobileConnected){
						JSONObject paramsObject = new JSONObject();
						paramsObject.put("goodAction", "get_seller");
						paramsObject.put("seller_id", userEntity.getSeller_id());
						String reqString = paramsObject.toString();
						SoapClient soapClient = new SoapClient();
						result = soapClient.postSoap(reqString, ApiConfig.mainShowGoodsAltMethod,
								ApiConfig.goodsWebServiceUrlB);
					}else{
						showToast("亲，没网络哦");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return result;
				
			}
			
			/**
			 * The pricing state is cleared and the editor removed before parsing, so values from
			 * an earlier load do not survive a response without pricing keys. Example: an earlier
			 * is_default "1" followed by a response with no is_default leaves is_default "" and
			 * the editor hidden.
			 */
			protected void onSellerLoaded(String result){
				((TextView) findViewById(R.id.option_text)).setEnabled(true);
		        
		        is_default = "";
		        profit_type = "";
		        profit_value = "";
		        add_set_defalut_price_ll.setVisibility(View.GONE);
		        add_set_defalut_price_ll.removeAllViews();
		        
				parseShopInfo(result);
			}
		}
	
	
	//店铺资料提交
	public class SetSellerTask extends AsyncTask<String, Void, String> {
			/**
			 * Submits the pricing settings in the background and hands the response to
			 * onSubmitResult on the UI thread.
			 */
			@Override
			protected String doInBackground(String... params) {
				return this.submitSettings(params);
			}
			
			@Override
			protected void onPostExecute(String s){
				onSubmitResult(s);
			
			}
			
			/**
			 * The fields are read when the task runs. is_default "0" sends only the flag;
			 * otherwise profit_type and the value as a JSON number are sent, for example "12.5"
			 * becomes 12.5.
			 */
			protected String submitSettings(String... params){
			
				String result=null;
				try{
					boolean WifiConnected= NetworkUtil.isWifiConnected();
					boolean MobileConnected= NetworkUtil.isMobileConnected();
					if(WifiConnected || MobileConnected){
						JSONObject jSONObject = new JSONObject();
						jSONObject.put("goodAction", "set_seller");
						jSONObject.put("seller_id", userEntity.getSeller_id());
						
						if(is_default.equals("0")){
							jSONObject.put("is_default", is_default);
						}else{
							jSONObject.put("is_default", is_default);
							jSONObject.put("profit_type", profit_type);
							jSONObject.put("profit_value", Double.parseDouble(setting_profit_value));
						}

						String reqString = jSONObject.toString();
						SoapClient soapClient = new SoapClient();
						result = soapClient.postSoap(reqString,
								ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
						
					}else{
						showToast("亲，没网络哦");
					}
					}catch(Exception e){
					e.printStackTrace();
				}
				return result;
				}
			
			/**
			 * The done button is re-enabled before parsing, so a failed submit can be retried.
			 */
			protected void onSubmitResult(String result) {
				((TextView) findViewById(R.id.option_text)).setEnabled(true);
				parseSubmitResult(result);
			}
		}
	
}
