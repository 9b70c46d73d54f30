/*
 * Binds shop orders to list rows, one row per order, showing the vendor, amounts, a nested list of
 * goods and up to two action buttons whose labels and click handlers are chosen from the order's
 * status, pay_status, distribution_status and type. Clicks either start other screens by intent or
 * call one of four private request methods. Each request method posts a JSON body through
 * AsyncHttpUtils and, when the reply comes back, hides the loading dialog that the click opened.
 * Results reach the rest of the app as a refresh broadcast, a message to the application handler,
 * or a newly started activity. Rows come from the list returned by getList, which this adapter
 * creates but never fills itself.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.recharge.activity.RechargeOrderDetailActivity;
import com.elvelin.framework.recharge.activity.RechargesActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.web.WebViewStagePayActivity;
import com.elvelin.framework.widget.FixedListView;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List adapter for order rows. The context passed in is cast to Activity whenever a loading dialog
 * is shown, so it must be an Activity for those clicks to work.
 */
@SuppressWarnings("deprecation")
public class OrderManagerOrderAdapter extends BaseAdapter {
	
	/**
	 * Used for inflation, resources, dialogs, broadcasts and starting activities from every click
	 * handler.
	 */
	Context context;
	ArrayList<OrderManagerDetailEntity> list;
	/**
	 * Passed along to every screen started from a row, and its seller id goes into each request
	 * body.
	 */
	UserEntity userEntity;
	/**
	 * Holds the goods adapter created by the most recent getView call; each bind replaces it.
	 */
	OrderManagerOrderListAdapter goodsAdapter;
	/**
	 * Holds the row view returned by the most recent getView call.
	 */
	View view;
	
	/**
	 * Starts with an empty list, so getCount is 0 until the caller adds orders through getList.
	 */
	public OrderManagerOrderAdapter(Context context,UserEntity userEntity) {
		this.context = context;
		this.userEntity = userEntity;
		this.list = new ArrayList<OrderManagerDetailEntity>();
	}
	
	/**
	 * Returns the backing list itself rather than a copy, so whatever the caller adds to it is
	 * what getCount and getView read.
	 */
	public ArrayList<OrderManagerDetailEntity> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		// The list is created in the constructor and never reassigned here, so the null check only
		// guards against a subclass or caller clearing the field.
		return list != null ? list.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from ArrayList.get; the adapter adds no bounds check of
		// its own.
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@SuppressLint({ "ResourceAsColor", "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		try {
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				// The row is inflated without a parent, so its root is not attached or sized
				// against the list at inflation time.
				convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_order_item_new, null);
				holder.linearOrderDetail = (LinearLayout) convertView.findViewById(R.id.linear_order_detail);
				holder.logo = (ImageView) convertView.findViewById(R.id.order_vendor_logo);
				holder.vendorName = (TextView) convertView.findViewById(R.id.order_vendor_txt);
				holder.payStyle = (TextView) convertView.findViewById(R.id.order_vendor_paystyle);
				holder.realPay = (TextView) convertView.findViewById(R.id.order_realpay);
				holder.shoppingNum = (TextView) convertView.findViewById(R.id.order_shoppingnum);
				holder.freight = (TextView) convertView.findViewById(R.id.order_freight);
				holder.linearShop = (LinearLayout) convertView.findViewById(R.id.linear_shop);
				holder.vendorShop = (TextView) convertView.findViewById(R.id.order_vendor_shop);
				holder.linearShopC = (LinearLayout) convertView.findViewById(R.id.linear_shop_c);
				holder.profit = (TextView) convertView.findViewById(R.id.order_yingshou);
				holder.orderInfo = (TextView) convertView.findViewById(R.id.order_shop_c);
				holder.stateButton = (TextView) convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn);
				holder.payMoneyButton = (TextView) convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn);
				// Read once, when the row is first inflated and before any status branch changes
				// the text, so the status 1 branch can restore the original label on a recycled
				// row.
				holder.payLabel = holder.payMoneyButton.getText();
				holder.orderList = (FixedListView) convertView.findViewById(R.id.orderlist);
				convertView.setTag(holder);
			}
			
			// Recorded before binding, so the field points at this row even if a later step
			// throws.
			view = convertView;
			
			// Kept final so the click listeners below can capture this order and still act on it
			// after the row is recycled for another position.
			final OrderManagerDetailEntity orderManagerEntity = list.get(position);
			
			// A fresh goods adapter is built on every bind and filled at the end of this method,
			// so the nested list never keeps goods from the order previously shown in this view.
			goodsAdapter = new OrderManagerOrderListAdapter(context, userEntity, orderManagerEntity, orderManagerEntity.type, orderManagerEntity.receivetel);
			holder.orderList.setAdapter(goodsAdapter);
			// Tapping any goods line opens the order's detail screen, with the same order number
			// and status whichever goods line is tapped.
			holder.orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					// Type 2 orders open the recharge detail screen and store "2" under
					// order_or_hf; any other type stores "1" and opens the shop order detail
					// screen.
					if(orderManagerEntity.type == 2){
						PreferenceHelper.getInstance().putString("order_or_hf", "2");
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("order_no", orderManagerEntity.order_no);
						intent.putExtra("order_state", orderManagerEntity.status);
						intent.setClass(context, RechargeOrderDetailActivity.class);
					}else{
						PreferenceHelper.getInstance().putString("order_or_hf", "1");
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("order_no", orderManagerEntity.order_no);
						intent.putExtra("order_state", orderManagerEntity.status);
						intent.setClass(context, OrderManagerDetailActivity.class);
					}
					context.startActivity(intent);
				}
			});
			
			// Only the first vendor entry is shown; an order with an empty vendor list throws
			// here, and the catch below returns the row with only the header fields set.
			ImageLoaderUtil.displayRoundedImage(context, orderManagerEntity.vendor.get(0).logo, holder.logo, R.drawable.logo, R.drawable.logo, R.drawable.logo, 1);

			holder.vendorName.setText(orderManagerEntity.vendor.get(0).name);
			// Prefixes the full-width currency sign to the order amount, which is turned into a
			// string and passed to formatAmount with 2 as its second argument.
			holder.realPay.setText("\uffe5" + NetworkUtil.formatAmount(orderManagerEntity.order_amount + "", 2));
			// The quantity shown is the goods_nums of the first goods line only, not a sum over
			// all lines.
			holder.shoppingNum.setText(String.format(context.getString(R.string.order_shoppingnum), orderManagerEntity.goods.get(0).goods_nums));
			holder.freight.setText(String.format(context.getString(R.string.order_yunfei), NetworkUtil.formatAmount(orderManagerEntity.payable_freight + "", 2)));
			
			// Rows are recycled, so any visibility, text, colour, clickability or listener a
			// branch leaves unset keeps the value from the order last shown in this view. A status
			// that matches no branch hides both buttons.
			holder.payMoneyButton.setVisibility(View.GONE);
			holder.stateButton.setVisibility(View.GONE);
			// Status 1 shows both buttons: the pay button keeps its layout label and starts
			// payment, and the state button offers cancellation.
			if (orderManagerEntity.status == 1) {
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.payMoneyButton.setText(holder.payLabel);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.payStyle.setText(context.getText(R.string.order_payno));
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.stateButton.setText(context.getText(R.string.goldticket_trade_cancel_order));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.red));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
				holder.stateButton.setBackgroundResource(R.drawable.ico_box_gray);
				
				// Rebuilds the delivery address from the order's own fields, because the payment
				// screens receive it as an AddressEntity extra rather than reading it from the
				// order.
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AddressEntity addressEntity = new AddressEntity();
						addressEntity.setAddress(orderManagerEntity.address);
						addressEntity.setProvince_name(orderManagerEntity.province);
						addressEntity.setCity_name(orderManagerEntity.city);
						addressEntity.setArea_name(orderManagerEntity.area);
						addressEntity.setAccept_name(orderManagerEntity.accept_name);
						addressEntity.setMobile(orderManagerEntity.mobile);
						Intent intent = new Intent();
						intent.putExtra("totalPrice", String.valueOf(orderManagerEntity.order_amount));
						intent.putExtra("orderId", String.valueOf(orderManagerEntity.orderid));
						intent.putExtra("orderNo", orderManagerEntity.order_no);
						intent.putExtra("pay_orderId", orderManagerEntity.zpay_orderid);
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("AddressEntity",addressEntity);
						intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDERMANAGERRETURN");
						// Instalment orders go to the staged-payment web view. All other orders go
						// to PayActivity with ordertype 4 for type 2 orders and 0 otherwise; for
						// example, a type 1 order gets ordertype 0.
						if (orderManagerEntity.is_stages) {
							intent.setClass(context, WebViewStagePayActivity.class);
						}else {
							intent.putExtra("ordertype", orderManagerEntity.type==2?4:0);
							intent.setClass(context, PayActivity.class);
						}
						context.startActivity(intent);
					}
				});
				
				// Cancelling asks for confirmation first; the negative button has no listener, so
				// choosing it just closes the dialog.
				holder.stateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Shows the loading dialog before the request starts;
								// getCancelOrderNO hides it when the reply arrives.
								LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
								getCancelOrderNO(orderManagerEntity.zpay_orderid);
							}
						};
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.order_cancel_toast))
								.setPositiveButton(context.getString(R.string.confirm), listener)
								.setNegativeButton(context.getString(R.string.cancel), null)
								.create();
						dialog.show();
					}
				});
				
			} else if (orderManagerEntity.status == 2 && orderManagerEntity.pay_status == 1 && orderManagerEntity.distribution_status == 0) {
				// Paid and not yet shipped: only the logistics button is shown. Type 2 orders get
				// a different status label from other orders.
				holder.payMoneyButton.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				if(orderManagerEntity.type == 2){
					holder.payStyle.setText(context.getText(R.string.order_zzcz));
				}else{
					holder.payStyle.setText(context.getText(R.string.order_daifah));
				}
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payMoneyButton.setText(context.getString(R.string.order_shouhuo));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setBackgroundResource(R.drawable.ico_box_gray);
				
				// The pay button is hidden and also made unclickable here, so a pay listener left
				// on the recycled view from an earlier order cannot fire.
				holder.stateButton.setClickable(true);
				holder.payMoneyButton.setClickable(false);
				
				holder.stateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The order's freight fields are captured now and later substituted into
						// the tracking URL template that getGetExpressUrlTask fetches.
						LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
						getGetExpressUrlTask(orderManagerEntity.order_no, orderManagerEntity.freight_code, orderManagerEntity.freight_name, orderManagerEntity.delivery_code);
					}
				});
				
			} else if (orderManagerEntity.status == 2 && orderManagerEntity.pay_status == 1 && orderManagerEntity.distribution_status == 1) {
				// Paid and shipped: the logistics button opens tracking, and the pay button,
				// relabelled as confirm receipt, completes the order after a confirmation dialog.
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.payStyle.setText(context.getText(R.string.order_yifahuo));
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payMoneyButton.setText(context.getString(R.string.order_shouhuo));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setBackgroundResource(R.drawable.ico_box_gray);
				
				holder.stateButton.setClickable(true);
				holder.payMoneyButton.setClickable(true);
				
				holder.stateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
						getGetExpressUrlTask(orderManagerEntity.order_no, orderManagerEntity.freight_code, orderManagerEntity.freight_name, orderManagerEntity.delivery_code);
					}
				});
				
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirming sends the order's pay id to getFinishOrderTask; cancelling
						// only closes the dialog.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
								getFinishOrderTask(orderManagerEntity.zpay_orderid);
							}
						};
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.order_finish_toast))
								.setPositiveButton(context.getString(R.string.confirm), listener)
								.setNegativeButton(context.getString(R.string.cancel), null)
								.create();
						dialog.show();
					}
				});
				
			} else if (orderManagerEntity.status == 5 && orderManagerEntity.pay_status == 1 && orderManagerEntity.distribution_status == 1) {
				
				// Status 5, paid and delivered: only the reorder button is shown, with the
				// logistics text and colours set on the hidden state button.
				holder.payStyle.setText(context.getText(R.string.order_manager_finishGoods));
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.stateButton.setClickable(false);
				holder.payMoneyButton.setClickable(true);
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payMoneyButton.setText(context.getString(R.string.order_repeat));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setBackgroundResource(R.drawable.ico_box_gray);
				
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reorder picks one of three paths. Type 2 orders open the recharge
						// screen. If the first goods line has is_addcart 1 and is_virtual 0, that
						// line is put back into the cart. Every other order opens TabActivity on
						// tab 3 with FLAG_ACTIVITY_CLEAR_TOP.
						if (orderManagerEntity.type == 2) {
							context.startActivity(new Intent(context,RechargesActivity.class));
						}else if (orderManagerEntity.goods.get(0).is_addcart == 1 && orderManagerEntity.goods.get(0).is_virtual == 0) {
							LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
							addCartInfo(orderManagerEntity);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, TabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("UserEntity", userEntity);
							intent.putExtra("tabNum", 3);
							context.startActivity(intent);
						}
						
					}
				});
				
			} else if (orderManagerEntity.status == 3) {
				// Status 3 shows the cancelled label and a reorder button with the same three-way
				// click handling as status 5.
				holder.payStyle.setText(context.getText(R.string.order_cancelo));
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.stateButton.setClickable(false);
				holder.payMoneyButton.setClickable(true);
				holder.payMoneyButton.setText(context.getString(R.string.order_repeat));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (orderManagerEntity.type == 2) {
							context.startActivity(new Intent(context,RechargesActivity.class));
						}else if (orderManagerEntity.goods.get(0).is_addcart == 1 && orderManagerEntity.goods.get(0).is_virtual == 0) {
							LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
							addCartInfo(orderManagerEntity);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, TabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("UserEntity", userEntity);
							intent.putExtra("tabNum", 3);
							context.startActivity(intent);
						}
					}
				});
				
			} else if (orderManagerEntity.status == 4) {
				// Status 4 uses the same cancelled label and the same reorder handling as status
				// 3.
				holder.payStyle.setText(context.getText(R.string.order_cancelo));
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				
				holder.stateButton.setClickable(false);
				holder.payMoneyButton.setClickable(true);
				
				holder.payMoneyButton.setText(context.getString(R.string.order_repeat));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (orderManagerEntity.type == 2) {
							context.startActivity(new Intent(context,RechargesActivity.class));
						}else if (orderManagerEntity.goods.get(0).is_addcart == 1 && orderManagerEntity.goods.get(0).is_virtual == 0) {
							LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
							addCartInfo(orderManagerEntity);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, TabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("UserEntity", userEntity);
							intent.putExtra("tabNum", 3);
							context.startActivity(intent);
						}
					}
				});
				
			} else if (orderManagerEntity.status == 6) {
				// Status 6 uses the finished label and the same reorder handling as status 5,
				// whatever the pay and distribution statuses are.
				holder.payStyle.setText(context.getText(R.string.order_manager_finishGoods));
				holder.payStyle.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.payMoneyButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.stateButton.setClickable(false);
				holder.payMoneyButton.setClickable(true);
				
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payMoneyButton.setText(context.getString(R.string.order_repeat));
				holder.payMoneyButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payMoneyButton.setBackgroundResource(R.drawable.ico_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.black_custom4));
				holder.stateButton.setBackgroundResource(R.drawable.ico_box_gray);
				
				holder.payMoneyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (orderManagerEntity.type == 2) {
							context.startActivity(new Intent(context,RechargesActivity.class));
						}else if(orderManagerEntity.goods.get(0).is_addcart == 1 && orderManagerEntity.goods.get(0).is_virtual == 0) {
							LoadingDialogUtil.showLoading((Activity) context, context.getString(R.string.loading));
							addCartInfo(orderManagerEntity);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, TabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("UserEntity", userEntity);
							intent.putExtra("tabNum", 3);
							context.startActivity(intent);
						}
					}
				});
			}
			
			// A zusertype of 0 hides the shop order and profit section. Any other value shows the
			// order number after the shop-order label and the profit, formatted with argument 2.
			if(orderManagerEntity.zusertype == 0){
				holder.linearShopC.setVisibility(View.GONE);
			}else{
				holder.linearShopC.setVisibility(View.VISIBLE);
				holder.orderInfo.setText(context.getString(R.string.myshop_order)+"|"
						+context.getString(R.string.recharge_ordernum)+orderManagerEntity.order_no);
				holder.profit.setText(NetworkUtil.formatAmount(orderManagerEntity.zorder_profits + "", 2));
			}
			
			// Fills the new goods adapter with this order's goods and refreshes it, so the nested
			// list shows them.
			goodsAdapter.getList().addAll(orderManagerEntity.goods);
			goodsAdapter.notifyDataSetChanged();
			
			
		} catch (Exception e) {
			// Any failure while binding is printed and swallowed, and the row is returned with
			// whatever fields were set before the failure.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's subviews in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		// linear_order_detail
		LinearLayout linearOrderDetail;

		ImageView logo;
		TextView vendorName, payStyle, realPay, shoppingNum, freight,stateButton,payMoneyButton,
				 profit ,orderInfo,vendorShop;
		LinearLayout linearShop,linearShopC;
		FixedListView orderList;
		// The pay button's label as inflated from the layout
		CharSequence payLabel;
	}
	
	/**
	 * 获取取消订单
	 * 
	 * @param pay_orderid
	 */
	private void getCancelOrderNO(String pay_orderid) {
		// Cancels an order by its pay order id. Any exception thrown while the request is being
		// built or sent is printed and no request is made; the loading dialog opened by the click
		// then stays up.
		try {
			
			JSONObject object = new JSONObject();
			object.put("orderAction", "cancelorder_info");
			object.put("pay_orderid", pay_orderid);
			object.put("seller_id", userEntity.getSeller_id());
			String requestBody = object.toString();
			
			// The call returns at once; the listener runs when the reply arrives.
			new AsyncHttpUtils().post(requestBody, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {
				
				@Override
				public void onResponse(int state, String content, Throwable error) {
					try {
						// Only the response body is passed on. A missing Code or Data key makes
						// getString throw, and that exception is caught and printed here.
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				/**
				 * 解析
				 * 
				 * @param result
				 * @throws Exception
				 */
				private void handleResponse(String result) throws Exception {
					
					// Hidden before anything is parsed, so the dialog closes even when the body is
					// empty or the JSON is malformed.
					LoadingDialogUtil.hideLoading();
					
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String state = jsonObject.getString("Code");
						String str = jsonObject.getString("Data");
						
						// Only the code "0000" triggers the order refresh broadcast; the Data text
						// is sent to the handler either way.
						if (state.equals("0000")) {
							context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
						}
						// Message what 0 carries the server's Data string to the application
						// handler.
						MaisidiApplication.getInstance().handler.obtainMessage(0, str).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 商城确认收货
	 * 
	 * @param pay_orderid
	 */
	private void getFinishOrderTask(String pay_orderid) {
		// Completes an order (confirm receipt) by its pay order id. Unlike cancellation, this
		// request body has no orderAction key.
		try {
			
			JSONObject object = new JSONObject();
			object.put("pay_orderid", pay_orderid);
			object.put("seller_id", userEntity.getSeller_id());
			String requestBody = object.toString();
			
			new AsyncHttpUtils().post(requestBody, ApiConfig.completeOrderInfoMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {
				
				@Override
				public void onResponse(int state, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				/**
				 * 解析
				 * 
				 * @param result
				 * @throws Exception
				 */
				private void handleResponse(String result) throws Exception {
					
					LoadingDialogUtil.hideLoading();
					
					// The Code field is not read here, so any non-empty reply that has a Data key
					// sends Data to the handler and broadcasts the refresh.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String str = jsonObject.getString("Data");
						MaisidiApplication.getInstance().handler.obtainMessage(0, str).sendToTarget();
						context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the configured tracking URL template and opens it, filled in with the given freight
	 * values, in WebViewActivity.
	 */
	private void getGetExpressUrlTask(final String order_no, final String freight_code, final String freight_name, final String delivery_code) {
		try {
			
			JSONObject object = new JSONObject();
			// Requests the config value stored under the key expressUrl; the whole response body
			// is used as the template.
			object.put("key", "expressUrl");
			object.put("seller_id", userEntity.getSeller_id());
			String requestBody = object.toString();
			
			new AsyncHttpUtils().post(requestBody, ApiConfig.configKeyMethod, ApiConfig.loginServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {
				
				@Override
				public void onResponse(int state, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				/**
				 * 解析
				 * 
				 * @param result
				 * @throws Exception
				 */
				private void handleResponse(String result) throws Exception {
					
					// Hidden first, so an empty reply or a failed substitution still closes the
					// loading dialog.
					LoadingDialogUtil.hideLoading();
					
					if (!TextUtils.isEmpty(result)) {
						// Each '#' becomes '&', then the three placeholders are filled. For
						// example, a template "q?d={dCode}#f={fcode}" with delivery code D1 and
						// freight code F2 becomes "q?d=D1&f=F2". A null freight value makes
						// String.replace throw, which onResponse catches and prints, and then no
						// page opens.
						result = result.replace("#", "&").replace("{dCode}", delivery_code).replace("{fcode}", freight_code).replace("{fname}", freight_name);
						context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", result));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the order's first goods line back to the cart, then goes to the tab screen. Goods lines
	 * after the first are not sent.
	 */
	private void addCartInfo(OrderManagerDetailEntity orderManagerEntity) {
		try {

			JSONObject object = new JSONObject();
			object.put("orderAction", "addcart_info");
			// The user_id key is filled from the seller id of the user entity.
			object.put("user_id", userEntity.getSeller_id());
			object.put("products_id", orderManagerEntity.goods.get(0).products_id);
			object.put("goods_id", orderManagerEntity.goods.get(0).goods_id);
			object.put("goods_nums", orderManagerEntity.goods.get(0).goods_nums);
			object.put("vendor_id", orderManagerEntity.goods.get(0).vendor_id);
			String requestBody = object.toString();

			new AsyncHttpUtils().post(requestBody, ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int state, String content, Throwable error) {
					// Hides the loading dialog that the reorder click opened, whatever the reply.
					LoadingDialogUtil.hideLoading();
					// Parses the reply with JsonUtil.fromJson3; a null result fails both checks
					// below.
					StringResponse stringResponse = JsonUtil.fromJson3(content, StringResponse.class);
					if (stringResponse != null && !TextUtils.isEmpty(stringResponse.Code) && stringResponse.Code.equals("0000")) {

					}else if (stringResponse != null && !TextUtils.isEmpty(stringResponse.Message)) {

					}
					// Runs for every reply, whether the server accepted the item or not, opening
					// TabActivity on tab 3 with FLAG_ACTIVITY_CLEAR_TOP.
					Intent intent = new Intent();
					intent.setClass(context, TabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserEntity", userEntity);
					intent.putExtra("tabNum", 3);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
