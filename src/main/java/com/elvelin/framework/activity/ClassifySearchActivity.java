/*
 * Two-pane category browser. A background request loads the categories into the left menu;
 * choosing one clears the right grid and fetches that category's goods, and tapping a cell opens
 * the goods through the home-entry click handler. classifies holds the category ids and menuList
 * the menu labels, both filled from one reply and indexed alike. goodsIds runs parallel to
 * contentList, so grid positions map to goods ids. Only the latest goods request is kept, because
 * a new selection cancels the previous one.
 */
package com.elvelin.framework.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.adapter.ClassifyContentAdapter;
import com.elvelin.framework.adapter.ClassifyMenuAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.ClassifyContentEntity;
import com.elvelin.framework.pickshopping.response.ClassifyItem;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类搜索：左边是商品分类（get_category），右边是所选分类的商品（get_classgoods，图片和名称），点商品打开商品详情。
 * extra：UserEntity、producturl（选货页还带 list、price_*，这里不用）。
 */
public class ClassifySearchActivity extends SuperActivity implements View.OnClickListener {
	private UserEntity userEntity;
	private ClassifyMenuAdapter menuAdapter;
	private ClassifyContentAdapter contentAdapter;
	private final List<ClassifyItem> menuList = new ArrayList<ClassifyItem>();
	private final List<ClassifyContentEntity> contentList = new ArrayList<ClassifyContentEntity>();
	private List<ClassifyResponse.ClassifyEntity> classifies = new ArrayList<ClassifyResponse.ClassifyEntity>();
	/**
	 * Goods ids in the same order as contentList, so grid position n is goods goodsIds[n].
	 */
	private final List<Long> goodsIds = new ArrayList<Long>();
	/**
	 * The goods request in flight, cancelled when another category is chosen.
	 */
	private GoodsTask goodsTask;

	/** get_category 的分类名，作菜单项 */
	static class MenuResponse extends BaseResponse {
		List<ClassifyItem> Data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_search);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("分类");

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// Falls back to the stored user when the caller passed none.
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		ListView menu = (ListView) findViewById(R.id.classify_menu);
		menuAdapter = new ClassifyMenuAdapter(menuList, this);
		menu.setAdapter(menuAdapter);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		GridView content = (GridView) findViewById(R.id.classify_content);
		contentAdapter = new ClassifyContentAdapter(contentList, this);
		content.setAdapter(contentAdapter);
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A bare entity carrying just the goods id is handed to the click handler.
				GuessLikeEntity goods = new GuessLikeEntity();
				goods.goods_id = goodsIds.get(position);
				new HomeEntryClickListener(ClassifySearchActivity.this, goods).onClick(view);
			}
		});
		showProgressDialog(R.string.loading);
		new CategoryTask().execute();
	}

	private void select(int position) {
		menuAdapter.setCurrentPosition(position);
		menuAdapter.notifyDataSetChanged();
		// Empties both lists and refreshes at once, so old goods vanish while the new ones load.
		contentList.clear();
		goodsIds.clear();
		contentAdapter.notifyDataSetChanged();
		// A cancelled AsyncTask skips onPostExecute, so a slow earlier reply cannot add goods to
		// the newly chosen category.
		if (goodsTask != null) {
			goodsTask.cancel(true);
		}
		goodsTask = new GoodsTask();
		goodsTask.execute(classifies.get(position).id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}

	class CategoryTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("goodAction", "get_category");
				json.put("seller_id", userEntity.getSeller_id());
				return new SoapClient().postSoap(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// The same reply is read twice: as ClassifyResponse for the code and ids, and as
			// MenuResponse for the menu items, both from its Data array.
			ClassifyResponse response = JsonUtil.fromJson3(result, ClassifyResponse.class);
			MenuResponse menu = JsonUtil.fromJson3(result, MenuResponse.class);
			// A missing reply, a code other than 0000 or an empty list shows the no-data toast and
			// leaves the menu empty.
			if (response == null || !"0000".equals(response.Code) || response.Data == null || response.Data.isEmpty()) {
				showToast(R.string.nodata);
				return;
			}
			classifies = response.Data;
			menuList.addAll(menu.Data);
			// Selects the first category, so the grid fills without a tap.
			select(0);
		}
	}

	/** 参数：分类 id */
	class GoodsTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("goodAction", "get_classgoods");
				json.put("seller_id", userEntity.getSeller_id());
				// Asks for the first page of up to 30 goods in sort 0, for the one category id
				// passed in.
				json.put("offset", 1);
				json.put("rows", "30");
				json.put("sort", 0);
				json.put("comid", new JSONArray().put(params[0]));
				return new SoapClient().postSoap(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				// Any message other than the success text leaves the grid empty.
				if (!"成功".equals(object.optString("Message"))) {
					return;
				}
				// Data is a string holding a JSON array, so it is parsed a second time.
				JSONArray rows = new JSONArray(object.getString("Data"));
				JSONArray items = new JSONArray();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					goodsIds.add(row.getLong("good_id"));
					// Renames img_url and good_name to logo and name, the fields
					// ClassifyContentEntity is read with.
					items.put(new JSONObject().put("logo", row.optString("img_url")).put("name", row.optString("good_name")));
				}
				List<ClassifyContentEntity> list = JsonUtil.fromJson2(items.toString(),
						new TypeToken<List<ClassifyContentEntity>>() {
						}.getType());
				contentList.addAll(list);
				contentAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Parse errors are only logged.
				e.printStackTrace();
			}
		}
	}
}
