/*
 * Shows one vendor's cart lines, passed in the list extra, as a read-only list with the title
 * extra in the action bar. An anonymous ArrayAdapter binds each ProductCartInfoEntity to a row
 * showing image, name, joined spec values, price and quantity. spec turns each entity's spec JSON
 * into that display text. The back button only finishes.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 订单确认页里一个商家的商品清单：extra title（如“共3件商品”）、list（ProductCartInfoEntity）。
 */
public class SubmitGoodsActivity extends SuperActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_goods);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("title"));

		// The serializable extra is cast without a check, so it must be a List of
		// ProductCartInfoEntity.
		List<ProductCartInfoEntity> list = (List<ProductCartInfoEntity>) getIntent().getSerializableExtra("list");
		((ListView) findViewById(R.id.submit_goods_list)).setAdapter(
				new ArrayAdapter<ProductCartInfoEntity>(this, 0, list) {
					// Overriding getView replaces ArrayAdapter's own binding, which is why
					// resource 0 is passed above; recycled rows are reused, and every field is
					// rewritten so no stale text stays.
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = convertView != null ? convertView
								: getLayoutInflater().inflate(R.layout.activity_submit_goods_item, parent, false);
						ProductCartInfoEntity cart = getItem(position);
						// The price gets a yuan-sign prefix and the quantity an x prefix, e.g.
						// cost_price 12.5 and number 3 show as ￥12.5 and x3.
						ImageLoaderUtil.loadUri((SimpleDraweeView) view.findViewById(R.id.submit_goods_img), cart.img);
						((TextView) view.findViewById(R.id.submit_goods_name)).setText(cart.name);
						((TextView) view.findViewById(R.id.submit_goods_spec)).setText(spec(cart.spec_array));
						((TextView) view.findViewById(R.id.submit_goods_price)).setText("￥" + cart.cost_price);
						((TextView) view.findViewById(R.id.submit_goods_num)).setText("x" + cart.number);
						return view;
					}
				});
	}

	/** spec_array 是规格 JSON 列表，取各 value 以空格连接 */
	private String spec(String specArray) {
		// Null or empty input returns an empty string without parsing.
		if (TextUtils.isEmpty(specArray)) {
			return "";
		}
		// The TypeToken keeps the List element type for parsing; a null parse result gives an
		// empty string below.
		List<SpecEntity> specs = JsonUtil.fromJson2(specArray, new TypeToken<List<SpecEntity>>() {
		}.getType());
		StringBuilder sb = new StringBuilder();
		if (specs != null) {
			for (SpecEntity spec : specs) {
				// Each value is followed by one space and the final trim removes the last one,
				// e.g. values Red and XL give "Red XL".
				sb.append(spec.value).append(" ");
			}
		}
		return sb.toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Only the action bar back view is registered, so no other id reaches here.
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}
}
