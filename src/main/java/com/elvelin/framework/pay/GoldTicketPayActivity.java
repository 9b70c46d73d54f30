/*
 * Shows the payment channels the server offers for one order and starts payment through the chosen
 * channel. The order id, order type (1, 2 or 3, as listed in the class comment) and an optional
 * reward task come in through the launching intent. Channel images are built from the channel-list
 * response, and each image requests channel-specific pay data. WeChat, Alipay SDK, bank web page
 * or Alipay transfer then take over. Success, failure and cancel all come back as broadcasts to
 * `receiver`, which opens the follow-up screen for the order type and closes this one.
 */
package com.elvelin.framework.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskResultActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.goldticket.activity.OrderDetailActivity;
import com.elvelin.framework.http.response.PayChannelResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.entity.AlipayPayData;
import com.elvelin.framework.pay.entity.BankPayData;
import com.elvelin.framework.pay.entity.PayResult;
import com.elvelin.framework.pay.entity.PrepayData;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.web.WebViewPayActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 支付方式： 微信、支付宝、银行卡、欧华支付
 * 【1-正常金票支付 2-金赢订单支付 3-赏金任务】
 * 支付信息约定：{"GoldStampAction":"get_goldsporder_payinfo","goldstampOrderId":"997","payment_id":"7","seller_id":"76"}
 * {"ActivityAction":"Get_GoldSpPay_InfoByJson","goldwinOrderId":"997","payment_id":"7","seller_id":"76"}
 *
 */
public class GoldTicketPayActivity extends SuperActivity implements
		View.OnClickListener {
	
	/**
	 * Hidden by default and made visible only when the channel response carries a non-empty
	 * notice.
	 */
	private LinearLayout notice_layout;
	/**
	 * Container that receives one image per non-null channel, in the order the server lists them.
	 */
	private LinearLayout pay_channels;
	private TextView noticeTv;
	/**
	 * Order id from the intent. The requests send it under a different key per order type, and the
	 * follow-up screens also receive it.
	 */
	private String orderId;
	private UserEntity userEntity;
	/**
	 * WeChat API handle created in onCreate and used only by launchWeChatPay.
	 */
	private IWXAPI api;
	/**
	 * Order type from the intent, 0 if absent. It selects the request action and endpoint in
	 * getPayInfo and the follow-up screen in `receiver`.
	 */
	private int ordertype;
	/**
	 * Null unless the intent carries it; it is forwarded only to NewTaskResultActivity for order
	 * type 3.
	 */
	private RewardTaskEntity rewardTaskEntity;

	/**
	 * Sets up the custom action bar and the views, then registers `receiver`. It reads the intent
	 * extras and loads the user, which the later requests need for seller_id. It then starts the
	 * channel request behind a loading dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_activity);
		
		/**
		 * set actionbar
		 */
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().show();
	    ActionBar.LayoutParams theLp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		customView.setBackgroundResource(R.drawable.dot_line_bottom);
		getSupportActionBar().setCustomView(customView, theLp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The back arrow goes through this activity's onClick, which only finishes the screen.
		findViewById(R.id.actionbar_back).setOnClickListener(GoldTicketPayActivity.this);
		TextView tvTitle = (TextView)findViewById(R.id.actionbar_title);
		tvTitle.setText(R.string.pay);
		
		notice_layout = (LinearLayout) findViewById(R.id.notice_layout);
		pay_channels = (LinearLayout) findViewById(R.id.pay_channels);
		noticeTv = (TextView) findViewById(R.id.notice);
		
		// The receiver is registered before any request starts, so a result broadcast for any of
		// the three actions can reach it.
		IntentFilter filter=new IntentFilter();
		filter.addAction(BroadcastActions.successAction);
		filter.addAction(BroadcastActions.failAction);
		filter.addAction(BroadcastActions.cancelAction);
		BroadcastActions.registerInApp(this, receiver, filter);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		userEntity = UserEntityStore.loadUserEntity();
		orderId = getIntent().getStringExtra("orderId");
		ordertype = getIntent().getIntExtra("ordertype", 0);
		rewardTaskEntity = getIntent().hasExtra("rewardTaskEntity")? (RewardTaskEntity) getIntent().getSerializableExtra("rewardTaskEntity"):null;
		
		// The dialog stays up until showPayChannels hides it when the response arrives.
		showProgressDialog(R.string.loading);
		getPaychannelInfo(); //初始化支付方式
	}

	/**
	 * Posts the channel-list request for the seller and order type. The response callback fills
	 * the notice and one clickable image per channel. Exceptions are only printed, so a failed
	 * request leaves the screen with no channels.
	 */
	private void getPaychannelInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("AliTransferAction", "get_paychannel_info");
			// This seller_id comes from preferences with default 0, while the later pay requests
			// take it from userEntity.
			int seller_id = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
			object.put("seller_id", seller_id);
			object.put("ordertype", ordertype);

			new AsyncHttpUtils().post(object.toString(),
					ApiConfig.aliTransferMainMethod,
					ApiConfig.aliTransferServiceUrl, new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int arg0, String arg1,
								Throwable arg2) {
							// Any exception during parsing or view building is swallowed here. The
							// dialog is already hidden because hideProgressDialog runs first in
							// showPayChannels.
							try {
								showPayChannels(arg1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void showPayChannels(String arg1) throws Exception {
							hideProgressDialog();
							
							final PayChannelResponse response = JsonUtil.fromJson3(arg1, PayChannelResponse.class);
							// Only Code "0000" counts as success. Any other code, or an unparsable
							// body (null response), falls to the toast branch.
							if(response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")){
								
								//显示公告和支付方式
								if(response.Data != null ){
									if(!TextUtils.isEmpty(response.Data.notice)){
										notice_layout.setVisibility(View.VISIBLE);
										noticeTv.setText(response.Data.notice);
									}
									
									if(response.Data.PayChannels != null ){
										for(int i = 0;i<response.Data.PayChannels.size();i++){
											final PayChannelResponse.PayChannelEntity channel = response.Data.PayChannels.get(i);
											if(channel != null){
												ImageView imageView = new ImageView(GoldTicketPayActivity.this);
												imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
												// String.valueOf makes the comparison work whatever
												// type payment_id has. In each branch, isRecommend
												// == 1 picks the first drawable and anything else
												// picks the second. An id outside 9, 7, 16, 17 and
												// 20 gets no background but is still added and
												// clickable.
												if(String.valueOf(channel.payment_id).equals("9")){
													imageView.setBackgroundResource(channel.isRecommend == 1?R.drawable.pay_weixin:R.drawable.pay_weixin1);
												}else if(String.valueOf(channel.payment_id).equals("7")){
													imageView.setBackgroundResource(channel.isRecommend == 1?R.drawable.pay_alipay:R.drawable.pay_alipay1);
												}else if(String.valueOf(channel.payment_id).equals("16")){
													imageView.setBackgroundResource(channel.isRecommend == 1?R.drawable.pay_yhk:R.drawable.pay_yhk1);
												}else if(String.valueOf(channel.payment_id).equals("17")){
													imageView.setBackgroundResource(channel.isRecommend == 1?R.drawable.pay_oohua:R.drawable.pay_oohua1);
												}else if(String.valueOf(channel.payment_id).equals("20")){
													imageView.setBackgroundResource(channel.isRecommend == 1?R.drawable.pay_zhifubaozhuanzhang:R.drawable.pay_zhifubaozhuanzhang1);
												}
												
												imageView.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The loading dialog opened here is hidden by
														// whichever response handler runs next.
														showProgressDialog(R.string.loading);
														// Id 20 uses the separate transfer request. Every
														// other id, including unknown ones, goes to
														// getPayInfo.
														if(!String.valueOf(channel.payment_id).equals("20")){
															getPayInfo(String.valueOf(channel.payment_id));
														}else{
															getAlitransferInfo();
														}
													}
												});
												pay_channels.addView(imageView);
											}
										}
									}
								}
								
							}else{
								// On failure nothing is added, so the screen shows only the toast,
								// and only when the server sent a message.
								if(response != null && !TextUtils.isEmpty(response.Message)){
									showToast(response.Message);
								}
							}
						
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests Alipay transfer details for this order. On success it hands the raw response to
	 * AlipayTransfersActivity and closes this screen, so `receiver` plays no part in this path.
	 */
	private void getAlitransferInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("AliTransferAction", "get_alitransfer_info");
			object.put("orderNo", orderId);
			object.put("seller_id", userEntity.getSeller_id());

			new AsyncHttpUtils().post(object.toString(),
					ApiConfig.aliTransferMainMethod,
					ApiConfig.aliTransferServiceUrl, new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int arg0, String arg1, Throwable arg2) {
							try {
								handleTransferResponse(arg1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleTransferResponse(String arg1) {
							hideProgressDialog();
							if(TextUtils.isEmpty(arg1)){
								showToast("支付宝转账失败");
							}else{
								try {
									JSONObject object = new JSONObject(arg1);
									// getString throws when Code or Message is missing. The catch
									// below only prints it, so the user gets no toast in that
									// case.
									String code = object.getString("Code");
									String message = object.getString("Message");
									
									if (code.equals("0000")) {
										Intent intent = new Intent(getApplicationContext(),
												AlipayTransfersActivity.class);
										// The whole raw response body is passed on as "Result" for
										// the next screen to parse.
										intent.putExtra("OrderNo", orderId).putExtra("Result", arg1);
										startActivity(intent);
										finish();
									}else{
										showToast(message);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the blocking Alipay PayTask.pay call off the main thread and handles its result string
	 * on the main thread in onPostExecute.
	 */
	private class AlipayTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// execute is called with a single String[], which Java passes as the varargs array
			// itself, so this cast succeeds and data[0] is the order string.
			return payAsync((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
		
		protected String payAsync(String... data){
			String result = null;
			try {
				final PayTask pay = new PayTask(GoldTicketPayActivity.this);
				result = pay.pay(data[0], true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the SDK call throws, which handleResult reports as an Alipay failure
			// toast.
			return result;
		}
		
		protected void showResult(String result){
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handleResult(String result){
			if(TextUtils.isEmpty(result)){
				showToast("支付宝支付失败");
			}else{
				// PayResult extracts the status code from the raw SDK result string.
				PayResult payResult = new PayResult(result);
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					sendBroadcast(new Intent(BroadcastActions.successAction));
				} else if(TextUtils.equals(resultStatus, "4000")){
					// 支付失败
					sendBroadcast(new Intent(BroadcastActions.failAction));
				} else if(TextUtils.equals(resultStatus, "6001")){
					// 取消支付
					sendBroadcast(new Intent(BroadcastActions.cancelAction));
				} else if(TextUtils.equals(resultStatus, "6002")){
					// 网络连接出错
					showToast("连接支付宝出错");
				} else if(TextUtils.equals(resultStatus, "8000")){
					// 支付结果确认中
					showToast("支付结果确认中");
				} else{
					// 其他状态
					showToast("支付宝支付未知异常");
				}
			}
		}
	}
	
	/**
	 * Reacts to the three result actions by routing on ordertype. For any order type it then
	 * finishes this screen, even for an ordertype with no matching branch.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getAction is assumed non-null once the intent is non-null.
			if(intent!=null && (intent.getAction().equals(BroadcastActions.successAction) 
					|| intent.getAction().equals(BroadcastActions.failAction) 
					|| intent.getAction().equals(BroadcastActions.cancelAction))){
				
				/**
				 * 【1-正常金票支付 2-金赢订单支付 3-赏金任务】（Activity.ordertype）
				 */
				
				if(ordertype == 2){
					// success 1, fail -1, cancel 0
					int flag = 0;
					if(intent.getAction().equals(BroadcastActions.successAction))
						flag = 1;
					else if (intent.getAction().equals(BroadcastActions.failAction))
						flag = -1;
	                startActivity(new Intent(GoldTicketPayActivity.this,WebViewActivity.class)
					.putExtra("url", ApiConfig.webBaseUrl+"/b_baby/index.html#/pay?payId="+orderId+"&success="+flag));
				}else if(ordertype == 1){
					// Both gold ticket list screens (suffixes "1" and "2") are told to refresh
					// before the order detail opens, whatever the outcome.
					sendBroadcast(new Intent(BroadcastActions.goldTicketRefreshAction+"1"));
					sendBroadcast(new Intent(BroadcastActions.goldTicketRefreshAction+"2"));
					startActivity(new Intent(GoldTicketPayActivity.this,OrderDetailActivity.class).putExtra("orderId", orderId));
				}else if (ordertype==3){  
					// The task commit screen is always told to finish, but the task list refresh
					// is sent only on success.
					sendBroadcast(new Intent("com.u3c4u.b2bapp.FINISH_NEWTASK_COMMIT"));
					if( intent.getAction().equals(BroadcastActions.successAction))  
						           sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));

					// payState carries the raw action string, so the result screen must compare it
					// against the same BroadcastActions constants.
					startActivity(new Intent(GoldTicketPayActivity.this,NewTaskResultActivity.class)
							.putExtra("orderId", orderId).putExtra("payState", intent.getAction()).putExtra("rewardTaskEntity", rewardTaskEntity));
				}
				finish();
			}
        }
	};

	/**
	 * Only the action bar back button is routed here; channel images use their own listeners.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @param paymentId payment_id 9微信/7支付宝  16银行卡/17欧华支付
	 */
	private void getPayInfo(final String paymentId) {
		try {
			JSONObject object = new JSONObject();
			
			// The action key, order id key, main method and URL depend on ordertype. Both methods
			// stay null for any other value, and only payment_id and seller_id are put into the
			// body.
			String mainMethod = null;
			String serviceUrl = null;
			if(ordertype == 2){
				object.put("ActivityAction", "Get_GoldSpPay_InfoByJson");
				object.put("goldwinOrderId", orderId);
				mainMethod = ApiConfig.activityMainAltMethod;
				serviceUrl = ApiConfig.activityServiceUrlAlt;
			}else if(ordertype == 1){
				object.put("GoldStampAction", "get_goldsporder_payinfo");
				object.put("goldstampOrderId", orderId);
				mainMethod = "GoldStempMain";
				serviceUrl = ApiConfig.couponsServiceUrl;
			}
			else if (ordertype==3){
				object.put("RewardTaskAction", "get_reward_task_pay_json");
			    object.put("pay_id", orderId);
				mainMethod = ApiConfig.couponsMainMethod;
				serviceUrl = ApiConfig.rewardTaskServiceUrl;
			}
			
			// payment_id is sent as the string form of the channel's id.
			object.put("payment_id", paymentId);
			object.put("seller_id", userEntity.getSeller_id());

			new AsyncHttpUtils().post(object.toString(), mainMethod,
					serviceUrl, new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int arg0, String arg1, Throwable arg2) {
							try {
								handlePayResponse(arg1,paymentId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Hides the dialog, and on Code "0000" parses response.Data into the pay
						// data type for the channel. If the parsed data is null or incomplete, it
						// shows the server message when there is one.
						private void handlePayResponse(String arg1,String paymentId) {
							hideProgressDialog();

							final StringResponse response = JsonUtil.fromJson3(arg1, StringResponse.class);
							if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
								
								//微信支付
								if(!TextUtils.isEmpty(paymentId) && paymentId.equals("9")){
									PrepayData prepaydata = JsonUtil.fromJson3(response.Data, PrepayData.class);
									if (prepaydata != null) {
										launchWeChatPay(prepaydata);
									} else {
										if (!TextUtils.isEmpty(response.Message)) {
											showToast(response.Message);
										}
									}
								}
								
								//支付宝支付
								else if(!TextUtils.isEmpty(paymentId) && paymentId.equals("7")){
									AlipayPayData alipayData = JsonUtil.fromJson3(response.Data, AlipayPayData.class);
									if(alipayData != null){
										// Builds the Alipay order string in a fixed key order
										// joined with "&", with sign and sign_type last. Values
										// are appended raw with no encoding, so for example
										// partner P gives "...&partner=P&...".
										StringBuffer buffer = new StringBuffer(); 
										buffer.append("_input_charset=").append(alipayData._input_charset);
										buffer.append("&body=").append(alipayData.body);
										buffer.append("&notify_url=").append(alipayData.notify_url);
										buffer.append("&out_trade_no=").append(alipayData.out_trade_no);
										buffer.append("&partner=").append(alipayData.partner);
										buffer.append("&payment_type=").append(alipayData.payment_type);
										buffer.append("&seller_id=").append(alipayData.seller_id);
										buffer.append("&service=").append(alipayData.service);
										buffer.append("&subject=").append(alipayData.subject);
										buffer.append("&total_fee=").append(alipayData.total_fee);
										buffer.append("&sign=").append(alipayData.sign);
										buffer.append("&sign_type=").append(alipayData.sign_type);

										// The SDK result returns through AlipayTask.handleResult,
										// which turns it into one of the broadcasts or a toast.
										new AlipayTask().execute(new String[]{buffer.toString()});
									}else{
										if (!TextUtils.isEmpty(response.Message)) {
											showToast(response.Message);
										}
									}
								}
								
								//银行卡支付 //欧华支付
								else if(!TextUtils.isEmpty(paymentId) && (paymentId.equals("16") || paymentId.equals("17"))){
									BankPayData bankData = JsonUtil.fromJson3(response.Data, BankPayData.class);
									// All three bank URLs must be non-empty. The mucfc extras are
									// passed even if null.
									if(bankData != null && !TextUtils.isEmpty(bankData.yeepayurl) 
											&& !TextUtils.isEmpty(bankData.yeesuccessurl)
											&& !TextUtils.isEmpty(bankData.yeewebbackurl)){
										// This screen stays open behind the web page and closes
										// only when a result broadcast reaches `receiver`.
										startActivity(new Intent(GoldTicketPayActivity.this,WebViewPayActivity.class)
										.putExtra("url", bankData.yeepayurl)
										.putExtra("successUrl", bankData.yeesuccessurl)
										.putExtra("callbackUrl", bankData.yeewebbackurl)
										.putExtra("mucfcName", bankData.mucfcName)
										.putExtra("mucfcUrl", bankData.mucfcUrl));
									}else{
										if (!TextUtils.isEmpty(response.Message)) {
											showToast(response.Message);
										}
									}
								}
								
							} else {
								if (response != null && !TextUtils.isEmpty(response.Message)) {
									showToast(response.Message);
								}
							}
						}
						
						// Copies the server's prepay fields one-to-one into a PayReq and hands it
						// to the WeChat app. sendReq's result is ignored, and this screen waits
						// for a result broadcast.
						private void launchWeChatPay(PrepayData prepaydata){
							PayReq request = new PayReq();
							request.appId = prepaydata.appid;
							request.partnerId = prepaydata.partnerid;
							request.prepayId = prepaydata.prepayid;
							request.nonceStr = prepaydata.noncestr;
							request.timeStamp = prepaydata.timestamp;
							request.packageValue = prepaydata.mpackage;
							request.sign = prepaydata.sign;
							api.sendReq(request);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Drops the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
