/*
 * Lets the user spend points on a coupon by confirming a phone number. The coupon arrives as a
 * "ScoreShopCouponEntry" extra, and the stored user prefills the phone field. submit checks the
 * network and the phone, then runs CouponExchangeTask, which posts a JSON request to the coupons
 * SOAP service in the background. handleResponse turns the reply into either a confirmation dialog
 * that returns result code 1 with the coupon, or a toast.
 */
package com.elvelin.framework.scoreshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.scoreshop.entry.ScoreShopCouponEntry;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换优惠券页面
 */
public class ExchangeCouponActivity extends SuperActivity implements OnClickListener {
	
	private EditText scoreshop_coupon;
	private Button scoreshop_coupon_btn;
	/**
	 * Read from the launching intent. It is used by the background task and handed back in the
	 * result intent.
	 */
	ScoreShopCouponEntry shopCouponEntry;
	UserEntity userEntity;
	private TextView scoreshow;
	/**
	 * Written by submit before the task starts and read by doInBackground, so it holds the number
	 * as it was at submit time.
	 */
	private String strPhone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoreshop_exchangecoupon_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				Gravity.CENTER);
		View actionView = this.getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionView, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.score_exchange_coupon);
		
		initView();
		initEvent();

	}
	private void initEvent() {
		scoreshop_coupon_btn.setOnClickListener(this);
	}
	private void initView() {
		userEntity = UserEntityStore.loadUserEntity();
		shopCouponEntry = (ScoreShopCouponEntry)getIntent().getSerializableExtra("ScoreShopCouponEntry");
		scoreshop_coupon = (EditText)findViewById(R.id.scoreshop_coupon);
		// Only a starting value. The user may edit it, and submit reads the edited text.
		scoreshop_coupon.setText(userEntity.getMobile());
		scoreshop_coupon_btn = (Button)findViewById(R.id.scoreshop_coupon_btn);
		scoreshow = (TextView)findViewById(R.id.scoreshow);
		// Shows the coupon's point cost; for example, point 200 is shown as "200积分".
		scoreshow.setText(shopCouponEntry.point+"积分");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.scoreshop_coupon_btn:
			submit();
			break;
		default:
			break;
		}
		
	}
	private void submit() {
		strPhone = scoreshop_coupon.getText().toString().trim();
		boolean netState = NetworkUtil.isNetworkAvailable();
		boolean verifyPhone = NetworkUtil.isValidPhone(strPhone);
		// The network is checked first. With no network and a bad number, only the network toast
		// appears.
		if (!netState){
			showToast(R.string.networkerr);
		}else if(!verifyPhone){
			showToast(R.string.phoneerr);
		}else{
			CouponExchangeTask couponExchangeTask = new CouponExchangeTask();
			couponExchangeTask.execute();
			// The dialog is shown after execute, but onPostExecute runs later on this same main
			// thread. The dialog is therefore always up before handleResponse hides it.
			showProgressDialog(R.string.loading);
		}
	}
	
	public class CouponExchangeTask extends AsyncTask<String, Integer, String> {

		/**
		 * Stays null if building the JSON throws. handleResponse then reports that as a data
		 * error.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				JSONObject msg = new JSONObject();
				msg.put("CouponsAction", "exchangecouponslist");
				// The request carries the coupon id, the typed phone number and the user's seller
				// id.
				msg.put("coupons_id", shopCouponEntry.id);
				msg.put("mobile", strPhone);
				msg.put("seller_id", userEntity.getSeller_id());
				String request = msg.toString();
				result = new SoapClient().postSoap(request, "CouponsExchageMain",ApiConfig.couponsServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			handleResponse(result);
		}

	}
	private void handleResponse(String result) {
		// Hidden first, so every path, including a JSONException from a missing Code or Message,
		// leaves no spinner on screen.
		hideProgressDialog();
		try {
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				String strCode = obj.getString("Code");
				String strMessage = obj.getString("Message");
				// "0000" means success. The result is only set once the user dismisses the dialog,
				// so backing out of the dialog returns nothing.
				if(strCode.equals("0000")){
					AlertDialog alertDialog = new AlertDialog.Builder(ExchangeCouponActivity.this).setMessage(R.string.scoreshop_coupontoast)
					.setNegativeButton("确定", new  DialogInterface.OnClickListener(){  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                	// The caller receives this intent through onActivityResult. The class
		                	// set on it plays no part in delivery.
		                	setResult(1, new Intent(getApplicationContext(),ScoreShopExchangeCouponActivity.class).putExtra("ScoreShopCouponEntry", shopCouponEntry));
		                	finish();
		                }  
		            }).create();
					alertDialog.show();
				}else{
					// Any other code shows the server's message as it is.
					showToast(strMessage);
				}
			}else{
				showToast(R.string.dataerr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
