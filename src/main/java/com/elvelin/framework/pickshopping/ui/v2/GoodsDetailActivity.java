/*
 * Shows the detail page for one goods item taken from the "entity" intent extra. onCreate starts
 * three requests: goods info, cart contents and the product description JSON. The goods-info
 * callback starts the seller/spec request, which in turn starts the instalment (fund share)
 * lookup. Results go straight into views, and several views also hold state through setTag:
 * spec_layout keeps the SpecInfoEntity, spec keeps the chosen ProductEntity and quantity,
 * cost_price keeps price times quantity, and stage_layout keeps the unit price. The cart, buy,
 * instalment and vendor actions read those tags. Timers and the broadcast receiver are released in
 * onDestroy.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bleu.widget.slidedetails.SlideDetailsLayout;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.JsonStringRequest;
import com.elvelin.framework.http.response.DoubleResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.ui.ShopHomeActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.GoodsInfoImgAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.CouponEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.PostageInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.PromotionEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.ui.v2.response.CartResponse;
import com.elvelin.framework.pickshopping.ui.v2.response.GoodsInfoResponse;
import com.elvelin.framework.pickshopping.ui.v2.response.SpecInfoResponse;
import com.elvelin.framework.pickshopping.ui.v2.response.StageResponse;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the page-change listener for its own image pager and as the click listener for the
 * action bar icons, the bottom bar and the spec, vendor and stage rows.
 */
public class GoodsDetailActivity extends SuperActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private SlideDetailsLayout mSlideDetailsLayout;
	private RadioGroup radioGroup;
	private WebView webView;
	private WebView webView_detail;

	private RelativeLayout pager_parent;
	private UnScrollViewPager mViewPager;
	private LinearLayout llyt_dots;
	/**
	 * Created in showImages once images arrive. onPageSelected reads its list size to map pager
	 * positions onto dot indexes.
	 */
	private GoodsInfoImgAdapter adapter;
	/**
	 * Auto-advance timer for the image banner. It is created once and restarted on every
	 * showImages call.
	 */
	private CountDownTimer timer;
	/**
	 * Sale countdown started by countDown. It is kept in a field so that onDestroy can cancel it.
	 */
	private CountDownTimer countDownTimer;

	private TextView name;
	private TextView caption;
	private TextView special_price;
	private TextView cost_price;
	private TextView market_price;
	private LinearLayout countdown_progress_layout;
	private LinearLayout progress_layout;
	private TextView countdown_day;
	private TextView countdown_hour;
	private TextView countdown_minute;
	private TextView countdown_second;
	private ContentLoadingProgressBar progress;
	private TextView progress_txt;
	private LinearLayout coupon_layout;
	private LinearLayout coupon_content_layout;
	private LinearLayout promotion_layout;
	private LinearLayout promotion_content_layout;
	private LinearLayout spec_layout;
	private TextView spec;
	private LinearLayout vendor_layout;
	private ImageView vendor_logo;
	private TextView vendor_name;
	private TextView post;
	private TextView sales_service;
	private LinearLayout sales_service_layout;
	private LinearLayout prompt_layout;
	private LinearLayout explanation_layout;
	private TextView prompt;
	private ImageView service_img;
	private LinearLayout customer_layout;
	private RelativeLayout trolley_layout;
	private TextView trolley_num;
	private TextView add_trolley;
	private TextView buy;
	private LinearLayout stage_layout;
	private TextView stage_remark;

	/**
	 * The most recently opened bottom popup (coupon, spec or stage). onBackPressed dismisses it
	 * before leaving the page.
	 */
	private PopupWindow popupWindow;

	/**
	 * Used as the image pager's height so that the banner is as tall as the screen is wide.
	 */
	private int screenWidth;
	/**
	 * Its seller id is sent with every request. The receiver reloads it after a touristLoginAction
	 * broadcast.
	 */
	private UserEntity userEntity;
	private GoodsEntity goodsEntity;

	/**
	 * Passed unchanged to SharePanel. No shown code changes it from 1.
	 */
	private int shareType = 1;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the toolbar's default title with a custom view that holds the back icon, the
		// two menu icons and the tab radio group. DISPLAY_SHOW_CUSTOM hides the other display
		// options.
		setContentView(R.layout.activity_goods_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view_goods_detail, null);
		view.setBackgroundResource(R.drawable.dot_line_bottom);
		getSupportActionBar().setCustomView(view, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// These three ids are handled in onClick: back finishes the page, the left icon shares and
		// the right icon opens the overflow menu.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_icon).setOnClickListener(this);
		findViewById(R.id.option_icon_left).setOnClickListener(this);

		// Stores "order_or_hf" = "1" in preferences each time the page is created, before any
		// request runs.
		PreferenceHelper.getInstance().putString("order_or_hf", "1");
		// The API object created here is handed to SharePanel in getSharePrice.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		radioGroup = (RadioGroup) findViewById(R.id.actionbar_radiogroup);
		mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
		webView = (WebView) findViewById(R.id.webview);
		webView_detail = (WebView) findViewById(R.id.webview_detail);

		// Switches between two panes. The left tab shows the slide layout, with the summary on top
		// and the pulled-up detail web view below it. The right tab shows the full-screen detail
		// web view. The checked tab's text is set to 14sp and the other tab's to 12sp.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.actionbar_rbtn_left:
						((RadioButton)findViewById(R.id.actionbar_rbtn_left)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						((RadioButton)findViewById(R.id.actionbar_rbtn_right)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						webView_detail.setVisibility(View.GONE);
						mSlideDetailsLayout.setVisibility(View.VISIBLE);
						break;
					case R.id.actionbar_rbtn_right:
						((RadioButton)findViewById(R.id.actionbar_rbtn_right)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						((RadioButton)findViewById(R.id.actionbar_rbtn_left)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						mSlideDetailsLayout.setVisibility(View.GONE);
						webView_detail.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		});
		// Checking the left tab runs the listener above, so the starting sizes and visibilities
		// are set the same way a tap would set them.
		radioGroup.check(R.id.actionbar_rbtn_left);

		// When the slide layout is open, meaning the detail part is pulled up, the tab group is
		// hidden and a plain title is shown in its place. The up hint hides and the down hint
		// shows. Closing it reverses all four.
		mSlideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
			@Override
			public void onStatucChanged(SlideDetailsLayout.Status status) {
				radioGroup.setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.actionbar_title).setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.slidedetails_detail_up).setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.slidedetails_detail_down).setVisibility(status != SlideDetailsLayout.Status.OPEN ? View.INVISIBLE : View.VISIBLE);
			}
		});
		// Both web views show the HTML built in getProductJson. Their clients load every clicked
		// link inside the same view and return true, so navigation stays on this page.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用WebView加载显示url
				view.loadUrl(url);
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});

		webView_detail.getSettings().setDomStorageEnabled(true);
		webView_detail.getSettings().setJavaScriptEnabled(true);
		webView_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用WebView加载显示url
				view.loadUrl(url);
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});

		pager_parent = (RelativeLayout) findViewById(R.id.pager_parent);
		mViewPager = (UnScrollViewPager) findViewById(R.id.pager);
		llyt_dots = (LinearLayout) findViewById(R.id.llyt_dots);
		// The pager reports page changes to onPageSelected, which moves the enabled/disabled state
		// across the dots.
		mViewPager.addOnPageChangeListener(this);

		name = (TextView) findViewById(R.id.name);
		caption = (TextView) findViewById(R.id.caption);
		special_price = (TextView) findViewById(R.id.special_price);
		cost_price = (TextView) findViewById(R.id.cost_price);
		market_price = (TextView) findViewById(R.id.market_price);
		countdown_progress_layout = (LinearLayout) findViewById(R.id.countdown_progress_layout);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		countdown_day = (TextView) findViewById(R.id.countdown_day);
		countdown_hour = (TextView) findViewById(R.id.countdown_hour);
		countdown_minute = (TextView) findViewById(R.id.countdown_minute);
		countdown_second = (TextView) findViewById(R.id.countdown_second);
		progress = (ContentLoadingProgressBar) findViewById(R.id.progress);
		progress_txt = (TextView) findViewById(R.id.progress_txt);
		stage_layout = (LinearLayout) findViewById(R.id.stage_layout);
		stage_remark = (TextView) findViewById(R.id.stage_remark);
		coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
		coupon_content_layout = (LinearLayout) findViewById(R.id.coupon_content_layout);
		promotion_layout = (LinearLayout) findViewById(R.id.promotion_layout);
		promotion_content_layout = (LinearLayout) findViewById(R.id.promotion_content_layout);
		spec_layout = (LinearLayout) findViewById(R.id.spec_layout);
		spec = (TextView) findViewById(R.id.spec);
		vendor_layout = (LinearLayout) findViewById(R.id.vendor_layout);
		vendor_logo = (ImageView) findViewById(R.id.vendor_logo);
		vendor_name = (TextView) findViewById(R.id.vendor_name);
		post = (TextView) findViewById(R.id.post);
		sales_service = (TextView) findViewById(R.id.sales_service);
		sales_service_layout = (LinearLayout) findViewById(R.id.sales_service_layout);
		prompt_layout = (LinearLayout) findViewById(R.id.prompt_layout);
		explanation_layout = (LinearLayout) findViewById(R.id.explanation_layout);
		prompt = (TextView) findViewById(R.id.prompt);
		service_img = (ImageView) findViewById(R.id.service_img);
		customer_layout = (LinearLayout) findViewById(R.id.customer_layout);
		trolley_layout = (RelativeLayout) findViewById(R.id.trolley_layout);
		trolley_num = (TextView) findViewById(R.id.trolley_num);
		add_trolley = (TextView) findViewById(R.id.add_trolley);
		buy = (TextView) findViewById(R.id.buy);

		customer_layout.setOnClickListener(this);
		trolley_layout.setOnClickListener(this);
		add_trolley.setOnClickListener(this);
		buy.setOnClickListener(this);

		// Gives the image area a height equal to the first value of getScreenSize (stored as
		// screenWidth), which makes the banner square.
		screenWidth = NetworkUtil.getScreenSize()[0];
		pager_parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));

		// Loaded before any request is built, because each request body includes
		// userEntity.getSeller_id().
		userEntity = UserEntityStore.loadUserEntity();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.touristLoginAction);
		// Registered here and unregistered first in onDestroy, which keeps the two calls paired
		// across the activity's lifetime.
		registerReceiver(receiver, filter);
		// The lines below dereference goodsEntity directly. The launching intent must therefore
		// carry a GoodsEntity under "entity".
		goodsEntity = getIntent().hasExtra("entity") ? (GoodsEntity) getIntent().getSerializableExtra("entity") : null;
		// The add-to-cart button shows only when is_addcart is 1 and is_virtual is 0. The cart
		// icon shows whenever is_virtual is 0.
		add_trolley.setVisibility(goodsEntity.is_addcart == 1 && goodsEntity.is_virtual == 0 ? View.VISIBLE : View.GONE);
		trolley_layout.setVisibility(goodsEntity.is_virtual == 0 ? View.VISIBLE : View.GONE);

		// Several callbacks below call hideProgressDialog. The goods-info success path shows the
		// dialog again before it starts its follow-up seller/spec request.
		showProgressDialog(R.string.loading);
		GetGoodsInfo();
		GetCartInfo();
		getProductJson();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Maps the pager position onto a dot index with a modulo, so a position past the last image
	 * still finds a dot. For example, 5 images and position 7 give dot 2. Every dot is enabled
	 * first, then the current one is disabled to mark it. The catch covers calls made before the
	 * adapter exists.
	 */
	@Override
	public void onPageSelected(int position) {
		try {
			if (adapter.getList().size() != 0) {
				int newPosition = position % adapter.getList().size();
				for (int i = 0; i < llyt_dots.getChildCount(); i++)
					llyt_dots.getChildAt(i).setEnabled(true);
				llyt_dots.getChildAt(newPosition).setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Starts a timer that ticks once per second and splits the remaining milliseconds into
	 * two-digit day, hour, minute and second fields. For example, 90061000 ms gives 1 day
	 * (86400000), 1 hour (3600000), 1 minute (60000) and 1 second, shown as 01 01 01 01. A day
	 * count of 100 or more shows "99+".
	 */
	private void countDown(long times) {
		countDownTimer = new CountDownTimer(times, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				int day = (int) (millisUntilFinished / (24 * 60 * 60 * 1000));
				if(day >= 0 && day < 10) {
					countdown_day.setText("0" + day);
				} else if(day >= 10 && day < 100) {
					countdown_day.setText(String.valueOf(day));
				} else {
					countdown_day.setText("99+");
				}
				int hour = (int) (millisUntilFinished % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
				if(hour >= 0 && hour < 10) {
					countdown_hour.setText("0" + hour);
				} else {
					countdown_hour.setText(String.valueOf(hour));
				}
				int minute = (int) (millisUntilFinished % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
				if(minute >= 0 && minute < 10) {
					countdown_minute.setText("0" + minute);
				} else {
					countdown_minute.setText(String.valueOf(minute));
				}
				int second = (int) (millisUntilFinished % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000);
				if(second >= 0 && second < 10) {
					countdown_second.setText("0" + second);
				} else {
					countdown_second.setText(String.valueOf(second));
				}
			}

			@Override
			public void onFinish() {
				countdown_day.setText("00");
				countdown_hour.setText("00");
				countdown_minute.setText("00");
				countdown_second.setText("00");
			}
		}.start();
	}

	/**
	 * Posts get_goods_info with the seller id and goods id to the goods web service. Any exception
	 * thrown while parsing the response is caught and printed in onResponse, which stops filling
	 * the page at the point of failure.
	 */
	private void GetGoodsInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("goodAction", "get_goods_info");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("goods_id", goodsEntity.good_id);
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String json, Throwable paramThrowable) {
					try {
						parseResponse(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Only a non-null response whose Code is "0000" fills the page. On that path the
				// dialog is shown again, and the seller/spec request starts with minPrice_product
				// as the product to preselect. The failure branches show the server message, or a
				// generic error, and hide the dialog.
				private void parseResponse(String json) throws Exception {
					final GoodsInfoResponse response = JsonUtil.fromJson3(json, GoodsInfoResponse.class);
					if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
						showProgressDialog(R.string.loading);
						GetGoodSellerInfo(goodsEntity.good_id, response.Data.product.minPrice_product);
						showImages(response.Data.product.pImage);
						name.setText(response.Data.product.pName);
						caption.setVisibility(TextUtils.isEmpty(response.Data.product.caption) ? View.GONE : View.VISIBLE);
						caption.setText(response.Data.product.caption);

						// A flash-sale item (isqg == 1) takes precedence over a special price when
						// both flags are 1. If neither flag is set, the label and the
						// countdown/progress row are hidden.
						if(response.Data.product.zis_special_price == 1 || response.Data.product.isqg == 1) {
							special_price.setVisibility(View.VISIBLE);
							countdown_progress_layout.setVisibility(View.VISIBLE);

							if(response.Data.product.isqg == 1) {
								progress_layout.setVisibility(View.VISIBLE);
								special_price.setBackgroundColor(getResources().getColor(R.color.transparent));
								special_price.setText(R.string.goods_detail_qg_price);
								special_price.setTextColor(getResources().getColor(R.color.gray_custom));
								if(!TextUtils.isEmpty(response.Data.product.b_end)) {
									// Takes the number between the first "(" and the last ")" of
									// b_end as epoch milliseconds and subtracts the current time.
									// For example, "x(5000)y" yields 5000 minus now. A non-numeric
									// value throws, which ends parsing. The countdown starts only
									// if the end time is still ahead.
									long countDownMillis = Long.valueOf(response.Data.product.b_end.substring(response.Data.product.b_end.indexOf("(") + 1, response.Data.product.b_end.lastIndexOf(")"))) - TimeUtil.currentTimeMillis();
									if(countDownMillis > 0) {
										countDown(countDownMillis);
									}
								}
								if(response.Data.product.p_number > 0) {
									// Integer percentage of units sold out of the total. For
									// example, b_number 37 and p_number 120 give 3700 / 120 = 30,
									// shown as "30%". The p_number > 0 check keeps the division
									// from running with a zero divisor.
									int progressValue = response.Data.product.b_number * 100 / response.Data.product.p_number;
									progress.setProgress(progressValue);
									progress_txt.setText(String.format(getString(R.string.goods_detail_progress), progressValue + "%"));
								}
							} else if(response.Data.product.zis_special_price == 1) {
								progress_layout.setVisibility(View.INVISIBLE);
								special_price.setBackgroundResource(R.drawable.shape_rectangle_bg_orange_red);
								// Sets 5dp horizontal and 2.5dp vertical padding, scaled to pixels
								// by the screen density, around the orange-red special-price
								// badge.
								special_price.setPadding((int) (5 * NetworkUtil.getDensity()), (int) (2.5 * NetworkUtil.getDensity()), (int) (5 * NetworkUtil.getDensity()), (int) (2.5 * NetworkUtil.getDensity()));
								special_price.setText(R.string.goods_detail_special_price);
								special_price.setTextColor(getResources().getColor(R.color.orange_red));
								if(!TextUtils.isEmpty(response.Data.product.special_end)) {
									// Same parsing as the flash-sale end time above, applied to
									// special_end for the special-price countdown.
									long countDownMillis = Long.valueOf(response.Data.product.special_end.substring(response.Data.product.special_end.indexOf("(") + 1, response.Data.product.special_end.lastIndexOf(")"))) - TimeUtil.currentTimeMillis();
									if(countDownMillis > 0) {
										countDown(countDownMillis);
									}
								}
							}
						} else {
							special_price.setVisibility(View.GONE);
							countdown_progress_layout.setVisibility(View.GONE);
						}

						// The whole coupon row opens the coupon picker. The popup is stored in
						// popupWindow so that the back key can close it.
						if (response.Data.product.coupon != null && response.Data.product.coupon.size() > 0) {
							coupon_layout.setVisibility(View.VISIBLE);

							coupon_layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(SellerUtils.isSeller()) {
										startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
									} else {
										popupWindow = new SelectCouponPopupWindow(GoodsDetailActivity.this, userEntity, response.Data.product.coupon);
										popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
									}
								}
							});

							// Previews at most the first two coupons as "meet amount / amount"
							// rows. For example, 5 coupons give 2 rows and 1 coupon gives 1 row.
							// The full list is only in the popup.
							int size = response.Data.product.coupon.size();
							for (int i = 0; i < (size > 2 ? 2 : size); i++) {
								CouponEntity entity = response.Data.product.coupon.get(i);
								View view = LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.activity_goods_detail_coupon_content_item, null);
								((TextView) view.findViewById(R.id.coupon_content_item_txt)).setText(String.format(getString(R.string.goods_detail_coupon_content), entity.meet_amount, entity.amount));
								coupon_content_layout.addView(view);
							}
						} else {
							coupon_layout.setVisibility(View.GONE);
						}

						ImageLoaderUtil.displayRoundedImage(GoodsDetailActivity.this, response.Data.product.service_img, service_img, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					} else if (response != null && !TextUtils.isEmpty(response.Message)) {
						showToast(response.Message);
						hideProgressDialog();
					} else {
						showToast(R.string.requesterror);
						hideProgressDialog();
					}
				}

				// With no images, the banner is made INVISIBLE rather than GONE, so its square
				// space stays in the layout.
				private void showImages(List<String> images) {
					if (images == null || images.size() == 0) {
						pager_parent.setVisibility(View.INVISIBLE);
						return;
					}

					pager_parent.setVisibility(View.VISIBLE);

					adapter = new GoodsInfoImgAdapter(GoodsDetailActivity.this, images);
					mViewPager.setAdapter(adapter);

					showDots(images);

					// A single timer is created lazily and reused. Its Long.MAX_VALUE duration
					// makes it tick every 5000 ms for the page's lifetime. Calling cancel before
					// start restarts the interval when images are shown again.
					timer = timer == null ? new CountDownTimer(Long.MAX_VALUE, 5000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// Each tick advances one page with smooth scrolling, and
							// onPageSelected wraps the dot index with its modulo.
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
						}
						@Override
						public void onFinish() {

						}
					} : timer;
					timer.cancel();
					timer.start();
				}

				// Rebuilds one dot per image and disables the first one to mark page 0, matching
				// the pager's starting item.
				private void showDots(List<String> list) {//根据每一项自动添加控制图标点
					try {
						llyt_dots.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
							imageView.setEnabled(true);
							llyt_dots.addView(imageView);
						}
						llyt_dots.getChildAt(0).setEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts get_goodseller_info for the goods (note the "goodid" key) and hides the dialog on any
	 * reply. It selects the product whose id matches productId, or the first product if none
	 * matches. It then fills the price, spec and vendor views with quantity 1 and checks
	 * instalment availability without a popup. Only after that does it enable the cart and buy
	 * buttons and wire the spec and vendor rows.
	 */
	private void GetGoodSellerInfo(long goodsId, final long productId) {
		try {
			JSONObject json = new JSONObject();
			json.put("goodAction", "get_goodseller_info");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("goodid", goodsId);
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String json, Throwable paramThrowable) {
					hideProgressDialog();
					SpecInfoResponse response = JsonUtil.fromJson3(json, SpecInfoResponse.class);
					if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
						// A successful reply with no products returns here, so the tags, click
						// listeners and button enabling below are skipped.
						if (response.Data == null || response.Data.products == null || response.Data.products.size() == 0) {
							return;
						}
						// The full spec data is kept on spec_layout for showSpecPopupWindow.
						spec_layout.setTag(response.Data);
						ProductEntity entity = null;
						for (int i = 0; i < response.Data.products.size(); i++) {
							if(response.Data.products.get(i).id == productId) {
								entity = response.Data.products.get(i);
								break;
							}
						}
						if(entity == null) {
							entity = response.Data.products.get(0);
						}
						initData(entity, 1);
						getFundShareInfo(entity.cost_price, false);
						add_trolley.setEnabled(true);
						buy.setEnabled(true);
						spec_layout.setOnClickListener(GoodsDetailActivity.this);
						vendor_layout.setOnClickListener(GoodsDetailActivity.this);
					} else if (response != null && !TextUtils.isEmpty(response.Message)) {
						showToast(response.Message);
					} else {
						showToast(R.string.requesterror);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the spec picker with the stored spec data and the current product and quantity from
	 * spec's tags. On a choice, the page is refreshed with the new product and quantity, and the
	 * item is then added to the cart or bought, depending on the isAdd flag the popup reports.
	 */
	private void showSpecPopupWindow(boolean showSpecTab, boolean isAddCart) {
		popupWindow = new SelectSpecPopupWindow(this, goodsEntity, (SpecInfoEntity) spec_layout.getTag(), (ProductEntity) spec.getTag(R.id.productEntity), (Integer) spec.getTag(R.id.productNum), showSpecTab, isAddCart);
		((SelectSpecPopupWindow) popupWindow).setOnSelectListener(new SelectSpecPopupWindow.OnSelectListener() {
			@Override
			public void onSelect(ProductEntity entity, int num, StageEntity stageEntity, boolean isAdd) {
				initData(entity, num);
				if(isAdd) {
					addCartInfo(entity, num);
				} else {
					buy(entity, num, stageEntity);
				}
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Refreshes every product-dependent view and stores the state that later actions read. The
	 * cost_price tag holds the unit price times the quantity, for example 299.5 × 3 = 898.5, and
	 * the stage popup uses it as the total. The stage_layout tag holds the unit price alone. A
	 * unit price of 600 or more selects the stage text and color here and allows the stage click
	 * in onClick.
	 */
	private void initData(ProductEntity entity, int num) {
		cost_price.setTag(entity.cost_price * num);
		cost_price.setText(ClipboardUtil.formatPrice(entity.cost_price));
		market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		market_price.setText(String.format(getString(R.string.goods_detail_market_price), ClipboardUtil.formatPrice(entity.market_price)));
		stage_layout.setTag(entity.cost_price);
		stage_remark.setText(entity.cost_price >= 600 ? R.string.goods_detail_stage_txt : R.string.goods_detail_stage_tip);
		stage_remark.setTextColor(entity.cost_price >= 600 ? getResources().getColor(R.color.black_custom4) : getResources().getColor(R.color.orange_red));
		spec.setTag(R.id.productEntity, entity);
		spec.setTag(R.id.productNum, num);

		// Promotion rows are cleared and rebuilt on every call. Every row except the last gets a
		// 10dp bottom gap; for example, with 3 promotions rows 0 and 1 are padded and row 2 is
		// not.
		if (entity.promotion != null && entity.promotion.size() > 0) {
			promotion_layout.setVisibility(View.VISIBLE);
			promotion_content_layout.removeAllViews();
			int size = entity.promotion.size();
			for (int i = 0; i < size; i++) {
				PromotionEntity promotionEntity = entity.promotion.get(i);
				View view = LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.activity_goods_detail_promotion_content_item, null);
				view.setPadding(0, 0, 0, (i + 1) == size ? 0 : (int) (10 * NetworkUtil.getDensity()));
				ImageView imageView = (ImageView) view.findViewById(R.id.promotion_content_item_icon);
				ImageLoaderUtil.displayRoundedImage(GoodsDetailActivity.this, promotionEntity.img_url, imageView, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
				((TextView) view.findViewById(R.id.promotion_content_item_txt)).setText(promotionEntity.name);
				promotion_content_layout.addView(view);
			}
		} else {
			promotion_layout.setVisibility(View.GONE);
		}

		// spec_array is a JSON string parsed into SpecEntity items. Their values are joined with
		// spaces, followed by the quantity and a unit string; for example, "Red" and "XL" with
		// quantity 2 give "Red XL 2" plus the unit. If parsing returns null, the previous text
		// stays.
		List<SpecEntity> list = (List<SpecEntity>) JsonUtil.fromJson2(entity.spec_array,new TypeToken<List<SpecEntity>>() {}.getType());
		if (list != null) {
			StringBuffer sb = new StringBuffer();
			for (SpecEntity specEntity : list) {
				sb.append(specEntity.value).append(" ");
			}
			sb.append(num).append(getString(R.string.goods_detail_spec_num));
			spec.setText(sb.toString());
		}

		ImageLoaderUtil.displayRoundedImage(GoodsDetailActivity.this, entity.vendor_logo, vendor_logo, R.drawable.ico_shop, R.drawable.ico_shop, R.drawable.ico_shop, 0);
		vendor_name.setText(entity.vendor_name);
		post.setText(entity.postage_desc);
		sales_service_layout.setVisibility(TextUtils.isEmpty(entity.sales_service) ? View.GONE : View.VISIBLE);
		sales_service.setText(entity.sales_service);
		prompt_layout.setVisibility(TextUtils.isEmpty(entity.prompt) ? View.GONE : View.VISIBLE);
		prompt.setText(entity.prompt);

		// The explanation row is shown only for is_virtual == 2. The onCreate checks use
		// is_virtual == 0 for the cart controls.
		explanation_layout.setVisibility(goodsEntity.is_virtual == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Posts addcart_info with the seller id as user_id and the chosen product, goods, quantity and
	 * vendor. On success it broadcasts the trolley-refresh action, shows a toast and reloads the
	 * cart count through GetCartInfo, which hides the dialog shown again here.
	 */
	private void addCartInfo(final ProductEntity productEntity, final int num) {
		showProgressDialog(R.string.loading);
		try {
			JSONObject json = new JSONObject();
			json.put("orderAction", "addcart_info");
			json.put("user_id", userEntity.getSeller_id());
			json.put("products_id", productEntity.id);
			json.put("goods_id", goodsEntity.good_id);
			json.put("goods_nums", num);
			json.put("vendor_id", productEntity.vendor_id);
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String json, Throwable paramThrowable) {
							hideProgressDialog();
							StringResponse response = JsonUtil.fromJson3(json,StringResponse.class);
							if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
								sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TROLLEY_REFRESH"));
								showToast(R.string.goods_detail_add_trolley_success);
								showProgressDialog(R.string.loading);
								GetCartInfo();
							} else if (response != null && !TextUtils.isEmpty(response.Message)) {
								showToast(response.Message);
							} else {
								showToast(R.string.requesterror);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the cart. Data is a list of lists of items, and the badge shows the sum of every
	 * item's number, skipping null or empty inner lists. For example, [[2,1],[],[3]] gives 6. An
	 * empty or null Data hides the badge.
	 */
	private void GetCartInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("orderAction", "getcart_info");
			json.put("user_id", userEntity.getSeller_id());
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(),ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String json, Throwable paramThrowable) {
							hideProgressDialog();
							CartResponse response = JsonUtil.fromJson3(json, CartResponse.class);
							if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
								if (response.Data == null || response.Data.size() == 0) {
									trolley_num.setVisibility(View.GONE);
								} else {
									int size = 0;
									for (int i = 0; i < response.Data.size(); i++) {
										if(response.Data.get(i) == null || response.Data.get(i).size() == 0) {
											continue;
										}
										for(int j = 0; j < response.Data.get(i).size(); j++) {
											size += response.Data.get(i).get(j).number;
										}
									}
									setTrolleyNum(size);
								}
							} else if (response != null && !TextUtils.isEmpty(response.Message)) {
								showToast(response.Message);
							} else {
								showToast(R.string.requesterror);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the badge for zero or negative counts, shows 1–99 as the number, and shows "99+" for
	 * 100 or more.
	 */
	private void setTrolleyNum(int size) {
		if (size <= 0) {
			trolley_num.setVisibility(View.GONE);
		} else {
			trolley_num.setVisibility(View.VISIBLE);
			if (size < 100) {
				trolley_num.setText(String.valueOf(size));
			} else {
				trolley_num.setText("99+");
			}
		}
	}

	/**
	 * Builds a one-vendor, one-line order for SubmitActivity without using the cart. Vendor and
	 * postage fields come from the chosen product. Goods-level fields (special price and
	 * purchase-limit dates, name, image, is_virtual) come from the GoodsEntity passed in the
	 * intent. Long.parseLong throws if the seller id is not numeric.
	 */
	private void buy(ProductEntity entity, int num, StageEntity stageEntity) {
		Intent intent = new Intent(this, SubmitActivity.class);

		List<TrolleyV2Entity> list = new ArrayList<>();

		TrolleyV2Entity trolleyEntity = new TrolleyV2Entity();
		PostageInfoEntity postageInfoEntity = new PostageInfoEntity();
		postageInfoEntity.vendor_id = entity.vendor_id;
		postageInfoEntity.free_postage = entity.free_amount;
		postageInfoEntity.postage_desc = entity.postage_desc;
		postageInfoEntity.vendor_name = entity.vendor_name;
		postageInfoEntity.vendor_logo = entity.vendor_logo;
		postageInfoEntity.vendor_postage = entity.postage_amount;
		trolleyEntity.PostageInfo = postageInfoEntity;

		List<ProductCartInfoEntity> cartInfos = new ArrayList<>();
		ProductCartInfoEntity cartInfoEntity = new ProductCartInfoEntity();
		cartInfoEntity.Id = entity.id;
		cartInfoEntity.userid = Long.parseLong(userEntity.getSeller_id());
		cartInfoEntity.usertype = 0;
		cartInfoEntity.goods_id = goodsEntity.good_id;
		cartInfoEntity.products_id = entity.id;
		cartInfoEntity.number = num;
		cartInfoEntity.vendor_id = entity.vendor_id;
		cartInfoEntity.updatetime = "";
		cartInfoEntity.products_no = entity.products_no;
		cartInfoEntity.zpostage_type = 1;
		cartInfoEntity.virtual_amount = entity.virtual_amount;
		cartInfoEntity.is_virtual = goodsEntity.is_virtual;
		cartInfoEntity.market_price = entity.market_price;
		cartInfoEntity.sell_price = entity.sell_price;
		cartInfoEntity.store_nums = entity.store_nums;
		cartInfoEntity.cost_price = entity.cost_price;
		cartInfoEntity.spec_array = entity.spec_array;
		cartInfoEntity.zis_special_price = goodsEntity.zis_special_price;
		cartInfoEntity.zbegin_date = goodsEntity.zbegin_date;
		cartInfoEntity.zend_date = goodsEntity.zend_date;
		cartInfoEntity.xgnum = entity.xgnum;
		cartInfoEntity.is_xg = goodsEntity.is_xg;
		cartInfoEntity.xg_begindate = goodsEntity.xg_begindate;
		cartInfoEntity.xg_enddate = goodsEntity.xg_enddate;
		cartInfoEntity.name = goodsEntity.good_name;
		cartInfoEntity.img = goodsEntity.img_url;
		cartInfoEntity.logo = entity.vendor_logo;
		cartInfoEntity.nick_name = entity.vendor_name;
		cartInfoEntity.product_postage = entity.postage_amount;
		cartInfos.add(cartInfoEntity);
		trolleyEntity.ProductCartInfo = cartInfos;

		list.add(trolleyEntity);

		intent.putExtra("list", (Serializable) list);
		intent.putExtra("istrolley", false);
		intent.putExtra("isglobal", false);

		// The chosen instalment plan is forwarded only for a quantity of 1. For any other
		// quantity, SubmitActivity receives no stageEntity extra.
		if (num == 1) {
			intent.putExtra("stageEntity", stageEntity);
		}

		startActivity(intent);
	}

	/**
	 * Volley GET through the application's request queue. The callback runs even when an error is
	 * reported, since parsing simply yields null then. The assets template product_detail.html has
	 * its "<introImage>" marker replaced by one img tag per intro image, with HTML-encoded URLs
	 * and null URLs turned into an empty src. Its "<pIntro>" marker is replaced by the intro text
	 * as an HTML fragment. Both web views load the same result.
	 */
	private void getProductJson() {
		String url = ApiConfig.webBaseUrl + "/json/product_demo.json?id=" + goodsEntity.good_id + "&sellerId=" + userEntity.getSeller_id();
		JsonStringRequest jsonRequest = new JsonStringRequest(Request.Method.GET, url, new JsonStringRequest.onResponseListener() {
			@Override
			public void onResponse(String json, VolleyError error) {
				ProductInfoEntity productInfoEntity = JsonUtil.fromJson3(json, ProductInfoEntity.class);

				String html = readAsset("product_detail.html");
				if(productInfoEntity != null && productInfoEntity.product != null && productInfoEntity.product.introImage != null && productInfoEntity.product.introImage.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					for(String image : productInfoEntity.product.introImage) {
						buffer.append("<img src=\"" + (image == null ? "" : TextUtils.htmlEncode(image)) + "\" alt=\"\">");
					}
					// If there are no intro images, the "<introImage>" marker is left in the page
					// text unchanged; the same holds for "<pIntro>" below.
					html = html.replace("<introImage>", buffer.toString());
				}
				if(productInfoEntity != null && productInfoEntity.product != null && !TextUtils.isEmpty(productInfoEntity.product.pIntro)) {
					html = html.replace("<pIntro>", productInfoEntity.product.pIntro);
				}
				webView.loadData(html, "text/html;charset=UTF-8", null);
				webView_detail.loadData(html, "text/html;charset=UTF-8", null);
			}

			// Local shapes holding only the two fields this callback reads. Inside this callback
			// the nested ProductEntity hides the imported ProductEntity.
			class ProductInfoEntity implements Serializable {
				public ProductEntity product;
			}

			class ProductEntity implements Serializable {
				public List<String> introImage;
				public String pIntro;
			}

			// Reads an asset line by line and joins the lines with no separator, so "a\nb" becomes
			// "ab". Any read failure is printed and leaves an empty or partial string, which the
			// callback still loads.
			private String readAsset(String fileName) {
				String str = "";
				BufferedReader bufReader = null;
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open(fileName));
					bufReader = new BufferedReader(inputStreamReader);
					String line = "";
					while ((line = bufReader.readLine()) != null)
						str += line;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bufReader != null) {
						try {
							bufReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return str;
			}
		});
		MaisidiApplication.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Dismisses the tracked bottom popup before leaving the page. The overflow menu from showPopup
	 * is held in a local variable, not this field.
	 */
	@Override
	public void onBackPressed() {
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Cancels both timers so their ticks stop updating this page's views once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Several actions (share, chat, add to cart, buy and, inside the popups, coupons and messages)
	 * first check SellerUtils.isSeller(). When it returns true, they open WXEntryActivity with
	 * isTourist = true instead of performing the action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.option_icon_left:
				if(SellerUtils.isSeller()) {
					startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					showProgressDialog(R.string.loading);
					getSharePrice();
				}
				break;
			case R.id.option_icon:
				try {
					showPopup();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.customer_layout:
				if (SellerUtils.isSeller()) {
					startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					LoginSampleHelper.getInstance().chat(this);
				}
				break;
			case R.id.trolley_layout:
				startActivity(new Intent(this, TrolleyActivity.class));
				break;
			case R.id.add_trolley:
				if(SellerUtils.isSeller()) {
					startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					showSpecPopupWindow(true, true);
				}
				break;
			case R.id.buy:
				if(SellerUtils.isSeller()) {
					startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					showSpecPopupWindow(true, false);
				}
				break;
			// The stage row works only after initData has stored a Double unit price of 600 or
			// more. The request then opens the instalment popup instead of only revealing the
			// arrow.
			case R.id.stage_layout:
				if(stage_layout.getTag() != null && stage_layout.getTag() instanceof Double) {
					double amount = (Double) stage_layout.getTag();
					if(!(amount < 600)) {
						showProgressDialog(R.string.loading);
						getFundShareInfo(amount, true);
					}
				}
				break;
			case R.id.spec_layout:
				showSpecPopupWindow(false, false);
				break;
			// Opens the vendor's shop using the vendor id and name of the product stored on spec's
			// tag by initData.
			case R.id.vendor_layout:
				startActivity(new Intent(this, ShopHomeActivity.class).putExtra("vid", ((ProductEntity) spec.getTag(R.id.productEntity)).vendor_id).putExtra("name", ((ProductEntity) spec.getTag(R.id.productEntity)).vendor_name));
				break;
			default:
				break;
		}
	}

	/**
	 * Overflow menu anchored below the right icon. Setting a background drawable lets this
	 * focusable PopupWindow be closed by outside touches and the back key. Each item dismisses the
	 * menu before acting.
	 */
	private void showPopup() throws Exception {
		View popupView = getLayoutInflater().inflate(R.layout.popup_goods_detail, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupView.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Asks the tab screen to select item 0 with smooth scrolling, then pops the
				// activity stack back to TabActivity.
				sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0).putExtra("smoothScroll", true));
				ActivityStackManager.getInstance().popTo(TabActivity.class);
			}
		});

		popupView.findViewById(R.id.msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (SellerUtils.isSeller()) {
					startActivity(new Intent(GoodsDetailActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					LoginSampleHelper.getInstance().chat(GoodsDetailActivity.this);
				}
			}
		});

		popupView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Search opens only if the "produbasecturl" preference is set; otherwise the tap
				// just closes the menu.
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if(!TextUtils.isEmpty(producturl)) {
					startActivity(new Intent(GoodsDetailActivity.this, SearchActivity.class).putExtra("UserEntity", userEntity).putExtra("producturl", producturl));
				}
			}
		});

		popupWindow.showAsDropDown(findViewById(R.id.option_icon));
	}

	/**
	 * Shares using goods_bid when it is non-empty, otherwise the numeric good_id as text. On
	 * success, Data is the share price. The share text is the goods name, a newline, the
	 * special-price label when zis_special_price is 1, the currency sign and the formatted price.
	 * The link is the "producturl" preference plus the share id. If that preference is missing,
	 * nothing opens.
	 */
	private void getSharePrice() {
		try {
			final String shareId;
			if (TextUtils.isEmpty(goodsEntity.goods_bid)) {
				shareId = String.valueOf(goodsEntity.good_id);
			} else {
				shareId = goodsEntity.goods_bid;
			}
			JSONObject json = new JSONObject();
			json.put("goodAction", "get_share_price");
			json.put("goods_id", shareId);
			json.put("seller_id", userEntity.getSeller_id());
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(),ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String json, Throwable paramThrowable) {
							hideProgressDialog();
							DoubleResponse response = JsonUtil.fromJson3(json, DoubleResponse.class);
							if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
								String url = PreferenceHelper.getInstance().getPreferences().getString("producturl", null);
								if(TextUtils.isEmpty(url)) {
									return;
								}
								String text = goodsEntity.good_name + "\n" + (goodsEntity.zis_special_price == 1 ? getString(R.string.goods_detail_special_price) + "：" : "") +  getString(R.string.money)+ ClipboardUtil.formatPrice(response.Data);
								String title = getString(R.string.app_name);
								new SharePanel(GoodsDetailActivity.this, goodsEntity.img_url, api, url + shareId, title, text, shareType, shareId, "1").show(findViewById(R.id.main));
							} else if (response != null && !TextUtils.isEmpty(response.Message)) {
								showToast(response.Message);
							} else {
								showToast(R.string.requesterror);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up instalment plans for the given amount. With isShow false (the first call from the
	 * seller/spec callback), a non-empty plan list shows the arrow and makes stage_layout
	 * clickable. With isShow true (from that click), it opens the plan popup. No plans shows an
	 * error text and leaves the row unclickable. A failed reply without a message shows no toast.
	 */
	private void getFundShareInfo(double amount, final boolean isShow) {
		try {
			JSONObject json = new JSONObject();
			json.put("FundShareAction", "Get_FundShare_Info");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("Amount", amount);
			final AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(json.toString(), "getMainShowGoods", ApiConfig.fundSharesServiceUrl, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String json, Throwable paramThrowable) {
					hideProgressDialog();
					StageResponse response = JsonUtil.fromJson3(json, StageResponse.class);
					if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
						if(response.Data == null || response.Data.fsmst == null || response.Data.fsmst.size() == 0) {
							stage_remark.setText(R.string.goods_detail_stage_error);
							stage_remark.setTextColor(getResources().getColor(R.color.black_custom4));
							return;
						}
						if(!isShow) {
							findViewById(R.id.stage_arrow).setVisibility(View.VISIBLE);
							stage_layout.setOnClickListener(GoodsDetailActivity.this);
						} else {
							// The popup receives the total from cost_price's tag. A chosen plan
							// buys the current product and quantity read from spec's tags, and
							// only if both are present and the quantity is non-zero.
							popupWindow = new SelectStagePopupWindow(GoodsDetailActivity.this, response.Data, (Double) cost_price.getTag());
							((SelectStagePopupWindow) popupWindow).setOnSelectListener(new SelectStagePopupWindow.OnSelectListener() {
								@Override
								public void onSelect(StageEntity entity) {
									ProductEntity productEntity = null;
									int num = 0;
									try {
										productEntity = (ProductEntity) spec.getTag(R.id.productEntity);
										num = (Integer) spec.getTag(R.id.productNum);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if(productEntity != null && num != 0) {
										buy(productEntity, num, entity);
									}
								}
							});
							popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
						}
					} else if (response != null && !TextUtils.isEmpty(response.Message)) {
						showToast(response.Message);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the stored user after a touristLoginAction broadcast, so requests made afterwards
	 * send the new seller id. Data already on screen is not reloaded.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(BroadcastActions.touristLoginAction)) {
				userEntity = UserEntityStore.loadUserEntity();
			}
		}
	};
}
