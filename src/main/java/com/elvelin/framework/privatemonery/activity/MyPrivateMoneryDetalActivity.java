/*
 * Shows a summary of a user's balances. onCreate sets up a custom toolbar, takes the UserEntity
 * from the intent and starts a background SOAP request; the JSON reply fills four amount fields, a
 * combined total and three page URLs. Panel clicks open the detail list, open PrivateMoneyActivity
 * with the same UserEntity, or open a WebViewActivity with one of the fetched URLs. The three URL
 * fields are assigned only after the reply has been parsed.
 */
package com.elvelin.framework.privatemonery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.privatemonery.response.PrivateMoneryDetailUrlEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 私积金详情的内容
 */
public class MyPrivateMoneryDetalActivity extends SuperActivity implements View.OnClickListener {
	private TextView Available_BT, Notsettled_BT, Settled_BT, Used_BT;
	private String BTobj;
	private LinearLayout lly_privatemonery, llyt_ttsy, llyt_privatemonery_rank, llyt_privatemonery_what;
	/**
	 * This is replaced in onCreate by the intent's serialized extra, and the request reads the
	 * seller id from it.
	 */
	UserEntity userEntity = new UserEntity();
	private int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_privatemonery_detal);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, p);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("私房钱");
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.option_text)).setText("明细");
		((TextView) findViewById(R.id.option_text)).setOnClickListener(this);

		getSupportActionBar()
				.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.materials_deep_orange_A40)));
		((TextView) findViewById(R.id.actionbar_title)).setTextColor(getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.option_text)).setTextColor(getResources().getColor(R.color.white));
		((ImageView) findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ic_menu_back_red);

		// This must run before initView, because initView starts the request that reads
		// userEntity.
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		initView();
		initEvent();

	}

	private void initEvent() {
		lly_privatemonery.setOnClickListener(this);
		llyt_ttsy.setOnClickListener(this);
		llyt_privatemonery_rank.setOnClickListener(this);
		llyt_privatemonery_what.setOnClickListener(this);
	}

	private void initView() {
		mBuTie = (TextView) findViewById(R.id.BuTie);
		Available_BT = (TextView) findViewById(R.id.Available_BT);
		Notsettled_BT = (TextView) findViewById(R.id.Notsettled_BT);
		Settled_BT = (TextView) findViewById(R.id.Settled_BT);
		Used_BT = (TextView) findViewById(R.id.Used_BT);
		lly_privatemonery = (LinearLayout) findViewById(R.id.lly_privatemonery);
		llyt_ttsy = (LinearLayout) findViewById(R.id.llyt_ttsy);
		llyt_privatemonery_rank = (LinearLayout) findViewById(R.id.llyt_privatemonery_rank);
		llyt_privatemonery_what = (LinearLayout) findViewById(R.id.llyt_privatemonery_what);
		// The dialog shown here is hidden only in update, once the request has finished.
		showProgressDialog(R.string.loading);
		new PrivateMoneyLoadTask().execute();
	}

	private TextView mBuTie;
	private TextView mWCon, mWNewCon, mWNewTitle, mWTitle;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			// The "明细" option text opens the list screen.
			case R.id.option_text:
				startActivity(new Intent(getApplicationContext(), MyPrivateMoneryDetalListActivity.class));
				break;
			case R.id.lly_privatemonery:
				Intent i = new Intent();
				i.putExtra("UserEntity", userEntity);
				i.setClass(getApplicationContext(), PrivateMoneyActivity.class);
				startActivity(i);
				break;
			// Each web panel passes whatever URL the last parsed reply supplied.
			case R.id.llyt_ttsy:
				startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", ttsy_url));
				break;
			case R.id.llyt_privatemonery_rank:
				startActivity(
						new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", pMonery_rank_url));
				break;
			case R.id.llyt_privatemonery_what:
				startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", what_pMonery));
				break;
			default:
				break;
		}
	}

	private String ttsy_url;
	private String pMonery_rank_url;
	private String what_pMonery;

	private PrivateMoneyLoadTask task;

	public class PrivateMoneyLoadTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... ids) {
			return reqInfo(ids);
		}

		@Override
		protected void onPostExecute(String result) {
			updateUI(result);
		}

		/**
		 * Posts a JSON request to the virtual service through SoapClient. It returns null when the
		 * network is unavailable or the call throws, and update reports that null as a data error.
		 */
		protected String reqInfo(Integer... params) {
			String result = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {

					JSONObject json = new JSONObject();
					json.put("VirtualAction", "get_virtual_water");
					json.put("user_id", userEntity.getSeller_id());
					json.put("user_type", "0");
					json.put("offset_id", "1");
					String parStr = json.toString();

					SoapClient client = new SoapClient();

					result = client.postSoap(parStr, ApiConfig.virtualMainMethod, ApiConfig.virtualServiceUrl);
				} else {
					showToast(R.string.data_error);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * Any exception while parsing the reply or filling the views is printed and shown as a
		 * toast.
		 */
		protected void updateUI(String result) {
			try {
				update(result);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}

		}

		private void update(String response) {
			// The dialog is hidden first, so it closes for both null and non-null replies, even if
			// parsing later throws.
			hideProgressDialog();
			if (response == null) {
				showToast(R.string.dataerr);
			} else {
				PrivateMoneryDetailUrlEntityResponse resp = JsonUtil.fromJson3(response,
						PrivateMoneryDetailUrlEntityResponse.class);

				// The headline total is usable plus frozen; for example, "12.5" and "7.5" give
				// 20.0, which is then formatted to 2 decimal places through formatDecimal.
				Double d = Double.parseDouble(resp.Data.usableVirtual)
						+ Double.parseDouble(resp.Data.frozenVirtual);

				Available_BT.setText("￥" + NetworkUtil.formatDecimal(resp.Data.usableVirtual, 2));
				Notsettled_BT.setText("￥" + NetworkUtil.formatDecimal(resp.Data.frozenVirtual, 2));
				Settled_BT.setText("￥" + NetworkUtil.formatDecimal(resp.Data.cumulativeVirtual, 2));
				Used_BT.setText("￥" + NetworkUtil.formatDecimal(resp.Data.usedVirtual, 2));
				mBuTie.setText("￥" + NetworkUtil.formatDecimal(d + "", 2));

				// The URL list order is fixed by the reply: index 0 is the rank page, 1 the ttsy
				// page and 2 the what page. A list with fewer than three entries throws after the
				// amounts are already shown, and updateUI catches it.
				ttsy_url = resp.Data.urlist.get(1).vUrl;
				pMonery_rank_url = resp.Data.urlist.get(0).vUrl;
				what_pMonery = resp.Data.urlist.get(2).vUrl;
			}
		}
	}
}
