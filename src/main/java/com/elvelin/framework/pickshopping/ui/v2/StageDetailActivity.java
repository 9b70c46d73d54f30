/*
 * Fetches the installment plans offered for the amount passed in, marks the one that matches the
 * plan passed in, and returns the row the user picks. onCreate builds the custom action bar and
 * the list, then calls loadStages once. The response callback fills the adapter's list, and the
 * adapter's select listener reads that same list to build the result intent. The back button
 * finishes without calling setResult, so the caller gets RESULT_CANCELED.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectStageAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.response.StageResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 修改分期方案（SubmitActivity 请求码 901）：按 extra amount 查分期方案（Get_FundShare_Info），勾中 extra stageEntity
 * 对应的一项；选中一项即以 RESULT_OK 返回 stageEntity。
 */
public class StageDetailActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Its list is filled by the loadStages callback and read again by the select listener, so both
	 * must use this same instance.
	 */
	private SelectStageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stage_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.goods_detail_stage_btn);

		adapter = new SelectStageAdapter(this);
		adapter.setOnItemSelectListener(new SelectStageAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				// position indexes the adapter's own list, which holds exactly the rows loadStages
				// appended; the chosen StageEntity goes back as a Serializable extra.
				setResult(RESULT_OK, new Intent().putExtra("stageEntity", adapter.getList().get(position)));
				finish();
			}
		});
		((ListView) findViewById(R.id.stage_list)).setAdapter(adapter);
		// A missing amount becomes 0 and a missing stageEntity becomes null, in which case no row
		// starts checked.
		loadStages(getIntent().getDoubleExtra("amount", 0), (StageEntity) getIntent().getSerializableExtra("stageEntity"));
	}

	private void loadStages(double amount, final StageEntity current) {
		try {
			JSONObject json = new JSONObject();
			json.put("FundShareAction", "Get_FundShare_Info");
			// Requires a saved user entity, because the seller id is read from it.
			json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
			json.put("Amount", amount);
			showProgressDialog(R.string.loading);
			// The dialog shown above is hidden first in the callback, whatever the outcome.
			new AsyncHttpUtils().post(json.toString(), "getMainShowGoods", ApiConfig.fundSharesServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String content, Throwable error) {
							hideProgressDialog();
							StageResponse response = JsonUtil.fromJson3(content, StageResponse.class);
							// Only code "0000" with a non-empty fsmst counts as success; otherwise
							// the server Message, or the stage error string when there is none, is
							// toasted and the list stays empty.
							if (response == null || !"0000".equals(response.Code) || response.Data == null
									|| response.Data.fsmst == null || response.Data.fsmst.isEmpty()) {
								showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message
										: getString(R.string.goods_detail_stage_error));
								return;
							}
							for (StageEntity stage : response.Data.fsmst) {
								// A row is checked only when both funshareid and stage_num match
								// the current plan, e.g. current 3/6 checks the row with
								// funshareid 3 and stage_num 6 but not 3/12.
								stage.checked = current != null && stage.funshareid == current.funshareid
										&& stage.stage_num == current.stage_num;
							}
							// Rows are appended, not replaced, which is correct here because the
							// list starts empty and loadStages runs once.
							adapter.getList().addAll(response.Data.fsmst);
							adapter.notifyDataSetChanged();
						}
					});
		} catch (Exception e) {
			// Errors while building the request are only logged, leaving an empty list.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}
}
