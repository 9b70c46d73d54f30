/*
 * Shows the outcome of a completed transfer for an order, from the service's JSON response passed
 * as "Result" and the order number passed as "OrderNo". initView parses that response into
 * AlipayTransferResponse and copies its fields into the text views, while the user entity comes
 * from UserEntityStore rather than from the intent. Both close controls broadcast
 * ACTION_GET_CLOSEPAGE before finishing, and the check-order button opens the order detail screen
 * for OrderNo.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.response.AlipayTransferResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

//支付宝转账成功
public class AlipayTransferSuccessActivity extends SuperActivity implements View.OnClickListener {
	private TextView order_confirm; // 受理单位Name
	private TextView order_time; // 受理时间
	private TextView order_alipaytr; // 转账申请
	private TextView order_finish; // 完成转帐
	private TextView order_amount;// 订单金额
	private TextView order_name;// 商品名称
	private TextView order_times;// 购买时间
	private TextView useraccount;// 转账账号
	private TextView zzorderno;// 转账单号
	private TextView orderno_sucesstime;// 转账成功
	private TextView zzorderno_time;// 申请时间
	private TextView orderno_timefinish;// 转账时效
	private Button check_orderno;// 查看订单
	private String zzorder_no;
	private String resultStr;
	private String OrderNo;
	AlipayTransferResponse entityResponse;
	UserEntity userEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_transfers_sucess);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().show();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The right-hand action-bar text is shown as a close control and handled in onClick just
		// like the back button.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((android.widget.TextView) findViewById(R.id.actionbar_check_text)).setVisibility(View.VISIBLE);
		((android.widget.TextView) findViewById(R.id.actionbar_check_text)).setOnClickListener(this);
		((android.widget.TextView) findViewById(R.id.actionbar_check_text)).setText("关闭");
		((android.widget.TextView) findViewById(R.id.actionbar_title)).setText("支付宝转账");

		initView();
		initEvent();
	}

	// end on create

	private void initEvent() {
		check_orderno.setOnClickListener(this);
	}

	private void initView() {
		// The stored user is only forwarded to the order detail screen.
		userEntity = UserEntityStore.loadUserEntity();
		order_confirm = (TextView) findViewById(R.id.order_confirm);
		order_time = (TextView) findViewById(R.id.order_time);
		order_alipaytr = (TextView) findViewById(R.id.order_alipaytr);
		order_finish = (TextView) findViewById(R.id.order_finish);
		order_amount = (TextView) findViewById(R.id.order_amount);
		order_name = (TextView) findViewById(R.id.order_name);
		order_times = (TextView) findViewById(R.id.order_times);
		useraccount = (TextView) findViewById(R.id.useraccount);
		zzorderno = (TextView) findViewById(R.id.zzorderno);
		orderno_sucesstime = (TextView) findViewById(R.id.orderno_sucesstime);
		zzorderno_time = (TextView) findViewById(R.id.zzorderno_time);
		orderno_timefinish = (TextView) findViewById(R.id.orderno_timefinish);
		check_orderno = (Button) findViewById(R.id.check_orderno);

		resultStr = getIntent().getStringExtra("Result");
		OrderNo = getIntent().getStringExtra("OrderNo");
		entityResponse = JsonUtil.fromJson3(resultStr, AlipayTransferResponse.class);
		// Fields are filled only when parsing yields a response with Data; otherwise the views
		// keep their layout text.
		if(entityResponse !=null && entityResponse.Data !=null){
			// operaters must hold at least three entries: entry 0 gives the accepting party and
			// its time, entry 1 the transfer request, entry 2 the completion name and time; fewer
			// entries make get throw.
			order_confirm.setText(entityResponse.Data.operaters.get(0).name);
			order_time.setText(entityResponse.Data.operaters.get(0).datetime);
			order_alipaytr.setText(entityResponse.Data.operaters.get(1).name);
			order_finish.setText(entityResponse.Data.operaters.get(2).name);
			orderno_sucesstime .setText(entityResponse.Data.operaters.get(2).datetime);
			// Appending "" turns each field into text whatever its type, so a null field shows as
			// the word null.
			order_amount.setText(entityResponse.Data.transfer_amount+"");
			order_name.setText(entityResponse.Data.goodDesc+"");
			order_times.setText(entityResponse.Data.order_time+"");
			useraccount.setText(entityResponse.Data.ali_seller_email+"");
			zzorderno.setText(entityResponse.Data.aliTrade+"");
			zzorderno_time.setText(entityResponse.Data.apply_time+"");
			orderno_timefinish.setText(entityResponse.Data.handle_hours+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.actionbar_back:
			// Broadcasting ACTION_GET_CLOSEPAGE before finishing tells any receiver registered for
			// that action that this page is closing.
			this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		case R.id.actionbar_check_text:
			this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		// 查看订单
		case R.id.check_orderno:
			Intent intent = new Intent();
			intent.putExtra("UserEntity", userEntity);
			// The order number comes from the launching intent, not from the parsed response, and
			// order_state is sent as an empty string.
			intent.putExtra("order_no", OrderNo);
			intent.putExtra("order_state", "");
			intent.setClass(getApplicationContext(), OrderManagerDetailActivity.class);
			startActivity(intent);

			break;
		}
	}

}
