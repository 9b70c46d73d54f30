/*
 * Shows the payment channels for one order and hands the user to the chosen payment path, ending
 * on an order-detail screen. onCreate reads the order data from the launching Intent and registers
 * bReceiver for success, fail and cancel broadcasts. It then starts PayChannelTask, whose response
 * getData(String) turns into one clickable image per channel inside pay_channels. A click runs
 * AlipayTransferTask for id "20" and PaymentRequestTask for any other id. getData(String,String)
 * then routes the payment response to the WeChat SDK, to AlipayPayTask or to WebViewPayActivity.
 * The order fields filled by initView are shared by every task and by bReceiver, which forwards
 * each result to PayDetailActivity with a PayState extra and finishes.
 */
package com.elvelin.framework.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.PayChannelResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.entity.AlipayPayData;
import com.elvelin.framework.pay.entity.BankPayData;
import com.elvelin.framework.pay.entity.PayResult;
import com.elvelin.framework.pay.entity.PrepayData;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewPayActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends SuperActivity implements View.OnClickListener{

	//支付金额
	private String pricemoney;
	//微信
	private IWXAPI api ;
	//服务器订单号
	private String orderNo;
	//订单编号
	private String out_trade_no;
	//总金额
	private String total_fee;
	//用户seller_id
	UserEntity userEntity;
	//微信预支付id(传给订单详情)
	private String  wxprepay_id;
	//总积分
	long totalScore; 
	//友情提示
	private String notice;
	//收货地址
	AddressEntity addressEntity;
	/**
	 * Marker supplied by the caller; when it equals the order-manager return action, the back
	 * button only finishes instead of opening the detail screen with a cancel state.
	 */
	private String distinguish;
	//渠道备注
	private TextView noticeTv;
	//订单类型
	private int ordertype;
	//获取控件
	private LinearLayout notice_layout,pay_channels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_activity);
		this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
		this.getSupportActionBar().show();
		// The custom bar view fills the whole action bar and is centered.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		View customView =getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customView,layout);
		// Showing only the custom view hides the default title, which is why the title text is set
		// on actionbar_title instead.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView actionbar_title = (TextView)findViewById(R.id.actionbar_title);
		actionbar_title.setText("提交订单");
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.successAction);
		intentFilter.addAction(BroadcastActions.failAction);
		intentFilter.addAction(BroadcastActions.cancelAction);
		// The receiver is registered before any task starts, so a result broadcast sent while this
		// screen is open reaches bReceiver.
		BroadcastActions.registerInApp(this, bReceiver, intentFilter);
		//初始化微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// initView must run before addListener, which needs notice_layout. It must also run before
		// PayChannelTask, which sends ordertype.
		initView();
		addListener();
		// The loading dialog is hidden by getData(String) once the channel response arrives.
		showProgressDialog(R.string.loading);
		//支付渠道
		new PayChannelTask().execute();
	}

	private void initView() {
		
		userEntity = UserEntityStore.loadUserEntity();
		pricemoney = getIntent().getStringExtra("totalPrice");
		distinguish = getIntent().getStringExtra("distinguish");
		addressEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
		try {
			// If formatting fails, the exception is only printed and total_fee stays null; it is
			// still passed on in every forwarding Intent.
			total_fee = NetworkUtil.formatFee(pricemoney);
		} catch (Exception e) {
			e.printStackTrace();
		}
		out_trade_no = getIntent().getStringExtra("pay_orderId");
		orderNo = getIntent().getStringExtra("orderNo");
		totalScore = getIntent().getLongExtra("totalScore", 0);
		//订单类型
		ordertype = getIntent().getIntExtra("ordertype", 0);
		//渠道备注layout 渠道加载layout textView
		notice_layout = (LinearLayout) findViewById(R.id.notice_layout);
		pay_channels = (LinearLayout) findViewById(R.id.pay_channels);
		noticeTv = (TextView) findViewById(R.id.notice);
		//如果订单为零跳转到支付详情
		if(!TextUtils.isEmpty(pricemoney) && Double.parseDouble(pricemoney)==0){
			Intent i = new Intent(getApplicationContext(), PayDetailActivity.class);
			i.putExtra("UserEntity", userEntity);
			i.putExtra("order_no", out_trade_no);
			i.putExtra("orderNo", orderNo);
			i.putExtra("total_fee", total_fee);
			i.putExtra("AddressEntity", addressEntity);
			i.putExtra("PayState",BroadcastActions.successAction);
			i.putExtra("totalScore",totalScore);
			startActivity(i);
			finish();
		}
	}

	private void addListener(){
		notice_layout.setOnClickListener(this);
	}
	private void getData(String jsonData){
		hideProgressDialog();
		PayChannelResponse paychannelresponse = JsonUtil.fromJson3(jsonData, PayChannelResponse.class);
		// Only Code "0000" builds the channel list. Any other code shows Message if it has one;
		// otherwise nothing is shown and pay_channels stays empty.
		if (paychannelresponse!=null && !TextUtils.isEmpty(paychannelresponse.Code) && paychannelresponse.Code.equals("0000")) {
			if (paychannelresponse.Data!=null) {
				//渠道备注
				notice_layout.setVisibility(View.VISIBLE);
				notice = paychannelresponse.Data.notice;
				noticeTv.setText(notice);
				//渠道集合（isRecommend控制是否点亮）
				if (paychannelresponse.Data.PayChannels!=null) {
					// One full-width ImageView is added per non-null channel, in the order the
					// server returns them.
					for (int i = 0; i < paychannelresponse.Data.PayChannels.size(); i++) {
						final PayChannelResponse.PayChannelEntity channel = paychannelresponse.Data.PayChannels.get(i);
						if (channel!=null) {
							ImageView imageView = new ImageView(this);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							imageView.setLayoutParams(layoutParams);
							// payment_id goes through String.valueOf before each compare.
							// isRecommend == 1 picks the highlighted drawable, any other value the
							// "1"-suffixed one. An id outside these five gets no background but is
							// still clickable and goes to PaymentRequestTask, where
							// getData(String,String) matches no branch.
							if (String.valueOf(channel.payment_id).equals("9")) {
								imageView.setBackgroundResource(channel.isRecommend==1?R.drawable.pay_weixin:R.drawable.pay_weixin1);
							}else if (String.valueOf(channel.payment_id).equals("7")) {
								imageView.setBackgroundResource(channel.isRecommend==1?R.drawable.pay_alipay:R.drawable.pay_alipay1);
							}else if (String.valueOf(channel.payment_id).equals("16")) {
								imageView.setBackgroundResource(channel.isRecommend==1?R.drawable.pay_yhk:R.drawable.pay_yhk1);
							}else if (String.valueOf(channel.payment_id).equals("17")) {
								imageView.setBackgroundResource(channel.isRecommend==1?R.drawable.pay_oohua:R.drawable.pay_oohua1);
							}else if (String.valueOf(channel.payment_id).equals("20")) {
								imageView.setBackgroundResource(channel.isRecommend==1?R.drawable.pay_zhifubaozhuanzhang:R.drawable.pay_zhifubaozhuanzhang1);
							}
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// For id "20" this dialog is hidden in getAlipayTransferData;
									// the payment path signals superHandler instead.
									showProgressDialog(R.string.loading);
									if (String.valueOf(channel.payment_id).equals("20")) {
										new AlipayTransferTask().execute();
									}else {
										new PaymentRequestTask().execute(String.valueOf(channel.payment_id));
									}
								}
							});
							pay_channels.addView(imageView);
						}
					}
				}
			}
		}else if (paychannelresponse!=null && !TextUtils.isEmpty(paychannelresponse.Message)) {
			showToast(paychannelresponse.Message);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// When the screen does not just finish, it forwards with the cancel state. wxprepay_id
			// in that Intent is non-null only after sendPayReq has run.
			if(distinguish.equals("com.u3c4u.b2bapp.ACTION_ORDERMANAGERRETURN")){
				finish();
			}else{
				Intent i = new Intent(getApplicationContext(),PayDetailActivity.class);
				i.putExtra("UserEntity", userEntity);
				i.putExtra("order_no", out_trade_no);
				i.putExtra("orderNo", orderNo);
				i.putExtra("total_fee", total_fee);
				i.putExtra("AddressEntity", addressEntity);
				i.putExtra("PayState",BroadcastActions.cancelAction);
				i.putExtra("wxprepay_id", wxprepay_id);
				i.putExtra("totalScore", totalScore);
				startActivity(i);
				finish();
			}
			break;
		case R.id.notice_layout:
			// The dialog appears only when the channel response supplied a non-empty notice.
			if (!TextUtils.isEmpty(notice)) {
				new AlertDialog.Builder(this).setTitle("友情提示").setMessage(notice)
				.setPositiveButton(R.string.confirm, null).show();
			}
		
			break;
		}
	}
	
	/**
	 * Fetches the channel list off the UI thread; it is started with no arguments, and
	 * requestPayChannels ignores them.
	 */
	private class PayChannelTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return requestPayChannels(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handlePayChannelsResult(result);
		}
		/**
		 * 获取渠道
		 */
		protected String requestPayChannels(String... dates) {
			String result = null;
			try {
				// Without Wi-Fi or mobile data the request is skipped and a null result reaches
				// getData(String).
				boolean networkFlag2 = NetworkUtil.isWifiConnected() || NetworkUtil.isMobileConnected();
				if (networkFlag2) {
					JSONObject json = new JSONObject();
					json.put("AliTransferAction","get_paychannel_info");
					// seller_id here comes from preferences, defaulting to 0, while the payment
					// and transfer requests use userEntity.getSeller_id().
					json.put("seller_id", PreferenceHelper.getInstance()
							.getPreferences().getInt("seller_id", 0));
					//订单类型
					json.put("ordertype", ordertype);
					String xmlData = json.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(xmlData,
							ApiConfig.aliTransferMainMethod,
							ApiConfig.aliTransferServiceUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handlePayChannelsResult(String result) {
			// Exceptions from parsing or building the views are printed and swallowed.
			try {
				getData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 支付结果广播回调
	 */
	private BroadcastReceiver bReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The detail Intent carries the same order fields whichever of the three registered
			// actions arrived.
			if(intent!=null){
				Intent i = new Intent(getApplicationContext(),PayDetailActivity.class);
				i.putExtra("UserEntity", userEntity);
				i.putExtra("order_no", out_trade_no);
				i.putExtra("orderNo", orderNo);
				i.putExtra("total_fee", total_fee);
				i.putExtra("AddressEntity", addressEntity);
				i.putExtra("totalScore",totalScore);
				i.putExtra("ordertype", ordertype);
				// Success also broadcasts a shopping refresh action. Failure and cancel show a
				// toast before the detail screen opens.
				if(intent.getAction().equals(BroadcastActions.successAction)){
					i.putExtra("PayState",BroadcastActions.successAction);
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_REFRESH"));
				}else if(intent.getAction().equals(BroadcastActions.failAction)){
					i.putExtra("PayState",BroadcastActions.failAction);
					showToast("支付失败");
				}else if(intent.getAction().equals(BroadcastActions.cancelAction)){
					i.putExtra("PayState",BroadcastActions.cancelAction);
					showToast("支付取消");
				}
				// Every received result replaces this screen with the detail screen.
				startActivity(i);
				finish();
			}
		}
	};
	/**
	 * 支付请求
	 * 
	 */
	public class PaymentRequestTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String className = getClass().getSimpleName();
		/**
		 * paymentId is stored on the task so onPostExecute can pass the channel to getData.
		 * requestFailed becomes true only when an exception is caught in requestPayment.
		 */
		String paymentId = null;
		boolean requestFailed = false;

		@Override
		protected String doInBackground(String... params) {
			return requestPayment(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handlePaymentResult(result);
		}

		/**
		 * 获取支付结果
		 */
		protected String requestPayment(String... dates) {
			// dates[0] is the channel id string passed by the click handler, for example "9".
			paymentId = dates[0];// 判断是哪个接口返回的信息
			// Pairs with message 1, which getData(String,String) sends when the response is
			// handled.
			superHandler.sendEmptyMessage(0);
			String result = null;
			try {
				boolean networkFlag = NetworkUtil.isWifiConnected();
				boolean networkFlag2 = NetworkUtil.isMobileConnected();
				if (networkFlag || networkFlag2) {
					JSONObject json = new JSONObject();
					json.put("pay_orderid", out_trade_no);
					json.put("payment_id", paymentId);// 支付方式
					json.put("app_type", "1");
					// The request names the order by out_trade_no (pay_orderId from the Intent);
					// app_type is always "1".
					json.put("seller_id", userEntity.getSeller_id());
					String xmlData = json.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(xmlData,
							ApiConfig.payOrderInfoMethod,
							ApiConfig.orderServiceUrl);
				} else {
					showToast("请打开网络连接");
				}
			} catch (Exception e) {
				e.printStackTrace();
				requestFailed = true;
			}
			return result;
		}

		protected void handlePaymentResult(String result) {
			// getData runs even after a failure, with a null result; the failure toast is added
			// after it.
			getData(result, paymentId);
			if (requestFailed) {
				showToast("支付请求失败");
			}
		}
	}
	/**
	 * 根据各个支付渠道的不同处理回调
	 * @param jsonData
	 * @param paymentId
	 */
	private void getData(String jsonData, String paymentId) {
		// The response Data is itself a JSON string, parsed a second time into the type that
		// matches the channel.
		superHandler.sendEmptyMessage(1);
		StringResponse stringResponse = JsonUtil.fromJson3(jsonData,
				StringResponse.class);
		if (stringResponse!=null && !TextUtils.isEmpty(stringResponse.Code) && stringResponse.Code.equals("0000")) {
			// "9":微信 "7":支付宝 "16"/"17":网银
			if (!TextUtils.isEmpty(paymentId) && paymentId.equals("9")) {
				/**
				 * 微信支付
				 */
				PrepayData prepayData = JsonUtil.fromJson3(stringResponse.Data, PrepayData.class);
				if (prepayData!=null) {
					sendPayReq(prepayData);
				}else if (!TextUtils.isEmpty(stringResponse.Message)) {
					showToast(stringResponse.Message);
				}
			}else if (!TextUtils.isEmpty(paymentId) && paymentId.equals("7")) {
				/**
				 * 支付宝支付
				 */
				AlipayPayData alipayPayData = JsonUtil.fromJson3(stringResponse.Data, AlipayPayData.class);
				if (alipayPayData!=null) {
					// The order string is key=value pairs joined by "&" in a fixed order, with
					// values appended as received and not encoded. It ends with sign and then
					// sign_type, for example "...&total_fee=0.01&sign=abc&sign_type=RSA".
					StringBuffer sb = new StringBuffer();
					sb.append("_input_charset=").append(alipayPayData._input_charset);
					sb.append("&body=").append(alipayPayData.body);
					sb.append("&notify_url=").append(alipayPayData.notify_url);
					sb.append("&out_trade_no=").append(alipayPayData.out_trade_no);
					sb.append("&partner=").append(alipayPayData.partner);
					sb.append("&payment_type=").append(alipayPayData.payment_type);
					sb.append("&seller_id=").append(alipayPayData.seller_id);
					sb.append("&service=").append(alipayPayData.service);
					sb.append("&subject=").append(alipayPayData.subject);
					sb.append("&total_fee=").append(alipayPayData.total_fee);
					sb.append("&sign=").append(alipayPayData.sign);
					sb.append("&sign_type=").append(alipayPayData.sign_type);
					// PayTask.pay blocks until the Alipay flow returns, so it runs inside
					// AlipayPayTask.
					new AlipayPayTask().execute(sb.toString());
				}else if (!TextUtils.isEmpty(stringResponse.Message)) {
					showToast(stringResponse.Message);
				}
			}else if (!TextUtils.isEmpty(paymentId) && (paymentId.equals("16") || paymentId.equals("17"))) {
				/**
				 * 网银支付 "16" "17"
				 */
				BankPayData bankPayData = JsonUtil.fromJson3(stringResponse.Data, BankPayData.class);
				// All three URLs must be non-empty; mucfcName and mucfcUrl are passed on even when
				// empty.
				if (bankPayData!=null && !TextUtils.isEmpty(bankPayData.yeepayurl) && !TextUtils.isEmpty(bankPayData.yeesuccessurl)
						&& !TextUtils.isEmpty(bankPayData.yeewebbackurl)) {
					startActivity(new Intent(this, WebViewPayActivity.class).putExtra("url", bankPayData.yeepayurl)
							.putExtra("successUrl", bankPayData.yeesuccessurl)
							.putExtra("callbackUrl", bankPayData.yeewebbackurl)
							.putExtra("mucfcName", bankPayData.mucfcName)
							.putExtra("mucfcUrl", bankPayData.mucfcUrl));
				}else if (!TextUtils.isEmpty(stringResponse.Message)) {
					showToast(stringResponse.Message);
				}
			}
		}else if (stringResponse!=null && !TextUtils.isEmpty(stringResponse.Message)) {
			showToast(stringResponse.Message);
		}
	}
	/**
	 * 微信调用sdk支付方法
	 * @param prepayData
	 */
	private void sendPayReq(PrepayData prepayData) {
		// The prepay id is kept so the back button and the transfer screen can forward it.
		wxprepay_id = prepayData.prepayid;
		PayReq req = new PayReq();
		req.appId = prepayData.appid;
		req.partnerId = prepayData.partnerid;
		req.prepayId = wxprepay_id;
		req.nonceStr = prepayData.noncestr;
		req.timeStamp = prepayData.timestamp;
		req.packageValue = prepayData.mpackage;
		req.sign = prepayData.sign;
		api.sendReq(req);
	}
	/**
	 * 支付宝异步支付AsyncTask
	 */
	public class AlipayPayTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestAlipayPay(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleAlipayResult(result);
		}

		/**
		 * 支付宝sdk支付接口
		 */
		protected String requestAlipayPay(String... dates) {
			String result = null;
			try {
				PayTask alipay = new PayTask(PayActivity.this);
				// Passing true lets the Alipay SDK show its own loading view. The call returns the
				// raw result string, or leaves null when it throws.
				result = alipay.pay(dates[0], true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleAlipayResult(String result) {
			try {
				getAlipayPayData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 处理支付宝返回结果
	 * @param jsonData
	 */
	private void getAlipayPayData(String jsonData) {
		// An empty result only shows a toast; no broadcast is sent, so the user stays on this
		// screen.
		if (TextUtils.isEmpty(jsonData)) {
			showToast("支付宝支付失败");
		}else {
			PayResult result = new PayResult(jsonData);
			String resultStatus = result.getResultStatus();
			// Only 9000, 4000 and 6001 become success, fail and cancel broadcasts, which bReceiver
			// turns into a detail-screen launch. 6002, 8000 and any other status only toast and
			// keep the channel list open.
			if (TextUtils.equals(resultStatus, "9000")) {
				//支付成功
				sendBroadcast(new Intent(BroadcastActions.successAction));
			}else if (TextUtils.equals(resultStatus, "4000")) {
				//支付失败
				sendBroadcast(new Intent(BroadcastActions.failAction));
			}else if (TextUtils.equals(resultStatus, "6001")) {
				//支付取消
				sendBroadcast(new Intent(BroadcastActions.cancelAction));
			}else if (TextUtils.equals(resultStatus, "6002")) {
				showToast("连接支付宝出错");
			}else if (TextUtils.equals(resultStatus, "8000")) {
				showToast("支付结果确认中");
			}else {
				showToast("支付宝支付未知异常");
			}
		}
	}
	/**
	 * 处理支付宝转账信息返回结果
	 * @param jsonData
	 */
	private void getAlipayTransferData(String jsonData) {
		// Hides the dialog shown when the transfer channel was clicked.
		hideProgressDialog();
		if (TextUtils.isEmpty(jsonData)) {
			showToast("支付宝转账失败");
		}else {
			try {
				JSONObject json = new JSONObject(jsonData);
				// getString throws if Code or Message is missing; the catch below only prints it,
				// so no toast appears.
				String rpCode = json.getString("Code");
				String rpMessage = json.getString("Message");
				if (rpCode.equals("0000")) {
					// The whole raw response goes along as Result for the transfer screen to read.
					Intent i = new Intent(getApplicationContext(), AlipayTransfersActivity.class);
					i.putExtra("out_trade_no", out_trade_no);
					i.putExtra("OrderNo", orderNo);
					i.putExtra("Result",jsonData);
					i.putExtra("total_fee", total_fee);
					i.putExtra("wxprepay_id", wxprepay_id);
					i.putExtra("totalScore", totalScore);
					i.putExtra("AddressEntity", addressEntity);
					startActivity(i);
					finish();
				}else {
					showToast(rpMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 支付宝转账
	 */
	public class AlipayTransferTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestTransferInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleTransferResult(result);
		}

		/**
		 * 支付宝调用转账信息
		 */
		protected String requestTransferInfo(String... dates) {
			String result = null;
			try {
				boolean networkFlag = NetworkUtil.isWifiConnected();
				boolean networkFlag2 = NetworkUtil.isMobileConnected();
				if (networkFlag || networkFlag2) {

					JSONObject json = new JSONObject();
					json.put("AliTransferAction","get_alitransfer_info");
					json.put("orderNo", orderNo);
					// This request names the order by orderNo, while PaymentRequestTask sends
					// out_trade_no.
					json.put("seller_id", userEntity.getSeller_id());
					String xmlData = json.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(xmlData,
							ApiConfig.aliTransferMainMethod,
							ApiConfig.aliTransferServiceUrl);
				} else {
					showToast("请打开网络连接");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleTransferResult(String result) {
			try {
				getAlipayTransferData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(bReceiver);
		super.onDestroy();
	}
	
}
