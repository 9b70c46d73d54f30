/*
 * Pages through a seller's private-money ledger. Each load runs a WaterTask for the page after the
 * last one that returned rows, appends those rows to the shared rows list and refreshes the
 * adapter. The footer text serves both as the load-more button and as the status line. Subclasses
 * set the title and get each raw page reply through onPage before rows change. userEntity must be
 * set before the first load, because the task reads it.
 */
package com.elvelin.framework.privatemonery.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.privatemonery.entity.PrivateMoneryDetailEntity;
import com.elvelin.framework.privatemonery.response.PrivateMoneryDetailListEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 私房钱明细：VirtualAction get_virtual_water 的 virtualList，offset_id 为页码（从 1 起），底部“加载更多”。
 */
public class MyPrivateMoneryDetalListActivity extends SuperActivity implements View.OnClickListener {
	protected UserEntity userEntity;
	/**
	 * Grows across pages and is never cleared; it is changed only in onPostExecute, on the main
	 * thread, and followed by notifyDataSetChanged.
	 */
	private final List<PrivateMoneryDetailEntity> rows = new ArrayList<PrivateMoneryDetailEntity>();
	private BaseAdapter adapter;
	private TextView moreText;
	/**
	 * Last page that returned rows; starting at 0 makes the first request ask for page 1, and an
	 * empty page leaves it alone so the next tap asks for the same number again.
	 */
	private int page;

	/** 页面标题 */
	protected String title() {
		return "明细";
	}

	/** 每页应答到达时调用（页码，应答原文） */
	protected void onPage(int page, String result) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(title());
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		// 私房钱页打开时不带用户，取保存的资料
		userEntity = getIntent().hasExtra("UserEntity")
				? (UserEntity) getIntent().getSerializableExtra("UserEntity") : UserEntityStore.loadUserEntity();
		ListView listView = (ListView) findViewById(R.id.list_view);
		View footer = getLayoutInflater().inflate(R.layout.footerview_new, null);
		// The footer's progress bar stays hidden, because loading shows the dialog instead.
		footer.findViewById(R.id.more_progressbar).setVisibility(View.GONE);
		moreText = (TextView) footer.findViewById(R.id.more_text);
		moreText.setOnClickListener(this);
		// isSelectable false keeps the footer from acting as a list item; its text view takes the
		// taps instead.
		listView.addFooterView(footer, null, false);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and all four fields are rewritten.
				View v = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.activity_cashrecord_item, parent, false);
				PrivateMoneryDetailEntity e = rows.get(position);
				((TextView) v.findViewById(R.id.cashreord_account)).setText(e.type_txt);
				((TextView) v.findViewById(R.id.cashreord_amount)).setText(e.amount);
				((TextView) v.findViewById(R.id.cashreord_time)).setText(NetworkUtil.formatTime(e.create_date));
				((TextView) v.findViewById(R.id.cashreord_state)).setText(e.note);
				return v;
			}
		};
		listView.setAdapter(adapter);
		load();
	}

	private void load() {
		showProgressDialog(R.string.loading);
		new WaterTask().execute(page + 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else {
			// The only other registered view is the footer text, so this requests the next page.
			load();
		}
	}

	/** VirtualAction get_virtual_water {user_id, user_type "0", offset_id 页码} */
	private class WaterTask extends AsyncTask<Integer, Void, String> {
		private int next;

		@Override
		protected String doInBackground(Integer... params) {
			// Kept in a field so onPostExecute knows which page the reply belongs to.
			next = params[0];
			try {
				JSONObject json = new JSONObject();
				json.put("VirtualAction", "get_virtual_water");
				json.put("user_id", userEntity.getSeller_id());
				json.put("user_type", "0");
				json.put("offset_id", String.valueOf(next));
				return new SoapClient().postSoap(json.toString(), ApiConfig.virtualMainMethod, ApiConfig.virtualServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure building or sending the request passes null on to onPostExecute.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			PrivateMoneryDetailListEntityResponse response = JsonUtil.fromJson3(result, PrivateMoneryDetailListEntityResponse.class);
			// An unparsable reply toasts an error and leaves page, rows and footer text unchanged.
			if (response == null) {
				showToast(R.string.dataerr);
				return;
			}
			// The hook sees every parsed reply, including an empty page, before rows change.
			onPage(next, result);
			if (response.Data != null && response.Data.virtualList != null && !response.Data.virtualList.isEmpty()) {
				// page advances only when rows arrive, e.g. page 2 returning rows sets page to 2
				// so the next tap asks for 3.
				page = next;
				rows.addAll(response.Data.virtualList);
				adapter.notifyDataSetChanged();
				moreText.setText(R.string.footerview_more);
			} else {
				moreText.setText(R.string.footerview_nomore);
			}
			TextView empty = (TextView) findViewById(R.id.list_empty);
			empty.setText("暂无明细");
			// The empty text shows only while no row has loaded, so a later empty page does not
			// hide loaded rows.
			empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
