/*
 * Shows a seller's withdrawal home screen: on creation it starts three background requests
 * (overview, real-name auth state and wallet) and fills the amount labels, the auth status label
 * and the withdraw button from their JSON replies. Every request builds a JSON body with a
 * sellerAction key and the seller_id of the UserEntity passed in the launching Intent, and posts
 * it through SoapClient to the same service method and URL. The overview and auth-state tasks
 * share two boolean flags, and whichever of them finishes second hides the loading dialog. When
 * the quick-withdraw screen returns, both flags are reset and those two requests run again. A
 * checkbox adds or removes the gift-account amount in the total label, and the withdraw button
 * reads that total.
 */
package com.elvelin.framework.myself.guide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.guide.entry.MySelfGuideEntity;
import com.elvelin.framework.myself.response.AuthResponse;
import com.elvelin.framework.myself.response.MyGuideEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.ProgressDialogUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购提现首页
 */
public class MySelfGuideActivity extends SuperActivity implements View.OnClickListener {

    MySelfGuideEntity mySelfGuideEntity;

    /**
     * Labels filled from the overview and wallet replies. zs_account is set without the ￥ prefix
     * because the checkbox listener parses its text back into a double.
     */
    private TextView realname_state, mShop_clearing_amount, mFrozen_amount,
            mClearing_commission, mFrozen_commission, mMention_amount, mWithdrawal_amount, myingshou, mred, mwealth, privatemonery,
            yshoy_txt, butie_txt, privatemonery_txt, redwallet_txt, zs_account, zs_accountmongery, zs_usemongery;
    /**
     * shrink_dowm and shrink_up swap visibility with each other, and llyt_chose appears and
     * disappears with shrink_up.
     */
    private LinearLayout mLlyt_realname, mLlyt_guideaccount, mLlyt_cashrecord, shrink_dowm, shrink_up, llyt_chose;
    private Button mBtn_quickguide;
    private CheckBox zs_chose;
    /**
     * Replaced in initView by the object from the launching Intent. Its seller_id goes into every
     * request, and it is forwarded to every screen this activity opens.
     */
    UserEntity userEntity = new UserEntity();
    /**
     * Set true by the overview reply. updateStateResult is set true by the auth-state reply. The
     * dialog is hidden only when both are true, and all reads and writes happen in onPostExecute
     * on the main thread.
     */
    private boolean updateResult;
    private boolean updateStateResult;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        /*
         *自定义actionbar，添加页面title
         */
        setContentView(R.layout.activity_myself_tixian);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().show();
        // ------------------定义actionbar样式---------------------
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with no parent. The MATCH_PARENT params passed to setCustomView make it fill
        // the bar, centred.
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, params);
        // setDisplayOptions with a single flag replaces all other display options, so only the
        // custom view is drawn and the default title and home button are hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) findViewById(R.id.actionbar_title)).setText("提现");
        // The back arrow inside the custom view goes through onClick, which finishes the activity.
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        // title和返回键背景
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.materials_deep_orange_A40)));
        ((TextView) findViewById(R.id.actionbar_title)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ic_menu_back_red);

        // initView must run first: it finds the views that initEvent registers listeners on, and
        // it loads userEntity, which the tasks read in the background.
        initView();
        initEvent();

        updateResult = false; // 第一部分的数据，没有更新完毕
        updateStateResult = false; // 第二部分的数据，是否正在认证中...
        // 请求网络，
        new OverviewTask().execute();
        // WalletTask is not tracked by either flag. Its reply hides the dialog only if both
        // tracked replies have already arrived.
        new AuthStateTask().execute();
        new WalletTask().execute();
        // Shown after the tasks start, yet never hidden before it appears, because onPostExecute
        // is delivered on the main thread only after onCreate returns.
        showProgressDialog(R.string.loading);
    }

    /**
     * Routes all listed views to onClick. The checkbox gets its own listener in initView.
     */
    private void initEvent() {
        mLlyt_realname.setOnClickListener(this);
        mLlyt_guideaccount.setOnClickListener(this);
        mBtn_quickguide.setOnClickListener(this);
        mLlyt_cashrecord.setOnClickListener(this);
        shrink_dowm.setOnClickListener(this);
        llyt_chose.setOnClickListener(this);
        shrink_up.setOnClickListener(this);
    }

    private void initView() {
        // Loads the UserEntity from the "UserEntity" extra, replacing the default instance created
        // at the field.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");

        realname_state = (TextView) this.findViewById(R.id.realname_state);
        mLlyt_realname = (LinearLayout) this.findViewById(R.id.llyt_realname);
        mLlyt_guideaccount = (LinearLayout) this.findViewById(R.id.llyt_guideaccount);
        mLlyt_cashrecord = (LinearLayout) this.findViewById(R.id.llyt_cashrecord);
        mBtn_quickguide = (Button) this.findViewById(R.id.btn_quickguide);
        // 升级后的销售统计模块
        mCan_total_amount = (TextView) this.findViewById(R.id.can_total_amount);
        mShop_clearing_amount = (TextView) this.findViewById(R.id.shop_clearing_amount);
        mFrozen_amount = (TextView) this.findViewById(R.id.frozen_amount);
        mClearing_commission = (TextView) this.findViewById(R.id.clearing_commission);
        mFrozen_commission = (TextView) this.findViewById(R.id.frozen_commission);
        // 提现模块
        mMention_amount = (TextView) this.findViewById(R.id.mention_amount);
        mWithdrawal_amount = (TextView) this.findViewById(R.id.withdrawal_amount);
        yshoy_txt = (TextView) this.findViewById(R.id.yshoy_txt);
        butie_txt = (TextView) this.findViewById(R.id.butie_txt);
        privatemonery_txt = (TextView) this.findViewById(R.id.privatemonery_txt);
        redwallet_txt = (TextView) this.findViewById(R.id.redwallet_txt);
        zs_account = (TextView) this.findViewById(R.id.zs_account);
        zs_accountmongery = (TextView) this.findViewById(R.id.zs_accountmongery);
        zs_usemongery = (TextView) this.findViewById(R.id.zs_usemongery);
        shrink_dowm = (LinearLayout) this.findViewById(R.id.shrink_dowm);
        llyt_chose = (LinearLayout) this.findViewById(R.id.llyt_chose);
        shrink_up = (LinearLayout) this.findViewById(R.id.shrink_up);
        zs_chose = (CheckBox) this.findViewById(R.id.zs_chose);

        /*
         *复选框点击事件，实现账户点合计
         */
        PreferenceHelper.getInstance().putString("isCheck_true", "0");
        // Moves the gift amount in and out of the total. isCheck_true is reset to "0" on every
        // initView and mirrors the box state. Example: total 120.50 and gift 30.00 give 150.50
        // when checked, and 150.50 − 30.00 gives 120.50 again when unchecked.
        zs_chose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // An empty label counts as "0" in both branches, so an unchecked toggle before the
                // overview arrives leaves 0 − 0.
                String gifT = zs_account.getText().toString(); // 赠送账户中的钱数
                String canT = mCan_total_amount.getText().toString(); // 合计账户中的钱数

                if (b) { //选中
                    double a = Double.valueOf(TextUtils.isEmpty(gifT) ? "0" : gifT);
                    double b1 = Double.valueOf(TextUtils.isEmpty(canT) ? "0" : canT);
                    // The sum is turned into a string with Double's default toString, for example
                    // "150.5", and then passed to NetworkUtil.formatAmount with 2 decimals.
                    double cunt = a + b1;
                    mCan_total_amount.setText(NetworkUtil.formatAmount(cunt + "", 2));
                    PreferenceHelper.getInstance().putString("isCheck_true", "1");
                } else {
                    double a = Double.valueOf(TextUtils.isEmpty(canT) ? "0" : canT);
                    double b1 = Double.valueOf(TextUtils.isEmpty(gifT) ? "0" : gifT);
                    // The reverse of the checked branch: the gift amount is subtracted from the
                    // current total, not restored from a saved value.
                    double cunt = a - b1;
                    mCan_total_amount.setText(NetworkUtil.formatAmount(cunt + "", 2));
                    PreferenceHelper.getInstance().putString("isCheck_true", "0");
                    //”mCan_total_amount“是合计账户的总金额，“zs_account是账户TextView”
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.llyt_realname: // 我的实名认证
                // The tag holds the flag set by showAuthState. Until the auth reply arrives it is
                // null and the tap does nothing; a flag outside 0–3 also does nothing.
                if (realname_state.getTag() != null) {
                    switch ((Integer) realname_state.getTag()) {
                        case 0: //未认证
                            // Unverified: opens the ID-card screen and finishes, so Back from
                            // there does not return here.
                            this.startActivity(new Intent(this.getApplicationContext(), MySelfGuideRealCardActivity.class)
                                    .putExtra("UserEntity", userEntity));
                            finish();
                            break;
                        case 1: //已认证
                            // Already verified: only a toast is shown.
                            showToast(R.string.auth_success);
                            break;
                        case 2: //正在认证
                            // Verification in progress: a dialog that cannot be dismissed by Back
                            // offers to continue to the ID-card screen (finishing this one) or to
                            // cancel.
                            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.auth_doing_title)
                                    .setMessage(R.string.auth_doing_message).setPositiveButton(R.string.auth_doing_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getApplicationContext(), MySelfGuideRealCardActivity.class)
                                            .putExtra("UserEntity", userEntity));
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                            break;
                        case 3: //认证失败
                            // Verification failed: the same choice as the in-progress case, but
                            // worded as a retry.
                            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.auth_fail_title).setMessage(R.string.auth_fail_message).
                                    setPositiveButton(R.string.auth_fail_repeat, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startActivity(new Intent(getApplicationContext(), MySelfGuideRealCardActivity.class)
                                                    .putExtra("UserEntity", userEntity));
                                            finish();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                            break;
                    }
                }
                break;
            case R.id.llyt_guideaccount: // 我的导购账户
                // The account-base reply decides between the account screen and the ID-card
                // screen. The dialog shown here is hidden first thing in showAccountBase.
                new AccountBaseTask().execute();
                showProgressDialog(R.string.loading);
                break;
            case R.id.btn_quickguide: // 立即提现

                mMention_amount.getText().toString().trim();
                // Reads the total label, so the amount includes the gift account when the checkbox
                // is ticked.
                String quickmoney = mCan_total_amount.getText().toString().trim();//快速提现金额
                //判断是否为0  若为0  则提示没钱   否则  进入快速提现页
                if (Double.parseDouble(quickmoney) != 0) {
                    // Overwrites the quickMoney value saved by showOverview, so the
                    // checkbox-adjusted total is the one left in preferences.
                    PreferenceHelper.getInstance().putString("quickMoney", quickmoney);
                    Intent intent = new Intent(getApplicationContext(), MySelfGuideQuickMoneyActivity.class);
                    intent.putExtra("UserEntity", userEntity);
                    startActivityForResult(intent, 1);

                } else {
                    showToast("亲，赶紧去赚钱\u2026\u2026\u2026\u2026\u2026\u2026");
                }
                break;
            case R.id.llyt_cashrecord: // 我的提现记录
                // Opens the records screen without finishing, so Back returns here.
                Intent intent = new Intent(getApplicationContext(), MySelfCashRecordsActivity.class);
                intent.putExtra("UserEntity", userEntity);
                startActivity(intent);
                break;
            case R.id.actionbar_back:
                finish();
                break;
            // Expands the section: hides the expand row and shows the checkbox row and the
            // collapse row.
            case R.id.shrink_dowm:
                shrink_dowm.setVisibility(View.GONE);
                llyt_chose.setVisibility(View.VISIBLE);
                shrink_up.setVisibility(View.VISIBLE);
                break;
            // Collapses the section, the reverse of the expand case.
            case R.id.shrink_up:
                shrink_dowm.setVisibility(View.VISIBLE);
                llyt_chose.setVisibility(View.GONE);
                shrink_up.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Written by showOverview and by the checkbox listener, and read by the withdraw button. Its
     * text is a bare number without ￥, because both readers parse it.
     */
    private TextView mCan_total_amount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 refreshes the data whatever the result code, so a cancelled withdrawal
        // also reloads.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // If the box was ticked, unticking fires the listener, which subtracts the gift
                // amount and resets isCheck_true before the new overview overwrites the total.
                zs_chose.setChecked(false);
                updateResult = false; // 第一部分的数据，没有更新完毕
                updateStateResult = false; // 第二部分的数据，是否正在认证中...
                // 请求网络，
                new OverviewTask().execute();
                new AuthStateTask().execute();
                showProgressDialog(R.string.loading);
                break;
        }
    }

    /**
     * Fetches the seller_get_overview figures in the background, then fills the sales, withdrawal
     * and gift-account labels on the main thread.
     */
    public class OverviewTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null when there is no network or the request throws, and that null reaches
         * showOverview.
         */
        private String response = null;

        @Override
        protected String doInBackground(String... arg0) {
            return requestOverview(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestOverview(String... arg0) {
            try {
                // Without a connection, a what=0 message carrying the networkerr string id is sent
                // to the application's handler, and null is returned.
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject localJSONObject = new JSONObject();
                    localJSONObject.put("sellerAction", "seller_get_overview");
                    localJSONObject.put("seller_id", userEntity.getSeller_id());
                    String jsonString = localJSONObject.toString();
                    response = new SoapClient().postSoap(jsonString, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
                } else {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        /**
         * Swallows any exception from showOverview, so a bad number can leave labels half filled.
         * The flag is already set by then, so the dialog can still be hidden.
         */
        protected void handleResult(String result) {
            try {
                showOverview(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void showOverview(String result) {
            // Set before parsing, so a null or malformed reply still counts as finished for hiding
            // the dialog.
            updateResult = true; // 第一部分的数据，已经更新
            if (updateResult && updateStateResult) {
                hideProgressDialog();
            }
            // A null response or null Data shows the data-error toast. A response whose Code is
            // not "0000" updates nothing and shows no toast.
            MyGuideEntityResponse myGuideEntityResponse = JsonUtil.fromJson3(result, MyGuideEntityResponse.class);
            if (myGuideEntityResponse != null && myGuideEntityResponse.Data != null) {
                if (myGuideEntityResponse.Code.equals("0000")) {
                    privatemonery_txt.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.can_virtual_amount, 2));
                    zs_usemongery.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.limit_amount, 2));
                    zs_accountmongery.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.giving_amount, 2));
                    // Set without ￥, unlike its neighbours, because the checkbox listener and the
                    // withdraw button parse this label.
                    mCan_total_amount.setText(NetworkUtil.formatAmount(myGuideEntityResponse.Data.can_total_amount, 2));

                    mShop_clearing_amount.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.shop_clearing_amount, 2));
                    mFrozen_amount.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.frozen_amount, 2));
                    mClearing_commission.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.clearing_commission, 2));
                    mFrozen_commission.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.frozen_commission, 2));
                    // 可提现金额
                    mMention_amount.setText(NetworkUtil.formatAmount(myGuideEntityResponse.Data.mention_amount, 2));
                    // AllMoney and quickMoney are stored in preferences as two-decimal strings.
                    // quickMoney may be overwritten again when the withdraw button is tapped.
                    PreferenceHelper.getInstance().putString("AllMoney", NetworkUtil.formatAmount(myGuideEntityResponse.Data.mention_amount, 2));
                    PreferenceHelper.getInstance().putString("quickMoney", NetworkUtil.formatAmount(myGuideEntityResponse.Data.can_total_amount, 2));
                    // 提现中金额
                    mWithdrawal_amount.setText("￥" + NetworkUtil.formatAmount(myGuideEntityResponse.Data.withdrawal_amount, 2));
                    // 当提现中金额为0，立即提现按钮显示，否则显示提现中
                    if (myGuideEntityResponse.Data.withdrawal_amount != null) {
                        // Example: "0.00" leaves the orange "立即提现" button, while "15.00" shows
                        // "提现中……" on a disabled grey button. A negative value leaves the button
                        // unchanged.
                        Double withdrawalDouble = Double.parseDouble(myGuideEntityResponse.Data.withdrawal_amount.trim());
                        if (withdrawalDouble == 0) {
                            mBtn_quickguide.setText("立即提现");
                            mBtn_quickguide.setBackgroundResource(R.drawable.btn_round_conner_orange);
                        } else if (withdrawalDouble > 0) {
                            mBtn_quickguide.setText("提现中……");
                            mBtn_quickguide.setEnabled(false);
                            mBtn_quickguide.setBackgroundResource(R.drawable.btn_round_conner_gray);
                        }
                    }
                    // 判断账户额度是否超过上限
                    if (Double.parseDouble(myGuideEntityResponse.Data.giving_amount) > Double.parseDouble(myGuideEntityResponse.Data.limit_amount)) {
                        // Caps the usable gift amount at the limit. With giving 80.00 and limit
                        // 50.00 the label shows 50.00, so the checkbox adds at most 50.00 to the
                        // total.
                        zs_account.setText(NetworkUtil.formatAmount(myGuideEntityResponse.Data.limit_amount, 2));
                    } else {
                        zs_account.setText(NetworkUtil.formatAmount(myGuideEntityResponse.Data.giving_amount, 2));
                    }
                }
            } else {
                showToast(R.string.dataerr);
            }
        }
    }

    /**
     * Fetches the real-name auth state and shows it as text on realname_state, with the numeric
     * flag kept as the view's tag for onClick.
     */
    public class AuthStateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return requestAuthState(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestAuthState(String... arg0) {
            // A local variable, so each call starts from null. Offline or failed requests return
            // null, like the other tasks.
            String response = null;
            try {
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject localJSONObject = new JSONObject();
                    localJSONObject.put("sellerAction", "get_auth_state");
                    localJSONObject.put("seller_id", userEntity.getSeller_id());
                    String jsonString = localJSONObject.toString();
                    response = new SoapClient().postSoap(jsonString, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
                } else {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            try {
                showAuthState(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void showAuthState(String result) {
            // Set before parsing, for the same reason as updateResult in showOverview.
            updateStateResult = true; // 第二部分的数据，已经更新
            if (updateResult && updateStateResult) {
                hideProgressDialog();
            }
            AuthResponse authResponse = JsonUtil.fromJson3(result, AuthResponse.class);
            // Code is trimmed before comparing, so surrounding whitespace around "0000" is still
            // accepted.
            if (authResponse != null && !TextUtils.isEmpty(authResponse.Code) && authResponse.Code.trim().equals("0000")) {
                if (authResponse.Data != null) {
                    // The tag is set before the switch, so onClick sees the flag even when it is
                    // not one of the four cases below and the text is left unchanged.
                    realname_state.setTag(authResponse.Data.flag);
                    switch (authResponse.Data.flag) {
                        case 0:
                            realname_state.setText("未认证");
                            break;
                        case 1:
                            realname_state.setText("已认证");
                            break;
                        case 2:
                            realname_state.setText("认证中");
                            break;
                        case 3:
                            realname_state.setText("认证失败");
                            break;
                    }
                }
            } else if (authResponse != null && !TextUtils.isEmpty(authResponse.Message)) {
                // On a non-success reply, the server's Message is shown if present. A null reply
                // shows nothing.
                showToast(authResponse.Message);
            }
        }
    }

    //    查询导购账户基本信息接口
    public class AccountBaseTask extends AsyncTask<String, Void, String> {
        private String response = null;

        @Override
        protected String doInBackground(String... arg0) {
            return requestAccountBase(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Only JSONException is caught here. response stays null if building the JSON fails.
         */
        protected String requestAccountBase(String... arg0) {
            try {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("sellerAction", "get_seller_accountbase");
                localJSONObject.put("seller_id", userEntity.getSeller_id());
                String jsonString = localJSONObject.toString();
                response = new SoapClient().postSoap(jsonString, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            try {
                showAccountBase(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void showAccountBase(String result) {
            // Hidden first, because the dialog was shown by the tap and no flag tracks this task.
            hideProgressDialog();
            try {
                if (result == null) {
                    showToast(R.string.dataerr);
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when a key is missing, and the catch below
                    // ends the method with no toast.
                    String code = jsonObject.getString("Code");
                    jsonObject.getString("Message");
                    String data = jsonObject.getString("Data");
                    if (code.equals("0000")) {
                        JSONObject jsonObjectData = new JSONObject(data);
                        final String setid = jsonObjectData.getString("setid");
                        // setid "1" opens the account screen and keeps this one underneath. Any
                        // other value sends the user to ID verification and finishes this screen.
                        if (setid.equals("1")) { // 1：直接进到我的导购账户
                            Intent intent2 = new Intent(getApplicationContext(), MySelfGuideAccountActivity.class);
                            intent2.putExtra("UserEntity", userEntity);
                            startActivity(intent2);
                        } else { // 其他值：进行身份证验证
                            Intent intent = new Intent(getApplicationContext(), MySelfGuideRealCardActivity.class);
                            intent.putExtra("UserEntity", userEntity);
                            startActivity(intent);
                            finish();
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches wallet totals (revenue, subsidies and red-packet amounts) with type "0" and fills
     * their labels.
     */
    public class WalletTask extends AsyncTask<String, Void, String> {
        private String response = null;

        @Override
        protected String doInBackground(String... arg0) {
            return requestWallet(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestWallet(String... arg0) {
            try {
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject localJSONObject = new JSONObject();
                    localJSONObject.put("sellerAction", "get_my_wallet");
                    localJSONObject.put("seller_id", userEntity.getSeller_id());
                    localJSONObject.put("type", "0");
                    String jsonString = localJSONObject.toString();
                    response = new SoapClient().postSoap(jsonString, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
                } else {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            // No try here. JSON errors are caught inside showWallet itself.
            showWallet(result);
        }

        private void showWallet(String result) {
            // The wallet result hides the dialog only once both parts above are done.
            if (updateResult && updateStateResult) {
                hideProgressDialog();
            }

            // A null reply, from being offline or from a failed post, shows the data-error toast.
            if (result == null) {
                showToast(R.string.dataerr);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("Code");
                    // Labels are filled only for Code "0000". Other codes leave them unchanged
                    // without a message.
                    if (resultCode.equals("0000")) {
                        JSONObject jsonData = new JSONObject(jsonObject.getString("Data"));

                        // Each amount is formatted to two decimals and prefixed with ￥. A missing
                        // key throws and skips the labels after it.
                        yshoy_txt.setText("￥" + NetworkUtil.formatAmount(jsonData.getString("revenue_amount"), 2)); // 营收
                        butie_txt.setText("￥" + NetworkUtil.formatAmount(jsonData.getString("subsidies_amount"), 2));// 补贴
                        redwallet_txt.setText("￥" + NetworkUtil.formatAmount(jsonData.getString("red_amount"), 2));// 红包
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
