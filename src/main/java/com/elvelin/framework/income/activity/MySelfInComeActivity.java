/*
 * Shows a paged income list for one seller. onCreate builds the action bar and a sticky-header
 * list with a tappable footer, then calls load. load shows a progress dialog and starts IncomeTask
 * with the current row count as the offset. IncomeTask posts get_seller_income with that offset
 * and a page size of 10, appends the returned rows, and switches the footer text between more and
 * no more. Each footer tap calls load again, so the offset grows by what is already shown.
 */
package com.elvelin.framework.income.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.income.adapter.MyIncomeAllAdapter;
import com.elvelin.framework.income.entry.MyIncomeAllEntry;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 收益明细：按月分组，每页 10 条，底部“加载更多”。
 * 子类只换标题和明细类别（type），即为各账户的明细页（应收、补贴、赠送、提成、提现记录）。
 */
public class MySelfInComeActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Rows asked for per request; a reply shorter than this marks the end of the data.
	 */
	private static final int PAGE_SIZE = 10;
	protected UserEntity userEntity;
	private MyIncomeAllAdapter adapter;
	private TextView moreText;

	/** 页面标题 */
	protected String title() {
		return "收益";
	}

	/** 明细类别：0 全部收支，1 应收，2 补贴，3 赠送，4 提现记录，5 提成 */
	protected String incomeType() {
		return "0";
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

		// 钱包页打开时不带用户，取保存的资料
		userEntity = getIntent().hasExtra("UserEntity")
				? (UserEntity) getIntent().getSerializableExtra("UserEntity") : UserEntityStore.loadUserEntity();
		// The shared layout holds a plain list and a sticky one; this screen hides the plain list
		// and shows the sticky one.
		findViewById(R.id.list_view).setVisibility(View.GONE);
		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		list.setVisibility(View.VISIBLE);
		View footer = getLayoutInflater().inflate(R.layout.footerview_new, null);
		footer.findViewById(R.id.more_progressbar).setVisibility(View.GONE);
		moreText = (TextView) footer.findViewById(R.id.more_text);
		moreText.setOnClickListener(this);
		list.addFooterView(footer);
		adapter = new MyIncomeAllAdapter(this);
		list.setAdapter(adapter);
		load();
	}

	private void load() {
		showProgressDialog(R.string.loading);
		// The offset equals the rows already shown: the first call sends 0, then 10 after one full
		// page, then 20.
		new IncomeTask().execute(adapter.getList().size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.more_text:
			// Taps fetch again even after the footer reads no more; the offset is still the
			// current row count.
			load();
			break;
		}
	}

	/** 取一页明细：SELLER{get_seller_income, seller_id, type, dataFrom, dataLength} */
	private class IncomeTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... from) {
			try {
				JSONObject json = new JSONObject();
				json.put("sellerAction", "get_seller_income");
				// userEntity is set in onCreate, from the intent or the stored user, before the
				// first load.
				json.put("seller_id", userEntity.getSeller_id());
				json.put("type", incomeType());
				json.put("dataFrom", from[0]);
				json.put("dataLength", PAGE_SIZE);
				return new SoapClient().postSoap(json.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, null goes to onPostExecute, which shows the data error toast
				// whenever parsing yields no response.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			IncomeResponse response = JsonUtil.fromJson3(result, IncomeResponse.class);
			if (response == null) {
				showToast(R.string.dataerr);
				return;
			}
			// Rows are appended rather than replaced, because each call fetches the next offset.
			if ("0000".equals(response.Code) && response.Data != null) {
				adapter.getList().addAll(response.Data);
				adapter.notifyDataSetChanged();
				// For example, 10 rows back keeps the more text, while 7 rows shows no more.
				moreText.setText(response.Data.size() < PAGE_SIZE ? R.string.footerview_nomore : R.string.footerview_more);
			} else {
				// A non-success code only toasts the server Message; the list and the footer stay
				// as they were.
				showToast(response.Message);
			}
			// The empty hint appears when a reply leaves the list with no rows; nothing here hides
			// it again.
			if (adapter.getList().isEmpty()) {
				TextView empty = (TextView) findViewById(R.id.list_empty);
				empty.setText("暂无记录");
				empty.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 明细一页 */
	public static class IncomeResponse extends BaseResponse {
		/**
		 * Rows of one page, parsed along with the Code and Message fields from BaseResponse.
		 */
		public List<MyIncomeAllEntry> Data;
	}
}
