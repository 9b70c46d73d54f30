/*
 * Screen where a signed-in user enters a new delivery address, checks it on the device, and sends
 * it to a SOAP address service. onCreate builds the toolbar and then wires the listeners. Choosing
 * a region in the picker dialog fills shared code and name arrays. Pressing submit checks the
 * fields in a fixed order and starts AddressSaveTask, which builds the JSON request off the UI
 * thread. On a success code, the saved AddressEntity goes back to the caller as the activity
 * result and the screen closes.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.IntegerResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.IdCardValidator;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 新增地址
 * 
 */
public class EdtAddAddressActivity extends SuperActivity implements View.OnClickListener {
    /** 所在地区 **/
    TextView address_provinceTv;

    /** 提交 **/
    Button submitBtn;

    /** 收件人 **/
    EditText addressee_nameEv;
    /** 手机 **/
    EditText addressee_phoneEv;
    /** 详细地址 **/
    EditText detailadressEv;

    /** 用户身份证 **/
    EditText addressee_sfzEv;

    /**
     * Read from the "isglobal" intent extra, and false when the extra is absent.
     */
    private boolean isglobal;

    /** 设为默认地址 **/
    UISwitchButton mySelfSwitchButton;

    /** 用来存储用户的信息 **/
    UserEntity userEntity;

    /**
     * Index 0, 1 and 2 hold the province, city and area codes. All three stay null until a picker
     * choice is confirmed, then the picker's arrays replace them.
     */
    String[] citycodes = new String[3];
    /**
     * Names that match citycodes index for index. The region text shown on screen is these three
     * joined with nothing between them.
     */
    String[] citystrings = new String[3];
    private CityPicker cityPicker;

    /**
     * Kept as the text "1" or "0" because it is sent as is in the request's "default" key. It
     * starts at "0" to match the switch, which initView sets to off.
     */
    String isDefault = "0";
    
    /**
     * Used only when the ID card field is not empty, so that field is optional.
     */
    IdCardValidator idcardValidator = new IdCardValidator();

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edt_address_activity);
        // 替代ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom actionbar_view fills the whole bar. Its back button routes to this activity's
        // onClick, which closes the screen.
        getSupportActionBar().show();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v, layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_new_user_address);
        // end替代ActionBar

        initView();
        // initView must run first because the listeners are attached to the views it looks up.
        addlistener();
    }

    private void initView() {
        address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);

        submitBtn = (Button) findViewById(R.id.edt_address_activity_addressee_submitBtn);

        addressee_nameEv = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
        addressee_phoneEv = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
        detailadressEv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
        addressee_sfzEv = (EditText) findViewById(R.id.edt_address_activity_addressee_sfzEv);
        
        // Source of the seller id sent as user_id. If the extra is missing, this is null and the
        // save request fails inside the task's try block, which yields a null result.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        isglobal = getIntent().getBooleanExtra("isglobal", false);

        // The layout with this id is always hidden on this screen.
        findViewById(R.id.edt_address_activity_addressee_layout).setVisibility(View.GONE);

        mySelfSwitchButton = (UISwitchButton) findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton);
        // Starting off keeps the switch in step with the initial isDefault value of "0".
        mySelfSwitchButton.setChecked(false);
    }

    private void addlistener() {
        mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle overwrites isDefault, so the value read at submit time is the
                // switch's last state.
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }
            }

        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in this order: name, phone, region, detail, ID
                // card. Each failure shows a single message and returns without starting the task.
                final EditText namev = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
                String name = namev.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "收件人不能为空").sendToTarget();
                    return;
                }else if(NetworkUtil.containsSpecialChar(name)){
                	showToast("姓名不能包含特殊符号");
        			return;
                }
                final EditText phonev = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
                String phone = phonev.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "手机不能为空").sendToTarget();
                    return;
                } else {
                    if (!NetworkUtil.isMobileNumber(phone)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "手机号码格式不正确").sendToTarget();
                        return;
                    }
                }
                // In this class, the region text is written only by the picker's confirm button,
                // which also fills citycodes and citystrings.
                final TextView provincev = (TextView) findViewById(R.id.edt_address_activity_address_province);
                String province = provincev.getText().toString();
                if (TextUtils.isEmpty(province)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "所在地区不能为空").sendToTarget();
                    return;
                }else if(NetworkUtil.containsSpecialChar(province)){
                	showToast("地址不能包含特殊符号");
        			return;
                }
                final EditText detailv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
                String detailaddress = detailv.getText().toString();
                if (TextUtils.isEmpty(detailaddress)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "详细地址不能为空").sendToTarget();
                    return;
                }else if(NetworkUtil.containsSpecialChar(detailaddress)){
                	showToast("详细地址不能包含特殊符号");
        			return;
                }
                String sfz = addressee_sfzEv.getText().toString();
        		// A blank ID passes. A non-blank ID must satisfy IdCardValidator.
        		if (!TextUtils.isEmpty(sfz) && !idcardValidator.isValid(sfz)) {
        			showToast("请输入正确的身份证号");
        			return;
        		}
                // The arguments are name, phone, region text and detail, at indexes 0 to 3.
                // submitAddress takes the region from the shared arrays, not from index 2.
                new AddressSaveTask().execute(name, phone, province, detailaddress);
            }
        });

        address_provinceTv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                // The dialog and its CityPicker are inflated again on each tap. Only a confirmed
                // choice persists, through the arrays.
                View view = LayoutInflater.from(EdtAddAddressActivity.this).inflate(R.layout.citypicker_dialog, null);
                AlertDialog.Builder ab = new AlertDialog.Builder(EdtAddAddressActivity.this);
                cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
                cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
                    @Override
                    public void selected(boolean selected) {

                    }
                });
                ab.setTitle("选择城市列表");
                ab.setView(view);
                ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, name entries A, B and C would show "ABC" as the region
                        // text.
                        citycodes = cityPicker.getCity_code_strings();
                        citystrings = cityPicker.getCity_strings();
                        ((TextView) findViewById(R.id.edt_address_activity_address_province)).setText(citystrings[0] + citystrings[1] + citystrings[2]);
                    }
                });
                // Cancel leaves the earlier arrays and region text unchanged.
                ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ab.show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the toolbar back button is handled here. Any other view that routes here does
            // nothing.
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }

    }

    /** 保存收货人地址 **/
    public class AddressSaveTask extends AsyncTask<String, Object, String> {
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask makes the background
         * writes visible to the UI thread.
         */
        private AddressEntity address;

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. The returned string, possibly null, is passed to
            // onPostExecute on the UI thread.
            return submitAddress(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String submitAddress(String... strings) {
            // Holds the raw service reply. It stays null when there is no network or when any step
            // throws.
            String imei = null;
            address = new AddressEntity();
            address.setAccept_name(strings[0]);
            address.setMobile(strings[1]);
            address.setProvince(citycodes[0]);
            address.setCity(citycodes[1]);
            address.setArea(citycodes[2]);
            address.setProvince_name(citystrings[0]);
            address.setCity_name(citystrings[1]);
            address.setArea_name(citystrings[2]);
            address.setAddress(strings[3]);
            try {
                // With neither Wi-Fi nor mobile data, no request is built and the method returns
                // null after showing the offline message.
                boolean isWifi = NetworkUtil.isWifiConnected();
                boolean isMoblie = NetworkUtil.isMobileConnected();
                if (isWifi || isMoblie) {// 有网络
                    // The outer object carries the action name and user id. The address fields sit
                    // in a nested object under the "Address" key.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("addressAction", "adduser_address");
                    jsonObj.put("user_id", userEntity.getSeller_id());
                    JSONObject jo = new JSONObject();
                    jo.put("user_id", userEntity.getSeller_id());
                    jo.put("accept_name", strings[0]);
                    // zip, telphone and country are always sent as the number 1. They are not
                    // taken from user input.
                    jo.put("zip", 1);
                    jo.put("telphone", 1);
                    jo.put("country", 1);
                    jo.put("province", citycodes[0]);
                    jo.put("city", citycodes[1]);
                    jo.put("area", citycodes[2]);
                    jo.put("address", strings[3]);
                    jo.put("mobile", strings[1]);
                    jo.put("default", isDefault);
                    // The ID number is read straight from the field at send time, so an empty
                    // field sends an empty string.
                    jo.put("card_no", addressee_sfzEv.getText().toString());
                    jsonObj.put("Address", jo);
                    // Message 0 with the saving text goes to superHandler before the blocking SOAP
                    // call.
                    superHandler.obtainMessage(0, "正在保存").sendToTarget();

                    SoapClient soapClient = new SoapClient();
                    imei = soapClient.postSoap(jsonObj.toString(), ApiConfig.mainAddressAltMethod, ApiConfig.addressServiceUrlAlt);
                } else {// 没有网络
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
                }

            } catch (Exception e) {
                // Every exception, including a null userEntity or a failed SOAP call, is printed
                // and swallowed. The task then reports null.
                e.printStackTrace();
            }

            return imei;
        }

        protected void handleResponse(String result) {
            // Message 1 goes to superHandler on every outcome, before any parsing. A null or empty
            // result does nothing further.
            superHandler.sendEmptyMessage(1);
            if (!TextUtils.isEmpty(result)) {
            	IntegerResponse bean = JsonUtil.fromJson3(result, IntegerResponse.class);
                if (bean != null) {
               		// Only the code "0000" counts as success. The id from Data is copied into the
               		// entity built in submitAddress.
               		if (!TextUtils.isEmpty(bean.Code) && bean.Code.equals("0000")) {
               			address.setId(String.valueOf(bean.Data));
               			Intent intent = new Intent();
               			intent.putExtra("AddressEntity", address);
               			// The new address is returned with position 0 and RESULT_OK, and the
               			// screen closes.
               			intent.putExtra("position", 0);
               			setResult(RESULT_OK, intent);
               			finish();
               		} else {
               			// Any other code shows the server's Message, or the data_error string if
               			// Message is empty. The screen stays open so the user can resubmit.
               			MaisidiApplication.getInstance().handler.obtainMessage(0, TextUtils.isEmpty(bean.Message) ? getString(R.string.data_error) : bean.Message).sendToTarget();
               		}
               	} else {
               		// Reached when the reply is not empty but cannot be parsed into an
               		// IntegerResponse.
               		MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.data_format_error).sendToTarget();
               	}
            }
        }
    }

}
