/*
 * Runs a withdrawal screen that loads the seller's payout accounts from the server, lets the user
 * choose a bank or WeChat account, request a verification code and then submit a withdrawal of a
 * stored amount. Three AsyncTask subclasses each build a JSON request and post it through
 * SoapClient in doInBackground, then handle the reply in onPostExecute on the UI thread. They
 * share the activity's account fields, the amount in money and the chosen account text in
 * mAccountshow. Both the code request and the withdrawal stay blocked until LoadAccountTask has
 * filled bKeyid or wKeyid. isBankSelected decides which account's type, bank id and key id are
 * sent, and a successful withdrawal finishes the screen with result code 1.
 */
package com.elvelin.framework.myself.guide.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views: clicks go through onClick and edits of the code field go through
 * afterTextChanged.
 */
public class MySelfGuideQuickMoneyActivity extends SuperActivity implements TextWatcher, View.OnClickListener {

    private TextView mQmoney;
    private EditText mEditcode;
    private Button mBtn_code;
    private Button mBtn_quickmoney;
    private Button mQuick_clearcode;

    private String spinnerKeyID;
    private String spinnerType;
    private String spinnerBankId = null;

    private CodeCountDownTimer time;
    /**
     * Withdrawal amount read from the "quickMoney" preference. It is shown in mQmoney and sent as
     * "amount" by both the code request and the withdrawal request.
     */
    private String money;
    private String code;
    private String default_account;
    /**
     * Available balance read from the "AllMoney" preference. It is only used to pick the label of
     * the code button.
     */
    private String AllMoney;
    /**
     * Index last picked in the account choice dialog. It is kept across openings of the dialog and
     * starts at 0, which matches the dialog's initial selection.
     */
    private int selectwhich = 0;

    /**
     * Filled from the account entry of type "1", the bank account. An empty bKeyid means no bank
     * account is known.
     */
    private String bBankid;
    private String bKeyid;
    private String bName;
    private String bType;
    private String bankname;
    private String bBank_name;

    /**
     * Filled from the account entry of type "3", the WeChat account. An empty wKeyid means no
     * WeChat account is known.
     */
    private String wKeyid;
    private String wName;
    private String wType;
    private String wxin;

    UserEntity userEntity;

    private LinearLayout llmyself_guidebank2;// 选择账户银行账号

    private TextView mAccountshow;

    /**
     * Copied from the server's "setid". It stays null until LoadAccountTask succeeds, so the
     * account row ignores taps until then.
     */
    private String setid;


    private TextView tixian_four;

    /**
     * Runs on the main thread. A message with what 0 starts the countdown held in time, which the
     * code button's click creates before the code request is sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    time.start();// 开始计时

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_quickguide);
        // 加入Toolbar
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View mLeftview = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mLeftview, layoutParams);
        // Only the custom view is displayed, so the inflated layout takes the place of the default
        // title and back button.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView title_textView = (TextView) findViewById(R.id.actionbar_title);
        title_textView.setText(R.string.myself_wd);

        findViewById(R.id.actionbar_back).setOnClickListener(this);


        // Views must be looked up before initEvent attaches listeners to them, or those calls
        // would hit null fields.
        initView();
        initEvent();

        // 首先加载账户
        new LoadAccountTask().execute(new String[0]);
        // The dialog shown here is dismissed by LoadAccountTask.handleResult, whatever the reply.
        showProgressDialog(R.string.loading);
    }

    private void initEvent() {
        llmyself_guidebank2.setOnClickListener(this);
        mBtn_code.setOnClickListener(this);
        mQuick_clearcode.setOnClickListener(this);
        mBtn_quickmoney.setOnClickListener(this);
        mEditcode.addTextChangedListener(this);
    }

    private void initView() {
        // The same UserEntity extra is passed on to the settings and authentication screens, and
        // it supplies seller_id and mobile for every request.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");

        // 额度
        money = PreferenceHelper.getInstance().getPreferences().getString("quickMoney", "");
        // 可用余额
        AllMoney = PreferenceHelper.getInstance().getPreferences().getString("AllMoney", "");
        mQmoney = (TextView) findViewById(R.id.qmoney);
        mQmoney.setText(money);

        mBtn_code = (Button) findViewById(R.id.btn_code);// 获取验证码
        // This is an exact string compare. A balance stored as "0" or "0.0" still gets the normal
        // label, and only "0.00" gets the voice-code label.
        if (AllMoney.equals("0.00")) {
            mBtn_code.setText("获取语音验证码");
        } else {
            mBtn_code.setText("获取验证码");
        }
        mEditcode = (EditText) findViewById(R.id.editcode);
        mBtn_quickmoney = (Button) findViewById(R.id.btn_quickmoney);
        mQuick_clearcode = (Button) findViewById(R.id.quick_clearcode);

        llmyself_guidebank2 = (LinearLayout) findViewById(R.id.llmyself_guidebank2);
        mAccountshow = (TextView) findViewById(R.id.accountshow);

        tixian_four = (TextView) findViewById(R.id.tixian_four);
        String temp = "4001234567";
        // The literal is substituted into the format placeholder of the tixian_four string
        // resource.
        tixian_four.setText(String.format(getString(R.string.tixian_four), temp));

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            //返回
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.btn_code:
                //获取验证码
                time = new CodeCountDownTimer(60000, 1000);
                // The code request needs a target account, so it is refused until at least one of
                // the bank or WeChat key ids has been loaded.
                if (TextUtils.isEmpty(bKeyid) && TextUtils.isEmpty(wKeyid)) {
                    showToast("亲，还没有选择提现账户哦");
                } else {
                    // 获取验证码接口
                    new GetCodeTask().execute(new String[0]);
                }
                break;
            case R.id.llmyself_guidebank2:
                // setid controls the row: null or empty means the accounts are not loaded yet, "1"
                // means payout settings exist, and any other value sends the user to real-name
                // authentication.
                if (TextUtils.isEmpty(setid)) {
                    //不做任何处理
                } else if (setid.equals("1")) {
                    // 银行和微信账号都为空时去提现设置，否则选择提现账户
                    if (TextUtils.isEmpty(bKeyid) && TextUtils.isEmpty(wKeyid)) {
                        // 提现设置
                        DialogMonerySet();
                    } else {
                        // 选择入账弹窗
                        DialogAccound();
                    }
                } else {
                    // 实名认证
                    DialogReal();
                }
                break;

            case R.id.quick_clearcode:
                mEditcode.setText("");
                break;

            case R.id.btn_quickmoney:
                // 当码和钱不为空时，去申请提现接口
                if (!TextUtils.isEmpty(money)) {
                    if (!TextUtils.isEmpty(money.trim())) {
                        code = mEditcode.getText().toString().trim();

                        // 没有提现账户时提示
                        if (TextUtils.isEmpty(bKeyid) && TextUtils.isEmpty(wKeyid)) {
                            showToast("亲，还没有选择提现账户哦");
                        } else if (!TextUtils.isEmpty(code)) {
                            // Amounts above 200 need an extra confirmation. For example, "250.00"
                            // opens DialogAmountMore, while "200" or "150.5" submits at once.
                            if (Double.valueOf(money) > 200) {
                                // 金额超过200时先弹窗确认
                                DialogAmountMore();

                            } else {
                                // The progress dialog is dismissed in WithdrawTask.handleResult.
                                new WithdrawTask().execute(new String[0]);
                                showProgressDialog(R.string.loading);
                            }
                        } else {
                            showToast(R.string.codeerr);
                        }
                    }
                }

                break;

            default:
                break;
        }

    }

    // 去设置对话框
    private void DialogMonerySet() {
        // This dialog only opens the account settings screen. Coming back here reloads the
        // accounts only if a new intent reaches onNewIntent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("还没有提现设置哦").setPositiveButton("提现设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // 提现设置

                Intent i = new Intent(getApplicationContext(), MySelfGuideAccountActivity.class);
                i.putExtra("UserEntity", userEntity);
                startActivity(i);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 实名认证对话框
    private void DialogReal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请进行实名认证").setPositiveButton("去实名认证", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent i = new Intent(getApplicationContext(), MySelfGuideRealCardActivity.class);
                i.putExtra("UserEntity", userEntity);
                startActivity(i);
            }
        });
        builder.create().show();

    }

    // 提现对话框(金额)
    private void DialogAmountMore() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.selectamount).setNegativeButton(R.string.quickmoney, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                new WithdrawTask().execute(new String[0]);
                showProgressDialog(R.string.loading);
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();// 退出
            }
        }).create().show();
    }

    // 选择入账账户对话框
    private void DialogAccound() {
        // The labels come from the masked bank name and the WeChat label, so the dialog positions
        // follow whatever NetworkUtil returns for that pair.
        final String[] items = NetworkUtil.getAccountItems(new String[]{bankname, wxin});
        // 单列选框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selectaccount).setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        }).setNegativeButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming without ever moving the selection leaves selectwhich at 0. In that
                // case the display falls back to the bank label if a bank account exists,
                // otherwise to the WeChat label.
                if (selectwhich == 0) {
                    if (!TextUtils.isEmpty(bBank_name)) {
                        mAccountshow.setText(bankname);
                    } else if (!TextUtils.isEmpty(wxin)) {
                        mAccountshow.setText(wxin);
                    }
                }
            }
        }).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The chosen label is written to mAccountshow straight away, and isBankSelected
                // later compares that text against bankname.
                selectwhich = whichButton;
                mAccountshow.setText(items[whichButton]);
            }
        }).create().show();
    }

    // 倒计时的方法
    class CodeCountDownTimer extends CountDownTimer {

        // 定义总时间millisInFuture ，间隔countDownInterval
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            // millisInFuture is the total run time and countDownInterval the tick spacing, both in
            // milliseconds.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtn_code.setText(R.string.resgin_getcode);
            mBtn_code.setClickable(true);
        }

        // 显示剩余秒数
        @Override
        public void onTick(long time) {
            // The button stays unclickable for the whole countdown so that no second code request
            // is sent, and onFinish makes it clickable again.
            mBtn_code.setClickable(false);
            // Whole seconds are shown by integer division. For example, 59000 / 1000 gives "59秒"
            // and 999 gives "0秒".
            mBtn_code.setText(time / 1000 + "秒");

        }

    }

    // 这个方法监听变化---------------------监听编辑框的变化
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is hidden whenever the trimmed code is empty, so whitespace-only input
        // also hides it.
        if (mEditcode.getText().toString().trim().equals("")) {
            mQuick_clearcode.setVisibility(View.GONE);

        } else {
            mQuick_clearcode.setVisibility(1);
        }

    }

    // 加载提现账户信息
    public class LoadAccountTask extends AsyncTask {
        /**
         * Holds the raw reply. It stays null when the JSON request cannot be built, and
         * handleResult then shows the data error toast.
         */
        private String result = null;

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a worker thread. The empty String array passed to execute arrives as params
            // and is not read.
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        protected String request(String... params) {
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("sellerAction", "get_seller_accountbase");
                jsonRequest.put("seller_id", userEntity.getSeller_id());
                // is_giving is forwarded unchanged from the "isCheck_true" preference, or sent as
                // an empty string if that preference is missing.
                jsonRequest.put("is_giving", PreferenceHelper.getInstance().getPreferences().getString("isCheck_true", ""));
                String jsonString = jsonRequest.toString();
                String soapMethod = ApiConfig.sellerMainMethod;
                result = new SoapClient().postSoap(jsonString, soapMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onResult(String param) {
            handleResult(param);
        }

        private void handleResult(String result) {
            // The dialog is hidden before parsing, so a failed parse or a non-"0000" code still
            // leaves the screen usable.
            hideProgressDialog();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("Code");
                    String message = jsonObject.getString("Message");
                    // Any code other than "0000" is ignored without a message, so the account
                    // fields keep their earlier values.
                    if (code.equals("0000")) {
                        // "Data" arrives as a JSON string rather than a nested object, so it is
                        // parsed a second time.
                        JSONObject Data = new JSONObject(jsonObject.getString("Data"));
                        default_account = Data.getString("default_account_type");
                        setid = Data.getString("setid");
                        // The account list "acount" is only read when setid is "1". In other cases
                        // only default_account and setid change.
                        if (setid.equals("1")) {
                            String acount = Data.getString("acount");
                            JSONArray array = new JSONArray(acount);
                            // When several entries share a type, each later one overwrites the
                            // fields of the earlier one, so the last bank and the last WeChat
                            // entry win.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemObject = array.getJSONObject(i);
                                String type = itemObject.getString("type");
                                if (type.equals("1")) {
                                    bBankid = itemObject.getString("bankid");
                                    bKeyid = itemObject.getString("keyid");
                                    bName = itemObject.getString("name");
                                    bType = itemObject.getString("type");
                                    bBank_name = itemObject.getString("bank_name");
                                    // The display label keeps only the last four characters of the
                                    // key id. For example, bank name "X" with key id "12345678"
                                    // gives "X***5678".
                                    bankname = itemObject.getString("bank_name") + "***"
                                            + itemObject.getString("keyid").substring(itemObject.getString("keyid").length() - 4, itemObject.getString("keyid").length());

                                } else if (type.equals("2")) {

                                } else if (type.equals("3")) {
                                    wKeyid = itemObject.getString("keyid");
                                    wName = itemObject.getString("name");
                                    wType = itemObject.getString("type");
                                    wxin = "微信" + itemObject.getString("name");
                                }

                            }
                        }

                        // The default account type sets the initial display text. Type "2" leaves
                        // it unchanged, and any other value leaves it unchanged too.
                        if (default_account.equals("1")) {
                            mAccountshow.setText(bankname);
                        } else if (default_account.equals("2")) {

                        } else if (default_account.equals("3")) {
                            mAccountshow.setText(wxin);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 数据异常
                showToast(R.string.dataerr);
            }

        }
    }

    /**
     * Requests a verification code for the current amount and chosen account. Unlike the other
     * tasks it shows no progress dialog.
     */
    public class GetCodeTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object... params) {
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        protected String request(String... params) {
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("sellerAction", "getcode_seller_withdrawal");
                jsonRequest.put("seller_id", userEntity.getSeller_id());
                jsonRequest.put("mobile", userEntity.getMobile());
                jsonRequest.put("amount", money);
                jsonRequest.put("checkcode", code);
                // The account is chosen at request time, so changing the selection before tapping
                // the button changes which account the code is for.
                boolean bank = isBankSelected();
                jsonRequest.put("type", bank ? bType : wType);
                jsonRequest.put("bankid", bank ? bBankid : "");
                jsonRequest.put("accountno", bank ? bKeyid : wKeyid);
                String jsonString = jsonRequest.toString();
                String soapMethod = ApiConfig.sellerMainMethod;
                result = new SoapClient().postSoap(jsonString, soapMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onResult(String param) {
            handleResult(param);
        }

        private void handleResult(String result) {
            // The countdown starts as soon as any reply arrives, including a null one, before the
            // reply is checked.
            handler.sendEmptyMessage(0);
            try {
                if (result == null) {
                    showToast(R.string.data_error);
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("Code");
                    String message = jsonObject.getString("Message");
                    // On success nothing besides the countdown changes, and the server message is
                    // only shown when the code is not "0000".
                    if (code.equals("0000")) {
                        String Data = jsonObject.getString("Data");
                    } else {
                        showToast(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 第二步 申请金额提现
    public class WithdrawTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object... params) {
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        protected String request(String... params) {
            // The code is read from the field when the request is built, not when the button was
            // tapped, so edits made in the meantime are sent.
            String checkcode = mEditcode.getText().toString().trim();
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("sellerAction", "set_seller_withdrawal");
                jsonRequest.put("seller_id", userEntity.getSeller_id());
                jsonRequest.put("mobile", userEntity.getMobile());
                jsonRequest.put("checkcode", checkcode);
                jsonRequest.put("amount", money);
                // Uses the same account choice as GetCodeTask, so the withdrawal goes to the
                // account shown at submit time.
                boolean bank = isBankSelected();
                jsonRequest.put("type", bank ? bType : wType);
                jsonRequest.put("bankid", bank ? bBankid : "");
                jsonRequest.put("accountno", bank ? bKeyid : wKeyid);
                String jsonString = jsonRequest.toString();
                String soapMethod = ApiConfig.sellerMainMethod;
                result = new SoapClient().postSoap(jsonString, soapMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onResult(String param) {
            handleResult(param);
        }

        private void handleResult(String result) {
            hideProgressDialog();
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("Code");
                    String message = jsonObject.getString("Message");
                    if (code.equals("0000")) {
                        // Result code 1 tells the calling activity that the withdrawal was
                        // accepted, and the screen then closes.
                        MySelfGuideQuickMoneyActivity.this.setResult(1);
                        finish();
                    } else {
                        showToast(message);
                    }
                } else {
                    showToast(R.string.data_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the user and triggers a fresh account load, so accounts created in
        // the settings screens appear when this instance is brought back.
        userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
        // 重新加载账户
        new LoadAccountTask().execute(new String[0]);
        showProgressDialog(R.string.loading);
    }

    private boolean isBankSelected() {
        // The bank account is used when it exists and either no WeChat account exists or the
        // display shows the bank label. For example, with both loaded and "微信…" shown this returns
        // false, so wType, an empty bankid and wKeyid are sent.
        return !TextUtils.isEmpty(bKeyid)
                && (TextUtils.isEmpty(wKeyid) || TextUtils.equals(mAccountshow.getText(), bankname));
    }
}
