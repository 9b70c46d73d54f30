/*
 * Keyword search screen backed by a local history table. Each edit to the box re-queries the
 * history, filtered by the trimmed text. Tapping a history row or the search icon runs search,
 * which stores the keyword, opens the results page built by the overridable searchIntent, and then
 * refreshes the list. The row after the last record clears all history.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.adapter.HistoryRecordAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.DbHelper;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsListActivity;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 商品搜索：输入关键字（带本地搜索记录），搜索时打开 GoodsListActivity（extra name = 关键字）。
 * 调用方传 UserEntity、producturl；商品列表页自己读取用户。
 */
public class SearchActivity extends SuperActivity implements View.OnClickListener {
	/** 搜索记录表 */
	protected static final String RECORD_TABLE = "record_search";
	private EditText keyEdt;
	private ListView recordListView;
	private HistoryRecordAdapter recordAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		// The custom action bar view fills the whole bar. The title and option views are hidden
		// and the search field is shown in their place.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_del).setOnClickListener(this);
		findViewById(R.id.option_search_icon).setOnClickListener(this);
		findViewById(R.id.actionbar_title).setVisibility(View.GONE);
		findViewById(R.id.actionbar_option).setVisibility(View.GONE);
		findViewById(R.id.actionbar_search).setVisibility(View.VISIBLE);

		keyEdt = (EditText) findViewById(R.id.option_search);
		recordListView = (ListView) findViewById(R.id.record);
		recordAdapter = new HistoryRecordAdapter(this);
		recordListView.setAdapter(recordAdapter);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一行是“清空记录”
				if (position == recordAdapter.getList().size()) {
					// After deleting, reloading with an empty keyword also clears the adapter's
					// highlight keyword, even if the box still holds text.
					DbHelper.getInstance().deleteRecords(RECORD_TABLE);
					loadRecords("");
				} else {
					// The position maps straight onto the records because the clear row is placed
					// after all of them.
					search(recordAdapter.getList().get(position).record);
				}
			}
		});
		keyEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every keystroke, so each edit issues a history query. Because of the
				// trim, " shoe " and "shoe" filter the same way.
				loadRecords(s.toString().trim());
			}
		});
		loadRecords("");
	}

	/**
	 * Replaces the adapter's list contents in place rather than swapping the list, because the
	 * click handler indexes recordAdapter.getList() by position.
	 */
	private void loadRecords(String keyword) {
		List<RecordEntity> list = DbHelper.getInstance().queryRecords(RECORD_TABLE, keyword);
		recordAdapter.setKeyword(keyword);
		recordAdapter.getList().clear();
		recordAdapter.getList().addAll(list);
		recordAdapter.notifyDataSetChanged();
	}

	/** 记下关键字并打开商品列表 */
	private void search(String keyword) {
		// Empty input is ignored, so no blank record is stored. The icon path trims first, which
		// makes all-space input empty too.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		NetworkUtil.hideKeyboard(this);
		// The keyword is recorded before the results page opens, then the list reloads under the
		// current box text, so the new keyword is already listed when the user returns.
		DbHelper.getInstance().insertRecord(RECORD_TABLE, keyword);
		startActivity(searchIntent(keyword));
		loadRecords(keyEdt.getText().toString().trim());
	}

	/** 搜索结果页的 Intent */
	protected Intent searchIntent(String keyword) {
		// Subclasses extend this Intent rather than replace it, which keeps the name extra the
		// results page reads.
		return new Intent(this, GoodsListActivity.class).putExtra("name", keyword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.option_del:
				// Clearing the box fires afterTextChanged, which reloads the unfiltered history.
				keyEdt.getText().clear();
				break;
			case R.id.option_search_icon:
				search(keyEdt.getText().toString().trim());
				break;
		}
	}
}
