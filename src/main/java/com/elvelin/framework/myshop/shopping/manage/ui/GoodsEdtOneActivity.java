/*
 * Lets a shop owner change the selling price of one goods item. getData reads the goods and user
 * from the intent, shows the image, title and seller count, and starts LoadSpecsTask, which posts
 * a SOAP request for the item's specs. addData parses the reply into pickshoppingDetailEntity, and
 * setData fills in the cost, the suggested range, the price and the profit. The finish button
 * checks the typed price against the suggested range and sends it through SubmitPriceTask. On
 * success it broadcasts a modification action and opens ShoppingManageActivity. Typing a price
 * recomputes profit as price minus cost.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.PickShoppingDetailEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsEdtOneActivity extends SuperActivity implements View.OnClickListener{
	Button finishBtn;		//完成
	TextView product_nameTv,sellingPersonTv,specification_characteristic_contentTv,
	specification_characteristic_another_contentTv,cost_priceTv,suggestions_priceTv,StoreNumTv,profitTv,
	specification_characteristicNameTv,
	specification_characteristic_another_name,
	profit_autoTv;
	LinearLayout isprofit_auto_ll;
	ImageView imageView;
	String state;
	EditText setSellingPriceEv;
	LinearLayout variety_Rl;
	RelativeLayout titleRl;
	/**
	 * Stays 0 until setData reads the loaded cost price, so profit computed before the specs
	 * arrive equals the typed price.
	 */
	double cost_price = 0;
	double sellPrice = 0;
	String str;
	String filePath;
	String isRecommend; 		//是否推荐
	/**
	 * Sent as com_id in the submit request, and compared with the goods' price_type to decide
	 * whether anything changed.
	 */
	String isprofit_auto = "0"; 		//是否自动获取利润
	GlobalEnty merchandiseEntity;
	/**
	 * Null until addData parses a successful reply; the finish handler does nothing while it is
	 * null.
	 */
	PickShoppingDetailEntity  pickshoppingDetailEntity;
	UserEntity userEntity;
	UISwitchButton mySelfSwitchButton,profit_autoMySelfSwitchButton;
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_edt_one);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// The custom view fills the whole action bar, and DISPLAY_SHOW_CUSTOM hides the default
		// title and icon, so back and title come from actionbar_view.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customView, lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.goods_edt);
		// initView must run first, because addListener and getData both use the views it looks up.
		initView();
		addListener();
		getData(getIntent());
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance reloads everything from the new intent, including a fresh spec
		// request.
		getData(intent);
	}
	private void getData(Intent intent) {
		merchandiseEntity = (GlobalEnty)intent.getSerializableExtra("MerchandiseEntity");
		userEntity = (UserEntity)intent.getSerializableExtra("UserEntity");
		state = intent.hasExtra("state") ? intent.getStringExtra("state") : null;
		// merchandiseEntity is used without a null check, so callers must always pass the
		// MerchandiseEntity extra.
		ImageLoaderUtil.displayImage(this.getApplicationContext(), merchandiseEntity.getPath(), imageView);
		product_nameTv.setText(merchandiseEntity.getShopTitle());
		String tempSellingPerson = merchandiseEntity.getSell_person();
		// An empty or null seller count is shown as "0".
		String sellingPerson = ((TextUtils.isEmpty(tempSellingPerson) || "".equals(tempSellingPerson)) ?
				"0" : tempSellingPerson) ;
		sellingPersonTv.setText(sellingPerson+ "人正在分销");
		try {
			// The task reads merchandiseEntity and userEntity on a background thread, so both must
			// be set before this line.
			new LoadSpecsTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		imageView = (ImageView)findViewById(R.id.goods_edt_one_image);
		product_nameTv = (TextView)findViewById(R.id.goods_edt_one_title);
		sellingPersonTv = (TextView)findViewById(R.id.goods_edt_one_resonNum);
		specification_characteristic_contentTv = (TextView)findViewById(R.id.goods_edt_one_varietyContent);
		cost_priceTv = (TextView)findViewById(R.id.goods_edt_one_cost_price);
		suggestions_priceTv = (TextView)findViewById(R.id.goods_edt_one_suggestions_price);
		setSellingPriceEv = (EditText)findViewById(R.id.goods_edt_one_setSellingPrice);
		StoreNumTv = (TextView)findViewById(R.id.goods_edt_one_StoreNum);
		profitTv = (TextView)findViewById(R.id.goods_edt_one_profit);
		finishBtn = (Button)findViewById(R.id.goods_edt_one_finishBtn);
		// Stays disabled until addData receives a reply that parses as JSON, so no price can be
		// submitted before the specs are known.
		finishBtn.setEnabled(false);
		variety_Rl = (LinearLayout)findViewById(R.id.goods_edt_one_variety_rl);
		titleRl = (RelativeLayout)findViewById(R.id.goods_edt_one_introduce_rl);
		mySelfSwitchButton = (UISwitchButton)findViewById(R.id.goods_edt_one_introduce_recommend_MySelfSwitchButton);
		profit_autoMySelfSwitchButton = (UISwitchButton)findViewById(R.id.goods_edt_one_profit_auto_MySelfSwitchButton);
		profit_autoTv = (TextView)findViewById(R.id.goods_edt_one_profit_auto_nameTv);
		isprofit_auto_ll = (LinearLayout)findViewById(R.id.goods_edt_one_profit_auto);
		// The auto-profit row is hidden, and nothing shown here makes it visible.
		isprofit_auto_ll.setVisibility(View.GONE);
	}
	
	/**
	 * Confirming writes message into the field, which fires the text watcher and recomputes the
	 * profit for the corrected price.
	 */
	public void showDialog(final EditText editText,final String message){
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText.setText(message);
			}
		};
		new AlertDialog.Builder(this)
		.setMessage("亲，价格只能在建议零售价区间内哦")
		.setPositiveButton("确定", onClickListener)
		.show();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.goods_edt_one_introduce_rl:      //跳转商品详情
			if (!TextUtils.isEmpty(state)) {
				// State "0" opens the on-sale detail screen and "2" the sold-out detail screen;
				// this screen then finishes.
				if (state.equals("0")) {      //商品详情（在售）
					intent.setClass(this, GoodsDetailActivity.class);
				}else if (state.equals("2")) {   //下架商品的详情
					intent.setClass(this, SoldoutGoodsDetailActivity.class);
				}
				intent.putExtra("UserEntity", userEntity);
				intent.putExtra("MerchandiseEntity", merchandiseEntity);  
				intent.putExtra("state", state);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.goods_edt_one_finishBtn:
			if (pickshoppingDetailEntity != null && merchandiseEntity != null) {
				final String price = setSellingPriceEv.getText().toString();  //设置售价
				// An empty field is reset to the market price rather than submitted.
				if (TextUtils.isEmpty(price) || "".equals(price) || "null".equals(price)) {
					String formatPrice = ClipboardUtil.formatPrice(Double.parseDouble(pickshoppingDetailEntity.getMarketPrice()));
					showDialog(setSellingPriceEv, formatPrice);
					return;
				}
				// This is a string comparison, so a market price of "25.00" and a typed "25"
				// differ and the price is still submitted. When both match, nothing is sent and
				// ShoppingManageActivity opens without finishing this screen.
				if(price.equals(pickshoppingDetailEntity.getMarketPrice()) && merchandiseEntity.getPrice_type().equals(isprofit_auto)){
					intent.putExtra("UserEntity", userEntity);
					intent.setClass(this.getApplicationContext(), ShoppingManageActivity.class);
					startActivity(intent);
				}else{
					double priced;
					try {
						priced = Double.parseDouble(price);
					} catch (NumberFormatException e) {
						showDialog(setSellingPriceEv, ClipboardUtil.formatPrice(Double.parseDouble(pickshoppingDetailEntity.getMarketPrice())));
						return;
					}
					double minPrice = Double.parseDouble(pickshoppingDetailEntity.getZtagPriceMin());
					double maxPrice = Double.parseDouble(pickshoppingDetailEntity.getZtagPriceMax());
					// Both bounds are inclusive. With min 20 and max 30, a price of 35 resets the
					// field to the formatted 30, and 20 passes.
					if (priced < minPrice) {
						String formatPrice = ClipboardUtil.formatPrice(minPrice);
						showDialog(setSellingPriceEv, formatPrice);
						return;
					}else if (priced > maxPrice) {
						String formatPrice = ClipboardUtil.formatPrice(maxPrice);
						showDialog(setSellingPriceEv, formatPrice);
						return;
					}
					// The button stays disabled and the loading dialog stays up until
					// handleSubmitResponse, which blocks double submits.
					new SubmitPriceTask().execute(price);
					finishBtn.setEnabled(false);
					LoadingDialogUtil.showLoading(this, "正在加载，请稍候...");
				}
			}
			break;
		}
	}
	
	private void addListener(){
		finishBtn.setOnClickListener(this);
		titleRl.setOnClickListener(this);
		setSellingPriceEv.addTextChangedListener(new TextWatcher() {   //输入完毕后计算利润
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText calls in setData and showDialog.
				str = setSellingPriceEv.getText().toString();
				if(TextUtils.isEmpty(str) || "".equals(str)){    //售价为空
					MaisidiApplication.getInstance().handler.obtainMessage(0, "售价不能为零").sendToTarget();
					return;
				}else{
					// Text that is not a number, such as "12.", which Double.parseDouble rejects
					// only in some forms, leaves the previous profit showing.
					try {
						sellPrice = Double.parseDouble(str);
					} catch (NumberFormatException e) {
						return;
					}
					// Example: a price of 30 with a cost of 22.5 gives a profit of 7.5, formatted
					// by ClipboardUtil.
					double profit = sellPrice - cost_price;
					profitTv.setText(ClipboardUtil.formatPrice(profit));
				}
			}
		});
	}
	
	private void addData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Enabled as soon as the reply parses, before Message is checked, so an error reply
			// also unlocks the button.
			finishBtn.setEnabled(true);
			if(json.has("Message") && json.getString("Message").equals("成功")){
				String dataStr = json.getString("Data");
				if (!TextUtils.isEmpty(dataStr) && !"".equals(dataStr) && !"null".equals(dataStr)) {
					JSONArray data = new JSONArray(dataStr);
					// Each pass replaces the entity, so only the last spec in the array is kept
					// and later submitted.
					for (int j = 0; j < data.length(); j++) {
						json = data.getJSONObject(j); 
						pickshoppingDetailEntity = new PickShoppingDetailEntity();
						pickshoppingDetailEntity.setProductId(json.getString("product_id"));
						pickshoppingDetailEntity.setProductNo(json.getString("product_no"));
						pickshoppingDetailEntity.setSpec(json.getString("spec"));
						pickshoppingDetailEntity.setSellPrice(json.getString("sell_price"));
						pickshoppingDetailEntity.setCostPrice(json.getString("cost_price"));
						pickshoppingDetailEntity.setGoodStore(json.getString("good_store"));
						pickshoppingDetailEntity.setMarketPrice(json.getString("market_price"));
						pickshoppingDetailEntity.setZtagPriceMin(json.getString("ztag_price_min"));
						pickshoppingDetailEntity.setZtagPriceMax(json.getString("ztag_price_max"));
					}
					setData();
				}else {
					showToast("后台数据错误,请退出重新加载...");
				}
			}else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
				showToast(json.getString("Message"));
			}else {
				showToast(json.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("后台数据错误,请退出重新加载...");
		}
	}
	private void setData() {
		// sellPrice starts at the market price, and the field below is filled with the same value.
		sellPrice = Double.parseDouble(pickshoppingDetailEntity.getMarketPrice());
		cost_price = Double.parseDouble(pickshoppingDetailEntity.getCostPrice());
		cost_priceTv.setText("￥" + pickshoppingDetailEntity.getCostPrice()); //成本价
		suggestions_priceTv.setText("￥" + pickshoppingDetailEntity.getZtagPriceMin() + "-" + pickshoppingDetailEntity.getZtagPriceMax());   //建议零售价区间
		// This fires the text watcher, which recomputes the same profit that the next line sets.
		setSellingPriceEv.setText(pickshoppingDetailEntity.getMarketPrice());  //设定
		profitTv.setText(ClipboardUtil.formatPrice(sellPrice - cost_price));  //预估利润
		String spec = pickshoppingDetailEntity.getSpec();
		// The spec row is shown only when the spec text is non-empty.
		if (!TextUtils.isEmpty(spec) && !"".equals(spec)) {
			variety_Rl.setVisibility(View.VISIBLE);
			specification_characteristic_contentTv.setText(spec);
		}else {
			variety_Rl.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Started with no arguments; requestSpecs ignores its params and reads the activity's fields.
	 */
	public class LoadSpecsTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... param) {
			// Runs off the main thread; the result string, or null, goes to addData on the main
			// thread.
			return requestSpecs(param);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSpecsResponse(result);
		}

		protected String requestSpecs(String... params) {
			String postSoap = null;
			try {
				boolean hasActiveNetwork = NetworkUtil.hasActiveNetwork();
				boolean hasWifiNetwork = NetworkUtil.hasWifiNetwork();
				// With no active or Wi-Fi network, it returns null without a request, and addData
				// then fails to parse.
				if (!hasActiveNetwork && !hasWifiNetwork) {
					GoodsEdtOneActivity.this.showToast("亲，没网络哦");
					return null;
				}
				SoapClient soapClient = new SoapClient();
				JSONObject obj = new JSONObject();
				// Asks the goods web service for this goods' specs for the current seller, using
				// the shared mainShowGoodsMethod endpoint.
				obj.put("goodAction", "getgood_specs");
				obj.put("good_id",merchandiseEntity.getGoods_id());
				obj.put("seller_id",userEntity.getSeller_id());
				String entityJson = obj.toString();
				postSoap = soapClient.postSoap(entityJson, ApiConfig.mainShowGoodsMethod,
						ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				// Any failure while building or posting leaves the result null.
				e.printStackTrace();
			}
			return postSoap;
		}

		protected void handleSpecsResponse(String result) {
			addData(result);
		}
	}
	
	class SubmitPriceTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return sendPrice(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleSubmitResponse(result);
		}
		protected String sendPrice(String... params) {
			String postSoap = null;
			try {
				boolean hasActiveNetwork = NetworkUtil.hasActiveNetwork();
				boolean hasWifiNetwork = NetworkUtil.hasWifiNetwork();
				if (!hasActiveNetwork && !hasWifiNetwork) {
					GoodsEdtOneActivity.this.showToast("亲，没网络哦");
					return null;
				}
				SoapClient soapClient = new SoapClient();
				JSONObject obj = new JSONObject();
				// Uses the same endpoint as LoadSpecsTask, switched by goodAction. state is sent
				// empty.
				obj.put("goodAction", "setgood_pricestate");
				obj.put("goods_id", merchandiseEntity.getGoods_id());
				obj.put("state", "");
				obj.put("com_id", isprofit_auto);
				obj.put("seller_id", userEntity.getSeller_id());
				// params[0] is the validated price string from the finish handler.
				String price = params[0];
				// products holds one entry, tied to the product id and number of the last loaded
				// spec.
				JSONArray jsonArray = new JSONArray();
				JSONObject pobj= new JSONObject();
				pobj.put("price", price);
				pobj.put("products_id", pickshoppingDetailEntity.getProductId());
				pobj.put("products_no", pickshoppingDetailEntity.getProductNo());
				jsonArray.put(pobj);
				obj.put("products", jsonArray);
				String entityJson = obj.toString();
				postSoap = soapClient.postSoap(entityJson, ApiConfig.mainShowGoodsMethod,
						ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return postSoap;
		}
		protected void handleSubmitResponse(String result) {
			// Dismissed and re-enabled before parsing, so a failed or null reply still restores
			// the screen.
			LoadingDialogUtil.dismissLoading();
			finishBtn.setEnabled(true);
			submitResult(result);
		}
	}
	
	private void submitResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString throws when Message is absent; the catch only prints it, so the user sees
			// nothing.
			String message = json.getString("Message");
			if (json.has("Message") && json.getString("Message").equals("成功")) {
				Intent intent = new Intent();
				intent.putExtra("UserEntity", userEntity);
				intent.setClass(getApplicationContext(), ShoppingManageActivity.class);
				// The broadcast lets other screens listening for this action refresh their goods
				// lists before ShoppingManageActivity opens.
				this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION"));
				startActivity(intent);
				finish();
				showToastCustom("修改成功");
			}else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
				showToast(message);
			}else {
				showToast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// On ACTION_DOWN, the keyboard is hidden when an EditText has focus and the touch lands
		// outside it; the event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev) ) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im != null) {
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		}else {
			// Other actions go to the window first and fall back to onTouchEvent when nothing
			// consumes them.
			if (getWindow().superDispatchTouchEvent(ev) ) {
				ret = true;
			}else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// Example: a field at left 40, top 300, 200 wide and 50 high keeps the keyboard for a
			// touch at (100, 320) and hides it for (100, 400). Points exactly on an edge count as
			// outside.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// When the focus is not an EditText, or nothing has focus, the keyboard is left alone.
		return false;
	}
}
