/*
 * Coupon picker for order submission. It hosts two fixed pages in a ViewPager, switched by the two
 * tabs. The user and the product id list are resolved before super.onCreate, so they are already
 * set even when super.onCreate recreates saved fragments. This activity exposes the user, total
 * price, current coupon and product list through its IUserData and ICoupon methods. The tab labels
 * show the counts passed in, and the top-right button returns an empty OK result meaning no
 * coupon.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券：可用 / 不可用两页（SubmitOrderCouponAvailableFragment / ...UnAvailableFragment）。
 * extra：UserEntity、totalPrice、coupon_id、product_list、coupons_count、coupons_no_count；
 * 可用页确认后以 RESULT_OK 返回 CouponEntity，“不使用”返回不带券的 RESULT_OK（请求码由调用方定，均为 601）。
 */
public class SubmitOrderCouponActivity extends SuperActivity implements IUserData, ICoupon, View.OnClickListener {
	/** 订单商品的 products_id，两页请求券时带上 */
	public List<Long> product_list;
	private UserEntity userEntity;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		if (userEntity == null) {
			// Falls back to the stored user when the caller passes none.
			userEntity = UserEntityStore.loadUserEntity();
		}
		// Unchecked cast, so the extra must be a serialized list of Long. A missing extra becomes
		// an empty list, so the field is non-null after onCreate.
		product_list = (List<Long>) intent.getSerializableExtra("product_list");
		if (product_list == null) {
			product_list = new ArrayList<Long>();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order_coupon);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("选择优惠券");
		TextView none = (TextView) findViewById(R.id.option_text);
		none.setVisibility(View.VISIBLE);
		none.setText(R.string.order_submit_coupon_use);
		none.setOnClickListener(this);

		Bundle extras = intent.getExtras();
		TextView available = (TextView) findViewById(R.id.coupon_tab_available);
		TextView unavailable = (TextView) findViewById(R.id.coupon_tab_unavailable);
		// For example, coupons_count 3 gives "可用优惠券(3)", while a missing count leaves just the
		// label.
		available.setText("可用优惠券" + count(extras, "coupons_count"));
		unavailable.setText("不可用优惠券" + count(extras, "coupons_no_count"));
		available.setOnClickListener(this);
		unavailable.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.coupon_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page 0 holds the available coupons and page 1 the unavailable ones.
				// FragmentPagerAdapter calls getItem only when that page's fragment does not
				// already exist.
				return position == 0 ? new SubmitOrderCouponAvailableFragment() : new SubmitOrderCouponUnAvailableFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	/** 数量 extra 可能是 int 或 String；没有时为空 */
	private String count(Bundle extras, String key) {
		// Bundle.get returns the raw value, so an int 5 and a String "5" both render as "(5)". A
		// null Bundle or a missing key gives an empty string.
		Object value = extras == null ? null : extras.get(key);
		return value == null ? "" : "(" + value + ")";
	}

	@Override
	public UserEntity getUserData() {
		return userEntity;
	}

	@Override
	public String getPrice() {
		// Read from the Intent on each call rather than cached; the result is null if the caller
		// sent no totalPrice, and coupon_id below behaves the same way.
		return getIntent().getStringExtra("totalPrice");
	}

	@Override
	public String getCoupon_id() {
		return getIntent().getStringExtra("coupon_id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			// An OK result with an empty Intent tells the caller that no coupon is used. This
			// differs from back, which finishes with the default RESULT_CANCELED.
			case R.id.option_text:
				// 不使用优惠券
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			case R.id.coupon_tab_available:
				// Each tab jumps straight to its page; swiping the pager changes pages without
				// going through these handlers.
				pager.setCurrentItem(0);
				break;
			case R.id.coupon_tab_unavailable:
				pager.setCurrentItem(1);
				break;
		}
	}
}
