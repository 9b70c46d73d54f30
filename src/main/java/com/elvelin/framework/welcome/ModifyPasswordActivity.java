/*
 * Second step of the password reset: shows the number passed in the "phone" extra, requests a
 * verification code for it, then sends a new password together with that code. onCreate samples
 * the network once, wires up the views and runs GetCode at once, so a code is requested as soon as
 * the screen opens. When that request returns, a handler message starts a 60-second countdown that
 * locks the get-code button. The three input fields share one TextWatcher and one focus listener,
 * which together drive the clear buttons and the submit button's state. Submitting validates the
 * input locally, encrypts the password and runs ResetPasswordTask; on success that task opens
 * WXEntryActivity and calls clearActivities.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*修改密码*/

public class ModifyPasswordActivity extends SuperActivity implements TextWatcher, View.OnClickListener ,View.OnFocusChangeListener{
    /**
     * Read from the "phone" extra in initView. Every request made by this screen sends it as
     * mobile.
     */
    private String modifyPhone = null;
    /**
     * Set from the trimmed code field in modifyPassSuc before ResetPasswordTask starts, because
     * the task reads it on its worker thread.
     */
    private String modifyCode;
    private EditText mModify_code;
    private EditText mModify_password1;
    private EditText mModify_password2;
    private Button mModify_password_btn;
    private TextView mShow_phone;
    private Button mClearcode;
    private Button mClearpwd1;
    private Button mClearpwd2;
    private Button mModifypass_getcode;
    private Button mPwdBut1;
    private Button mPwdBut2;
    /**
     * True while the matching password field is masked. Each tap on its eye button flips the flag,
     * the transformation and the icon together.
     */
    private boolean isPwd = true;
    private boolean isPwd2 = true;
    /**
     * Created in onCreate after initView because its callbacks write to the get-code button. It is
     * started only through the handler and is cancelled in onDestroy.
     */
    private CodeCountDownTimer time;
    /**
     * Encrypted form of the new password, set in modifyPassSuc and sent as seller_pwd. It stays
     * null until an encryption succeeds.
     */
    private String mpassword = null;
    /**
     * Network state sampled once in onCreate. Later connectivity changes are not seen by GetCode
     * or modifyPassSuc.
     */
    private boolean isGRS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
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
        mTitle.setText("修改密码");

        View backBtn = findViewById(R.id.actionbar_back);
        backBtn.setOnClickListener(this);

        isGRS = NetworkUtil.isNetworkAvailable();
        initView();
        initEvent();
        // Counts down once a second from about 60 seconds, after which onFinish restores the
        // button text.
        time = new CodeCountDownTimer(60000L, 1000L);
        // Requesting here means that opening the screen sends the first code request without any
        // tap.
        GetCode();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops any pending start message, so neither touches the views
        // after the activity is gone.
        time.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initEvent(){
        mModifypass_getcode.setOnClickListener(this);
        mModify_password_btn.setOnClickListener(this);
        mClearcode.setOnClickListener(this);
        mPwdBut1.setOnClickListener(this);
        mPwdBut2.setOnClickListener(this);
        mClearpwd1.setOnClickListener(this);
        mClearpwd2.setOnClickListener(this);
        mModify_password1.addTextChangedListener(this);
        mModify_password2.addTextChangedListener(this);
        mModify_code.addTextChangedListener(this);
        mModify_password1.setOnFocusChangeListener(this);
        mModify_password2.setOnFocusChangeListener(this);
        mModify_code.setOnFocusChangeListener(this);
    }

    private void initView() {
        modifyPhone = this.getIntent().getStringExtra("phone");

        mModify_code = (EditText) findViewById(R.id.modify_code);
        mClearcode = (Button) findViewById(R.id.clearcode);

        mModify_password1 = (EditText)findViewById(R.id.resgin_password);
        mModify_password2 = (EditText)findViewById(R.id.resgin_passwordtwo);
        mModifypass_getcode = (Button)findViewById(R.id.modifypass_getcode);
        mModify_password_btn = (Button) findViewById(R.id.modify_password_btn);
        mShow_phone = (TextView) findViewById(R.id.show_phone);
        mShow_phone.setText(modifyPhone);
        mClearpwd1 = (Button)findViewById(R.id.clearpwd1);
        mClearpwd2 = (Button)findViewById(R.id.clearpwd2);
        mPwdBut1 = (Button)findViewById(R.id.mpwdbut1);
        mPwdBut2 = (Button)findViewById(R.id.mpwdbut2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back://返回
                finish();
                break;
            case R.id.clearcode:
                mModify_code.setText("");
                mClearcode.setVisibility(View.INVISIBLE);
                break;
            case R.id.clearpwd1:
                mModify_password1.setText("");
                mClearpwd1.setVisibility(View.INVISIBLE);
                break;
            case R.id.mpwdbut1:
                if (isPwd) {
                    isPwd = false;
                    mModify_password1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPwdBut1.setBackgroundResource(R.drawable.pw_show_true);
                } else if (!isPwd) {
                    isPwd = true;
                    mModify_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwdBut1.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.clearpwd2:
                mModify_password2.setText("");
                mClearpwd2.setVisibility(View.INVISIBLE);
                break;
            case R.id.mpwdbut2:
                if (isPwd2) {
                    isPwd2 = false;
                    mModify_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    mPwdBut2.setBackgroundResource(R.drawable.pw_show_true);
                } else if (!isPwd2) {
                    isPwd2 = true;
                    mModify_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    mPwdBut2.setBackgroundResource(R.drawable.pw_show_false);
                }
                break;
            case R.id.modify_password_btn:
                modifyPassSuc();
                break;
            case R.id.modifypass_getcode:
                GetCode();
                break;
            default:
                break;
        }

    }

    /**
     * Uses the cached isGRS instead of a fresh network check. A valid number starts
     * RequestCodeTask and shows a dialog, which that task's parseResult closes.
     */
    private void GetCode() {
        boolean bp = NetworkUtil.isValidPhone(modifyPhone);
        if (isGRS) {
            if (bp) {
                new RequestCodeTask().execute(new String[0]);
                showProgressDialog(R.string.loading);
            }else {
                showToast(R.string.phoneerr);
            }
        } else {
            showToast(R.string.networkerr);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: new password, confirmation,
     * network, code format, then equality. Example: "abc12" typed in both fields fails the first
     * check because it has only 5 characters, before the code or the network is looked at. The
     * password is encrypted and ResetPasswordTask started only when every check passes.
     */
    private void modifyPassSuc() {
        modifyCode = mModify_code.getText().toString().trim();
        String modifyPassword1 = mModify_password1.getText().toString().trim();
        String modifyPassword2 = mModify_password2.getText().toString().trim();
        if ( !NetworkUtil.isPasswordValid(modifyPassword1) || modifyPassword1.length() < 6) {
            showToast(R.string.codetoast);
        }else if ( !NetworkUtil.isPasswordValid(modifyPassword2) || modifyPassword2.length() < 6){
            showToast(R.string.codetoast);
        } else if (isGRS) {//是网络连接
            // The code must pass isValidCode with length 6 before the two passwords are compared.
            if (NetworkUtil.isValidCode(modifyCode, 6)) {
                if (!modifyPassword1.equals(modifyPassword2)) {
                    showToast(R.string.modifynew_pwderr);
                } else {
                    try {
                        // The encrypted value, not the typed text, is stored for the request.
                        mpassword = NetworkUtil.encryptPassword(modifyPassword1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new ResetPasswordTask().execute(new String[0]);
                    showProgressDialog(R.string.loading);
                }
            } else {
                showToast(R.string.resgin_passwordtwos);
            }
        } else if (!isGRS) {
            showToast(R.string.passwordnew);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all three fields, so it reads all of them on each edit. Emptying the focused field
     * disables and greys the submit button, while a non-empty focused field shows its clear
     * button. The final check turns the button back on only when the code, password and
     * confirmation all have text, for example right after the last missing field is typed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String code = mModify_code.getText().toString();
        String password1 = mModify_password1.getText().toString();
        String password2 = mModify_password2.getText().toString();

        if(mModify_code.hasFocus()){
            if (TextUtils.isEmpty(code)) {
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
                mModify_password_btn.setEnabled(false);
            } else {
                mClearcode.setVisibility(1);
            }
        }

        if(mModify_password1.hasFocus()){
            if (TextUtils.isEmpty(password1)) {
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            } else {
                mClearpwd1.setVisibility(1);
            }
        }

        if(mModify_password2.hasFocus()){
            if (TextUtils.isEmpty(password2)) {
                mModify_password_btn.setEnabled(false);
                mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_gray);
            } else {
                mClearpwd2.setVisibility(1);
            }
        }

        if ( !code.equals("") && !password1.equals("") && !password2.equals("")){
            mModify_password_btn.setEnabled(true);
            mModify_password_btn.setBackgroundResource(R.drawable.btn_round_conner_orange);
        }
    }

    /**
     * Shows the focused field's clear button only when that field has text, and hides the other
     * two, so at most one clear button shows after a focus change. Losing focus hides the field's
     * own button.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.modify_code:
                if(hasFocus && !TextUtils.isEmpty(mModify_code.getText().toString())){
                    mClearcode.setVisibility(View.VISIBLE);
                    mClearpwd1.setVisibility(View.INVISIBLE);
                    mClearpwd2.setVisibility(View.INVISIBLE);
                }else{
                    mClearcode.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.resgin_password:
                if(hasFocus && !TextUtils.isEmpty(mModify_password1.getText().toString())){
                    mClearpwd1.setVisibility(View.VISIBLE);
                    mClearcode.setVisibility(View.INVISIBLE);
                    mClearpwd2.setVisibility(View.INVISIBLE);
                }else{
                    mClearpwd1.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.resgin_passwordtwo:
                if(hasFocus && !TextUtils.isEmpty(mModify_password2.getText().toString())){
                    mClearpwd2.setVisibility(View.VISIBLE);
                    mClearpwd1.setVisibility(View.INVISIBLE);
                    mClearcode.setVisibility(View.INVISIBLE);
                }else{
                    mClearpwd2.setVisibility(View.INVISIBLE);
                }
                break;
            default:break;
        }
    }

    //获取请求验证码任务
    public class RequestCodeTask extends AsyncTask {
        private String response = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Sends the mobile number and the region type stored by the previous screen's spinner. On
         * a JSONException the post is skipped and null is returned.
         */
        protected String requestCode(String... params) {
            JSONObject gson = new JSONObject();
            String json = "";

            try {
                //设置参数
                gson.put("mobile", modifyPhone);
                gson.put("region_type",PreferenceHelper.getInstance().getPreferences().getString("Resgin_Type", ""));

                json = gson.toString();
                SoapClient soapClient = new SoapClient();
                response = soapClient.postSoap(json, ApiConfig.sellerPwdCodeMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            parseResult(result);
        }

        /**
         * Sends message 0 before anything else, so the countdown starts whether the request
         * succeeded, failed or returned null. On Code "0000" the Data field is only read, and that
         * read throws JSONException if the field is absent.
         */
        private void parseResult(String result) {
            handler.sendEmptyMessage(0);
            hideProgressDialog();
            JSONObject object = null;

            try {
                if (result != null) {
                    object = new JSONObject(result);
                    String code = object.getString("Code");
                    String message = object.getString("Message");
                    if (code.equals("0000")) {
                        object.getString("Data");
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

    /**
     * Makes the get-code button unclickable on each tick and shows the remaining whole seconds.
     * onFinish restores its label and makes it clickable again.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mModifypass_getcode.setText(R.string.resgin_getcode);
            mModifypass_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mModifypass_getcode.setClickable(false);
            mModifypass_getcode.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there. Message 0
     * starts the countdown unless the activity is finishing, which keeps a late reply from
     * starting a timer for a closing screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isFinishing()) time.start();
                    break;

                default:
                    break;
            }
        }
    };

    //获取修改密码重新请求任务
    public class ResetPasswordTask extends AsyncTask {
        private String response = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPasswordReset((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Sends the mobile number, the code, the encrypted password and the stored region type.
         * Any exception while building or posting leaves response null.
         */
        protected String requestPasswordReset(String... params) {
            JSONObject gson = new JSONObject();
            String json = "";

            try {
                gson.put("mobile", modifyPhone);
                gson.put("checkcode", modifyCode);
                gson.put("seller_pwd", mpassword);
                gson.put("region_type",PreferenceHelper.getInstance().getPreferences().getString("Resgin_Type", ""));

                json = gson.toString();

                SoapClient soapClient = new SoapClient();
                response = soapClient.postSoap(json, ApiConfig.setSellerPwdByCodeMethod, ApiConfig.loginServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            parseResult(result);
        }

        /**
         * On Code "0000" WXEntryActivity is started with the phone extra before clearActivities is
         * called; other codes show the Message. A null reply only hides the dialog, with no toast,
         * unlike the other tasks.
         */
        private void parseResult(String result) {
            hideProgressDialog();
            JSONObject object = null;

            if (result != null) {
                try {
                    object = new JSONObject(result);
                    String code = object.getString("Code");
                    String message = object.getString("Message");
                    if (code.equals("0000")) {
                        Intent intent = new Intent(getApplicationContext(), WXEntryActivity.class);
                        intent.putExtra("phone",modifyPhone);
                        startActivity(intent);
                        ActivityStackManager.getInstance().clearActivities(getApplicationContext());
                    } else {
                        showToast(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
