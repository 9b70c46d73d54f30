/*
 * Lets the user pick a delivery address for a gift and returns it to the caller. The gift and the
 * user arrive as intent extras, and AddressLoadTask fetches the user's addresses from the address
 * SOAP service. parseAddresses fills the AddressAdapter list and switches between the list panel
 * and an empty-state panel. Tapping a row returns result 1 with that address and the gift. Adding
 * opens an editor under request 2 and editing opens one under request 1, and either result clears
 * and reloads the list. The adapter's list is the one copy of the data, which every handler reads
 * by position.
 */
package com.elvelin.framework.scoreshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.AddressAdapter;
import com.elvelin.framework.pickshopping.adapter.AddressAdapter.OnOperationListener;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddressActivity;
import com.elvelin.framework.scoreshop.entry.MyGiftEntry;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftAddressActivity extends SuperActivity implements OnClickListener, OnOperationListener{
    /**
     * Shown only when the server returns no addresses. parseAddresses keeps it and address_rl
     * mutually exclusive.
     */
    LinearLayout no_address_ll;
    Button no_addressBtn;
    LinearLayout address_rl;
    ListView listView;
    Button addAddressBtn;
    AddressAdapter addressAdapter;
    UserEntity userEntity;
    /**
     * Carried through every hop so the caller learns which gift the chosen address belongs to.
     */
    MyGiftEntry myGiftEntry;
    @SuppressLint("InflateParams") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressee_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        View actionView = this.getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionView, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_user_address);
        this.initView();
        this.addlistener();
    }
    private void initView() {
    	myGiftEntry = (MyGiftEntry)getIntent().getSerializableExtra("MyGiftEntry");
        addAddressBtn = (Button) this.findViewById(R.id.addressee_list_activity_button);
        no_address_ll = (LinearLayout) this.findViewById(R.id.addressee_list_activity_no_addressee_ll);
        no_addressBtn = (Button) this.findViewById(R.id.addressee_list_activity_no_addresseeBtn);
        address_rl = (LinearLayout) this.findViewById(R.id.addressee_list_activity_rl);
        listView = (ListView) this.findViewById(R.id.addressee_list_activity_listView);
        addressAdapter = new AddressAdapter(getApplicationContext());
        addressAdapter.setOperationListener(this);
        listView.setAdapter(addressAdapter);

        // Must be set before the task starts, because doInBackground reads the seller id from it.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        // The list stays empty until onPostExecute parses the reply.
        new AddressLoadTask().execute();

    }

    private void addlistener() {
        addAddressBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position is the list index.
                AddressEntity addressEfninty = (AddressEntity)addressAdapter.getList().get(position);
                Intent intent = new Intent();
                intent.putExtra("AddressEntity", addressEfninty);
                intent.putExtra("MyGiftEntry", myGiftEntry);
                // Result code 1 returns both the chosen address and the gift entry.
                setResult(1,intent);
                finish();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from edit. Request 2 comes from the add button and from the empty-state
        // button. resultCode is ignored, so even a cancelled editor triggers a reload.
        switch (requestCode) {
            case 1:
            	// Re-read from this activity's own launching intent, not from data.
            	myGiftEntry = (MyGiftEntry)getIntent().getSerializableExtra("MyGiftEntry");
            	// Clearing and notifying first empties the visible list while the new request
            	// runs, so old rows cannot be tapped by position.
            	addressAdapter.getList().clear();
            	addressAdapter.notifyDataSetChanged();
    			new AddressLoadTask().execute();
                break;
            case 2:
            	myGiftEntry = (MyGiftEntry)getIntent().getSerializableExtra("MyGiftEntry");
            	addressAdapter.getList().clear();
            	addressAdapter.notifyDataSetChanged();
    			new AddressLoadTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("AddressEntitylist", addressAdapter.getList());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.addressee_list_activity_button:
                // Unlike the empty-state button, this path also passes the gift to the editor.
                intent.putExtra("UserEntity", userEntity);
                intent.putExtra("MyGiftEntry", myGiftEntry);
                intent.setClass(this, MyGiftEdtAddAddressActivity.class);
                this.startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void edit(int position) {
        AddressEntity addressEntityEntry = (AddressEntity)addressAdapter.getList().get(position); // 传递的地址实体
        Intent intent = new Intent();
        intent.putExtra("AddressEntity", addressEntityEntry);
        intent.putExtra("UserEntity", userEntity);
        // The current address count, e.g. 3 when three rows are listed.
        intent.putExtra("Num", addressAdapter.getList().size());
        intent.setClass(this, EdtAddressActivity.class);
        this.startActivityForResult(intent, 1);
    }
    
    public class AddressLoadTask extends AsyncTask<Integer,Integer,String>{

		@Override
		protected String doInBackground(Integer... params) {
			String response = null;
			try {
				boolean networkState = NetworkUtil.isNetworkConnected();
				boolean networkAvailable = NetworkUtil.isNetworkAvailable();
				// The request is skipped only when both checks fail. response then stays null, and
				// parseAddresses does nothing for null.
				if (!networkState && !networkAvailable) {
					showToast("亲，没网络哦");
				} else {
					JSONObject msg = new JSONObject();
					msg.put("addressAction", "getuser_address");
					// The address service is queried with the seller id in the user_id field.
					msg.put("user_id", userEntity.getSeller_id());
					String request = msg.toString();
					response = new SoapClient().postSoap(request,ApiConfig.mainAddressAltMethod,ApiConfig.addressServiceUrlAlt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		 @Override  
		 protected void onPostExecute(String result) {
			LoadingDialogUtil.dismiss();
			parseAddresses(result);
		 }
    }
    private void parseAddresses(String response) {
		try {
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				// "Message" must exist and equal the success text; otherwise the reply falls
				// through to the toast branches.
				if(obj.has("Message") && obj.getString("Message").equals("成功")){
					JSONArray array = obj.getJSONArray("Data");
					// isNull(0) is true when Data is empty or its first element is JSON null. For
					// example, "Data":[] shows the empty-state panel.
					if (!array.isNull(0)) {
						no_address_ll.setVisibility(View.GONE);
						address_rl.setVisibility(View.VISIBLE);
						// Cleared again so an earlier load's rows are replaced, not appended.
						addressAdapter.getList().clear();
						int len = array.length();
						for (int i = 0; i < len; i++) {

							String data = array.get(i).toString();
							JSONObject datas = new JSONObject(data);
							// Each record has its own try, so a record missing a required key is
							// skipped alone. For example, of three records where the second lacks
							// "zip", two are listed.
							try {
								AddressEntity addressEntity = new AddressEntity();
								addressEntity.setAddress(datas.getString("address"));
								addressEntity.setAccept_name(datas.getString("accept_name"));
								addressEntity.setCountry(datas.getString("country"));
								addressEntity.setDefaultNum(datas.getString("default"));
								addressEntity.setId(datas.getString("id"));
								addressEntity.setMobile(datas.getString("mobile"));
								addressEntity.setProvince(datas.getString("province"));
								addressEntity.setCity(datas.getString("city"));
								addressEntity.setArea(datas.getString("area"));
								addressEntity.setTelphone(datas.getString("telphone"));
								addressEntity.setZip(datas.getString("zip"));
								// The three name fields are optional and default to an empty
								// string.
								addressEntity.setProvince_name(datas.has("province_name")?datas.getString("province_name"):"");
								addressEntity.setCity_name(datas.has("city_name")?datas.getString("city_name"):"");
								addressEntity.setArea_name(datas.has("area_name")?datas.getString("area_name"):"");
								addressAdapter.getList().add(addressEntity);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						addressAdapter.notifyDataSetChanged();
					}else{
						no_address_ll.setVisibility(View.VISIBLE);
						address_rl.setVisibility(View.GONE);
						// This starts EdtAddAddressActivity without the gift, under request 2, so
						// a return from it still reloads the list.
						no_addressBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("UserEntity", userEntity);
								intent.setClass(MyGiftAddressActivity.this, EdtAddAddressActivity.class);
								MyGiftAddressActivity.this.startActivityForResult(intent, 2);
							}
						});
					}
				}else if(obj.has("Message") && obj.getString("Message").equals("数据错误")){
					showToast(obj.getString("Message"));
				}else{
					showToast(obj.getString("Message"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
