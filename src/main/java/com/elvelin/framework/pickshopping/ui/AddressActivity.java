/*
 * Lists the user's saved delivery addresses from a remote service and lets the user pick, edit or
 * add one. onCreate builds the custom action bar, then initView wires the adapter, reads the
 * UserEntity and isglobal extras, registers a delete receiver and starts FetchAddressTask, whose
 * background request feeds parseAddresses on the UI thread. The adapter's list is the shared
 * state: a fetch refills it, the delete broadcast removes from it, and row clicks, the back key
 * and child results hand entries back through setResult. Edit screens start with request code 1
 * and add screens with code 2, and both come back through onActivityResult.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.AddressAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity handles clicks on the toolbar back and add buttons, and also receives the adapter's
 * edit callback for a row.
 */
public class AddressActivity extends SuperActivity implements View.OnClickListener, AddressAdapter.OnOperationListener {

	// @formatter:off
	Button addAddressBtn, no_addressBtn;
	LinearLayout no_address_ll, address_rl;
	ListView listView;
	AddressAdapter addressAdapter;
	// @formatter:on
	/**
	 * 名称：addressuser entity
	 */
	UserEntity userEntity;

	/**
	 * Read from the starting intent and passed unchanged to the add and edit screens; nothing else
	 * in this class reads it.
	 */
	private boolean isglobal;

	@SuppressLint("InflateParams")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressee_list_activity);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().show();

		// The inflated actionbar_view fills the whole bar, and DISPLAY_SHOW_CUSTOM alone hides the
		// default title and home, so the custom view is the only bar content.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.GONE);

		((android.widget.TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.pickshopping_order_user_address);
		this.initView();
		this.addlistener();
	};

	private void initView() {
		addAddressBtn = (Button) findViewById(R.id.addressee_list_activity_button);
		no_address_ll = (LinearLayout) findViewById(R.id.addressee_list_activity_no_addressee_ll);
		no_addressBtn = (Button) findViewById(R.id.addressee_list_activity_no_addresseeBtn);
		address_rl = (LinearLayout) findViewById(R.id.addressee_list_activity_rl);
		listView = (ListView) findViewById(R.id.addressee_list_activity_listView);
		addressAdapter = new AddressAdapter(getApplicationContext());
		addressAdapter.setOperationListener(this);
		listView.setAdapter(addressAdapter);
		// The UserEntity extra is needed later: requestAddresses reads its seller id, and if the
		// extra is missing that call throws inside the task's catch and the response stays null.
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		isglobal = getIntent().getBooleanExtra("isglobal", false);
		// Registered here and unregistered in onDestroy, so delete broadcasts only affect the list
		// while this screen exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_ADDRESS_DELET");
		registerReceiver(receiver, filter);
		// The dialog stays up until the task's result handling hides it after the request returns.
		showProgressDialog(R.string.loading);
		new FetchAddressTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the delete action carrying a String "id" extra changes anything; each list
			// entry whose getId equals that id is removed and the view refreshed.
			if (intent != null) {
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ADDRESS_DELET")) {
					String  deletId = null;
					if (intent.hasExtra("id")) {
						deletId = (String  ) intent.getSerializableExtra("id");
					}
					if (deletId != null) {
						for (int i = 0; i < addressAdapter.getList().size(); i++) {
							AddressEntity entity = (AddressEntity) addressAdapter.getList().get(i);
							if (deletId.equals(entity.getId())) {
								addressAdapter.getList().remove(entity);
								addressAdapter.notifyDataSetChanged();
							}
						}
					}

				}
			}
		}
	};

	private void addlistener() {
		this.addAddressBtn.setOnClickListener(this);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				// Picking a row returns that address to the caller as the AddressEntity extra with
				// RESULT_OK and closes the list.
				AddressEntity address = (AddressEntity) addressAdapter.getList().get(index);
				Intent intent = new Intent();
				intent.putExtra("AddressEntity", address);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Runs the request off the main thread and hands the raw response string to the UI thread; it
	 * is started with no arguments.
	 */
	public class FetchAddressTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			return requestAddresses(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestAddresses(Integer... arg1) {
			String responseStr = null;
			try {
				// The request is sent if either check passes; when both fail responseStr stays
				// null, so parseAddresses receives null.
				boolean t1 = NetworkUtil.isNetworkConnected();
				boolean t2 = NetworkUtil.isWifiEnabled();

				if (!t1 && !t2) {
					showToast("亲，没网络哦");
				} else {
					// The body looks like {"addressAction":"getuser_address","user_id":<seller
					// id>} and is posted through SoapClient to the alternate address method and
					// URL from ApiConfig.
					JSONObject object = new JSONObject();
					object.put("addressAction", "getuser_address");
					object.put("user_id", userEntity.getSeller_id());
					String jsonStr = object.toString();

					responseStr = new SoapClient().postSoap(jsonStr, ApiConfig.mainAddressAltMethod,
							ApiConfig.addressServiceUrlAlt);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseStr;
		}

		/**
		 * Called from onPostExecute, so the view updates in parseAddresses run on the UI thread.
		 */
		protected void handleResult(String result) {
			LoadingDialogUtil.dismiss();
			parseAddresses(result);
		}

		/**
		 * <p>
		 * Title: parseAddresses
		 * </p>
		 * <p>
		 * Description: 接口数据解析
		 * </p>
		 * 
		 * @param jsonData
		 */
		private void parseAddresses(String jsonData) {
			hideProgressDialog();
			try {
				JSONObject json = new JSONObject(jsonData);
				// Only a Message equal to the success value fills the list; any other Message
				// becomes a toast, and a null response or one without Message throws and is caught
				// below.
				if (json.has("Message") && json.getString("Message").equals("成功")) {
					JSONArray jsonArray = json.getJSONArray("Data");
					// isNull(0) is true both for an empty Data array and for a JSON null first
					// element; for example "Data": [] shows the empty-state panel instead of the
					// list.
					if (jsonArray.isNull(0)) {
						no_address_ll.setVisibility(View.VISIBLE);
						address_rl.setVisibility(View.GONE);
						// The empty-state button opens the add screen with request code 2, the
						// same as the main add button.
						no_addressBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("UserEntity", userEntity);
								intent.putExtra("isglobal", isglobal);
								intent.setClass(AddressActivity.this, EdtAddAddressActivity.class);
								startActivityForResult(intent, 2);
							}
						});
					} else {
						no_address_ll.setVisibility(View.GONE);
						address_rl.setVisibility(View.VISIBLE);
						// Clearing first means a refetch after editing replaces the entries
						// instead of appending duplicates.
						addressAdapter.getList().clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element is re-parsed from its string form, so it must be JSON
							// object text.
							String str = jsonArray.get(i).toString();
							JSONObject data = new JSONObject(str);
							// The per-entry try means an entry missing any required key, such as
							// zip, is skipped while the others still load.
							try {
								AddressEntity address = new AddressEntity();
								
								address.setAddress(data.getString("address"));
								address.setAccept_name(data.getString("accept_name"));
								address.setCountry(data.getString("country"));
								address.setDefaultNum(data.getString("default"));
								address.setId(data.getString("id"));
								address.setMobile(data.getString("mobile"));
								address.setProvince(data.getString("province"));
								address.setCity(data.getString("city"));
								address.setArea(data.getString("area"));
								address.setTelphone(data.getString("telphone"));
								address.setZip(data.getString("zip"));
								// Only the three name fields are optional and default to an empty
								// string; every other key is required.
								address.setProvince_name(data.has("province_name")?data.getString("province_name"):"");
								address.setCity_name(data.has("city_name")?data.getString("city_name"):"");
								address.setArea_name(data.has("area_name")?data.getString("area_name"):"");
								address.setCard_no(data.getString("card_no"));
								addressAdapter.getList().add(address);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						addressAdapter.notifyDataSetChanged();
					}

				}
				else if(json.has("Message") && json.getString("Message").equals("数据错误"))
				{
					showToast(json.getString("Message"));
				}
				else {
					showToast( json.getString("Message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Results other than RESULT_OK leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			AddressEntity entity = null;
			switch (requestCode) {

			// Code 1 comes back from the edit screen: a returned AddressEntity is passed straight
			// up to this screen's caller and the list closes, otherwise the addresses are fetched
			// again.
			case 1:
				if (data.hasExtra("AddressEntity")) {
					entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
				}
				if (entity == null) {

					new FetchAddressTask().execute();
				} else {
					Intent intent = new Intent();
					intent.putExtra("AddressEntity", entity);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;

			// Code 2 comes back from the add screen and follows the same rule.
			case 2:
				if (data.hasExtra("AddressEntity")) {
					entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
				}
				if (entity == null) {
					new FetchAddressTask().execute();
				} else {
					Intent intent = new Intent();
					intent.putExtra("AddressEntity", entity);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// The back key returns the whole current list as AddressEntitylist with RESULT_OK, so the
		// caller sees deletions; the toolbar back in onClick finishes without setting a result.
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("AddressEntitylist", addressAdapter.getList());
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.addressee_list_activity_button: {
			Intent intent = new Intent();
			intent.putExtra("UserEntity", userEntity);
			 intent.putExtra("isglobal", isglobal);
			intent.setClass(this, EdtAddAddressActivity.class);
			startActivityForResult(intent, 2);
		}
			break;
		}
	}

	@Override
	public void edit(int index) {
		AddressEntity entity = (AddressEntity) addressAdapter.getList().get(index);
		Intent intent = new Intent();
		intent.putExtra("AddressEntity", entity);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("Num", addressAdapter.getList().size());
		 intent.putExtra("isglobal", isglobal);
		intent.setClass(this, EdtAddressActivity.class);
		startActivityForResult(intent, 1);
	}
}
