/*
 * Shows a seller's product in a WebView and lets the seller edit, delist, delete or share it. The
 * product and user arrive as serializable Intent extras. getData reads them on creation and again
 * on each new intent, sets up the WeChat and QQ clients, and loads a preview URL made from a
 * stored base plus the goods id. Delist and delete both run UndercarriageTask, which posts a JSON
 * request carrying a state code and, on a success reply, notifies and closes the screen. The show
 * button runs ShareTask to fetch a price, then getPriceTaskData builds the share title and link
 * and opens a SharePanel.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailActivity extends SuperActivity implements View.OnClickListener {

	WebView webView;
	Button edtBtn, delBtn, goodsShowBtn, undercarriagebtn;
	
	GlobalEnty merchandiseEntity;
	UserEntity userEntity;
	private IWXAPI api;
	
	String shareId;
	/**
	 * Passed to SharePanel as the share type and checked in qqShareListener.onCancel; nothing in
	 * this class changes it from 1.
	 */
	private int shareType=1;
	
	/**
	 * Both network flags are read once, when the activity object is built, so loadWebView and
	 * UndercarriageTask act on the network state at creation time; ShareTask reads fresh values
	 * into its own locals instead.
	 */
	boolean isWIFINO = NetworkUtil.isWifiAvailable();
	boolean isNet = NetworkUtil.isNetworkAvailable();
	
	String state;

	private String tag = getClass().getSimpleName();

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_manager_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view2, null);
		getSupportActionBar().setCustomView(view, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		initView();
		addlistener();
		getData(getIntent());
		
		AlwaysMarqueeTextView actionbarTitle = (AlwaysMarqueeTextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText(merchandiseEntity.getShopTitle());
	}

	@Override
	public void onNewIntent(android.content.Intent intent) {
		// Replaces the product, user and state with those from the new intent and reloads the
		// page; the action bar title set in onCreate is not refreshed here.
		super.onNewIntent(intent);
		getData(intent);
	}

	/**
	 * Needs the "MerchandiseEntity" and "UserEntity" extras, and a missing extras bundle or
	 * product makes this throw. The WeChat API and the application-wide Tencent client and
	 * UserInfo are recreated on every call. An empty base URL is only logged, so the load still
	 * runs with that value concatenated to the goods id.
	 */
	private void getData(Intent intent) {
		//分享到朋友圈
		api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		//QQ空间分享
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());
		merchandiseEntity = (GlobalEnty) intent.getExtras().getSerializable("MerchandiseEntity");
		userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");
		
		// state is null when the extra is absent and is forwarded unchanged to whichever edit
		// screen opens.
		state = (intent.hasExtra("state"))?intent.getStringExtra("state"):null;
		
		//预览
		String url = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		if(TextUtils.isEmpty(url))
			LogUtil.debug("产品展示地址为空", url);
		loadWebView(url + merchandiseEntity.getGoods_id());
		
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.goods_manager_detail_webView);
		edtBtn = (Button) findViewById(R.id.goods_manager_detail_goodsEdtBtn);
		undercarriagebtn = (Button) findViewById(R.id.goods_manager_detail_undercarriagebtn);
		delBtn = (Button) findViewById(R.id.goods_manager_detail_delBtn);
		goodsShowBtn = (Button) findViewById(R.id.goods_manager_detail_goodsShowBtn);
	}

	private void addlistener() {
		edtBtn.setOnClickListener(this);
		undercarriagebtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		goodsShowBtn.setOnClickListener(this);
	}
	
	/**
	 * Cache mode follows the network flags. Either flag true gives LOAD_DEFAULT; otherwise cached
	 * content is preferred over the network, so a page viewed before can still show offline. The
	 * WebView database lives under files/webcache in app storage.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void loadWebView(String path){
		WebSettings webset = webView.getSettings();
		//设置WebView属性、运行JS脚本;  
		webset.setJavaScriptEnabled(true);
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);
		webset.setBuiltInZoomControls(true);
		if(isWIFINO || isNet)
			webset.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式, 有网络时默认
		else
			webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 无网络时优先使用缓存
		webset.setDomStorageEnabled(true);
		webset.setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		LogUtil.debug("缓存地址", "cacheDirPath=" +cacheDirPath);
		webset.setDatabasePath(cacheDirPath); // 设置缓存路径
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Each link the user follows is loaded in this same WebView rather than being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        }); 
		webView.loadUrl(path);
	}

	/**
	 * One handler serves the back button and all four action buttons, switching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.goods_manager_detail_goodsEdtBtn://编辑修改
			// sku_nums picks the editor: more than one SKU opens GoodsEdtMoreActivity, otherwise
			// NewGoodsEdtOneActivity. For example, "3" goes to the multi editor, while "1" or "0"
			// go to the single one. A non-numeric value makes parseInt throw.
			String strNum=merchandiseEntity.getSku_nums();
			Intent intent= new Intent();
			intent.putExtra("MerchandiseEntity", merchandiseEntity);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("state", state);
			
			// This check runs before the SKU count is parsed, so a store value containing "无" only
			// posts a message through the application handler and starts no activity.
			if(merchandiseEntity.getStore().contains("无")){
				MaisidiApplication.getInstance().handler.obtainMessage(
						0, "亲，没有库存哦").sendToTarget();
				return;
			}
			if(Integer.parseInt(strNum)>1){
				intent.setClass(this, GoodsEdtMoreActivity.class);
			}else{
				intent.setClass(this, NewGoodsEdtOneActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.goods_manager_detail_undercarriagebtn:// 下架
			// Delisting sends state "2" along with the goods id and commend id; the request starts
			// only after the user confirms.
			DialogInterface.OnClickListener dilogUL = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new UndercarriageTask().execute(new String[]{merchandiseEntity
							.getGoods_id(), "2", merchandiseEntity.getCommend_id()});
				}
			};
			new AlertDialog.Builder(this).setTitle("亲，您确定下架该商品吗")
					.setPositiveButton("确定", dilogUL)
					.setNegativeButton("取消", null).show();
			break;
		case R.id.goods_manager_detail_delBtn:// 删除
			// Deleting uses the same request as delisting and differs only in the state code, "1".
			DialogInterface.OnClickListener dilogD = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new UndercarriageTask().execute(new String[]{merchandiseEntity
							.getGoods_id(), "1", merchandiseEntity.getCommend_id()});
				}
			};
			new AlertDialog.Builder(this).setTitle("亲，您确定删除该商品吗")
					.setPositiveButton("确定", dilogD)
					.setNegativeButton("取消", null).show();
			break;
		case R.id.goods_manager_detail_goodsShowBtn:
			//展示
			//打开分享面板
			new ShareTask().execute(new String[]{merchandiseEntity.getGoods_id()});
			// Stays disabled until handleSharePrice runs, so repeated taps cannot start
			// overlapping share requests.
			goodsShowBtn.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the state-change request off the main thread and passes the reply to
	 * getUndercarriageTask. The action field is set in doInBackground and read in onPostExecute,
	 * which AsyncTask always runs afterwards.
	 */
	class UndercarriageTask extends AsyncTask {
		String action;
		@Override
		protected Object doInBackground(Object... params) {
			return requestUndercarriage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		/**
		 * Params are the goods id, the state code and the commend id, in that order. Returns null
		 * when neither network flag is set or when the request throws. The products array is
		 * always sent empty.
		 */
		protected String requestUndercarriage(String... params) {
			String json = null;
			try {
				if (isWIFINO || isNet) {
					String goodsId = params[0];
					action = params[1];
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "setgood_pricestate");
					jsonObject.put("goods_id", goodsId);
					jsonObject.put("state", action);
					jsonObject.put("seller_id", userEntity.getSeller_id());
					jsonObject.put("com_id", params[2]);
					jsonObject.put("products", new JSONArray());
					String postData = jsonObject.toString();
					SoapClient soapClient = new SoapClient();
					json = soapClient.postSoap(postData,
							ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrlB);
				}else
					GoodsDetailActivity.this.showToast("亲，没网络哦");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void handleResponse(String jsonStr) {
			getUndercarriageTask(jsonStr, action);
		}
	}
	
	/**
	 * Fetches the share price for the goods id in params[0]. It also stores that id in the
	 * activity's shareId, which getPriceTaskData later appends to the share link.
	 */
	public class ShareTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return requestSharePrice((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSharePrice((String)result);
		}

		protected String requestSharePrice(String... params) {
			String json = null;
			shareId = params[0];
			try {
				// These locals shadow the activity fields, so the share request checks the network
				// at the moment it runs.
				boolean isWIFINO = NetworkUtil.isWifiAvailable();
				boolean isNet = NetworkUtil.isNetworkAvailable();
				if(isWIFINO || isNet)
				{

					JSONObject jsondata = new JSONObject();
					jsondata.put("goodAction", "get_share_price");

					jsondata.put("goods_id", shareId);
					jsondata.put("seller_id", userEntity.getSeller_id());
					String postData = jsondata.toString();
					SoapClient soapClient = new SoapClient();
					json = soapClient.postSoap(postData, ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrl);

				}else
					showToast("亲，没网络哦");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}
		
		/**
		 * Re-enables the show button after getPriceTaskData, whether or not the share panel
		 * opened.
		 */
		protected void handleSharePrice(String json) {
			getPriceTaskData(json);
			goodsShowBtn.setEnabled(true);
		}
	}
	
	/**
	 * Only a Message equal to "成功" counts as success. For state "2" the product is broadcast with
	 * the delist action, then a result message is posted through the application handler and the
	 * activity finishes. Any other Message is shown as a toast. A null or unparseable reply throws
	 * inside the try and is only printed.
	 */
	private void getUndercarriageTask(String jsonStr, String action) {
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.has("Message")
					&& result.getString("Message").equals("成功")) {

				if (action.equals("2")) {// 下架发送此广播
					sendBroadcast(new Intent(
							"com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
							.putExtra("entity", merchandiseEntity));
				} else if (action == "1") {
					sendBroadcast(new Intent(
							"com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")
							.putExtra("entity", merchandiseEntity));
				}
				if (action.equals("2"))
					MaisidiApplication.getInstance().handler.obtainMessage(
							0, "下架成功").sendToTarget();
				else if (action.equals("1"))
					MaisidiApplication.getInstance().handler.obtainMessage(
							0, "删除成功").sendToTarget();
				this.finish();
			} else if (result.has("Message")
					&& result.getString("Message").equals("数据错误")) {
				showToast(result.getString("Message"));
			} else
				showToast(result.getString("Message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A QQ result with RESULT_OK is routed to qqShareListener. Request code 0 with RESULT_OK and a
	 * data URI is passed to FileUtils2.getPathFromUri.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 10103: QQ分享请求码
		if (requestCode == 10103) {
	     if(resultCode == RESULT_OK){
	    	 Tencent.handleResultData(data,qqShareListener);
	     }
	    } 
		else if(resultCode==RESULT_OK&&requestCode==0&&data!=null&&data.getData()!=null){
			Uri uri = data.getData();
        	FileUtils2.getPathFromUri(GoodsDetailActivity.this, uri);
        }

	}
	//QQ空间;
	IUiListener qqShareListener = new IUiListener() {
		public void onCancel() {
			if (shareType != 5) {
			}
		}
		public void onComplete(Object response) {
		}
		public void onError(UiError e) {
		}
	};

	/**
	 * A null reply does nothing. On success, Data holds the price, and without a stored
	 * "shop_producturl" no panel is shown. A price that is present and not "null" is formatted and
	 * placed on a second line, with the special-price label when zis_special_price is "1". For
	 * example, title "Cup" with Data "12.5" gives "Cup", a newline, then "￥" and the formatted
	 * price.
	 */
	private void getPriceTaskData(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String Message = jsonObject.getString("Message");
				if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
					String price = jsonObject.getString("Data");
					String shareUrl = PreferenceHelper.getInstance().getPreferences().getString("shop_producturl", null);
					if(TextUtils.isEmpty(shareUrl))
						;
					else{
					String content = price;
					String titleTemp;
					if(!TextUtils.isEmpty(content) && !"null".equals(content)){
						content = ClipboardUtil.formatPrice(Double.parseDouble(content));
						titleTemp = (merchandiseEntity.getZis_special_price().equals("1")) ? merchandiseEntity
								.getShopTitle()
								+ "\n特价："
								+ "￥"
								+ content
								: merchandiseEntity.getShopTitle()
										+ "\n"
										+ "￥"
										+ content;                                                                                   
					}else
						titleTemp = merchandiseEntity.getShopTitle();
					
					// 店铺名称
					String shop_name = userEntity.getShop_name();
					// The panel title is the shop name, falling back to the app name when the shop
					// name is empty or the text "null".
					String title;
					if(TextUtils.isEmpty(shop_name) || "null".equals(shop_name))
						title = this.getString(R.string.app_name);
					else
						title = shop_name;
					// seller_id comes from preferences and defaults to 0, so the link is shareUrl,
					// then shareId, then "&sellerId=0" when it was never stored.
					int seller_id = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
					// 打开分享面板
					SharePanel sharePanel = new SharePanel(this,
							merchandiseEntity.getPath(), api, shareUrl + shareId
									+ "&sellerId=" + seller_id, title,
							titleTemp, shareType, shareId, "1");
					// The panel is anchored to the screen's root layout.
					sharePanel.show(findViewById(R.id.goods_manager_detail_main_rl));
				    }
				} else if (jsonObject.has("Message")
						&& jsonObject.getString("Message").equals("数据错误")) {
					showToast(Message);
				} else
					showToast(Message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
