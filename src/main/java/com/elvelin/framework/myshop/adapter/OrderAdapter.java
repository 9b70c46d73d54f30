/*
 * Binds a list of orders to list rows, showing the first goods item, the first vendor, the amount
 * and freight, and a pair of action buttons set by the order's state text. Orders whose user type
 * does not contain "0" also get a shop section with the order number and profit. The pay button
 * opens PayActivity with the order's details. The cancel and confirm-receipt buttons first ask in
 * a dialog, then run an AsyncTask that posts a JSON request through SoapClient. On a "成功" reply
 * the UI-thread callback changes the order's state in the shared list, broadcasts the order and
 * refreshes the rows; each outcome is reported as text through the application handler.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderManagerOrderEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.VendorEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	/**
	 * Orders shown, one per row. The constructor starts it empty and nothing in this class adds to
	 * it, so rows appear only once a caller fills the object returned by getList.
	 */
	ArrayList<OrderManagerOrderEntity> list;
	Context context;
	/**
	 * Supplies the seller id sent with the cancel and finish requests, and is passed on to the
	 * payment screen.
	 */
	UserEntity userEntity;
	/**
	 * Chooses which orders getView binds, "1" or "2". It is compared with equals, so a null type
	 * throws inside getView's try and the row comes back unbound.
	 */
	String type;

	public OrderAdapter(Context context,UserEntity userEntity,String type) {
		this.context = context;
		this.userEntity=userEntity;
		this.type=type;
		list = new ArrayList<>();
	}
	
	public ArrayList<OrderManagerOrderEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its views looked up once, then the holder
		// is kept as the row's tag and read back whenever the row returns as convertView.
		final OrderItemHolder holder;
		View row = convertView;
		try {
			if (row == null) {
				holder = new OrderItemHolder();
				row = LayoutInflater.from(context).inflate(R.layout.order_manager_order_item_new, null);
				
				holder.orderLayout=(LinearLayout) row.findViewById(R.id.linear_order_c);
				holder.goodsImage = (ImageView) row.findViewById(R.id.order_manager_order_item_image);
				holder.vendorLogo = (ImageView) row.findViewById(R.id.order_vendor_logo);
				holder.goodsName = (TextView) row.findViewById(R.id.order_manager_order_item_shopName);
				holder.goodsPrice = (TextView) row.findViewById(R.id.order_manager_order_item_sellingPrice);
				holder.goodsNum = (TextView) row.findViewById(R.id.order_manager_order_item_shopNum);
				holder.vendorName = (TextView) row.findViewById(R.id.order_vendor_txt);
				holder.payState = (TextView) row.findViewById(R.id.order_vendor_paystyle);
				holder.realPay = (TextView) row.findViewById(R.id.order_realpay);
				holder.shoppingNum = (TextView) row.findViewById(R.id.order_shoppingnum);
				holder.freight = (TextView) row.findViewById(R.id.order_freight);
				
				holder.specValue= (TextView) row.findViewById(R.id.order_value);
				
				holder.shopLayout=(LinearLayout) row.findViewById(R.id.linear_shop_c);
				holder.receivable= (TextView) row.findViewById(R.id.order_yingshou);
				holder.refund= (TextView) row.findViewById(R.id.order_tuikuan);
				holder.shopOrder= (TextView) row.findViewById(R.id.order_shop_c);
				holder.stateButton = (TextView) row.findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn);
				holder.payButton = (TextView) row.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn);
				row.setTag(holder);
			} else {
				holder = (OrderItemHolder) row.getTag();
			}
			view=row;
			final OrderManagerOrderEntity order = list.get(position);
			index=position;
			final ArrayList<GoodsEntity> goodsList = order.getGoodsEntities();
			final ArrayList<VendorEntity> vendorlist = order.getVendorEntities();
			
			// A row is filled only when type is "1" and the user type is exactly "1", or when type
			// is "2" and the state is "已取消"; any other order gets its row returned without
			// binding.
			if(type.equals("1")&&order.getZusertype().equals("1")){
				
				  setData(holder,goodsList,vendorlist,order,position);
				
				}
			if(type.equals("2")){
				if(order.getCurrentState().equals("已取消")){
					setData(holder,goodsList,vendorlist,order,position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}
	
	int index;
	View view ;
	
	/**
	 * Runs on the UI thread with the cancel task's raw reply. The loading dialog is dismissed
	 * before parsing. A null reply from the task (no network or a request error) makes parsing
	 * throw, which lands in the catch, so only the dismissal takes effect.
	 */
	private void getCancelOrderTask(String json,int position) {
		try {
			LoadingDialogUtil.dismiss();
			JSONObject jsonObject = new JSONObject(json);
			// Only the exact Message "成功" counts as success. "数据错误" is reported as such, and a
			// missing Message or any other text is reported as "没有数据".
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "订单取消成功").sendToTarget();
				// The order is changed in place, so the broadcast and the refreshed row both carry
				// "已取消". Position must still point at the order the task was started for. In a
				// type "2" adapter this state is what makes the row get bound on refresh.
				list.get(position).setCurrentState("已取消");
				
				context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ORDER_CLOSE").putExtra("entity", list.get(position)));
				OrderAdapter.this.notifyDataSetChanged();
				// A successful cancel also starts SellerBasicInfoService; the finish path does
				// not.
				context.startService(new Intent(context, SellerBasicInfoService.class));
				LoadingDialogUtil.dismiss();
			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "数据错误").sendToTarget();
			} else {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the reply like the cancel callback, but success sets the state to "已完成", sends the
	 * finish broadcast and starts no service.
	 */
	private void getFinishOrderTask(String json,int position) {
		try {
			LoadingDialogUtil.dismiss();
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "修改成功").sendToTarget();
				list.get(position).setCurrentState("已完成");
				
				context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ORDER_FINISH").putExtra("entity", list.get(position)));
				
				OrderAdapter.this.notifyDataSetChanged();
				LoadingDialogUtil.dismiss();
			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "数据错误").sendToTarget();
			} else {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Views of one row. Listeners, visibility and clickability on payButton and stateButton carry
	  * over from the row's last bind, which is why every state branch in setData sets them again.
	  */
	 class OrderItemHolder {
		 ImageView goodsImage, vendorLogo;
		 TextView goodsName, goodsPrice, goodsNum, vendorName, realPay, shoppingNum, freight, receivable, stateButton, payButton, payState, refund, specValue, shopOrder;
		 LinearLayout orderLayout;
		 LinearLayout shopLayout;
	}
	 
	 /**
	  * Fills one row from the order. It reads index 0 of both the goods and vendor lists, so an
	  * order with no goods or no vendors throws here and is caught in getView. Only the first
	  * goods item is shown, and the quantity line uses that item's count rather than a sum over
	  * the order.
	  */
	 private void setData(final OrderItemHolder holder,final ArrayList<GoodsEntity> goodsList,final ArrayList<VendorEntity> vendorlist,final OrderManagerOrderEntity order,final int position){
		 
		 ImageLoaderUtil.displayImage(context, goodsList.get(0).getImgUrl(), holder.goodsImage);
			ImageLoaderUtil.displayRoundedImage(context, vendorlist.get(0).getLogo(), holder.vendorLogo, R.drawable.logo, R.drawable.logo, R.drawable.logo, 1);

			holder.goodsName.setText(goodsList.get(0).getName());
			holder.goodsPrice.setText("￥"+goodsList.get(0).getPrice());
			holder.goodsNum.setText("X "+ goodsList.get(0).getGoods_nums());
			
			holder.vendorName.setText(vendorlist.get(0).getName());
			// The amount is turned into a string and cut to two decimals by
			// NetworkUtil.formatDecimal.
			holder.realPay.setText("￥"+NetworkUtil.formatDecimal(order.getOrder_amount()+"", 2));
			holder.shoppingNum.setText(String.format(context.getString(R.string.order_shoppingnum), goodsList.get(0).getGoods_nums()));
			holder.freight.setText(String.format(context.getString(R.string.order_yunfei), order.getPayable_freight()));
			
			holder.specValue.setText(goodsList.get(0).getGoodsArrayEntities().getValue());
			
			String get_province_name=order.getBuyer();
			
			if(!get_province_name.isEmpty()&&!"".equals(get_province_name)&&"null".equals(get_province_name)){
				
			}
			
			String get_shi=order.getProvince();
			String get_xian=order.getCity();
			String get_xian1=order.getArea();
			String get_xian2=order.getAddress();
			String get_shi1="";
			if (TextUtils.isEmpty(get_xian)||"".equals(get_xian)||"null".equals(get_xian)){
				
			}else{
				get_shi1=get_xian;
			}
			
			String add= get_shi+get_shi1+get_xian1+get_xian2;
			
			// Buttons are set from the state text. A null or empty state, or a state no branch
			// matches, leaves the buttons as this row's previous bind left them.
			if (!TextUtils.isEmpty(order.getCurrentState())&& order.getCurrentState().equals("待付款")) {
				
				holder.payState.setText(context.getText(R.string.order_payno));
			  holder.stateButton.setText("取消订单");
				// A user type containing "1" hides the pay button so only cancel is offered; any
				// other user type shows both buttons.
				if(order.getZusertype().contains("1")){
					
					holder.stateButton.setClickable(true);//显示取消订单
					holder.payButton.setClickable(false);
					
					holder.payButton.setVisibility(View.GONE);
					holder.stateButton.setVisibility(View.VISIBLE);
					
					holder.payButton.setTextColor(context.getResources().getColor(R.color.red));
					holder.payButton.setBackgroundResource(R.drawable.select_box_red);
					holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
					 holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
					
					
				}else{
					
					
					holder.stateButton.setClickable(true);
					holder.payButton.setClickable(true);
					holder.payButton.setVisibility(View.VISIBLE);
					holder.stateButton.setVisibility(View.VISIBLE);
					
					
					holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
					holder.payButton.setBackgroundResource(R.drawable.select_box_red);
					holder.stateButton.setTextColor(context.getResources().getColor(R.color.orange_red));
					holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
					
					
				}
				
				holder.payButton.setText(context.getText(R.string.recharge_order_gopay));
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				
				// Click listeners are attached only in this branch and the shipped branch. Other
				// branches clear the listeners of buttons they show as clickable. Registering a listener
				// also marks the view clickable, overriding setClickable(false) set above.
				holder.payButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					 // Builds the delivery address for the payment screen from the order's address
					 // fields, consignee name and phone.
					 AddressEntity entity=new AddressEntity();
					entity.setAddress(order.getAddress());
					entity.setProvince_name(order.getProvince());
					entity.setCity_name(order.getCity());
					entity.setArea_name(order.getArea());
						entity.setAccept_name(order.getConsignee());
						entity.setMobile(order.getConsigneePhone());
						
						Intent intent = new Intent(context, PayActivity.class);
						//将订单价格传过去
						intent.putExtra("totalPrice", order.getTotalPrice());
						// orderId is sent empty; the payment is identified by orderNo and
						// pay_orderId.
						intent.putExtra("orderId", "");
						//获取点击的订单号
						intent.putExtra("orderNo", order.getOrder_no());
						//获取付款的流水号
						intent.putExtra("pay_orderId", order.getZpay_orderid());
						
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("AddressEntity", entity);
						intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDERMANAGERRETURN");
						// An order whose type field is 2 is sent as ordertype 4; any other value,
						// such as 1, is sent as 0.
						intent.putExtra("ordertype", order.type == 2 ? 4 : 0);
						context.startActivity(intent);
						
					}
				});
				
			holder.stateButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								// Cancel is keyed on the payment order id, not the order number.
								// The row position goes along so the reply can update the matching
								// list entry.
								new CancelOrderTask().execute(order.getZpay_orderid(),position);
							}
						};
						// A null negative listener means "取消" only closes the dialog.
						new AlertDialog.Builder(context).setTitle("亲，您确定取消该订单吗").setPositiveButton("确定", positiveClickListener).setNegativeButton("取消", null).show();
						
					}
				});
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("待发货")) {
				holder.payButton.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				
				holder.payState.setText(context.getText(R.string.order_daifah));
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payButton.setText(context.getString(R.string.order_shouhuo));
				holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
				 holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
				 
				 holder.stateButton.setClickable(true);
					holder.payButton.setClickable(false);
				// Clearing the listener keeps a recycled row from carrying over the cancel action
				// of a "待付款" order.
				holder.stateButton.setOnClickListener(null);
				
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("受理中")) {
				holder.payButton.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.dkgray));
				holder.stateButton.setBackgroundResource(R.color.order_item_bottom_background);
				holder.stateButton.setText("受理中");
				holder.stateButton.setClickable(false);
				holder.payButton.setClickable(false);
				
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("已发货")) {
				holder.payButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.VISIBLE);
				
				holder.payState.setText(context.getText(R.string.order_yifahuo));
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payButton.setText(context.getString(R.string.order_shouhuo));
				holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
				
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
				 holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
				 
				 holder.stateButton.setClickable(true);
					holder.payButton.setClickable(true);
				
				 // Only the confirm-receipt button gets an action here. It asks for confirmation,
				 // then sends the finish request.
				 holder.stateButton.setOnClickListener(null);
				 holder.payButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The finish request also uses the payment order id, and
									// passes the position for the reply handler.
									new FinishOrderTask().execute(order.getZpay_orderid(),position);
								}
							};
							new AlertDialog.Builder(context).setTitle("亲，您已经收到该商品了吗").setPositiveButton("确定", positiveClickListener).setNegativeButton("取消", null).show();
						}
					});
				
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("已完成")) {
				// In "已完成" only the repeat button is shown, and its listener is cleared so a tap
				// does nothing. stateButton's text and colours are set even though it is hidden.
				holder.payState.setText(context.getText(R.string.order_manager_finishGoods));
				holder.payButton.setOnClickListener(null);
				holder.payButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				
				holder.stateButton.setClickable(false);
				holder.payButton.setClickable(true);
				
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payButton.setText(context.getString(R.string.order_repeat));
				
				holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
				
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
				 holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("已取消")) {
				// Same layout as the completed case, but stateButton's text and colours are left
				// as they were.
				holder.payButton.setOnClickListener(null);
				holder.payButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.stateButton.setClickable(false);
				holder.payButton.setClickable(true);
				holder.payButton.setText(context.getString(R.string.order_repeat));
				
				holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
				
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				
			} else if (!TextUtils.isEmpty(order.getCurrentState()) && order.getCurrentState().equals("已退款")) {
				// Same as the completed case, plus the refund label. That label is written only in
				// this branch.
				holder.payButton.setOnClickListener(null);
				holder.payButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.stateButton.setClickable(false);
				holder.payButton.setClickable(true);
				holder.stateButton.setText(context.getString(R.string.order_check_wuliu));
				holder.payButton.setText(context.getString(R.string.order_repeat));
				
				holder.payButton.setTextColor(context.getResources().getColor(R.color.order_label));
				
				holder.payButton.setBackgroundResource(R.drawable.select_box_red);
				
				holder.stateButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
				 holder.stateButton.setBackgroundResource(R.drawable.select_box_gray);
				 
				 holder.refund.setText(context.getString(R.string.order_tuikuan));
				
			}else if(!TextUtils.isEmpty(order.getCurrentState())&&order.getCurrentState().equals("转账待确认")){
				
				 // Shown like "受理中": a grey, non-clickable label.
				 holder.payButton.setVisibility(View.GONE);
				 holder.stateButton.setVisibility(View.VISIBLE);

				 holder.stateButton.setTextColor(context.getResources().getColor(R.color.dkgray));
				 holder.stateButton.setBackgroundResource(R.color.order_item_bottom_background);
				
				 holder.stateButton.setText("转账待确认");
				 holder.stateButton.setClickable(false);
				 holder.payButton.setClickable(false);
			}
			
			// A user type containing "0" hides the shop section; otherwise the section shows the
			// order number and the profit cut to two decimals. For example, "01" contains both "0"
			// and "1", so it gets the cancel-only buttons above and still has its shop section
			// hidden.
			if(
					order.getZusertype().contains("0")){
				
				holder.shopLayout.setVisibility(View.GONE);

				
			}else{
				
				holder.shopLayout.setVisibility(View.VISIBLE);
				
				// Shop label, a "|" separator, then the order-number label followed by the number.
				holder.shopOrder.setText(context.getString(R.string.myshop_order)+"|"+
						context.getString(R.string.recharge_ordernum)+
						order.getOrder_no());
				holder.receivable.setText(NetworkUtil.formatDecimal(order.getZorder_profits()+"", 2));
				
			}
		 
		 
	 }
	 
	 /**
	  * Posts the confirm-receipt request off the UI thread and hands the raw reply to
	  * getFinishOrderTask on the UI thread. Params must be the payment order id as a String and
	  * the row position as an Integer, in that order. The position cast runs before the try, so a
	  * wrong type or a missing param throws out of doInBackground.
	  */
	 class FinishOrderTask extends AsyncTask<Object, String, String> {
			private String simpleName = getClass().getSimpleName();

			 /**
			  * Written in doInBackground and read in onPostExecute; AsyncTask runs these calls in
			  * that order, so the value is visible to the callback.
			  */
			 private int position;
			
		 	@Override protected String doInBackground(Object... params) {
				return requestFinishOrder(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleFinishResult(result);
			}

			protected String requestFinishOrder(Object... params) {	
				position=(Integer) params[1];
			try {
					// both connection checks are evaluated before deciding
					boolean networkConnected = NetworkUtil.isNetworkConnected();
					boolean networkAvailable = NetworkUtil.isNetworkAvailable();
					// The request is skipped only when both checks report no network; if either is
					// true it goes ahead. Returning null leaves the callback with nothing to
					// parse, so it only dismisses the loading dialog.
					if (!networkConnected && !networkAvailable) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
						return null;
					}
					String shouhuoNo=(String) params[0];
					// The body is a JSON object holding pay_orderid and seller_id.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("pay_orderid", shouhuoNo);
					jsonObject.put("seller_id", userEntity.getSeller_id());
					String jsonStr = jsonObject.toString();
					SoapClient soap = new SoapClient();
					// Returns the reply string from the complete-order method. Any exception while
					// building or posting yields null.
					return soap.postSoap(jsonStr, ApiConfig.completeOrderInfoMethod, ApiConfig.orderServiceUrlAlt);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void handleFinishResult(final String result) {
				getFinishOrderTask(result,position);
				}
		}
	 
	 /**
	  * Same flow as FinishOrderTask, for cancelling. Its reply goes to getCancelOrderTask, and its
	  * params use the same order and types.
	  */
	 class CancelOrderTask extends AsyncTask<Object, String, String> {
			 private int position;
			
		 	@Override protected String doInBackground(Object... params) {
				return requestCancelInfo(params);
			}

			@Override protected void onPostExecute(String result) {
				handleCancelResult(result);
			}

			protected String requestCancelInfo(Object... params) {	
				position = (Integer) params[1];
				try {
					// both connection checks are evaluated before deciding
					boolean networkConnected = NetworkUtil.isNetworkConnected();
					boolean networkAvailable = NetworkUtil.isNetworkAvailable();
					if (!networkConnected && !networkAvailable) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
						return null;
					}
					String shouhuoNo=(String) params[0];
					JSONObject jsonObject = new JSONObject();
					// orderAction tells the shared order-action method to cancel. The request goes
					// to orderActionMainMethod instead of the complete-order method.
					jsonObject.put("orderAction", "cancelorder_info");
					jsonObject.put("pay_orderid", shouhuoNo);
					jsonObject.put("seller_id", userEntity.getSeller_id());
					String jsonStr = jsonObject.toString();
					SoapClient soap = new SoapClient();
					return soap.postSoap(jsonStr, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void handleCancelResult(final String result) {
				getCancelOrderTask(result,position);
				}
		}
	
}
