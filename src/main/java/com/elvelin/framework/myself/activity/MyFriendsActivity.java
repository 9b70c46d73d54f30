/*
 * Lists the seller's downline partners on two levels that share one ListView. The first level
 * comes from load("0") into MyFriendsAdapter; the second, a chosen partner's downline, goes into
 * MyFriendsItemAdapter. Which adapter the list holds tells which level is shown, and onItemClick,
 * onBackPressed and the task result all read or swap it. Both levels use seller_get_1downsellers,
 * with down_id "0" or the partner's seller id. A first-level partner whose downline count is "0",
 * and any second-level partner, opens that partner's merchant detail page.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.MyFriendsEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.adapter.MyFriendsAdapter;
import com.elvelin.framework.myself.adapter.MyFriendsItemAdapter;
import com.elvelin.framework.shanghurez.activity.MyShangHuInfoDetailActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 我的伙伴：一级下线（MyFriendsAdapter）；点有下线的伙伴看他的下线（MyFriendsItemAdapter），返回回到一级；
 * 点其他伙伴进他的商户资料（MyShangHuInfoDetailActivity）。
 */
public class MyFriendsActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private UserEntity userEntity;
	private ListView listView;
	private MyFriendsAdapter firstAdapter;
	private MyFriendsItemAdapter secondAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("我的伙伴");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		listView = (ListView) findViewById(R.id.list_view);
		firstAdapter = new MyFriendsAdapter(this);
		secondAdapter = new MyFriendsItemAdapter(this);
		listView.setAdapter(firstAdapter);
		listView.setOnItemClickListener(this);
		load("0");
	}

	/** downId "0" 取自己的一级下线，否则取该伙伴的下线 */
	private void load(String downId) {
		showProgressDialog(R.string.loading);
		new DownSellersTask().execute(downId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drills down unless the count is exactly "0": "3" loads that partner's downline, and a
		// null count is also treated as having one.
		if (listView.getAdapter() == firstAdapter) {
			MyFriendsEntity friend = firstAdapter.getList().get(position);
			if (!"0".equals(friend.getDownNums())) {
				load(friend.getSeller_id());
				return;
			}
		}
		// 没有下线可展开的伙伴：看他的商户资料，审核并写备注（MyShangHuInfoDetailActivity）
		MyFriendsEntity friend = listView.getAdapter() == firstAdapter ? firstAdapter.getList().get(position)
				: secondAdapter.getList().get(position);
		// Passes both the current user and the chosen partner to the detail page.
		startActivity(new Intent(this, MyShangHuInfoDetailActivity.class).putExtra("UserEntity", userEntity)
				.putExtra("MyFriendsEntity", friend));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			// Routed through onBackPressed so the toolbar back button steps up one level instead
			// of always closing.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Returning to the first level only swaps the adapter back; its list is kept and not
		// refetched.
		if (listView.getAdapter() == secondAdapter) {
			listView.setAdapter(firstAdapter);
			((TextView) findViewById(R.id.actionbar_title)).setText("我的伙伴");
		} else {
			super.onBackPressed();
		}
	}

	/** SELLER{seller_get_1downsellers, seller_id, down_id} */
	private class DownSellersTask extends AsyncTask<String, Void, String> {
		private String downId;

		@Override
		protected String doInBackground(String... params) {
			// Saved on the task so onPostExecute knows which level the result belongs to.
			downId = params[0];
			try {
				JSONObject json = new JSONObject();
				json.put("sellerAction", "seller_get_1downsellers");
				json.put("seller_id", userEntity.getSeller_id());
				json.put("down_id", downId);
				return new SoapClient().postSoap(json.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			FriendsResponse response = JsonUtil.fromJson3(result, FriendsResponse.class);
			if (response == null) {
				showToast(R.string.dataerr);
			} else if (!"0000".equals(response.Code) || response.Data == null) {
				showToast(response.Message);
			} else if (downId.equals("0")) {
				// The first level is refilled in place and the adapter notified, with no adapter
				// swap.
				firstAdapter.getList().clear();
				firstAdapter.getList().addAll(response.Data);
				firstAdapter.notifyDataSetChanged();
			} else {
				secondAdapter.getList().clear();
				secondAdapter.getList().addAll(response.Data);
				// The second level is set as the adapter only after data arrives, so a failed load
				// stays on the first level. setAdapter makes the list read the new data.
				listView.setAdapter(secondAdapter);
				((TextView) findViewById(R.id.actionbar_title)).setText("伙伴的下线");
			}
		}
	}

	/** 下线列表 */
	public static class FriendsResponse extends BaseResponse {
		public List<MyFriendsEntity> Data;
	}
}
