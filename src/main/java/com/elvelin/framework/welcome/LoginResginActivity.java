/*
 * Collects a phone number and a region, checks the number with the login service, and then opens
 * ModifyPasswordActivity with that number. On creation a RegionListTask fetches the region list in
 * the background. Its reply fills a two-item spinner and the dial codes and region types behind
 * it. Picking a spinner item stores that region's type under the preference key "Resgin_Type",
 * which PhoneCheckTask and the next screen's tasks read back. The next button works only while the
 * phone field has text, and tapping it checks the number locally before a PhoneCheckTask runs.
 * Each task shows a progress dialog when it starts and hides it when its reply is parsed.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.welcome.response.ResginResponse;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResginActivity extends SuperActivity implements TextWatcher, View.OnClickListener {
    /**
     * Set from the phone field in reginGetCode just before PhoneCheckTask starts. The task reads
     * it on its worker thread, so it must be assigned before execute is called.
     */
    private String strPhone = null;
    EditText mResgin_phone;
    Button mClearphone;
    Button mResginNext;
    private Spinner spinner;
    private  TextView resginNum;
    /**
     * Region types for spinner positions 0 and 1, taken from the first two region entries of the
     * region list reply. Both stay null until that reply has been parsed.
     */
    private String resgin_type1;
    private String resgin_type2;
    private ArrayAdapter<String> arr_adapter;
    //创建一个数组列表用于存放数组的项了
    private List<String> data_list;
    /**
     * Dial codes for spinner positions 0 and 1, shown after a plus sign in resginNum. Like the
     * types, they are null until the region list arrives.
     */
    private String dalu;
    private String xianggang;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_phone_resgin);
        // 设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        ActionBar.LayoutParams ALP = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View cv = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(cv, ALP);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView mTitle = (TextView) findViewById(R.id.actionbar_title);
        mTitle.setText(R.string.myset_modfpass);

        View backBtn = findViewById(R.id.actionbar_back);
        backBtn.setOnClickListener(this);

        initView();
        initEvent();
    }

    private void initEvent(){
        mResginNext.setOnClickListener(this);
        mClearphone.setOnClickListener(this);
        mResgin_phone.addTextChangedListener(this);
    }

    private void initView() {
        mResgin_phone = (EditText) findViewById(R.id.resgin_phone);
        mClearphone = (Button) findViewById(R.id.resgin_clearphone);
        mResginNext = (Button) findViewById(R.id.btn_next);
        spinner = (Spinner) findViewById(R.id.spinner);
        resginNum = (TextView) findViewById(R.id.resginNum);
        //数据
        data_list = new ArrayList<String>();

        // The dialog opened here is closed in parseRegions, which runs on the main thread after
        // the request finishes, whatever the reply.
        showProgressDialog(R.string.loading);
        new RegionListTask().execute(new String[0]);
        // Selection matters only after parseRegions has attached the adapter, since before that
        // the spinner has no items. Each pick rewrites the shared "Resgin_Type" preference, so the
        // last selection is what later requests send.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only two positions are handled, matching the two entries parseRegions adds. Any
                // other position leaves the label and the stored type unchanged.
                if (position == 0){
                    resginNum.setText("+"+dalu);
                    PreferenceHelper.getInstance().putString("Resgin_Type",resgin_type1);
                }else if (position == 1){
                    resginNum.setText("+" + xianggang);
                    PreferenceHelper.getInstance().putString("Resgin_Type",resgin_type2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back://返回
                finish();
                break;
            case R.id.resgin_clearphone:
                mResgin_phone.setText("");
                break;
            case R.id.btn_next:
                reginGetCode();
                break;
            default:
                break;
        }
    }

    /**
     * Network availability is checked before the phone format, so an offline device gets the
     * network toast even for a malformed number. PhoneCheckTask starts only when both checks pass.
     */
    private void reginGetCode() {
        // Trimmed so that surrounding spaces don't fail isValidPhone. The trimmed value is also
        // the one sent to the server and forwarded to the next screen.
        strPhone = mResgin_phone.getText().toString().trim();
        boolean bn = NetworkUtil.isNetworkAvailable();
        boolean bp = NetworkUtil.isValidPhone(strPhone);

        if (bn) {
            if (bp) {
                new PhoneCheckTask().execute(new String[0]);
                showProgressDialog(R.string.loading);
            }else {
                showToast(R.string.phoneerr);
            }
        } else {
            showToast(R.string.networkerr);
        }
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit of the phone field. Example: deleting the last character leaves an
     * empty string, so the next button is disabled and greyed and the clear button is hidden;
     * typing one digit enables the button again with the orange background.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String phone = mResgin_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mResginNext.setEnabled(false);
            mClearphone.setVisibility(View.GONE);
            mResginNext.setBackgroundResource(R.drawable.btn_round_conner_gray);
        } else {
            mResginNext.setEnabled(true);
            mClearphone.setVisibility(1);
            mResginNext.setBackgroundResource(R.drawable.btn_round_conner_orange);
        }
    }

    //获取地区列表任务
    public class RegionListTask extends AsyncTask {
        private String response = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRegions((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Runs on the worker thread. The region request takes no parameters, so an empty string is
         * posted as the body. The returned string, or null, goes on to onPostExecute.
         */
        protected String requestRegions(String... params) {
            String json = "";

            SoapClient soapClient = new SoapClient();
            response = soapClient.postSoap(json, ApiConfig.regionConfigMethod, ApiConfig.loginServiceUrl);
            return response;
        }

        protected void handleResult(String result) {
            parseRegions(result);
        }

        /**
         * Hides the dialog first so that it closes on every path, including a null reply or a JSON
         * parse failure. Code "0000" counts as success; any other code shows the server's Message
         * as a toast.
         */
        private void parseRegions(String result) {
            hideProgressDialog();
            JSONObject object = null;
            try {
                if (result != null) {
                    object = new JSONObject(result);
                    String code = object.getString("Code");
                    String message = object.getString("Message");
                    if (code.equals("0000")) {
                        ResginResponse resginResponse = JsonUtil.fromJson3(result, ResginResponse.class);
                        // Reads exactly entries 0 and 1 of Data, so entry 0 becomes spinner
                        // position 0 and entry 1 becomes position 1, matching the two branches in
                        // onItemSelected.
                        data_list.add(resginResponse.Data.get(0).region_name);
                        data_list.add(resginResponse.Data.get(1).region_name);
                        dalu = resginResponse.Data.get(0).region_code;
                        xianggang = resginResponse.Data.get(1).region_code;
                        resgin_type1 = resginResponse.Data.get(0).region_type;
                        resgin_type2 = resginResponse.Data.get(1).region_type;
                        arr_adapter = new ArrayAdapter<String>(LoginResginActivity.this, android.R.layout.simple_spinner_item, data_list);
                        //设置样式
                        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        //加载适配器
                        spinner.setAdapter(arr_adapter);
                    } else {
                        showToast(message);
                    }
                } else {
                    showToast(R.string.dataerr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //检查手机号任务
    public class PhoneCheckTask extends AsyncTask {
        private String response = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPhoneCheck((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Posts the mobile number, the fixed flag checkexist set to "1", and the region type last
         * stored by the spinner (an empty string if none was stored). A JSONException skips the
         * post, and null is returned.
         */
        protected String requestPhoneCheck(String... params) {
            JSONObject gson = new JSONObject();
            String json = "";

            try {
                gson.put("mobile", strPhone);
                gson.put("checkexist", "1");
                gson.put("region_type",PreferenceHelper.getInstance().getPreferences().getString("Resgin_Type", ""));

                json = gson.toString();

                SoapClient soapClient = new SoapClient();
                response = soapClient.postSoap(json, ApiConfig.isMobileExistMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            parseResult(result);
        }

        /**
         * On Code "0000" the trimmed number is passed as the "phone" extra to
         * ModifyPasswordActivity, which reads it back under the same key. This screen stays on the
         * back stack. Other codes show the server's Message.
         */
        private void parseResult(String result) {
            hideProgressDialog();
            JSONObject object = null;
            try {
                if (result != null) {
                    object = new JSONObject(result);
                    String code = object.getString("Code");
                    String message = object.getString("Message");
                    if (code.equals("0000")) {
                        Intent intent = new Intent(getApplicationContext(),ModifyPasswordActivity.class);
                        intent.putExtra("phone",strPhone);
                        startActivity(intent);

                    } else {
                        showToast(message);
                    }
                } else {
                    showToast(R.string.dataerr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
