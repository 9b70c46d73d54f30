/*
 * Searches overseas goods by keyword. The search icon clears the list and runs SearchTask for page
 * 1, and the footer's more text asks for the next page. onPostExecute appends each page and picks
 * the footer text. keyword is kept in a field, so later pages reuse the term of the last search
 * rather than whatever is typed now. Tapping a row opens the detail screen with the user, the
 * stored product base URL and that row's item.
 */
package com.elvelin.framework.bogal.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.adapter.GobalAdapter;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.bogal.response.GlobalResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 海外购搜索：按关键字分页查 get_OverseasGoods（每页 10 条），点一行进入 BogalPutawayDetailActivity。
 */
public class GlobalSearchActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Page size sent as rows; any page shorter than this means there is nothing further to load.
	 */
	private static final int ROWS = 10;
	private EditText keyEdt;
	private GobalAdapter adapter;
	private View footerView;
	private UserEntity userEntity;
	/**
	 * Set from the trimmed input on each search-icon press; more requests read this, not the edit
	 * box.
	 */
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_del).setOnClickListener(this);
		findViewById(R.id.option_search_icon).setOnClickListener(this);
		findViewById(R.id.actionbar_title).setVisibility(View.GONE);
		findViewById(R.id.actionbar_search).setVisibility(View.VISIBLE);
		keyEdt = (EditText) findViewById(R.id.option_search);

		userEntity = UserEntityStore.loadUserEntity();
		ListView listView = (ListView) findViewById(R.id.global_search_list);
		footerView = getLayoutInflater().inflate(R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(this);
		// Footer text and spinner stay hidden until the first result arrives.
		footerView.findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		// The footer is added as not selectable, so taps on it never reach onItemClick, and
		// positions there map straight to adapter rows.
		listView.addFooterView(footerView, null, false);
		adapter = new GobalAdapter(userEntity, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.option_del:
				keyEdt.getText().clear();
				break;
			case R.id.option_search_icon:
				keyword = keyEdt.getText().toString().trim();
				// Blank or whitespace-only input starts no search.
				if (!TextUtils.isEmpty(keyword)) {
					NetworkUtil.hideKeyboard(this);
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
					showProgressDialog(R.string.loading);
					new SearchTask().execute(1);
				}
				break;
			case R.id.more_text:
				v.setEnabled(false);
				footerView.findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
				// Next page number from the rows already loaded: 20 rows with ROWS 10 gives
				// 20/10+1 = 3. Disabling the text blocks a second request until onPostExecute sets
				// it again.
				new SearchTask().execute(adapter.getList().size() / ROWS + 1);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a stored product base URL the tap is ignored.
		String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		if (TextUtils.isEmpty(producturl)) {
			return;
		}
		GlobalEnty enty = adapter.getList().get(position);
		startActivity(new Intent(this, BogalPutawayDetailActivity.class).putExtra("UserEntity", userEntity)
				.putExtra("producturl", producturl).putExtra("GlobalEnty", enty));
	}

	/** 参数：页码（从 1 开始） */
	class SearchTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("goodAction", "get_OverseasGoods");
				json.put("seller_id", userEntity.getSeller_id());
				json.put("keyword", keyword);
				// offset carries the 1-based page number, not a row index.
				json.put("offset", params[0]);
				json.put("rows", String.valueOf(ROWS));
				return new SoapClient().postSoap(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			footerView.findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
			GlobalResponse response = JsonUtil.fromJson3(result, GlobalResponse.class);
			int size = 0;
			// A missing response or Data leaves size at 0, so the footer ends up disabled.
			if (response != null && response.Data != null) {
				size = response.Data.size();
				adapter.getList().addAll(response.Data);
				adapter.notifyDataSetChanged();
			}
			TextView more = (TextView) footerView.findViewById(R.id.more_text);
			more.setVisibility(View.VISIBLE);
			// Only a full page of exactly ROWS items allows another request.
			more.setEnabled(size == ROWS);
			// An empty list shows no data, a full page offers more, and anything else shows no
			// more; for example, a first page of 7 items shows no more.
			more.setText(adapter.getList().size() == 0 ? R.string.nodata : size == ROWS ? R.string.footerview_more : R.string.footerview_nomore);
		}
	}
}
