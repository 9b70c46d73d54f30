/*
 * Paged goods list for one shop, ten items per page. loadGoods posts a JSON request for a page,
 * and showGoods appends the results and stores the last page that returned items in offset. The
 * footer's more button asks for offset + 1. The footer is shown only when a page comes back full,
 * so a short page ends paging. Tapping an item opens the detail screen with that item.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.GoodsListAdapter;
import com.elvelin.framework.pickshopping.ui.v2.response.GoodsResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 专卖店全部商品：供应商（extra "vid"）的商品分页列表（goodAction get_goods_list_all），
 * 点击进入商品详情。
 */
public class ShopGoodsListActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int PAGE_SIZE = 10;

	UserEntity userEntity;
	long vid;
	ListView listView;
	View footerView;
	GoodsListAdapter adapter;
	/**
	 * The last page that returned goods. It starts at 1 to match the first load, which requests
	 * page 1.
	 */
	int offset = 1;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_list_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("全部商品");

		userEntity = UserEntityStore.loadUserEntity();
		// Without a vid extra the shop id is 0, and that 0 is still sent in the request.
		vid = getIntent().getLongExtra("vid", 0);
		listView = (ListView) findViewById(android.R.id.list);
		footerView = getLayoutInflater().inflate(R.layout.footerview_new, null);
		((TextView) footerView.findViewById(R.id.more_text)).setText(R.string.footerview_more);
		footerView.findViewById(R.id.more_text).setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		// The footer is added as non-selectable and after the items, so onItemClick positions
		// index straight into the adapter list.
		listView.addFooterView(footerView, null, false);
		adapter = new GoodsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadGoods(1);
	}

	private void loadGoods(final int page) {
		try {
			JSONObject json = new JSONObject();
			json.put("goodAction", "get_goods_list_all");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("vid", vid);
			json.put("sort", 0);
			// The page number itself goes under the offset key; for example, the second tap of
			// more sends 2 with rows 10.
			json.put("offset", page);
			json.put("rows", PAGE_SIZE);
			// The dialog is shown only after the JSON is built. If a put throws, the catch below
			// just logs and no dialog is left open.
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// Progress is hidden for every outcome, including failures, before the
							// response is parsed; showGoods accepts a null result.
							hideProgressDialog();
							showGoods(page, JsonUtil.fromJson3(text, GoodsResponse.class));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showGoods(int page, GoodsResponse response) {
		// Any code other than "0000" counts as failure. The server message is shown when present,
		// otherwise a generic error; the list and the footer stay unchanged.
		if (response == null || !"0000".equals(response.Code)) {
			showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message
					: getString(R.string.requesterror));
			return;
		}
		int count = response.Data == null ? 0 : response.Data.size();
		if (count > 0) {
			adapter.getList().addAll(response.Data);
			// offset advances only when items arrive. An empty page leaves it unchanged, so the
			// next tap requests the same page number again.
			offset = page;
			adapter.notifyDataSetChanged();
		} else if (page > 1) {
			showToast(R.string.footerview_nomore);
		}
		listView.setEmptyView(findViewById(android.R.id.empty));
		// Ten items show the footer and seven hide it. If the true last page holds exactly ten,
		// the footer stays visible, and the next tap returns nothing and shows the no-more toast.
		footerView.setVisibility(count == PAGE_SIZE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked goods entry is passed whole under the entity extra.
		startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("entity", adapter.getList().get(position)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.more_text:
			// Requests the page after the last one that returned goods.
			loadGoods(offset + 1);
			break;
		}
	}
}
