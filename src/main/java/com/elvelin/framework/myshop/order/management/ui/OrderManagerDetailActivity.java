/*
 * Shows one order's detail screen. It reads an order number from the launching intent, posts it to
 * the order-info service, and fills the header, address, invoice, amount, payment and goods
 * sections from the first record of the reply. That record's status, pay_status and
 * distribution_status triple picks the status image and text, and rewires the two action buttons
 * to pay, cancel, track shipping, confirm receipt or reorder. Cancel and confirm-receipt post
 * their own requests and then fetch the detail again, so the screen is rebuilt from fresh server
 * data. The zpay_orderid, view and is_more fields carry state from one detail load into later
 * clicks and into the goods expand/collapse footer.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderGoodsAdapter;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.web.WebViewStagePayActivity;
import com.elvelin.framework.widget.FixedListView;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the back button, the service button and the
 * remark row; the arrow and the two action buttons get their own anonymous listeners once a detail
 * reply has been handled.
 */
public class OrderManagerDetailActivity extends SuperActivity implements OnClickListener {

	private TextView order_detail_invoice_title;
	private TextView order_detail_invoice_content;
	private TextView order_detail_logisticsorder_no;
	private TextView order_detail_order_no;
	private TextView order_detail_state;
	private TextView order_detail_time;
	private TextView order_yingshou;
	private TextView order_detail_message;
	private TextView order_detail_shopamount;
	private TextView order_yunfei;
	private TextView pay_shifu;
	private TextView order_stage;
	private TextView pay_fs;
	private TextView order_cancel;
	private TextView order_pay;
	private TextView order_detail_company;
	private LinearLayout linear_stage;
	private TextView order_detail_adress;
	private TextView order_detail_buyerName;
	private TextView hf_stylename;
	/**
	 * Fixed footer container of the goods list; the expand/collapse row is swapped in and out of
	 * it, so the footer itself is added to the list only once.
	 */
	private LinearLayout footerView;
	private LinearLayout linear_freight;
	private TextView order_detail_invoiceType;
	private TextView order_paystyle;
	private TextView order_detail_arrow;
	private LinearLayout linearmore;
	/**
	 * Expand/collapse row, inflated anew on every initAdapter call; moreNum looks up its controls
	 * on whichever instance is current.
	 */
	private View view;
	private TextView order_kefu;
	private OrderManagerOrderGoodsAdapter goodsAdapter;
	private FixedListView listView;
	
	private LinearLayout linear_pay;
	private LinearLayout linear_pay2;
	private LinearLayout linear_invoice;

	/**
	 * Payment order id from the latest detail reply; cancelOrder reads it when the user confirms,
	 * so it holds a value only after a successful load.
	 */
	private String zpay_orderid;
	private LinearLayout linear_orderdetail;
	private LinearLayout linear_ys;
	private TextView order_fx;
	private LinearLayout linear_fx;
	private LinearLayout linear_note;
	private ImageView hf_img;
	private ImageView hf_phoneimg;

	/**
	 * Replaced in initView by the stored user; its seller id goes into every request this screen
	 * sends.
	 */
	private UserEntity userEntity = new UserEntity();
	
	/**
	 * Expand/collapse toggle for the goods list, starting true; it is passed to each new adapter
	 * and flipped by moreNum.
	 */
	private boolean is_more = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_manager_order_detail_activity);

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// The custom bar view fills the action bar and is centred. Setting the display options to
		// DISPLAY_SHOW_CUSTOM alone replaces all other options, so only this view shows.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionBarView, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_icon).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_manage_order_detail);
		findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
		// initView must run first because initEvent attaches listeners to views that initView
		// looks up; initView also starts the detail request.
		initView();
		initEvent();
	}

	/**
	 * For the arrow, cancel and pay buttons this activity is only the first listener; the reply
	 * handler replaces it in most states, and until then their clicks reach onClick, whose switch
	 * has no case for them.
	 */
	private void initEvent() {
		order_detail_arrow.setOnClickListener(this);
		order_kefu.setOnClickListener(this);
		order_cancel.setOnClickListener(this);
		order_pay.setOnClickListener(this);
		findViewById(R.id.order_detail_remark).setOnClickListener(this);
	}

	private void initView() {

		// Loaded before anything else because the request started at the end of initView sends
		// this user's seller id.
		userEntity = UserEntityStore.loadUserEntity();

		order_paystyle = (TextView) this.findViewById(R.id.order_paystyle);
		order_state = (ImageView) this.findViewById(R.id.order_state);
		order_detail_order_no = (TextView) this.findViewById(R.id.order_detail_order_no);
		order_detail_state = (TextView) this.findViewById(R.id.order_detail_state);
		order_detail_time = (TextView) this.findViewById(R.id.order_detail_time);
		order_detail_message = (TextView) this.findViewById(R.id.order_detail_message);
		linear_invoice = (LinearLayout) this.findViewById(R.id.linear_invoice);
		order_detail_invoiceType = (TextView) this.findViewById(R.id.order_detail_invoiceType);
		order_detail_invoice_title = (TextView) this.findViewById(R.id.order_detail_invoice_title);
		order_detail_invoice_content = (TextView) this.findViewById(R.id.order_detail_invoice_content);
		order_detail_company = (TextView) this.findViewById(R.id.order_detail_company);
		order_detail_logisticsorder_no = (TextView) this.findViewById(R.id.order_detail_logisticsorder_no);
		order_detail_shopamount = (TextView) this.findViewById(R.id.order_detail_shopamount);
		order_detail_arrow = (TextView) this.findViewById(R.id.order_detail_arrow);
		order_detail_adress = (TextView) this.findViewById(R.id.order_detail_adress);
		hf_stylename = (TextView) this.findViewById(R.id.hf_stylename);
		hf_img = (ImageView) this.findViewById(R.id.hf_img);
		linear_pay = (LinearLayout) this.findViewById(R.id.linear_pay);
		linear_yunfei = (LinearLayout) this.findViewById(R.id.linear_yunfei);
		order_yunfei = (TextView) this.findViewById(R.id.order_yunfei);

		linear_stage = (LinearLayout) this.findViewById(R.id.linear_stage);
		order_stage = (TextView) this.findViewById(R.id.order_stage);
		linear_pay2 = (LinearLayout) this.findViewById(R.id.linear_pay2);
		pay_fs = (TextView) this.findViewById(R.id.pay_fs);
		pay_shifu = (TextView) this.findViewById(R.id.pay_shifu);
		order_kefu = (TextView) this.findViewById(R.id.order_kefu);
		order_cancel = (TextView) this.findViewById(R.id.order_cancel);
		order_pay = (TextView) this.findViewById(R.id.order_pay);
		order_yingshou = (TextView) this.findViewById(R.id.order_yingshou);
		order_detail_buyerName = (TextView) this.findViewById(R.id.order_detail_buyerName);
		order_fx = (TextView) this.findViewById(R.id.order_fx);
		linear_freight = (LinearLayout) this.findViewById(R.id.linear_freight);
		linear_ys = (LinearLayout) this.findViewById(R.id.linear_ys);
		linear_fx = (LinearLayout) this.findViewById(R.id.linear_fx);
		linear_note = (LinearLayout) this.findViewById(R.id.linear_note);
		linear_orderdetail = (LinearLayout) this.findViewById(R.id.linear_orderdetail);
		// Kept hidden until a detail reply is handled; handleResponse shows it even when the reply
		// is an error.
		linear_orderdetail.setVisibility(View.GONE);
		listView = (FixedListView) findViewById(R.id.orderlist);

		footerView = new LinearLayout(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView.setOrientation(LinearLayout.VERTICAL);
		// Added as a non-selectable footer with no data object, so the expand row inside it is not
		// treated as a list item.
		listView.addFooterView(footerView, null, false);

		initAdapter();
	}

	private void initAdapter() {

		showProgressDialog(R.string.loading);

		// The same "order_no" extra is read again on every reload after cancel or confirm-receipt.
		String order_code = this.getIntent().getStringExtra("order_no");

		// The reply handler fills goodsAdapter, the adapter that is created just below.
		getUpdateTaskInfo(order_code);

		// Defaults to 0 when the extra is missing; it is used only to build the adapter.
		int order_staus = getIntent().getIntExtra("order_state", 0);

		// A fresh instance on each call; the expand row's click removes the old instance from the
		// footer before calling this method again.
		view = getLayoutInflater().inflate(R.layout.order_detail_more, null, false);

		// A new adapter is built on each call with the current is_more value, so every expand or
		// collapse rebuilds the list and fetches the order again.
		goodsAdapter = new OrderManagerOrderGoodsAdapter(this, userEntity, order_staus,is_more);
		listView.setAdapter(goodsAdapter);

	}

	private ImageView order_state;
	private int stauts;
	private LinearLayout linear_yunfei;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.order_kefu:
			LoginSampleHelper.getInstance().chat(this);
			break;
		case R.id.order_detail_remark:
			// Passes the remark currently shown, the order number and the user; request code 1
			// routes the result to onActivityResult.
			startActivityForResult(new Intent(this, OrderRemarkActivity.class).putExtra("remark", order_detail_message.getText().toString())
					.putExtra("order_no", getIntent().getStringExtra("order_no")).putExtra("UserEntity", userEntity), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result of the remark screen that carries data updates the remark; a
		// cancelled result leaves the shown remark unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			order_detail_message.setText(data.getStringExtra("remark"));
			// An empty returned remark hides the note row, matching the rule the detail handler
			// uses.
			linear_note.setVisibility(TextUtils.isEmpty(data.getStringExtra("remark")) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Requests the full detail for one order, filtered by order_no with an empty state and zero
	 * dataFrom and dataLength. It is called on first load, after a successful cancel, after
	 * confirm-receipt and on each expand or collapse.
	 */
	private void getUpdateTaskInfo(String order_code) {
		try {
			JSONObject task = new JSONObject();
			task.put("seller_id", userEntity.getSeller_id());
			task.put("state", "");
			task.put("order_no", order_code);
			task.put("dataFrom", 0);
			task.put("dataLength", 0);

			String requestBody = task.toString();

			AsyncHttpUtils http = new AsyncHttpUtils();
			http.post(requestBody, ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int stateCode, String content, Throwable error) {
							try {
								handleResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						private void handleResponse(String content) throws JSONException {

							// The loader is hidden and the container shown before the checks, so
							// an error reply still dismisses the progress dialog.
							hideProgressDialog();
							linear_orderdetail.setVisibility(View.VISIBLE);

							if (content == null) {
								showToast(R.string.dataerr);
							} else {
								final OrderManagerDetailResponse response = JsonUtil.fromJson3(content, OrderManagerDetailResponse.class);
								// A missing or empty Data list counts as a data error. From here
								// on only element 0 is used, and vendor element 0 supplies the
								// logo and name.
								if (response == null || response.Data.size() == 0) {
									showToast(R.string.dataerr);
								} else {

									ImageLoaderUtil.displayRoundedImage(OrderManagerDetailActivity.this, response.Data.get(0).vendor.get(0).logo, hf_img, R.drawable.logo, R.drawable.logo,
											R.drawable.logo, 1);
									hf_stylename.setText(response.Data.get(0).vendor.get(0).name);

									// Shown here, possibly hidden by the unpaid branch, and
									// finally set by the freight-name check further down.
									linear_freight.setVisibility(View.VISIBLE);
									// Stored for cancelOrder, which runs later from the confirm
									// dialog.
									zpay_orderid = response.Data.get(0).zpay_orderid;
									// A zusertype of 0 hides the label; any other value shows the
									// fixed myshop_order text.
									if(response.Data.get(0).zusertype==0){
										order_paystyle.setVisibility(View.GONE); 
									}else{
										order_paystyle.setVisibility(View.VISIBLE);
										order_paystyle.setText(getString(R.string.myshop_order));
									}
									

									// The branches match exact (status, pay_status,
									// distribution_status) triples. A triple not listed changes
									// neither image, state text nor buttons, so those keep what
									// the layout or the previous load set. (1,0,0) is the unpaid
									// order, with both cancel and pay shown.
									if (response.Data.get(0).status == 1 && response.Data.get(0).pay_status == 0 && response.Data.get(0).distribution_status == 0) {

										order_cancel.setVisibility(View.VISIBLE);
										order_pay.setVisibility(View.VISIBLE);
										// This hiding is overwritten below, where the freight row
										// is shown whenever a freight name or delivery code
										// exists.
										linear_freight.setVisibility(View.GONE);
										order_state.setBackgroundResource(R.drawable.pic_list_1);
										order_detail_state.setText(getString(R.string.order_payno));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setText(getString(R.string.goldticket_trade_cancel_order));
										order_pay.setText(getString(R.string.recharge_order_gopay));
										order_cancel.setTextColor(getResources().getColor(R.color.gray_custom));

										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												AddressEntity addressEntity = new AddressEntity();
												addressEntity.setAddress(response.Data.get(0).address);
												addressEntity.setProvince_name(response.Data.get(0).province);
												addressEntity.setCity_name(response.Data.get(0).city);
												addressEntity.setArea_name(response.Data.get(0).area);
												addressEntity.setAccept_name(response.Data.get(0).accept_name);
												addressEntity.setMobile(response.Data.get(0).mobile);
												// 校验分段支付
												Intent intent = new Intent();
												// A pay list of exactly one entry with payment_id 24
												// opens the staged-payment web page. For example,
												// [id 24] goes there, while [id 24, id 3] or an
												// empty list goes to PayActivity. Only PayActivity
												// gets ordertype: 4 when the order type is 2, else
												// 0.
												if (response.Data.get(0).pay != null && response.Data.get(0).pay.size()==1 && response.Data.get(0).pay.get(0).payment_id==24) {
													intent.setClass(OrderManagerDetailActivity.this, WebViewStagePayActivity.class);
												} else {
													int ordertype = 0;
													if (response.Data.get(0).type == 2) {
														ordertype = 4;
													}
													intent.putExtra("ordertype", ordertype);
													intent.setClass(OrderManagerDetailActivity.this, PayActivity.class);
												}
												// The total is sent as the string of the raw
												// order_amount, and orderId is sent as an empty
												// string. The distinguish action string is passed on
												// to the pay screen.
												intent.putExtra("totalPrice", String.valueOf(response.Data.get(0).order_amount));
												intent.putExtra("orderId", "");
												intent.putExtra("orderNo", response.Data.get(0).order_no);
												intent.putExtra("pay_orderId", response.Data.get(0).zpay_orderid);
												intent.putExtra("UserEntity", userEntity);
												intent.putExtra("AddressEntity", addressEntity);
												intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDERMANAGERRETURN");
												startActivity(intent);

											}
										});

										// Cancelling goes through a confirm dialog before any
										// request is sent.
										order_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												cancelOrder();// 取消订单
											}
										});

									} else if (response.Data.get(0).status == 2 && response.Data.get(0).pay_status == 1 && response.Data.get(0).distribution_status == 0) {

										// (2,1,0), paid but not shipped: the left button is
										// relabelled to track shipping, and the right button gets
										// its text but is hidden.
										order_state.setBackgroundResource(R.drawable.pic_list_2);
										order_detail_state.setText(getString(R.string.order_daifah));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setText(getString(R.string.order_check_wuliu));
										order_pay.setText(getString(R.string.order_shouhuo));
										order_cancel.setTextColor(getResources().getColor(R.color.black_custom4));

										order_pay.setVisibility(View.GONE);
										order_cancel.setVisibility(View.VISIBLE);

										order_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												getGetExpressUrlTask(response.Data.get(0).order_no, response.Data.get(0).freight_code);
											}
										});

									} else if (response.Data.get(0).status == 2 && response.Data.get(0).pay_status == 1 && response.Data.get(0).distribution_status == 1) {

										// (2,1,1), shipped: the left button tracks shipping and
										// the right one confirms receipt through
										// getFinishOrderTask with the payment order id.
										order_pay.setVisibility(View.VISIBLE);
										order_cancel.setVisibility(View.VISIBLE);

										order_state.setBackgroundResource(R.drawable.pic_list_3);
										order_detail_state.setText(getString(R.string.order_yifahuo));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setText(getString(R.string.order_check_wuliu));
										order_pay.setText(getString(R.string.order_shouhuo));
										order_cancel.setTextColor(getResources().getColor(R.color.black_custom4));

										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												getFinishOrderTask(response.Data.get(0).zpay_orderid);
											}
										});

										order_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												getGetExpressUrlTask(response.Data.get(0).order_no, response.Data.get(0).freight_code);
											}
										});

									} else if (response.Data.get(0).status == 5 && response.Data.get(0).pay_status == 1 && response.Data.get(0).distribution_status == 1) {
										// (5,1,1), finished: only the right button shows, offering
										// to reorder through addCartInfo.
										order_state.setBackgroundResource(R.drawable.pic_list_4);
										order_detail_state.setText(getString(R.string.order_manager_finishGoods));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setVisibility(View.GONE);
										order_pay.setVisibility(View.VISIBLE);
										order_pay.setText(getString(R.string.order_repeat));
										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												addCartInfo(response.Data.get(0));
											}
										});

									} else if (response.Data.get(0).status == 3 && response.Data.get(0).pay_status == 0 && response.Data.get(0).distribution_status == 0) {

										// (3,0,0) and the next branch, (4,0,0), show the same
										// cancelled image and text, with reorder as the only
										// action.
										order_state.setBackgroundResource(R.drawable.pic_cancel_list);
										order_detail_state.setText(getString(R.string.order_cancelo));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setVisibility(View.GONE);
										order_pay.setVisibility(View.VISIBLE);
										order_pay.setText(getString(R.string.order_repeat));
										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												addCartInfo(response.Data.get(0));
											}
										});

									} else if (response.Data.get(0).status == 4 && response.Data.get(0).pay_status == 0 && response.Data.get(0).distribution_status == 0) {

										order_state.setBackgroundResource(R.drawable.pic_cancel_list);
										order_detail_state.setText(getString(R.string.order_cancelo));
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_cancel.setVisibility(View.GONE);
										order_pay.setVisibility(View.VISIBLE);
										order_pay.setText(getString(R.string.order_repeat));
										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												addCartInfo(response.Data.get(0));
											}
										});

									} else if (response.Data.get(0).status == 6 && response.Data.get(0).pay_status == 1 && response.Data.get(0).distribution_status == 0) {

										// (6,1,0) and the next branch, (6,1,1), both show the
										// finished text with different images, with reorder as the
										// only action.
										order_state.setBackgroundResource(R.drawable.pic_delete_list1);
										order_detail_state.setText(getString(R.string.order_manager_finishGoods));
										order_cancel.setVisibility(View.GONE);
										order_pay.setVisibility(View.VISIBLE);
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_pay.setText(getString(R.string.order_repeat));

										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												addCartInfo(response.Data.get(0));
											}
										});

									} else if (response.Data.get(0).status == 6 && response.Data.get(0).pay_status == 1 && response.Data.get(0).distribution_status == 1) {

										order_state.setBackgroundResource(R.drawable.pic_delete_list2);
										order_detail_state.setText(getString(R.string.order_manager_finishGoods));
										order_cancel.setVisibility(View.GONE);
										order_pay.setVisibility(View.VISIBLE);
										order_kefu.setText(getString(R.string.my_bottom_kf));
										order_pay.setText(getString(R.string.order_repeat));

										order_pay.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												showProgressDialog(R.string.loading);
												addCartInfo(response.Data.get(0));
											}
										});
									}
									// The fields from here on are filled for every triple, matched
									// or not.
									order_detail_order_no.setText(response.Data.get(0).order_no);
									order_detail_time.setText(NetworkUtil.formatDate(response.Data.get(0).create_time));

									// The address parts are joined with no separator; Java string
									// concatenation turns a null part into the text "null".
									order_detail_adress.setText(response.Data.get(0).province + response.Data.get(0).city + response.Data.get(0).area + response.Data.get(0).address);
									order_detail_buyerName.setText(response.Data.get(0).accept_name + " " + response.Data.get(0).mobile);

									// The note row is shown only for a non-empty note;
									// onActivityResult applies the same rule after an edit.
									if (!TextUtils.isEmpty(response.Data.get(0).note)) {
										linear_note.setVisibility(View.VISIBLE);
										order_detail_message.setText(response.Data.get(0).note);
									} else {
										linear_note.setVisibility(View.GONE);
									}

									// An invoice value of 0 hides the invoice block; any other
									// value shows it, and a blank title or type falls back to the
									// invoice_no text.
									if (response.Data.get(0).invoice == 0) {
										linear_invoice.setVisibility(View.GONE);
									} else {
										linear_invoice.setVisibility(View.VISIBLE);
										order_detail_invoiceType.setText(getString(R.string.invoice));// 发票类型

										if (!TextUtils.isEmpty(response.Data.get(0).invoice_title)) {
											order_detail_invoice_title.setText(response.Data.get(0).invoice_title);
										} else {
											order_detail_invoice_title.setText(getString(R.string.invoice_no));
										}
										if (!TextUtils.isEmpty(response.Data.get(0).zinvoice_type)) {
											order_detail_invoice_content.setText(response.Data.get(0).zinvoice_type);
										} else {
											order_detail_invoice_content.setText(getString(R.string.invoice_no));
										}
									}
									// A profit of exactly 0 hides the receivable row; otherwise
									// the profit is shown with a plus sign, a currency sign and
									// two decimals.
									if (response.Data.get(0).zorder_profits == 0) {
										linear_ys.setVisibility(View.GONE);
									} else {
										linear_ys.setVisibility(View.VISIBLE);
										order_yingshou.setText("+\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).zorder_profits + "", 2));
									}

									// A cashback of 0 hides its row; otherwise only the amount
									// text is made visible and filled.
									if (response.Data.get(0).cashback_amount == 0) {
										linear_fx.setVisibility(View.GONE);
									} else {
										order_fx.setVisibility(View.VISIBLE);
										order_fx.setText("+\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).cashback_amount + "", 2));
									}

									order_detail_company.setText(response.Data.get(0).freight_name);
									order_detail_logisticsorder_no.setText(response.Data.get(0).delivery_code);
									// The arrow opens shipment tracking whatever the order state
									// is.
									order_detail_arrow.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											showProgressDialog(R.string.loading);
											getGetExpressUrlTask(response.Data.get(0).order_no, response.Data.get(0).freight_code);
										}
									});

									// This is the final decision for the freight row: it is hidden
									// only when both the freight name and the delivery code are
									// empty.
									if (TextUtils.isEmpty(response.Data.get(0).freight_name) && TextUtils.isEmpty(response.Data.get(0).delivery_code)) {
										linear_freight.setVisibility(View.GONE);
									} else {
										linear_freight.setVisibility(View.VISIBLE);
									}

									// Each amount is turned into its decimal string and passed to
									// formatDecimal with 2 places, prefixed by the currency sign.
									order_detail_shopamount.setText("\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).zgoods_cost_amount + "", 2));
									order_yunfei.setText("+\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).payable_freight + "", 2));

									pay_shifu.setText("\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).order_amount + "", 2));

									// A null or empty pay list makes the payment row INVISIBLE, so
									// it keeps its space in the layout.
									if (response.Data.get(0).pay != null && response.Data.get(0).pay.size() != 0) {

										if(response.Data.get(0).pay.size()==1 && response.Data.get(0).pay.get(0).payment_id==24){
											linear_stage.setVisibility(View.VISIBLE);
											// The staged case shows the stage fee in the stage row
											// and adds no per-payment rows.
											order_stage.setText(ClipboardUtil.formatPrice(response.Data.get(0).stages_free));
										}else{
											// Cleared first so that a reload does not stack a
											// second set of payment rows.
											linear_pay2.removeAllViews();
											for (int i = 0; i < response.Data.get(0).pay.size(); i++) {
												// This local view shadows the field view; inside the
												// loop it is the payment row, not the
												// expand/collapse footer.
												View view = LayoutInflater.from(OrderManagerDetailActivity.this).inflate(R.layout.orderdetail_amount_cen_bottom_pay, null);
												TextView order_yuetxt = (TextView) view.findViewById(R.id.order_yuetxt);
												TextView order_yue = (TextView) view.findViewById(R.id.order_yue);
												// An is_show entry sets the visible method name, so
												// the last such entry wins; its own inflated row
												// stays blank but is still added. Other entries fill
												// their row with "-", the currency sign and the
												// amount.
												if (response.Data.get(0).pay.get(i).is_show == true) {
													linear_pay.setVisibility(View.VISIBLE);
													pay_fs.setText(response.Data.get(0).pay.get(i).name);
												} else {
													order_yue.setText("-\uffe5" + NetworkUtil.formatDecimal(response.Data.get(0).pay.get(i).amount + "", 2));
													order_yuetxt.setText(response.Data.get(0).pay.get(i).name);
												}
												linear_pay2.addView(view);
											}
										}
										
									} else {
										linear_pay.setVisibility(View.INVISIBLE);
									}
									
			
									// The adapter's list contents are replaced rather than the
									// list object, so the adapter keeps its reference.
									goodsAdapter.getList().clear();
									goodsAdapter.getList().addAll(response.Data.get(0).goods);
									goodsAdapter.notifyDataSetChanged();

									// The expand row appears only for more than 3 goods. It is
									// removed before being added because a view can have only one
									// parent and addView throws for a view that already has one;
									// this matters when a reload reuses the same view instance.
									if (response.Data.get(0).goods.size() > 3) {
										footerView.removeView(view);
										footerView.addView(view);
										// Trace with 5 goods: is_more starts true, so moreNum(3,
										// 5) shows the count and sets is_more to false. A click
										// reloads, the adapter is built with false, and moreNum(5,
										// 0) shows the "all" text and sets is_more back to true.
										if (is_more) {
											moreNum(3, response.Data.get(0).goods.size());
										} else {
											moreNum(5, 0);
										}
									}
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches a tracking URL template from the config-key service and opens it in a web view.
	 * fcode comes from the detail reply, while the delivery number and company name are read from
	 * the TextViews, so this only works after a detail load has filled them.
	 */
	private void getGetExpressUrlTask(String order_no, final String fcode) {

		try {
			JSONObject task = new JSONObject();
			task.put("key", "expressUrl");
			task.put("seller_id", userEntity.getSeller_id());
			String requestBody = task.toString();

			AsyncHttpUtils http = new AsyncHttpUtils();
			http.post(requestBody, ApiConfig.configKeyMethod, ApiConfig.loginServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int stateCode, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				private void handleResponse(String content) throws Exception {

					hideProgressDialog();

					// Empty content only dismisses the loader, and no page opens.
					if (!TextUtils.isEmpty(content)) {

						// "#" becomes "&" and the placeholders are filled in; for example,
						// "q={dCode}#c={fcode}" with delivery number SF1 and code sf gives
						// "q=SF1&c=sf". A null fcode makes String.replace throw, which onResponse
						// catches and prints, so no page opens.
						String value = content.replace("#", "&").replace("{dCode}", order_detail_logisticsorder_no.getText().toString()).replace("{fcode}", fcode)
								.replace("{fname}", order_detail_company.getText().toString());

						Intent intent = new Intent(OrderManagerDetailActivity.this, WebViewActivity.class);
						intent.putExtra("url", value);
						startActivity(intent);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the order-action service to cancel the order identified by the payment order id, then
	 * reloads the detail and broadcasts a list refresh if the request succeeds.
	 */
	private void getCancelOrderNO(String payorderid) {
		try {

			JSONObject task = new JSONObject();
			task.put("orderAction", "cancelorder_info");
			task.put("pay_orderid", payorderid);
			task.put("seller_id", userEntity.getSeller_id());
			String requestBody = task.toString();

			AsyncHttpUtils http = new AsyncHttpUtils();
			http.post(requestBody, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int stateCode, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				private void handleResponse(String content) throws Exception {

					hideProgressDialog();

					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						// getString throws when Code or Data is missing; onResponse catches that
						// and prints it, so no toast is shown.
						String code = jsonObject.getString("Code");
						String msg = jsonObject.getString("Data");

						// "0000" means success: the detail is fetched again and the order-refresh
						// broadcast lets other screens reload their lists.
						if (code.equals("0000")) {
							showProgressDialog(R.string.loading);
							String order_code = OrderManagerDetailActivity.this.getIntent().getStringExtra("order_no");
							getUpdateTaskInfo(order_code);
							sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
						}

						// The Data text is shown as a toast for any code, so failures also surface
						// their server message.
						showToast(msg);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Confirms receipt for the payment order id, shows the server's Data message, and always
	 * reloads the detail, whatever the outcome.
	 */
	private void getFinishOrderTask(String zpay_orderid) {

		try {
			JSONObject task = new JSONObject();
			task.put("pay_orderid", zpay_orderid);
			task.put("seller_id", userEntity.getSeller_id());
			String requestBody = task.toString();

			AsyncHttpUtils http = new AsyncHttpUtils();
			http.post(requestBody, ApiConfig.completeOrderInfoMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int stateCode, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				private void handleResponse(String content) throws Exception {

					hideProgressDialog();

					if (!TextUtils.isEmpty(content)) {

						JSONObject jsonObject = new JSONObject(content);
						String msg = jsonObject.getString("Data");

						showToast(msg);

						// No code is checked here; the reload shows whatever state the server now
						// reports.
						showProgressDialog(R.string.loading);
						String order_code = OrderManagerDetailActivity.this.getIntent().getStringExtra("order_no");
						getUpdateTaskInfo(order_code);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before cancelling; only the positive button sends the request.
	 */
	private void cancelOrder() {

		/** 提示用户是否取消订单 **/
		DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				showProgressDialog(R.string.loading);
				// Uses the payment order id stored by the latest detail load, not a value captured
				// when the dialog opened.
				getCancelOrderNO(zpay_orderid);

			}

		};

		// The negative button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(OrderManagerDetailActivity.this).setTitle(getString(R.string.order_cancel_toast)).setPositiveButton(getString(R.string.confirm), back)
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Reorders by adding the first goods line to the cart; any further lines are not sent. An
	 * empty goods list throws inside the try, which is printed, and no request is sent.
	 */
	private void addCartInfo(final OrderManagerDetailEntity result) {
		try {
			JSONObject task = new JSONObject();
			task.put("orderAction", "addcart_info");
			// The cart request's user_id carries the seller id.
			task.put("user_id", userEntity.getSeller_id());
			task.put("products_id", result.goods.get(0).products_id);
			task.put("goods_id", result.goods.get(0).goods_id);
			task.put("goods_nums", result.goods.get(0).goods_nums);
			task.put("vendor_id", result.goods.get(0).vendor_id);

			String requestBody = task.toString();

			AsyncHttpUtils http = new AsyncHttpUtils();
			http.post(requestBody, ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int stateCode, String content, Throwable error) {
					hideProgressDialog();

					StringResponse response = JsonUtil.fromJson3(content, StringResponse.class);
					// A missing or non-"0000" code shows the server Message when there is one; a
					// failure with no message is silent.
					if (response == null || TextUtils.isEmpty(response.Code) || !response.Code.equals("0000")) {
						if (response != null && !TextUtils.isEmpty(response.Message)) {
							showToast(response.Message);
						}
					}

					// The app opens tab 3 of TabActivity whether the cart add succeeded or not;
					// CLEAR_TOP removes the activities above an existing TabActivity.
					Intent intent = new Intent();
					intent.setClass(OrderManagerDetailActivity.this, TabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserEntity", userEntity);
					intent.putExtra("tabNum", 3);
					startActivity(intent);

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the label and icon of the current expand row and flips is_more. num 3 selects the count
	 * form, using number as the count; any other num selects the "all" form, and number is then
	 * ignored.
	 */
	private void moreNum(int num, int number) {
		linearmore = (LinearLayout) view.findViewById(R.id.linearmore);
		TextView ordernum = (TextView) view.findViewById(R.id.ordernum);
		ImageView orderstyle = (ImageView) view.findViewById(R.id.orderstyle);
		if (num == 3) {
			is_more=false;
			ordernum.setText(String.format(getString(R.string.order_detail_num), number));
			orderstyle.setImageResource(R.drawable.p_up);
		} else {
			is_more=true;
			ordernum.setText(getString(R.string.goldticket_traderecord_all));
			orderstyle.setImageResource(R.drawable.p_down);
		}
		// A click detaches this row and runs initAdapter, which builds a new adapter with the
		// flipped is_more and fetches the order again.
		linearmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footerView.removeView(view);
				initAdapter();
			}
		});

	}
}
