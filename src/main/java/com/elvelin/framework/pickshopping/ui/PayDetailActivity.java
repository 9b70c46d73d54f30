/*
 * Shows the outcome of an order payment and offers follow-up navigation. onCreate reads the
 * launching Intent's extras into fields through getData, fills the views in initView, then wires
 * the four buttons to onClick. initView picks the result icon, title, order state and button set
 * from the PayState extra. The stored order_or_hf preference decides whether the recipient name
 * and address are shown and which detail screen the detail button opens. onClick turns the same
 * fields into extras for the next screen.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.recharge.activity.RechargeOrderDetailActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewStagePayActivity;
import com.u3c4u.b2bapp.R;

public class PayDetailActivity extends SuperActivity implements View.OnClickListener{
	
	TextView payStateTv,payMoney_numTv,scoreTv,person_nameTv,person_phoneTv,person_adressTv,order_noTv;	
	/**
	 * Two separate order numbers from the Intent: orderNo is displayed and sent to the recharge
	 * detail screen, while order_no goes to the order management detail screen and is sent as
	 * pay_orderId when paying again.
	 */
	String orderNo,order_no;
	
	UserEntity userEntity;
	/**
	 * order_state is only set by the matching PayState branch in initView; if no branch matches it
	 * stays null and the detail screen receives null.
	 */
	String order_state,price;
	/**
	 * Read from preferences in initView, defaulting to "1"; only the value "2" changes behaviour,
	 * hiding recipient details and routing to the recharge detail screen.
	 */
	private String order_or_hf;
	/**
	 * total_fee divided by 100; used both for display and as the totalPrice passed on when paying
	 * again.
	 */
	double priceValue;
	long totalScore;
	
	Button orderDetailBtn,continueBuyBtn,returnBtn;	
	AddressEntity addressEntity;
	
	ImageView title_img;
	
	private int ordertype;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_paysucess);	
		// Must run before initView, which reads priceValue, addressEntity, payState and
		// totalScore.
		getData();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_pay_detail);
		// The back arrow lives in the custom action bar view set just above, so it can only be
		// found after setCustomView; hiding it leaves the buttons as the way off this screen.
		findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		initView();
		addlistener();
	}
	
	//获取数据
	private void getData(){
		Intent intent = getIntent();
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		order_no = intent.getStringExtra("order_no");
		orderNo =intent.getStringExtra("orderNo");
		price =intent.getStringExtra("total_fee");
		// The total_fee extra must be present and numeric; for example "1250" gives 12.5.
		priceValue= Double.parseDouble(price)/100;
		addressEntity = (AddressEntity)intent.getSerializableExtra("AddressEntity");
		payState = intent.getStringExtra("PayState");
		totalScore = intent.getLongExtra("totalScore", 0);
		is_stage = intent.getBooleanExtra("is_stage",false);
		ordertype = getIntent().getIntExtra("ordertype",0);
	}
	//初始化控件
	private void initView(){
		payStateTv = (TextView)this.findViewById(R.id.order_paysucess_title_payTv);
		payMoney_numTv = (TextView)this.findViewById(R.id.order_paysucess_payMoney_num);
		person_nameTv = (TextView)this.findViewById(R.id.order_paysucess_payperson_name);
		person_phoneTv = (TextView)this.findViewById(R.id.order_paysucess_payperson_phone);
		person_adressTv = (TextView)this.findViewById(R.id.order_paysucess_payperson_adress);
		order_noTv = (TextView)this.findViewById(R.id.order_paysucess_order_no);
		title_img = (ImageView)this.findViewById(R.id.order_paysucess_title_img);
		orderDetailBtn = (Button)this.findViewById(R.id.order_paysucess_orderDetailBtn);
		continueBuyBtn = (Button)this.findViewById(R.id.order_paysucess_continueBuyBtn);
		scoreTv = (TextView)this.findViewById(R.id.order_paysucess_payMoney_score);
		
		order_or_hf =  PreferenceHelper.getInstance().getPreferences().getString("order_or_hf", "1");
		
		// The amount shown is the divided value, so a total_fee of "1250" displays as the
		// formatted form of 12.5.
		payMoney_numTv.setText("金额￥："+ClipboardUtil.formatPrice(priceValue));
		person_nameTv.setText(addressEntity.getAccept_name());
		person_phoneTv.setText(addressEntity.getMobile());
		// A missing totalScore extra defaults to 0, so the score line is hidden unless a nonzero
		// score was passed.
		if(totalScore == 0)
			scoreTv.setVisibility(View.GONE);
		else{
			scoreTv.setVisibility(View.VISIBLE);
			scoreTv.setText("积分："+totalScore);
		}
		
		String proName = addressEntity.getProvince_name();
		String cityName = addressEntity.getCity_name();
		String disName = addressEntity.getArea_name();
		String acc = addressEntity.getAddress();				    
		// Only the city part is checked: a null or empty city is skipped, so province "P", city
		// "", area "A" and address "D" give "PAD".
		String address =proName+ ((cityName==null||cityName.equals("")?"":cityName))
				+disName+acc;
		person_adressTv.setText(address);
		
		order_noTv.setText(orderNo);	
		
		// Success shows the continue-shopping button and hides continue-pay; failure and cancel do
		// the opposite and set the order back to awaiting payment. A PayState matching none of the
		// three leaves the layout defaults in place.
		if(payState.equals(BroadcastActions.successAction))
		{
            ((ImageView)this.findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_ok_big_icon);
			payStateTv.setText("支付成功");
			order_state = "待发货";
			this.findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
			this.findViewById(R.id.order_paysucess_continueBuyBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
			this.findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
		}else if(payState.equals(BroadcastActions.failAction)){
            ((ImageView)this.findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_error_big_icon);
			payStateTv.setText("支付失败");
			order_state = "待付款";
			this.findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.VISIBLE);			
			this.findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
			this.findViewById(R.id.order_paysucess_continuePayBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
			this.findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
		}else if(payState.equals(BroadcastActions.cancelAction)){
            ((ImageView)this.findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_error_big_icon);
			payStateTv.setText("支付取消");
			order_state = "待付款";
			this.findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.VISIBLE);			
			this.findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
			this.findViewById(R.id.order_paysucess_continuePayBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
			this.findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
		}
		
		// Only name and address are hidden here; the phone number stays visible in both cases.
		if(order_or_hf.equals("2")){
			person_nameTv.setVisibility(View.GONE);
			person_adressTv.setVisibility(View.GONE);	
		}else {
			person_nameTv.setVisibility(View.VISIBLE);
			person_adressTv.setVisibility(View.VISIBLE);
		}					
	}
	
	/**
	 * Declared here but filled in getData from the PayState extra; initView compares it against
	 * the BroadcastActions values.
	 */
	private String payState;
	
	//添加监听
	private void addlistener(){
		
		orderDetailBtn.setOnClickListener(this);
		continueBuyBtn.setOnClickListener(this);
		this.findViewById(R.id.order_paysucess_continuePayBtn).setOnClickListener(this);
		this.findViewById(R.id.order_paysucess_returnBtn).setOnClickListener(this);
	}
	/**
	 * All four buttons share this handler; cls is just the target class for the Intent built in
	 * each case.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {
		Class cls = null;
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.order_paysucess_orderDetailBtn:
			// Must match the check in initView, so the hidden-address mode also opens the recharge
			// detail screen, keyed by orderNo rather than order_no.
			if(order_or_hf.equals("2")){
				cls = RechargeOrderDetailActivity.class;
				intent.setClass(PayDetailActivity.this, cls);
				intent.putExtra("order_state", order_state);
				intent.putExtra("UserEntity", userEntity);
				intent.putExtra("order_no",orderNo);
			}else {
				cls = OrderManagerDetailActivity.class;
				intent.setClass(PayDetailActivity.this, cls);
				intent.putExtra("order_state", order_state);
				intent.putExtra("UserEntity", userEntity);
				intent.putExtra("order_no",order_no);
			}
					
			startActivity(intent);
			break;
		case R.id.order_paysucess_continueBuyBtn:
			cls = TabActivity.class;
			intent.setClass(PayDetailActivity.this, cls);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing TabActivity in the task come to the front
			// with the activities above it cleared, rather than a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			break;
		// Same target and flags as continue shopping, but this case also calls finish() on this
		// screen.
		case R.id.order_paysucess_returnBtn:
			cls = TabActivity.class;
			intent.setClass(PayDetailActivity.this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			finish();
			break;
		case R.id.order_paysucess_continuePayBtn:
			intent.putExtra("UserEntity", userEntity);
			// Sent as a string of the already divided amount, so 12.5 travels as "12.5" and not as
			// the original total_fee.
			intent.putExtra("totalPrice", String.valueOf(priceValue));
			intent.putExtra("AddressEntity", addressEntity);
			intent.putExtra("pay_orderId", order_no);
			intent.putExtra("orderNo", orderNo);
			// Marks the payment as started from this screen; the pay screens receive it together
			// with both order numbers.
			intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
			// A staged order opens the web-based stage payment screen without ordertype; otherwise
			// PayActivity is opened and gets ordertype, which defaults to 0 when the extra was
			// missing.
			if (is_stage){
				intent.setClass(PayDetailActivity.this, WebViewStagePayActivity.class);
			}else{
				intent.putExtra("ordertype", ordertype);
				intent.setClass(PayDetailActivity.this, PayActivity.class);
			}
			startActivity(intent);
			// This screen closes so that a later result screen is not stacked on top of this old
			// one.
			finish();
			break;
		}
	}
	/**
	 * Read in getData from is_stage, defaulting to false, and used only to choose the pay screen
	 * in onClick.
	 */
	private boolean is_stage;
	
	
}
