/*
 * Shows a wallet balance screen. It reads a JSON string of amounts passed in the launching intent,
 * writes each formatted amount into its text view and feeds the revenue, subsidy, giving and
 * red-packet amounts to a YuEView ring chart as percentage slices. Tapping a balance row or the
 * withdraw button opens another screen; the red-packet row first fetches red-packet counts in a
 * RedEnvelopeLoadTask and hands them on. When a launched screen returns with request code 1,
 * WalletSummaryLoadTask fetches the summary from the seller service and redraws the same views.
 * Both tasks read the userEntity loaded in initView, and both hide the progress dialog shown
 * before they start.
 */
package com.elvelin.framework.myself.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.income.activity.MyIncomeWealthFragment;
import com.elvelin.framework.income.activity.MyIncomeYingShouFragment;
import com.elvelin.framework.myred.activity.MyRedFirstActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideActivity;
import com.elvelin.framework.myself.wallet.util.DemoView;
import com.elvelin.framework.myself.wallet.util.YuEView;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfWalletYuEActivity extends SuperActivity implements
		View.OnClickListener {
	// 四色部分
	private YuEView yecircle;
	private TextView nomonery, // 暂时未到账
			usemonery, redwallet_txt, // 我的余额
			yshoy_txt, // 应收总额
			butie_txt, // 补贴余额
			zs_txt; // 赠送余额
	private Button Wallet_quickmoney; // 快速提现
	private LinearLayout llyt_yshou, llyt_butie, llyt_zs, llyt_redwallet;

	private DemoView[] mCharts;

	private int mSelected = 0;

	/**
	 * Replaced in initView by the stored user. Its seller id goes into both requests, and the
	 * entity itself is passed as an extra to the guide and red-packet screens.
	 */
	UserEntity userEntity = new UserEntity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_charts);

		/** start--添加actionbar **/
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarview = getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarview, layoutParams);
		// DISPLAY_SHOW_CUSTOM makes the bar show only the inflated custom view, so the back button
		// and title looked up next are the ones inside that view.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(
				this);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.balance);
		/** end--添加actionbar **/
		try {
			// A malformed extra or a missing key throws JSONException, which is only printed. All
			// view fields are bound before parsing starts, so initEvent still finds them.
			initView();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must follow initView, because the listeners are set on fields that initView assigns.
		initEvent();

	}

	private void initEvent() {
		Wallet_quickmoney.setOnClickListener(this);
		llyt_yshou.setOnClickListener(this);
		llyt_butie.setOnClickListener(this);
		llyt_zs.setOnClickListener(this);
		llyt_redwallet.setOnClickListener(this);

	}

	private void initView() throws JSONException {
		// Loaded first, so both tasks and the withdraw button can read the seller id and pass the
		// entity on.
		userEntity = UserEntityStore.loadUserEntity();

		yecircle = (YuEView) findViewById(R.id.yecircle);
		nomonery = (TextView) findViewById(R.id.nomonery);
		usemonery = (TextView) findViewById(R.id.usemonery);
		yshoy_txt = (TextView) findViewById(R.id.yshoy_txt);
		butie_txt = (TextView) findViewById(R.id.butie_txt);
		zs_txt = (TextView) findViewById(R.id.zs_txt);
		redwallet_txt = (TextView) findViewById(R.id.redwallet_txt);

		Wallet_quickmoney = (Button) findViewById(R.id.Wallet_quickmoney);

		llyt_yshou = (LinearLayout) findViewById(R.id.llyt_yshou);
		llyt_butie = (LinearLayout) findViewById(R.id.llyt_butie);
		llyt_zs = (LinearLayout) findViewById(R.id.llyt_zs);
		llyt_redwallet = (LinearLayout) findViewById(R.id.llyt_redwallet);

		// 数据获取
		String json = getIntent().getStringExtra("json");
		// With an absent or empty extra, no text or chart is set and the layout defaults remain,
		// but the views are already bound.
		if (!TextUtils.isEmpty(json)) {
			JSONObject object = new JSONObject(json);
			nomonery.setText("￥"
					+ NetworkUtil.formatAmount(
							object.getString("no_ettlement"), 2)); // 暂时未到账金额
			yshoy_txt
					.setText("可使用￥"
							+ NetworkUtil.formatAmount(
									object.getString("revenue_amount"), 2)); // 应收金额
			butie_txt
					.setText("可使用￥"
							+ NetworkUtil.formatAmount(
									object.getString("subsidies_amount"), 2)); // 补贴余额
			zs_txt.setText("可使用￥"
					+ NetworkUtil.formatAmount(
							object.getString("giving_amount"), 2)); // 赠送余额
			usemonery.setText("￥"
					+ NetworkUtil.formatAmount(object.getString("used_balance"),
							2)); // 我的余额
			redwallet_txt
					.setText("可用余额￥"
							+ NetworkUtil.formatAmount(
									object.getString("red_amount"), 2)); // 红包余额

			// 各部分占比例
			Double revenue = Double.valueOf(object.getString("revenue_amount"));
			Double subsidies = Double.valueOf(object
					.getString("subsidies_amount"));
			Double giving = Double.valueOf(object.getString("giving_amount"));
			Double red = Double.valueOf(object.getString("red_amount"));

			// The summed total is shown as the chart label and is also the divisor for the slice
			// percentages.
			Double total = revenue + subsidies + giving + red;

			// Percent per unit of money. For amounts 30, 10, 10 and 50, total is 100 and pro is 1,
			// giving slices of 30, 10, 10 and 50. If all four amounts are zero, pro is 0 and
			// every slice is 0.
			Double pro = total == 0 ? 0 : 100 / (revenue + subsidies + giving + red);

			// 绘制资金图表
			yecircle.chartRender(NetworkUtil
					.formatAmount(String.valueOf(total), 2));
			// Slices go in a fixed order, labels "0" to "3": revenue, subsidies, giving, red
			// packets, each followed by its value and colour.
			yecircle.chartDataSet("0", pro * revenue, Color.rgb(255, 152, 19), // 应收
					"1", pro * subsidies, Color.rgb(37, 145, 245), // 补贴
					"2", pro * giving, Color.rgb(9, 221, 154), // 赠送
					"3", pro * red, Color.rgb(255, 23, 50)); // 红包
		}
	}

	/** 处理页面上的点击事件 **/
	@Override
	public void onClick(View v) {
		// Views whose id has no case here are ignored.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		/** 应收 **/
		case R.id.llyt_yshou:
			Intent yingshouintent = new Intent(getApplicationContext(),
					MyIncomeYingShouFragment.class);

			startActivity(yingshouintent);
			break;
		case R.id.llyt_butie:
			Intent butieintent = new Intent(getApplicationContext(),
					MyIncomeWealthFragment.class);

			startActivity(butieintent);
			break;
		case R.id.llyt_zs:
			Intent zsintent = new Intent(getApplicationContext(),
					GiveAccountActivity.class);
			startActivity(zsintent);
			break;
		case R.id.llyt_redwallet:
			// The dialog stays up until parseRedEnvelopes hides it after the request returns.
			showProgressDialog(R.string.loading);
			new RedEnvelopeLoadTask().execute();
			break;
		case R.id.Wallet_quickmoney:
			Intent i = new Intent(getApplicationContext(),
					MySelfGuideActivity.class);
			// The withdraw guide screen receives the same user entity that was loaded from the
			// store.
			i.putExtra("UserEntity", userEntity);
			startActivity(i);
			break;
		}
	}

	/** 结算管理查询请求任务 **/
	public class WalletSummaryLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the device is offline or the request throws; parseWalletSummary turns
		 * null into a dataerr toast.
		 */
		private String responseBody = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				// When offline, no request is sent. The networkerr string id is posted to the
				// application handler with what 0, and null is returned.
				if (NetworkUtil.isNetworkAvailable()) {
					// 调用接口获取数据
					JSONObject json;
					json = new JSONObject();
					json.put("sellerAction", "get_my_wallet"); // 动作标识
					json.put("seller_id", userEntity.getSeller_id()); // 用户id
					// The body carries sellerAction get_my_wallet, the seller id and type "1", and
					// is posted to the seller main method at the login service URL.
					json.put("type", "1");
					String requestBody = json.toString();
					responseBody = new SoapClient().postSoap(requestBody,
							ApiConfig.sellerMainMethod,
							ApiConfig.loginServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler
							.obtainMessage(0, R.string.networkerr)
							.sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so parseWalletSummary can update views
			// directly.
			onResponse(result);
		}

		/** 处理响应的数据 **/
		protected void onResponse(String source) {
			parseWalletSummary(source);
		}

		/**
		 * 解析结算管理数据
		 * 
		 * @param source
		 */
		private void parseWalletSummary(String source) {
			// The dialog is hidden before any branch, so it closes on null input, non-"0000" codes
			// and parse errors alike.
			hideProgressDialog();

			if (source != null) {
				try {
					JSONObject jsonObject = new JSONObject(source);
					String code = jsonObject.getString("Code");
					// Any code other than "0000" leaves the views unchanged and shows no message.
					if (code.equals("0000")) {
						// Data is read as a string and parsed again as its own object.
						JSONObject dataObject = new JSONObject(
								jsonObject.getString("Data"));

						nomonery.setText("￥"
								+ NetworkUtil.formatAmount(
										dataObject.getString("no_ettlement"), 2)); // 暂时未到账金额
						yshoy_txt
								.setText("可使用￥"
										+ NetworkUtil.formatAmount(
												dataObject
														.getString("revenue_amount"),
												2)); // 应收金额
						butie_txt.setText("可使用￥"
								+ NetworkUtil.formatAmount(dataObject
										.getString("subsidies_amount"), 2)); // 补贴余额
						zs_txt.setText("可使用￥"
								+ NetworkUtil.formatAmount(
										dataObject.getString("giving_amount"),
										2)); // 赠送余额
						usemonery
								.setText("￥"
										+ NetworkUtil.formatAmount(dataObject
												.getString("used_balance"), 2)); // 我的余额

						redwallet_txt.setText("可用余额￥"
								+ NetworkUtil.formatAmount(
										dataObject.getString("red_amount"), 2)); // 红包余额

						// 各部分占比例
						Double revenue = Double.valueOf(dataObject
								.getString("revenue_amount"));
						Double subsidies = Double.valueOf(dataObject
								.getString("subsidies_amount"));
						Double giving = Double.valueOf(dataObject
								.getString("giving_amount"));
						Double red = Double.valueOf(dataObject
								.getString("red_amount"));

						Double total = revenue + subsidies + giving + red;

						// Each share is first turned into degrees: 30 of 100 gives 108. The four
						// sum to 360 unless all are zero, so pro below is 100/360, and 108 * pro is
						// 30 again. The slices end up as percentages, as in initView.
						Double revenuePro = total == 0 ? 0 : revenue / total * 360;
						Double subsidiesPro = total == 0 ? 0 : subsidies / total * 360;
						Double givingPro = total == 0 ? 0 : giving / total * 360;
						Double redPro = total == 0 ? 0 : red / total * 360;
						Double pro = total == 0 ? 0 : 100 / (revenuePro + subsidiesPro
								+ givingPro + redPro);

						// 绘制资金图表
						yecircle.chartRender(NetworkUtil
								.formatAmount(String.valueOf(total), 2));
						yecircle.chartDataSet("0", pro * revenuePro,
								Color.rgb(0, 176, 240), // 应收
								"1", pro * subsidiesPro, Color.rgb(0, 112, 192), // 补贴
								"2", pro * givingPro, Color.rgb(146, 208, 80), // 赠送
								"3", pro * redPro, Color.rgb(209, 54, 0)); // 红包

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	/** 接收启动activity返回的结果 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 reloads the summary. Any other code, including 2 used for the
		// red-packet screen, does nothing here.
		switch (requestCode) {
		case 1:

			showProgressDialog(R.string.loading);
			new WalletSummaryLoadTask().execute();
			break;
		default:
			break;
		}
	}

	/** 红包数量查询请求任务 **/
	public class RedEnvelopeLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. fetchRedEnvelopes returns null if building or posting the
			// request throws.
			String responseBody = fetchRedEnvelopes(params);

			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			onResponse(result);
		}

		protected String fetchRedEnvelopes(String... params) {
			String responseBody = null;
			try {
				JSONObject json;

				json = new JSONObject();
				json.put("ActivityAction", "get_redall");
				json.put("user_id", userEntity.getSeller_id());
				// user_id is filled from the seller id with user_type "0", and the request is
				// posted to the activity service rather than the seller service.
				json.put("user_type", "0");

				String requestBody = json.toString();
				responseBody = new SoapClient().postSoap(requestBody,
						ApiConfig.activityMainMethod,
						ApiConfig.activityServiceUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseBody;
		}

		/** 处理响应的数据 **/
		protected void onResponse(String source) {
			// The catch-all keeps a runtime error from parsing or from starting the next screen
			// from ending the task callback with a crash; it is only printed.
			try {
				parseRedEnvelopes(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 解析返回红包数据
		 * 
		 * @param source
		 */
		private void parseRedEnvelopes(String source) {
			hideProgressDialog();

			if (source != null) {
				try {
					JSONObject jsonObject = new JSONObject(source);

					String code = jsonObject.getString("Code");

					// Message is required even for a "0000" reply. If it is missing, JSONException
					// skips the navigation and leaves only the stack trace.
					String message = jsonObject.getString("Message");

					if (code.equals("0000")) {
						JSONObject dataObject = new JSONObject(
								jsonObject.getString("Data"));

						String jsonStr = dataObject.toString();

						// Data is re-serialised and passed as redObj with the user entity, and the
						// screen is started with request code 2.
						Intent intent = new Intent(
								MySelfWalletYuEActivity.this,
								MyRedFirstActivity.class);
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("redObj", jsonStr);
						startActivityForResult(intent, 2);
						// The three counts are stored after the screen is already started. If
						// no_open, open_num or overdue_num is missing, the JSONException stops the
						// later writes, so the preferences can be left partly updated.
						PreferenceHelper.getInstance().putString("red_unremoved",
								dataObject.getString("no_open"));// 未拆红包数量
						PreferenceHelper.getInstance()
								.putString("red_removed",
										dataObject.getString("open_num"));// 已拆红包
						PreferenceHelper.getInstance().putString(
								"red_nousedremoved",
								dataObject.getString("overdue_num"));// 过期红包
					} else {
						// A non-"0000" reply shows the server's Message text as a toast.
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null body, from a failed request, shows the generic dataerr toast instead.
				showToast(R.string.dataerr);
			}
		}
	}

}
