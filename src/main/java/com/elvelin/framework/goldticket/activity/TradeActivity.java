/*
 * Runs a gold-stamp trade screen in two modes chosen by the integer intent extra "type". When it
 * is 1, the screen loads an existing order for the passed stamp through BuyerInfoTask and offers
 * confirm (go to payment) or cancel through CancelOrderTask. Otherwise it loads charge settings
 * through PayInfoTask into the field data. Text watchers then recompute the charge and order
 * amount and look up the counterparty by mobile through SimpleSellerTask, and confirm submits
 * through SetGoldStampPayTask. Every task posts a JSON action to the "GoldStempMain" SOAP method
 * and treats a trimmed Code of "0000" as success; view tags carry the looked-up seller id and the
 * order id between the tasks and the click handler.
 */
package com.elvelin.framework.goldticket.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.goldticket.activity.entity.GoldStampEntity;
import com.elvelin.framework.goldticket.activity.entity.PayInfoEntity;
import com.elvelin.framework.goldticket.activity.response.OrderDetailResponse;
import com.elvelin.framework.goldticket.activity.response.PayInfoResponse;
import com.elvelin.framework.goldticket.activity.response.SimpleSellerResponse;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Logged-in user loaded once in onCreate; its seller id is put into every request the tasks
	 * send.
	 */
	private UserEntity userEntity;
	/**
	 * Gold stamp passed in the "entity" extra. When it is absent, only the toolbar, back button
	 * and help link are set up and no task is started.
	 */
	private GoldStampEntity entity;
	/**
	 * Mode switch: 1 shows an existing order, while any other value, including the default 0 when
	 * the extra is missing, shows the new-trade form.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldticket_trade);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		// The inflated custom view fills the whole action bar, and DISPLAY_SHOW_CUSTOM on the next
		// calls shows only that view, so the title comes from actionbar_title rather than the
		// default title.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,  ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customNav = getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customNav, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.goldticket_trade);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_goldticket_amount)).setText(R.string.goldticket_totalamount);
		// The separate total field is hidden; the stamp's total is appended to the amount label
		// instead once an entity is present.
		findViewById(R.id.activity_goldticket_totalamount).setVisibility(View.INVISIBLE);
		findViewById(R.id.goldticket_trade_help).setOnClickListener(this);
		
		// Must run before any task starts, because each task reads userEntity on its background
		// thread.
		userEntity = UserEntityStore.loadUserEntity();
		entity = (GoldStampEntity) getIntent().getSerializableExtra("entity");
		type = getIntent().getIntExtra("type", 0);
		if (entity != null) {
			((TextView) findViewById(R.id.activity_goldticket_no))
					.setText(getString(R.string.goldticket_no) + entity.goldSpId);
			((TextView) findViewById(R.id.activity_goldticket_amount))
					.setText(getString(R.string.goldticket_totalamount) + entity.totalamount);

			// Takes the text between the first "(" and the last ")" of beginDt and parses it as a
			// long for TimeUtil; a date string without both brackets or with non-digits between
			// them throws here and aborts onCreate.
			long l1 = Long.parseLong(entity.beginDt.substring(
					entity.beginDt.indexOf("(") + 1,
					entity.beginDt.lastIndexOf(")")));
			long l2 = Long.parseLong(entity.endDt.substring(
					entity.endDt.indexOf("(") + 1, entity.endDt.lastIndexOf(")")));
			String beginDate = TimeUtil
					.formatTime("yyyy-MM-dd", l1);
			String endDate = TimeUtil
					.formatTime("yyyy-MM-dd", l2);
			((TextView) findViewById(R.id.activity_goldticket_date))
					.setText(getString(R.string.goldticket_date) + beginDate + "～"
					+ endDate);
			((ImageView) findViewById(R.id.activity_goldticket_state_icon))
					.setVisibility(View.VISIBLE);
			
			// Existing-order mode: the form is read-only and filled from the server, and the
			// cancel button is shown.
			if (type == 1) {
				((TextView) findViewById(R.id.actionbar_title))
						.setText(getString(R.string.goldticket_trade) + "（"
						+ getString(R.string.goldticket_orderdetail_seller1) + "）");
				((TextView) findViewById(R.id.goldticket_trade_other_role))
						.setText(getString(R.string.goldticket_orderdetail_seller)
						+ "（"
						+ getString(R.string.goldticket_orderdetail_seller0)
						+ "）");
				// Amount and mobile are disabled because BuyerInfoTask writes the stored order's
				// values into them.
				findViewById(R.id.goldticket_trade_pay_amount)
						.setEnabled(false);
				findViewById(R.id.goldticket_trade_buyer_mobile)
						.setEnabled(false);
				((TextView) findViewById(R.id.goldticket_trade_charge_title))
						.setText(R.string.goldticket_trade_charge0);
				((TextView) findViewById(R.id.goldticket_trade_order_amount_title))
						.setText(R.string.goldticket_trade_order_amount0);
				((Button) findViewById(R.id.goldticket_trade_confirm))
						.setText(R.string.goldticket_trade_confirm_pay);
				findViewById(R.id.goldticket_trade_cancel).setVisibility(View.VISIBLE);
				
				// The dialog is closed by BuyerInfoTask.handleResult, which hides it before
				// parsing so it also closes when parsing fails.
				showProgressDialog(R.string.loading);
				// The stamp id goes in as a one-element Integer array because query casts params
				// to Integer[] and reads element 0.
				new BuyerInfoTask().execute(new Integer[]{entity.goldSpId});
			} else {
				((TextView) findViewById(R.id.goldticket_trade_pay_amount))
						.setHint(R.string.goldticket_trade_pay_amount_hint);
				((TextView) findViewById(R.id.goldticket_trade_buyer_mobile))
						.setHint(R.string.goldticket_trade_buyer_mobile_hint);
				((TextView) findViewById(R.id.actionbar_title))
						.setText(getString(R.string.goldticket_trade) + "（"
						+ getString(R.string.goldticket_orderdetail_seller0) + "）");
				((TextView) findViewById(R.id.goldticket_trade_other_role))
						.setText(getString(R.string.goldticket_orderdetail_seller)
						+ "（"
						+ getString(R.string.goldticket_orderdetail_seller1)
						+ "）");
				// The counterparty row stays hidden until SimpleSellerTask finds a seller for the
				// typed mobile.
				findViewById(R.id.goldticket_trade_other).setVisibility(View.GONE);
				((TextView) findViewById(R.id.goldticket_trade_charge_title))
						.setText(R.string.goldticket_trade_charge1);
				((TextView) findViewById(R.id.goldticket_trade_order_amount_title))
						.setText(R.string.goldticket_trade_order_amount1);
				((Button) findViewById(R.id.goldticket_trade_confirm))
						.setText(R.string.goldticket_trade_confirm_trade);
				// New-trade mode has nothing to cancel, so the cancel button is removed from the
				// layout.
				findViewById(R.id.goldticket_trade_cancel).setVisibility(View.GONE);
				
				((EditText) findViewById(R.id.goldticket_trade_pay_amount))
						.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								try {
									// Empty or whitespace-only input falls to the else branch,
									// which shows 0.00 amounts and the bare rate with a "%" sign,
									// the same text PayInfoTask writes.
									if (!TextUtils.isEmpty(s.toString()) && 
									        !TextUtils.isEmpty(s.toString().trim())) {
									    // Non-numeric text such as "1.2.3" makes parseDouble
									    // throw; the catch below swallows it and the previously
									    // shown figures stay.
									    double value = Double
					                            .parseDouble(s.toString()
					                            .trim());
					                    ((TextView) findViewById(R.id.goldticket_trade_pay_amount2))
					                            .setText(ClipboardUtil
					                            .formatPrice(value));
					                    // The charge is a percentage of the entered amount: with
					                    // charge_rate 0.6 and value 1000, c = 6.0, and if
					                    // min_charge is 10 the next check raises it to 10, leaving
					                    // an order amount of 990.
					                    double c = (data.charge_rate * value) / 100;
					                    // A positive amount pays at least min_charge. A zero
					                    // amount pays min_charge only when handle_charge is 1,
					                    // otherwise nothing. A negative amount pays nothing.
					                    if (value > 0) {
					                        if (c < data.min_charge) {
					                            c = data.min_charge;
					                        }
					                    } else if (value == 0) {
					                        if (data.handle_charge == 1) {
					                            c = data.min_charge;
					                        } else {
					                            c = 0.00;
					                        }
					                    } else {
					                        c = 0.00;
					                    }
					                    // The charge is formatted by formatPrice and parsed back,
					                    // so the shown charge and the order amount (value minus
					                    // this rounded charge) come from the same rounded number
					                    // that setGoldStampPay later submits.
					                    double charge = Double
					                            .parseDouble(ClipboardUtil.formatPrice(c));
					                    ((TextView) findViewById(R.id.goldticket_trade_charge))
					                            .setText(String.valueOf(charge));
					                    ((TextView) findViewById(R.id.goldticket_trade_order_amount))
					                            .setText(ClipboardUtil
					                            .formatPrice(value - charge));
									} else {
									    ((TextView) findViewById(R.id.goldticket_trade_pay_amount2))
			                            .setText("0.00");
			                    		((TextView) findViewById(R.id.goldticket_trade_charge))
			                          		  .setText(data.charge_rate + "%");
			                            ((TextView) findViewById(R.id.goldticket_trade_order_amount))
			                          		  .setText("0.00");
									}
								} catch (Exception e) {
									// Also catches the exception thrown by reading data before
									// PayInfoTask has filled it, so typing early leaves the
									// figures untouched.
									e.printStackTrace();
								}
							}
						});
				((EditText) findViewById(R.id.goldticket_trade_buyer_mobile))
						.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								// A lookup runs only when the trimmed text is a mobile number by
								// NetworkUtil's rule; each further edit that still passes starts
								// another SimpleSellerTask.
								if (!TextUtils.isEmpty(s.toString()) && 
								        !TextUtils.isEmpty(s.toString().trim())
								        && NetworkUtil.isMobileNumber(s.toString()
								        .trim())) {
									new SimpleSellerTask()
											.execute(new String[]{s.toString().trim()});
								} else {
									// Clearing the tag makes setGoldStampPay refuse to submit
									// until a new lookup stores a seller id.
									findViewById(R.id.goldticket_trade_other)
											.setVisibility(View.GONE);
									findViewById(R.id.goldticket_trade_other_name)
											.setTag(null);
								}
							}
						});
				
				showProgressDialog(R.string.loading);
				// An empty String array is passed because query casts params to String[] but sends
				// only the seller id.
				new PayInfoTask().execute(new String[0]);
			}
		}
	}
	
    @Override
    public void onClick(View v) {
    	// The confirm button acts per mode, while back, cancel and help behave the same in both.
    	switch (v.getId()) {
    	case R.id.actionbar_back:
    		finish();
    		break;
    	case R.id.goldticket_trade_confirm:
    		// The order id comes from the tag BuyerInfoTask set on this button; payment is opened
    		// with ordertype 1 and this screen closes.
    		if (type == 1) {
    			startActivity(new Intent(TradeActivity.this,
                        GoldTicketPayActivity.class)
                        .putExtra("orderId", String.valueOf(v.getTag()))
                        .putExtra("ordertype", 1));
    			finish();
    		} else {
    			// New-trade mode validates and submits the displayed figures.
    			setGoldStampPay();
    		}
    		break;
    	case R.id.goldticket_trade_cancel:
    		// The tag holds the orderId stored by BuyerInfoTask and is cast to Long;
    		// CancelOrderTask reads it back as params[0].
    		showProgressDialog(R.string.loading);
    		new CancelOrderTask().execute((Long) v.getTag());
    		break;
    	case R.id.goldticket_trade_help:
    		// Opens a fixed help page in the in-app WebView.
    		startActivity(new Intent(TradeActivity.this, WebViewActivity.class).putExtra("url", "http://www.mall.example/zt/about/jp.html"));
    		break;
    	}
    }

	/**
	 * Submits the figures exactly as displayed, not recomputed.
	 */
	private void setGoldStampPay() {
		// The three figures are read as display text, so whatever the watcher last wrote,
		// including "0.00", is what gets sent.
		String orderamount = ((TextView) findViewById(R.id.goldticket_trade_order_amount))
				.getText().toString();
		String charge = ((TextView) findViewById(R.id.goldticket_trade_charge))
				.getText().toString();
		String payamount = ((TextView) findViewById(R.id.goldticket_trade_pay_amount2))
				.getText().toString();
		String buyerMobile = ((TextView) findViewById(R.id.goldticket_trade_buyer_mobile))
				.getText().toString().trim();
		// Checks run in order: raw amount input present, then a valid mobile, then a seller id
		// found by lookup; the first failure shows its toast and nothing is sent.
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.goldticket_trade_pay_amount))
				.getText().toString().trim())) {
			showToast(R.string.goldticket_trade_pay_amount_hint);
		} else if (TextUtils.isEmpty(buyerMobile)
				|| !NetworkUtil.isMobileNumber(buyerMobile)) {
			showToast(R.string.goldticket_trade_buyer_mobile_hint);
		} else {
			// The seller id comes from the tag SimpleSellerTask sets on the name view; a missing
			// tag or a stored 0 both end in the nophonetry toast.
			int buyerId = 0;
			if (findViewById(R.id.goldticket_trade_other_name).getTag() != null) {
				buyerId = (Integer) findViewById(R.id.goldticket_trade_other_name)
						.getTag();
			}
			if (buyerId == 0) {
				showToast(R.string.nophonetry);
			} else {
				showProgressDialog(R.string.loading);
				// Argument order is fixed: buildAndPost reads buyerId, orderamount, charge,
				// payamount and mobile from indexes 0 to 4.
				new SetGoldStampPayTask().execute(buyerId, orderamount,
						charge, payamount, buyerMobile);
			}
		}
	}
    
    /**
     * 取消订单
     */
    private class CancelOrderTask extends AsyncTask {
    	/**
    	 * Saved in the background method so handleResult can pass it to the order detail screen
    	 * after the request.
    	 */
    	private long orderId;
    	
		@Override
		protected Object doInBackground(Object... params) {
			return cancelOrder(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResult((String) result);
		}
		
		/**
		 * params[0] must be a Long; the same value is sent as goldstampOrderId.
		 */
		protected String cancelOrder(Object... params) {
			orderId = (Long) params[0];
			String value = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("GoldStampAction", "cancle_goldsporder");
				obj.put("seller_id", userEntity.getSeller_id());
				obj.put("goldstampOrderId", params[0]);
				value = new SoapClient().postSoap(obj.toString(),
						"GoldStempMain", ApiConfig.couponsServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * The super call runs AsyncTask's own onPostExecute, which does nothing; the try keeps a
		 * parse or cast failure from crashing the screen.
		 */
		protected void onResult(String result) {
			super.onPostExecute(result);
			try {
				handleResult(orderId, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handleResult(long orderId, String result) {
			// The dialog is hidden before parsing, so it closes even when the response cannot be
			// read.
			hideProgressDialog();
			BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
			// Success only when Code, trimmed, is exactly "0000"; any other reply shows the server
			// Message if there is one, and a null reply shows nothing.
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.trim().equals("0000")) {
				// Tells listeners on the refresh action with suffix "1" to reload, then replaces
				// this screen with the order's detail view.
				sendBroadcast(new Intent(BroadcastActions.goldTicketRefreshAction + "1"));
				startActivity(new Intent(TradeActivity.this,
						OrderDetailActivity.class).putExtra("orderId",
						String.valueOf(orderId)));
				finish();
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}
    
    /**
     * Sends the new trade with the stamp id, looked-up buyer id, displayed figures and buyer
     * mobile; on success it closes this screen.
     */
    private class SetGoldStampPayTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return buildAndPost(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((String) result);
		}

		/**
		 * params arrive in the order set by setGoldStampPay; entity is non-null here because the
		 * form is only set up when an entity was passed.
		 */
		protected String buildAndPost(Object... params) {
			String value = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("GoldStampAction", "set_goldstamp_pay");
				obj.put("seller_id", userEntity.getSeller_id());
				obj.put("goldStampId", entity.goldSpId);
				obj.put("buyerId", params[0]);
				obj.put("orderamount", params[1]);
				obj.put("charge", params[2]);
				obj.put("payamount", params[3]);
				obj.put("buyer_mobile", params[4]);
				value = new SoapClient().postSoap(obj.toString(),
						"GoldStempMain", ApiConfig.couponsServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}

		protected void onResult(String result) {
			super.onPostExecute(result);
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleResult(String result) {
			hideProgressDialog();
			BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.trim().equals("0000")) {
				// Both refresh actions, suffixes "0" and "1", are sent so listeners on either one
				// reload after a new trade.
				sendBroadcast(new Intent(BroadcastActions.goldTicketRefreshAction + "0"));
				sendBroadcast(new Intent(BroadcastActions.goldTicketRefreshAction + "1"));
				finish();
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}
    
    /**
     * 查询简单商户信息
     */
    private class SimpleSellerTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return query((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResult((String) result);
		}
		
		/**
		 * strings[0] is the trimmed mobile from the watcher, sent as get_mobile.
		 */
		protected String query(String... strings) {
			String value = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("GoldStampAction", "get_simple_seller");
				obj.put("seller_id", userEntity.getSeller_id());
				obj.put("get_mobile", strings[0]);
				value = new SoapClient().postSoap(obj.toString(),
						"GoldStempMain", ApiConfig.couponsServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}
		
		protected void onResult(String result) {
			super.onPostExecute(result);
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handleResult(String result) {
			// The row and tag are reset before parsing, so a failed or unreadable reply leaves no
			// stale seller id from an earlier number.
			findViewById(R.id.goldticket_trade_other).setVisibility(View.GONE);
			findViewById(R.id.goldticket_trade_other_name).setTag(null);
			SimpleSellerResponse response = JsonUtil.fromJson3(result,
					SimpleSellerResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.trim().equals("0000")) {
				findViewById(R.id.goldticket_trade_other).setVisibility(View.VISIBLE);
				// This tag is what setGoldStampPay reads as the buyer id.
				findViewById(R.id.goldticket_trade_other_name).setTag(
						response.Data.get_sellerId);
				((TextView) findViewById(R.id.goldticket_trade_other_name))
						.setText(response.Data.nick_name
						+ "（" + getString(R.string.goldticket_no)
						+ response.Data.get_sellerId + "）");
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}
    
    /**
     * 查询金票买家信息
     */
    private class BuyerInfoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return query((Integer[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }
        
        /**
         * integers[0] is the stamp's goldSpId passed in onCreate.
         */
        protected String query(Integer... integers) {
            String value = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("GoldStampAction", "get_goldsporder_buyerinfo");
                obj.put("seller_id", userEntity.getSeller_id());
                obj.put("goldStampId", integers[0]);
                value = new SoapClient().postSoap(obj.toString(),
                        "GoldStempMain", ApiConfig.couponsServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }
        
        protected void onResult(String result) {
            super.onPostExecute(result);
            try {
                handleResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private void handleResult(String result) {
            hideProgressDialog();
            OrderDetailResponse response = JsonUtil.fromJson3(result,
            		OrderDetailResponse.class);
            if (response != null && !TextUtils.isEmpty(response.Code)
                    && response.Code.trim().equals("0000")) {
                // The buttons are enabled here, after the order has loaded successfully.
                findViewById(R.id.goldticket_trade_confirm).setEnabled(true);
                findViewById(R.id.goldticket_trade_cancel).setEnabled(true);
                ((EditText) findViewById(R.id.goldticket_trade_pay_amount))
                        .setText(String.valueOf(response.Data.order_detl.pay_amount));
                ((EditText) findViewById(R.id.goldticket_trade_buyer_mobile))
                        .setText(String.valueOf(response.Data.order_detl.mobile));
                findViewById(R.id.goldticket_trade_other).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.goldticket_trade_other_name))
                        .setText(response.Data.order_detl.trade_nickname
                        + "（" + getString(R.string.goldticket_no)
                        + response.Data.order_detl.tradeId + "）");
                ((TextView) findViewById(R.id.goldticket_trade_pay_amount2))
                        .setText(String.valueOf(response.Data.order_detl.pay_amount));
                ((TextView) findViewById(R.id.goldticket_trade_charge))
                        .setText(String.valueOf(response.Data.order_detl.charge));
                ((TextView) findViewById(R.id.goldticket_trade_order_amount))
                        .setText(String.valueOf(response.Data.order_detl.real_amount));
                // The same order id is stored on both buttons; onClick forwards it to payment or
                // cancellation.
                findViewById(R.id.goldticket_trade_confirm).setTag(
                        response.Data.order_detl.orderId);
                findViewById(R.id.goldticket_trade_cancel).setTag(
                        response.Data.order_detl.orderId);
            } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);
            }
        }
    }
    
    /**
     * 查询金票支付信息
     */
    private class PayInfoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return query((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }
        
        /**
         * Only the seller id is sent; the reply carries charge_rate, min_charge and handle_charge
         * for the amount watcher.
         */
        protected String query(String... strings) {
            String value = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("GoldStampAction", "get_goldstamp_payinfo");
                obj.put("seller_id", userEntity.getSeller_id());
                value = new SoapClient().postSoap(obj.toString(),
                        "GoldStempMain", ApiConfig.couponsServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }
        
        protected void onResult(String result) {
            super.onPostExecute(result);
            try {
                handleResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private void handleResult(String result) {
            hideProgressDialog();
            PayInfoResponse response = JsonUtil.fromJson3(result,
                    PayInfoResponse.class);
            if (response != null && !TextUtils.isEmpty(response.Code)
                    && response.Code.trim().equals("0000")) {
                // Shared with the amount watcher, which reads these settings on every edit.
                data = response.Data;
                findViewById(R.id.goldticket_trade_pay_amount).setEnabled(true);
                findViewById(R.id.goldticket_trade_buyer_mobile).setEnabled(true);
                findViewById(R.id.goldticket_trade_confirm).setEnabled(true);
                // The inputs and buttons are enabled only once the charge settings have loaded.
                findViewById(R.id.goldticket_trade_cancel).setEnabled(true);
                ((TextView) findViewById(R.id.goldticket_trade_charge))
                        .setText(data.charge_rate + "%");
            } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);
            }
        }
    }
	
	/**
	 * Null until PayInfoTask succeeds, and stays null in existing-order mode because only the
	 * new-trade form loads it.
	 */
	private PayInfoEntity data;
	
}
