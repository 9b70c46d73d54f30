/*
 * Shows the goods of one order as list rows, each with image, name, price, quantity, spec value
 * and an optional refund label. Tapping a row fetches the goods record from the server and opens
 * either the regular or the score-shop detail screen, depending on the returned good_type. The
 * other private helpers post order actions (cancel, finish, express lookup, add to cart) and
 * report results through the application handler, a refresh broadcast or a new screen. Each
 * request carries the seller_id of the shared userEntity, and each response handler first
 * dismisses the loading dialog.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.entity.OrdergoodsEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderManagerOrderGoodsAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read strings, send broadcasts and start activities; the row click
	 * casts it to Activity, so it must be an Activity.
	 */
	Context context;
	/**
	 * Created empty by the constructor and filled by the caller through getList; getView reads it
	 * by position.
	 */
	ArrayList<OrdergoodsEntity> list;
	UserEntity userEntity;
	/**
	 * Order status fixed at construction; when it is 6, every row shows the refund label.
	 */
	int status;
	/**
	 * When true, getCount caps the row count at three.
	 */
	boolean is_more;
	/**
	 * Holds the most recently bound row and is overwritten on each getView call.
	 */
	View view;
	public OrderManagerOrderGoodsAdapter(Context context,
			UserEntity userEntity,int status,boolean is_more) {
		super();
		this.context = context;
		this.userEntity = userEntity;
		list = new ArrayList<OrdergoodsEntity>();
		this.status = status;
		this.is_more = is_more;
	}

	/**
	 * Returns the live list rather than a copy, so the caller changes it in place and must then
	 * call notifyDataSetChanged.
	 */
	public ArrayList<OrdergoodsEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// when is_more is set, at most 3 items are shown
		int size = 0;
		if (list != null) {
			if (!is_more) {
				size = (list.size() == 0 ? 0 : list.size());
			} else {
				size = (list.size() == 0 ? 0 : (list.size() <= 3 ? list.size()
						: (list.size() > 3 ? 3 : 0)));
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// The position must be below list.size(); with is_more set, the list view asks only for
		// positions 0 to 2.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			// A recycled row carries its holder in the tag set below; without that setTag, getTag
			// would return null and the next bind would throw.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				// The row is inflated with no parent, so the list view supplies its own layout
				// params when it attaches the row.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_manager_order_detail_activity_item,
						null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.order_manager_order_item_image);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.order_manager_order_item_shopName);
				holder.sellingPrice = (TextView) convertView
						.findViewById(R.id.order_manager_order_item_sellingPrice);
				holder.shopNum = (TextView) convertView
						.findViewById(R.id.order_manager_order_item_shopNum);
				holder.orderValue = (TextView) convertView
						.findViewById(R.id.order_value);
				holder.refund = (TextView) convertView
						.findViewById(R.id.order_tuikuan);
				holder.listView = (ListView) convertView
						.findViewById(R.id.list);
				holder.container = (LinearLayout) convertView
						.findViewById(R.id.linear_order_c);
				convertView.setTag(holder);

			}
			this.view = convertView;
			// The entity is declared final so the click listener below can capture this row's
			// entity.
			final OrdergoodsEntity entity = list.get(position);
			ImageLoaderUtil
					.displayRoundedImage(
							context,
							entity.img,
							holder.image,
							R.drawable.logo,
							R.drawable.logo,
							R.drawable.logo,
							1);
			holder.shopName.setText(entity.name);
			// real_price is turned into a string and formatted with 2 as the decimal-places
			// argument.
			holder.sellingPrice.setText("￥"
					+ NetworkUtil.formatDecimal("" + entity.real_price, 2));
			// For example, goods_nums 2 is shown as "X2".
			holder.shopNum.setText("X" + entity.goods_nums);
			// When goods_array does not parse as JSON or has no "value" key, the value text is
			// left empty and the click listener and refund label are still bound.
			String value = "";
			try {
				// goods_array is expected to be a JSON object string whose "value" entry is shown
				// as the spec text.
				JSONObject object  =  new JSONObject(entity.goods_array);
				value = object.getString("value");
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.orderValue.setText(value);
			// A fresh listener is set on each bind, so a recycled row opens the goods it now
			// shows, not the one it showed before.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog shown here is dismissed only inside getGoodShowModelTask's
					// response handler.
					LoadingDialogUtil.showLoadingDialog(
							(Activity) context, context
									.getString(R.string.loading));
					getGoodShowModelTask(""+ entity.goods_id);

				}
			});
			if (status == 6) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText(context.getString(R.string.order_tuikuan));
			} else {
				holder.refund.setVisibility(View.GONE);
			
			}

		
		} catch (Exception e) {
			// A failure anywhere in binding is printed, and the row is returned as far as it was
			// bound.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView shopName, sellingPrice, shopNum, orderValue, refund;
		ImageView image;
		LinearLayout container;
		ListView listView;

	}

	private void getCancelOrderNO(final String order_id) {
		// Posts a cancelorder_info action; on Code "0000" it broadcasts an order refresh, and in
		// every case it hands Data to the application handler.
		try {
			JSONObject object = new JSONObject();
			object.put("orderAction", "cancelorder_info");
			object.put("pay_orderid", order_id);
			object.put("seller_id", userEntity.getSeller_id());
			String nameVauleContent = object.toString();
			new AsyncHttpUtils().post(nameVauleContent,
					ApiConfig.orderActionMainMethod,
					ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String content,
								Throwable error) {
							try {
								handleResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response)
								throws Exception {
							// The dialog is dismissed before parsing, so a malformed response
							// still closes it.
							LoadingDialogUtil.dismissLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								// getString throws if Code or Data is missing; onResponse catches
								// that, so neither the broadcast nor the message is sent.
								String Code = object.getString("Code");
								String Data = object.getString("Data");
								if (Code.equals("0000")) {
									context
											.sendBroadcast(new Intent(
													"com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
								}
								// The server's Data text is posted as message 0 whatever the Code
								// was.
								MaisidiApplication.getInstance().handler
										.obtainMessage(0, Data)
										.sendToTarget();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getFinishOrderTask(final String order_id) {
		// Posts a complete-order request and reports Data and a refresh broadcast without checking
		// Code.
		try {
			JSONObject object = new JSONObject();
			object.put("pay_orderid", order_id);
			object.put("seller_id", userEntity.getSeller_id());
			String nameVauleContent = object.toString();
			new AsyncHttpUtils().post(nameVauleContent,
					ApiConfig.completeOrderInfoMethod,
					ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int statusCode, String content,
								Throwable error) {
							try {
								handleResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response)
								throws Exception {
							LoadingDialogUtil.dismissLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								// Data is posted before the broadcast, so a response without Data
								// throws here and no refresh is broadcast.
								MaisidiApplication.getInstance().handler
										.obtainMessage(0, object.getString("Data"))
										.sendToTarget();
								context
										.sendBroadcast(new Intent(
												"com.u3c4u.b2bapp.ACTION_ORDER_REFRESH"));
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取物流信息
	 */
	private void getGetExpressUrlTask(final String order_id,
			final String express_code, String fname, String fcode) {
		// Fetches the expressUrl config value, fills it in as a URL template and opens it in
		// WebViewActivity.
		try {
			JSONObject object = new JSONObject();
			object.put("key", "expressUrl");
			object.put("seller_id", userEntity.getSeller_id());
			String nameVauleContent = object.toString();
			// Copied to final locals so the anonymous listener can capture them.
			final String fNAme = fname;
			final String fCode = fcode;
			new AsyncHttpUtils().post(nameVauleContent,
					ApiConfig.configKeyMethod, ApiConfig.loginServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String content,
								Throwable error) {
							try {
								handleResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response)
								throws Exception {
							LoadingDialogUtil.dismissLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								// Worked example: a response "q?no={dCode}#f={fname}" with
								// express_code "A1" and fname "B" becomes "q?no=A1&f=B"; a null
								// replacement value makes replace throw, and the exception is only
								// printed.
								String url = response
										.replace("#", "&")
										.replace("{dCode}", express_code)
										.replace("{fcode}", fCode)
										.replace("{fname}", fNAme);
								context.startActivity(new Intent(context,
										WebViewActivity.class).putExtra("url",
										url));
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 添加到购物车
	 * 
	 * @param entity
	 */
	private void addCartInfo(OrderManagerDetailEntity entity) {
		try {
			// Adds an order's goods to the cart, then returns to TabActivity.
			JSONObject object = new JSONObject();
			object.put("orderAction", "addcart_info");
			object.put("user_id", userEntity.getSeller_id());
			// Only the first goods entry is sent; an empty goods list throws
			// IndexOutOfBoundsException, which is caught below, so nothing is posted.
			object.put("products_id", entity.goods.get(0).products_id);
			object.put("goods_id", entity.goods.get(0).goods_id);
			object.put("goods_nums", entity.goods.get(0).goods_nums);
			object.put("vendor_id", entity.goods.get(0).vendor_id);
			String nameVauleContent = object.toString();
			new AsyncHttpUtils().post(nameVauleContent,
					ApiConfig.shoppingCartInfoMethod,
					ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int statusCode, String content,
								Throwable error) {
							LoadingDialogUtil.dismissLoadingDialog();

							StringResponse ba = JsonUtil.fromJson3(content,
									StringResponse.class);
							if (ba != null
									&& !TextUtils.isEmpty(ba.Code)
									&& ba.Code.equals("0000")
									|| (ba == null || TextUtils
											.isEmpty(ba.Message))) {

							}
							// The navigation runs after every response, including empty or failed
							// ones, and opens tab 3 with CLEAR_TOP so activities above TabActivity
							// are closed.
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

	/**
	 * 获取商品详情
	 */
	private void getGoodShowModelTask(String good_id) {
		try {
			// Asks the goods service for the good's display model, then opens a detail screen
			// chosen by Data.good_type.
			JSONObject object = new JSONObject();
			object.put("goodAction", "get_good_showmodel");
			object.put("seller_id", userEntity.getSeller_id());
			object.put("good_id", good_id);

			String nameVauleContent = object.toString();
			new AsyncHttpUtils().post(nameVauleContent,
					ApiConfig.mainShowGoodsMethod,
					ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String content,
								Throwable error) {
							try {
								handleResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response)
								throws Exception {
							LoadingDialogUtil.dismissLoadingDialog();
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								if (object != null) {
									// Code is trimmed before comparing, so a padded value such as
									// " 0000 " still counts as success.
									if (object.has("Code")
											&& !TextUtils.isEmpty(object
													.getString("Code"))
											&& object.getString("Code").trim()
													.equals("0000")) {
										// good_model is read before the type check, so a success
										// response without it throws and no screen opens.
										JSONObject object1 = object
												.getJSONObject("Data")
												.getJSONObject("good_model");
										// good_type 0 opens GoodsDetailActivity, 1 opens the
										// score-shop screen, and any other value opens nothing.
										if (object.getJSONObject("Data")
												.getInt("good_type") == 0) {
											GoodsEntity entity = JsonUtil
													.fromJson3(
															object1.toString(),
															GoodsEntity.class);
											// fromJson3 may return null here, and in that case no
											// screen is started.
											if (entity != null) {
												context.startActivity(new Intent(
														context,
														GoodsDetailActivity.class)
														.putExtra("entity",
																entity));
											}
										} else if (object.getJSONObject(
												"Data").getInt("good_type") == 1) {

											ScoreShopGoodsEntry entity = JsonUtil
													.fromJson3(
															object.getJSONObject(
																	"Data")
																	.getJSONObject(
																			"good_model")
																	.toString(),
															ScoreShopGoodsEntry.class);
											// The preference "produbasecturl" must be non-empty
											// for the score-shop screen to open; it is passed on
											// under the extra name "producturl".
											String accessToken = PreferenceHelper
													.getInstance()
													.getPreferences()
													.getString(
															"produbasecturl",
															null);
											if (!TextUtils.isEmpty(accessToken)) {
												Intent intent = new Intent(
														context,
														ScoreShoppingPutawayDetailActivity.class);
												intent.putExtra("UserEntity",
														userEntity);
												intent.putExtra(
														"producturl",
														accessToken);
												intent.putExtra(
														"ScoreShopGoodsEntry",
														entity);
												context.startActivity(intent);
											}
										}
									} else if (object.has("Message")
											&& !TextUtils.isEmpty(object
													.getString("Message"))) {
										// A failed response with a non-empty Message shows that
										// text through the application handler; one without a
										// Message gives no feedback besides the dismissed dialog.
										MaisidiApplication
												.getInstance().handler
												.obtainMessage(0,
														object.getString("Message"))
												.sendToTarget();
									}

								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
