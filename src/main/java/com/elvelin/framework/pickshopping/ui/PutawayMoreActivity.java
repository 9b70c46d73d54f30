/*
 * Lets a seller list one supplier product in their own shop, setting a selling price for each
 * spec. initView shows the product and starts two requests in parallel. SpecsLoadTask fetches the
 * specs, which addData stores in list and shows as one editable row each in
 * addproduct_category_ll. SellerInfoTask fetches the seller's default profit settings into
 * myShopEntity, which the profit dialog uses to pick its starting tab. Row i and list entry i
 * describe the same spec, and putaway, both profit dialogs and the price watchers depend on that.
 * putaway checks each price against the spec's range, fills productsList, and AddGoodsTask posts
 * it; a "成功" reply makes submitResult broadcast the new listing and close the screen.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.PickShoppingDetailEntity;
import com.elvelin.framework.pickshopping.entity.PutawayProductEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品上架界面
 * 
 */
public class PutawayMoreActivity extends SuperActivity implements View.OnClickListener {

	// 商品链接
	String url;
	// 实体对象
	GlobalEnty merchandiseEntity;
	/**
	 * Supplies seller_id for both the spec request and the seller-settings request, and is passed
	 * on to the detail screen.
	 */
	UserEntity userEntity;
	/**
	 * Working reference that addData reassigns for each parsed spec, so afterwards it holds only
	 * the last one.
	 */
	PickShoppingDetailEntity pickshoppingDetailEntity;
	/**
	 * Specs in server order, created in addData; entry j is read for child row j wherever prices
	 * are checked or recalculated.
	 */
	java.util.ArrayList<PickShoppingDetailEntity> list;
	// View
	android.widget.ImageView imageView;
	TextView product_nameTv;
	TextView sellingPersonTv;
	/**
	 * Both buttons start disabled in initView and are enabled by addData once the spec response
	 * parses as JSON.
	 */
	Button setProfitBtn;
	Button addmyShopBtn;
	// AlertDialog
	@SuppressLint("InflateParams")
	AlertDialog aBuilder;
	/**
	 * Set by getData(String) from the seller response; while it is null, showDialog opens on the
	 * fixed-amount tab with an empty field.
	 */
	MyShopEntity myShopEntity;
	/**
	 * Last text and parsed value seen by a row's price watcher; every row's watcher writes to
	 * these same two fields.
	 */
	String str;
	Double sellPrice;

	// 线性布局
	LinearLayout addproduct_category_ll;
	RelativeLayout introduce_rl;

	// 百分比
	String percentageStr = null;
	/**
	 * Prefill values for the two profit tabs; showDialog sets one of them from the seller settings
	 * and they keep their value between openings of the dialog.
	 */
	String moneyStr = null;
	/**
	 * Rebuilt by putaway on every submit and read by AddGoodsTask on its background thread.
	 */
	java.util.ArrayList<PutawayProductEntity> productsList;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickshopping_putaway_more);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		// The custom bar view fills the whole action bar, and DISPLAY_SHOW_CUSTOM shows it in
		// place of the default title.
		android.support.v7.app.ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_addshop);
		// Must run before initView, which reads merchandiseEntity directly and starts tasks that
		// read userEntity.
		getData();
		initView(); // 初始化控件
		addListener(); // 为控件绑定监听
	}

	/**
	 * Reads the three launch extras; onClick passes the same keys on to the detail screen.
	 */
	private void getData() {
		Intent intent = getIntent();
		merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("MerchandiseEntity");
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		url = intent.getExtras().getString("producturl");
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.pickshopping_putaway_image);
		product_nameTv = (TextView) findViewById(R.id.pickshopping_putaway_product_name);
		sellingPersonTv = (TextView) findViewById(R.id.pickshopping_putaway_sellingPerson);
		addproduct_category_ll = (LinearLayout) findViewById(R.id.pickshopping_putaway_product_category_ll);
		introduce_rl = (RelativeLayout) findViewById(R.id.pickshopping_putaway_introduce_rl);
		setProfitBtn = (Button) findViewById(R.id.pickshopping_putaway_setProfitBtn);
		addmyShopBtn = (Button) findViewById(R.id.pickshopping_putaway_addmyShopBtn);
		// Stays off until addData has run, because putaway and the profit dialogs read price
		// bounds from list by row index.
		setProfitBtn.setEnabled(false);
		addmyShopBtn.setEnabled(false);
		productsList = new ArrayList<PutawayProductEntity>();
		ImageLoaderUtil.displayImage(this.getApplicationContext(), merchandiseEntity.getPath(), imageView);
		product_nameTv.setText(merchandiseEntity.getShopTitle());
		sellingPersonTv.setText(merchandiseEntity.getSell_person() + "人正在分销");

		// The two requests are independent; the profit dialog only sees seller settings if
		// SellerInfoTask has already finished.
		new SpecsLoadTask().execute();
		new SellerInfoTask().execute();

	}

	/**
	 * Fetches the seller's shop settings with the get_seller action on the alternate endpoint;
	 * returns null when neither Wi‑Fi nor mobile data is connected or when any exception is
	 * thrown.
	 */
	public class SellerInfoTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				if (isWifi || isMobile) {
					JSONObject js = new JSONObject();
					js.put("goodAction", "get_seller");
					js.put("seller_id", userEntity.getSeller_id());

					String data = js.toString();
					SoapClient soapClient = new SoapClient();
					result = soapClient.postSoap(data, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			LoadingDialogUtil.dismiss();
			((TextView) findViewById(R.id.option_text)).setEnabled(true);
			// Calls the overload getData(String) that parses the seller response, not the method
			// that reads the intent extras.
			getData(result);
		}
	}

	// 点击事件
	@SuppressLint("NewApi")
	public void onClick(View view) {
		// Back closes the screen, the introduction row opens the detail screen, and the two
		// buttons open the profit dialog or submit.
		switch (view.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.pickshopping_putaway_introduce_rl:
			Intent intent = new Intent(this.getApplicationContext(), PickShoppingPutawayDetailActivity.class);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("MerchandiseEntity", merchandiseEntity);
			intent.putExtra("producturl", url);
			startActivity(intent);
			break;
		case R.id.pickshopping_putaway_setProfitBtn:
			showDialog();
			break;
		case R.id.pickshopping_putaway_addmyShopBtn:
			putaway();
			break;
		default:
			break;
		}
	}

	/**
	 * 上架
	 */
	private void putaway() {
		// Cleared first so a second tap on submit does not send the previous attempt's products
		// again.
		productsList.clear();
		// Walks the rows in order and reads the bounds for row i from list.get(i); the first
		// invalid row stops the whole submit, so nothing is sent.
		for (int i = 0; i < addproduct_category_ll.getChildCount(); i++) {
			try {
				View childView = addproduct_category_ll.getChildAt(i);
				TextView varietyContentTv = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_varietyContent);
				EditText sellingPriceEt = (EditText) childView.findViewById(R.id.pickshopping_putaway_more_setSellingPrice);
				PutawayProductEntity productEntity = new PutawayProductEntity();
				String varietyContentStr = varietyContentTv.getText().toString();
				String sellingPriceStr = sellingPriceEt.getText().toString();
				// An empty price shows the range prompt; its OK button writes the spec's formatted
				// market price into the field, and the user must then submit again.
				if (sellingPriceStr.isEmpty() || "".equals(sellingPriceStr) || "null".equals(sellingPriceStr)) {
					String pattern = ClipboardUtil.formatPrice(Double.parseDouble(list.get(i).getMarketPrice()));
					showDialog(sellingPriceEt, pattern);
					return;
				} else {
					// Bounds check, e.g. min 10 and max 20: an entry of 25 offers the formatted
					// 20, an entry of 8 offers the formatted 10, and 15 is accepted unchanged as
					// typed.
					Double minPrice = Double.parseDouble(list.get(i).getZtagPriceMin());
					Double maXPrice = Double.parseDouble(list.get(i).getZtagPriceMax());
					Double sellingPriceDouble = Double.parseDouble(sellingPriceStr);
					if (sellingPriceDouble < minPrice) {
						String pattern = ClipboardUtil.formatPrice(minPrice);
						showDialog(sellingPriceEt, pattern);
						return;
					} else if (sellingPriceDouble > maXPrice) {
						String pattern = ClipboardUtil.formatPrice(maXPrice);
						showDialog(sellingPriceEt, pattern);
						return;
					} else {
						productEntity.setPrice(sellingPriceStr);
						// Takes the product id and number from the spec whose text matches the row
						// label; if several specs share that text the last one wins, and with no
						// match both stay unset.
						for (int j = 0; j < list.size(); j++) {
							PickShoppingDetailEntity entity = list.get(j);
							if (entity.getSpec().equals(varietyContentStr)) {
								productEntity.setProductsId(entity.getProductId());
								productEntity.setProductsNo(entity.getProductNo());
							}
						}
						productsList.add(productEntity);
					}
				}
			} catch (Exception e) {
				// A price or server bound that does not parse as a number ends up here, and the
				// submit is cancelled with a format toast.
				e.printStackTrace();
				showToast("价格格式有误");
				return;
			}

		}
		// Reached only when every row passed; the button stays disabled and the loading dialog
		// shows until AddGoodsTask finishes.
		new AddGoodsTask().execute();
		addmyShopBtn.setEnabled(false);
		LoadingDialogUtil.show(this, "正在加载，请稍候...");
	}
	
	
	private void addListener() {
		setProfitBtn.setOnClickListener(this);
		addmyShopBtn.setOnClickListener(this);
		introduce_rl.setOnClickListener(this);
	}

	/**
	 * Posts the addgood_seller action with the goods and seller ids from merchandiseEntity, com_id
	 * 0, and one object per entry in productsList.
	 */
	class AddGoodsTask extends AsyncTask<String, Object, String> {

		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				if (isWifi || isMobile) {
					JSONArray jsonArray = new JSONArray();
					int lent = productsList.size();
					for (int i = 0; i < lent; i++) {
						PutawayProductEntity entity = productsList.get(i);
						String productId = entity.getProductsId();
						String content = entity.getProductsNo();
						String price = entity.getPrice();

						// Null or empty values become "" so that each product object carries all
						// three keys, because JSONObject.put with a null value removes the key
						// instead of storing it.
						if (TextUtils.isEmpty(price) || "".equals(price)) {
							price = "";
						}
						if (TextUtils.isEmpty(productId) || "".equals(productId)) {
							productId = "";
						}
						if (TextUtils.isEmpty(content) || "".equals(content)) {
							content = "";
						}
						JSONObject jj = new JSONObject();
						jj.put("products_id", productId);
						jj.put("products_no", content);
						jj.put("price", price);
						jsonArray.put(jj);
					}

					JSONObject js = new JSONObject();
					js.put("goodAction", "addgood_seller");
					js.put("goods_id", merchandiseEntity.getGoods_id());
					js.put("seller_id", merchandiseEntity.getSeller_id());
					js.put("com_id", 0);

					// 添加商品价格分类数据
					js.put("products", jsonArray);
					String data = js.toString();
					SoapClient soapClient = new SoapClient();
					result = soapClient.postSoap(data, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Re-enables the button whether or not the request worked, so a failed or offline submit
		 * can be retried; submitResult ignores a null result.
		 */
		protected void onPostExecute(String result) {
			LoadingDialogUtil.dismiss();
			addmyShopBtn.setEnabled(true);
			submitResult(result);
		}
	}

	/**
	 * 显示popup新手引导
	 */
	private void showPopupGuide() {
		// Builds a full-screen, focusable overlay that points at the add-to-shop button, with a
		// square press target placed over the button and a tip text near the top.
		final View guideView = getLayoutInflater().inflate(R.layout.popup_guide, null);
		final PopupWindow popupWindow = new PopupWindow(guideView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View anchor = findViewById(R.id.pickshopping_putaway_addmyShopBtn);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		int width = anchor.getWidth();
		int height = anchor.getHeight();

		// On API 22 and later the top of the visible display frame is taken as the status bar
		// height and subtracted from the anchor's screen y; on older versions no offset is
		// applied.
		int statusBarHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		android.widget.RelativeLayout.LayoutParams lp1 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The tip sits 50dp below the top of the overlay, e.g. 150 px at a density of 3.
		lp1.setMargins(0, (int) (50 * density), 0, 0);
		guideView.findViewById(R.id.tip).setLayoutParams(lp1);

		// The press square takes the shorter side and is centred horizontally on the button, e.g.
		// a 300×120 button at x 40 gives a 120 px square with a left margin of 40 + 90 = 130.
		int size = Math.min(width, height);
		android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(size, size);
		lp2.setMargins(location[0] + (width - size) / 2, location[1] - statusBarHeight, 0, 0);
		guideView.findViewById(R.id.press).setLayoutParams(lp2);

		TextView guideText = (TextView) guideView.findViewById(R.id.guide_text);
		guideText.setText(R.string.guide_1_3_text);

		// 退出新手菜单
		guideView.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Leaving the guide needs confirmation; confirming closes the overlay and stores
				// -1 for guide step (2, 1).
				new AlertDialog.Builder(PutawayMoreActivity.this).setCancelable(false).setMessage(R.string.guide_dialog_msg)
						.setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								popupWindow.dismiss();
								AppDatabase.getInstance().updateGuideByStep(2, 1, -1);
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		// 点击之后
		guideView.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {

			// Tapping the highlighted spot stores 2 for guide step (2, 1) and then submits exactly
			// as the real button would.
			public void onClick(View v) {
				popupWindow.dismiss();
				AppDatabase.getInstance().updateGuideByStep(2, 1, 2);

				putaway();
			}
		});

		popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
	}

	/**
	 * Parses the spec response. If parsing throws, the exception is caught before the buttons are
	 * enabled, so they stay disabled and list stays empty.
	 */
	private void addData(String result) {
		try {
			list = new java.util.ArrayList<PickShoppingDetailEntity>();
			JSONObject object = new JSONObject(result);
			setProfitBtn.setEnabled(true);
			addmyShopBtn.setEnabled(true);
			if (object.has("Message") && object.getString("Message").equals("成功")) {
				// The guide appears only while the new-task guide is unfinished and step (2, 1)
				// still has state 0, and only on a successful response.
				if (!NewTaskGuide.isNewTaskFinished()) {
					if (AppDatabase.getInstance().findGuideState(2, 1) == 0) {
						showPopupGuide();
					}
				}
				String data = object.getString("Data");

				// Data must be non-empty and not the literal text "null" before it is parsed as an
				// array.
				if (!TextUtils.isEmpty(data) && !"".equals(data) && !"null".equals(data)) {
					JSONArray jsonArray = new JSONArray(data);
					int lent = jsonArray.length();
					for (int i = 0; i < lent; i++) {

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						pickshoppingDetailEntity = new PickShoppingDetailEntity();
						pickshoppingDetailEntity.setProductId(jsonObject.getString("product_id"));
						pickshoppingDetailEntity.setProductNo(jsonObject.getString("product_no"));
						pickshoppingDetailEntity.setSpec(jsonObject.getString("spec"));
						pickshoppingDetailEntity.setSellPrice(jsonObject.getString("sell_price"));
						pickshoppingDetailEntity.setCostPrice(jsonObject.getString("cost_price"));
						pickshoppingDetailEntity.setGoodStore(jsonObject.getString("good_store"));
						pickshoppingDetailEntity.setMarketPrice(jsonObject.getString("market_price"));
						pickshoppingDetailEntity.setZtagPriceMin(jsonObject.getString("ztag_price_min"));
						pickshoppingDetailEntity.setZtagPriceMax(jsonObject.getString("ztag_price_max"));
						list.add(pickshoppingDetailEntity);
						// Each row is added right after its list entry, using the same index,
						// which keeps rows and list aligned.
						addView(pickshoppingDetailEntity, i);
					}
				} else {
					this.showToast("后台数据错误,请退出重新加载...");
				}

			} else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
				showToast(object.getString("Message"));
			} else {
				showToast(object.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加视图
	private void addView(PickShoppingDetailEntity pickshoppingDetailEntity, int i) {
		try {

			// Inflates one spec row with its label, cost, suggested range, stock, editable price
			// and profit.
			View childView = View.inflate(getApplicationContext(), R.layout.pickshopping_putaway_item, null);
			TextView var = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_varietyContent); // 规格类别
			EditText sellingPrice = (EditText) childView.findViewById(R.id.pickshopping_putaway_more_setSellingPrice);
			TextView costPrice = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_cost_price); // 成本价
			TextView suggestions_price = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_suggestions_price); // 建议零售价
			TextView StoreNum = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_StoreNum); // 库存数量
			TextView profit = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_profit); // 利润

			double costPriceDouble = Double.parseDouble(pickshoppingDetailEntity.getCostPrice());
			double suggest_Price = Double.parseDouble(pickshoppingDetailEntity.getMarketPrice());
			double max_Price = Double.parseDouble(pickshoppingDetailEntity.getZtagPriceMax());
			double min_Price = Double.parseDouble(pickshoppingDetailEntity.getZtagPriceMin());
			var.setText(pickshoppingDetailEntity.getSpec());
			costPrice.setText("￥" + pickshoppingDetailEntity.getCostPrice());
			suggestions_price.setText("￥" + pickshoppingDetailEntity.getZtagPriceMin() + "-" + pickshoppingDetailEntity.getZtagPriceMax());
			// The price field starts at the market price and profit starts at market minus cost,
			// e.g. market 59 and cost 40 show the formatted 19.
			sellingPrice.setText(pickshoppingDetailEntity.getMarketPrice());
			StoreNum.setText(pickshoppingDetailEntity.getGoodStore());
			profit.setText(ClipboardUtil.formatPrice(Double.parseDouble(pickshoppingDetailEntity.getMarketPrice()) - Double.parseDouble(pickshoppingDetailEntity.getCostPrice())));

			// If any of the prices fails to parse, the exception skips everything from here on, so
			// that spec gets no row.
			addproduct_category_ll.addView(childView, i);
			// Must come after the row is added, because addViewListener finds the row by its index
			// in the container.
			addViewListener(i, costPriceDouble, min_Price, max_Price, suggest_Price); // 监听
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 为View绑定监听
	@SuppressLint("ShowToast")
	private void addViewListener(int i, double costPriceDouble, final double min_Price, final double max_Price, final double suggest_Price) {

		// Looks the row up by position i, so this runs only after addView has inserted it there.
		View childView = addproduct_category_ll.getChildAt(i);
		final EditText sellingPrice = (EditText) childView.findViewById(R.id.pickshopping_putaway_more_setSellingPrice);
		final TextView profit = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_profit); // 利润

		final double costPrice = costPriceDouble;

		sellingPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Recomputes profit on every change, including the setText calls made by the
				// profit dialogs, e.g. price 50 with cost 40 shows the formatted 10.
				str = sellingPrice.getText().toString();
				if (TextUtils.isEmpty(str) || "".equals(str)) {
					// An empty field posts a "price cannot be zero" message through the
					// application handler and leaves the shown profit unchanged.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "售价不能为零").sendToTarget();
				} else {
					try {
						sellPrice = Double.parseDouble(str);
					} catch (NumberFormatException e) {
						// Text that is not a number, such as a lone ".", leaves the shown profit
						// as it was.
						return;
					}
					double money = sellPrice - costPrice;
					profit.setText(ClipboardUtil.formatPrice(money));
				}
			}
		});
	}

	// 显示Dialog
	@SuppressLint("ResourceAsColor")
	public void showDialog() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price, null);
		final TextView percentageTv = (TextView) dialog_view.findViewById(R.id.pickshopping_dialog_modify_price_percentageTv); // 百分比
		final TextView moneyTv = (TextView) dialog_view.findViewById(R.id.pickshopping_dialog_modify_price_moneyTv); // 固定金额
		final LinearLayout opinionLl = (LinearLayout) dialog_view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_addll);

		// profit_type "1" opens the fixed-amount tab and "2" the percentage tab, each prefilled
		// with profit_value; any other type, or no settings, opens fixed amount with an empty
		// field.
		final String profit_type = myShopEntity == null ? null : myShopEntity.getProfit_type();
		String profit_value = myShopEntity == null ? null : myShopEntity.getProfit_value();
		if (!TextUtils.isEmpty(profit_type)) {
			if (profit_type.equals("1")) { // 固定金额
				moneyStr = profit_value;
				// The selected tab gets the orange-red text and background, and the other tab is
				// reset to the plain style.
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLl.removeAllViews();
				opinionLl.addView(addMoneyView(moneyStr));
			} else if (profit_type.equals("2")) { // 百分比
				percentageStr = profit_value;
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLl.removeAllViews();
				opinionLl.addView(addpercentageView(percentageStr));
			} else {
				moneyStr = "";
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLl.removeAllViews();
				opinionLl.addView(addMoneyView(moneyStr));
			}
		} else { // 默认固定金额
			moneyStr = "";
			moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
			moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
			percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
			percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			opinionLl.removeAllViews();
			opinionLl.addView(addMoneyView(moneyStr));
		}

		// 点击监听
		percentageTv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLl.removeAllViews();
				opinionLl.addView(addpercentageView(percentageStr));
			}
		});

		moneyTv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLl.removeAllViews();
				opinionLl.addView(addMoneyView(moneyStr));
			}
		});

		// Kept in aBuilder so the confirm and cancel buttons inside the inflated views can dismiss
		// it; taps outside do not close it while it is open.
		aBuilder = new AlertDialog.Builder(this).create();
		aBuilder.setView(dialog_view);
		aBuilder.setCanceledOnTouchOutside(false); // 点击外部区域,Dialog不消失
		aBuilder.show();
	}

	// 利润百分比
	private View addpercentageView(String percentageStr) {
		View percentageView = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText percentageEt = (EditText) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);

		Button sureBtn = (Button) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		Button cancelBtn = (Button) percentageView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);

		percentageEt.setText(percentageStr);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String percentagestr = percentageEt.getText().toString();
				if (TextUtils.isEmpty(percentagestr) || "".equals(percentagestr) || "null".equals(percentagestr)) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比不能为空").sendToTarget();
				} else {

					double percentageDouble;
					try {
						percentageDouble = Double.parseDouble(percentagestr);
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比格式有误").sendToTarget();
						return;
					}
					// An entry of 20 becomes 0.2, so a cost of 50 gives a price of 60 and a profit
					// of 10.
					double percentageValue = percentageDouble / 100;

					int childCount = addproduct_category_ll.getChildCount();
					for (int j = 0; j < childCount; j++) {
						View childView = addproduct_category_ll.getChildAt(j);
						final EditText sellingPrice = (EditText) childView.findViewById(R.id.pickshopping_putaway_more_setSellingPrice); // 销售价
						final TextView profit = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_profit); // 利润

						Double minPrice = Double.parseDouble(list.get(j).getZtagPriceMin());
						Double maXPrice = Double.parseDouble(list.get(j).getZtagPriceMax());
						Double costPrice = Double.parseDouble(list.get(j).getCostPrice());

						double value = percentageValue + 1;
						double money = value * costPrice;
						// Clamp example: with a range of 65 to 90, the 60 above becomes 65 with a
						// range toast and a profit of 15; above 90 it becomes 90.
						if (money < minPrice) {
							money = minPrice;
							sellingPrice.setText(list.get(j).getZtagPriceMin());
							showToast("价格只能在建议零售价区间内");
						} else if (money > maXPrice) {
							money = maXPrice;
							sellingPrice.setText(list.get(j).getZtagPriceMax());
							showToast("价格只能在建议零售价区间内");
						}

						double profitMoney = money - costPrice;
						profit.setText(ClipboardUtil.formatPrice(profitMoney));
						// Writing the price also fires the row's watcher, which recomputes profit
						// from the same value.
						sellingPrice.setText(ClipboardUtil.formatPrice(money));
					}
					// The dialog closes only after every row has been updated; a row whose bounds
					// fail to parse throws and leaves it open.
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});

		return percentageView;
	}
	
	/**
	 * Range prompt used by putaway; OK only writes the suggested price into the field and does not
	 * submit.
	 */
	public void showDialog(final EditText sellingPriceEt, final String pattern) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sellingPriceEt.setText(pattern);
			}
		};
		new AlertDialog.Builder(this).setMessage("亲，价格只能在建议零售价区间内哦").setPositiveButton("确定", listener)
				.show();
	}

	// 固定金额
	private View addMoneyView(String moneyStr) {
		View moneyView = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText moneyEt = (EditText) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);

		Button sureBtn = (Button) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		Button cancelBtn = (Button) moneyView.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);

		moneyEt.setText(moneyStr);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String moneyStr = moneyEt.getText().toString();
				if (TextUtils.isEmpty(moneyStr) || "".equals(moneyStr) || "null".equals(moneyStr)) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润不能为空").sendToTarget();
				} else {

					double moneyDouble;
					try {
						moneyDouble = Double.parseDouble(moneyStr);
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润格式有误").sendToTarget();
						return;
					}
					int childCount = addproduct_category_ll.getChildCount();
					for (int j = 0; j < childCount; j++) {
						View childView = addproduct_category_ll.getChildAt(j);
						final EditText sellingPrice = (EditText) childView.findViewById(R.id.pickshopping_putaway_more_setSellingPrice); // 销售价
						final TextView profit = (TextView) childView.findViewById(R.id.pickshopping_putaway_more_profit); // 利润

						Double minPrice = Double.parseDouble(list.get(j).getZtagPriceMin());
						Double maXPrice = Double.parseDouble(list.get(j).getZtagPriceMax());
						Double costPrice = Double.parseDouble(list.get(j).getCostPrice());

						// E.g. cost 50 and amount 8 give 58; with a range of 60 to 90 it becomes
						// 60 with a toast, so the profit shown is 10.
						double money = costPrice + moneyDouble;
						if (money < minPrice) {
							money = minPrice;
							sellingPrice.setText(list.get(j).getZtagPriceMin());
							showToast("价格只能在建议零售价区间内");
						} else if (money > maXPrice) {
							money = maXPrice;
							sellingPrice.setText(list.get(j).getZtagPriceMax());
							showToast("价格只能在建议零售价区间内");
						}

						double profitMoney = money - costPrice;
						profit.setText(ClipboardUtil.formatPrice(profitMoney));
						sellingPrice.setText(ClipboardUtil.formatPrice(money));

					}
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});

		return moneyView;
	}

	/**
	 * Handles the add response; a null result, from no network or a failed request, does nothing.
	 */
	private void submitResult(String result) {
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				// Throws when the reply has no Message key, which the catch below absorbs with no
				// message shown.
				String message = object.getString("Message");

				if (object.has("Message") && object.getString("Message").equals("成功")) {
					String data = object.getString("Data");

					// Stores state 1 for guide step (2, 1), then sends the tab-switch, added-goods
					// and guide broadcasts before the screen closes.
					AppDatabase.getInstance().updateGuideByStep(2, 1, 1);
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0));
					Intent updateProduce = new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
					updateProduce.putExtra("entity", merchandiseEntity);
					// The new listing's id from Data travels with the product entity so that
					// receivers can update their lists.
					updateProduce.putExtra("goods_bid", data);
					this.sendBroadcast(updateProduce);
					this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START2"));
					finish();

					this.showToastCustom("上架成功");
				} else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
					showToast(message);
				} else {
					showToast(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches the product's specs with the getgood_specs action; onPostExecute always passes the
	 * result, even null, on to addData.
	 */
	public class SpecsLoadTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... arg0) {
			String result = null;
			try {

				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				if (isWifi || isMobile) {
					JSONObject object = new JSONObject();
					object.put("goodAction", "getgood_specs");
					object.put("good_id", merchandiseEntity.getGoods_id());
					object.put("seller_id", userEntity.getSeller_id());

					String data = object.toString();
					SoapClient soapClient = new SoapClient();
					result = soapClient.postSoap(data, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			addData(result);
		}
	}

	/**
	 * 各种点击事件消失软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down, a focused EditText loses the keyboard when the touch lands outside its
		// bounds; normal dispatch then continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}

	/**
	 * EditText获焦，点击空白区域，软件盘消失
	 */
	public boolean isShouldHideInput(View v, MotionEvent ev) {
		// Bounds are exclusive: for a field at left 100 and width 200, only x from just over 100
		// to just under 300 counts as inside, so a touch on the edge hides the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes only the first element of Data; the profit fields are copied only when it has an
	 * is_default key, otherwise myShopEntity is created with none of them set.
	 */
	private void getData(String result) {
		if (result != null) {
			try {

				JSONObject objectB = new JSONObject(result);
				if (objectB.has("Message") && objectB.getString("Message").equals("成功")) {
					String data = objectB.getString("Data");

					JSONArray jsonArray = new JSONArray(data);
					JSONObject object = jsonArray.getJSONObject(0);
					myShopEntity = new MyShopEntity();
					if (object.has("is_default")) {
						myShopEntity.setIs_default(object.getString("is_default"));
						myShopEntity.setProfit_type(object.getString("profit_type"));
						myShopEntity.setProfit_value(object.getString("profit_value"));
						myShopEntity.setPricing_strategy(object.getString("pricing_strategy"));
					}

				} else if (objectB.has("Message") && objectB.getString("Message").equals("数据错误")) {
					showToast(objectB.getString("Message"));
				} else {
					showToast(objectB.getString("Message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
