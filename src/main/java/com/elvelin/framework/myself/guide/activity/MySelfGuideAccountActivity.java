/*
 * Shows the seller's payout accounts (a bank card and a WeChat account) and lets the seller bind
 * WeChat through an OAuth code exchange. After the views are set up, BindWX runs on the launch
 * intent and again on each new intent: if the intent has a "WCode" extra, a chain of two Volley
 * GET requests ends in BindWeixinTask posting the WeChat profile to the seller service. Otherwise
 * LoadAccountTask fetches the stored accounts and fills the rows. The async callbacks write the
 * shared fields BankId, WeiId and wXinUserEntity, and the click handlers read them to choose which
 * screen to open.
 */
package com.elvelin.framework.myself.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.entry.WeiXinUserEntity;
import com.elvelin.framework.http.JsonStringRequest;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfGuideAccountActivity extends SuperActivity implements View.OnClickListener {
    private RelativeLayout mllmyself_guidebank;
    private RelativeLayout mllyt_myweixin;
    private RelativeLayout mAlpayWallet;
    private ImageView mWXImage;
    private String BankName;
    private String BankUserName;
    /**
     * Both stay null until LoadAccountTask finds a matching account; after that, a non-null value
     * changes what a click on the matching row does.
     */
    private String WeiId = null;
    private String BankId = null;
    private String WeiName;
    private TextView mBankname;
    private TextView mWeiname;
    /**
     * Filled only by GetUserAccess_token, which must finish before BindWeixinTask runs, because
     * requestBind reads every profile field from it.
     */
    private WeiXinUserEntity wXinUserEntity;
    UserEntity userEntity = new UserEntity();
    /**
     * Set from the intent's UserEntity in initView, then overwritten from the "userid" preference
     * in both background tasks.
     */
    private String userId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_guideaccount);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // -1 is MATCH_PARENT for width and height, and 17 is Gravity.CENTER, so the custom action
        // bar view fills the bar and is centred.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1, 17);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, params);
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view is shown, without the
        // default title or home options.
        getSupportActionBar().setDisplayOptions(16);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myset_cashaccound);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        // initView must run before initEvent, which sets listeners on the views it finds; BindWX
        // runs last because its callbacks write into those views.
        initView();
        initEvent();
        BindWX(getIntent());
    }

    private void initEvent() {
        mllmyself_guidebank.setOnClickListener(this);
        mllyt_myweixin.setOnClickListener(this);
        mAlpayWallet.setOnClickListener(this);
    }

    private void initView() {
        // The extra may be missing, in which case userEntity becomes null and userId stays null.
        this.userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        if (this.userEntity != null)
            this.userId = this.userEntity.getSeller_id();
        mllmyself_guidebank = (RelativeLayout) findViewById(R.id.llmyself_guidebank);
        mAlpayWallet = (RelativeLayout) findViewById(R.id.AlpayWallet);
        mllyt_myweixin = (RelativeLayout) findViewById(R.id.llyt_myweixin);
        mBankname = (TextView) findViewById(R.id.bankname);
        //微信
        mWeiname = (TextView) findViewById(R.id.weiname);
        //微信图片
        mWXImage = (ImageView) findViewById(R.id.wximage);
    }

    /**
     * Takes the intent as a parameter rather than calling getIntent(), because onNewIntent passes
     * the fresh intent while getIntent() would still return the launch one.
     */
    private void BindWX(Intent intent) {
        showProgressDialog(R.string.loading);
        String WCode = intent.getStringExtra("WCode");
        if (WCode != null) {
            BindWXMoney(WCode);
        }
        else {
            // Passing a String[] as the varargs array lets doInBackground cast params to String[];
            // a bare execute() on this raw AsyncTask would create an Object[] and the cast would
            // throw ClassCastException.
            new LoadAccountTask().execute(new String[0]);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance that receives a new intent, for example one carrying a "WCode", goes
        // through the same branch as at launch.
        BindWX(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                Activity top = ActivityStackManager.getInstance().getTopActivity();
                // The quick-money screen is restarted with the current userEntity only when it is
                // on top of the stack; this screen finishes in either case.
                if (top != null && MySelfGuideQuickMoneyActivity.class.getName().equals(top.getClass().getName())) {
                    Intent intent = new Intent(getApplicationContext(), MySelfGuideQuickMoneyActivity.class);
                    intent.putExtra("UserEntity", this.userEntity);
                    startActivity(intent);
                    finish();
                }
                finish();
                break;
            case R.id.llmyself_guidebank:
                // A non-null BankId means a card was loaded, so the details screen gets its name,
                // holder and id; otherwise the bind-card screen opens. Both screens use the same
                // request code, and onActivityResult looks only at the result code.
                if (BankId != null) {
                    Intent intent = new Intent(getApplicationContext(), MySelfGuideBankActivity.class);
                    intent.putExtra("UserEntity", this.userEntity);
                    intent.putExtra("BankName", BankName);
                    intent.putExtra("BankUserName", BankUserName);
                    intent.putExtra("BankId", BankId);
                    startActivityForResult(intent, ApiConfig.codeOneAlt);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), MySelfGuideBindBankCardActivity.class);
                    intent.putExtra("UserEntity", this.userEntity);
                    startActivityForResult(intent, ApiConfig.codeOneAlt);
                }
                break;
            case R.id.llyt_myweixin:
                // Authorization starts only while no WeChat account is known; once bound, clicks
                // do nothing, and the row is also disabled.
                if (WeiId == null) {
                    if (PackageUtil.isPackageInstalled("com.tencent.mm")) {
                        SendAuth.Req req = new SendAuth.Req();
                        // The userinfo scope is what lets GetUserAccess_token's endpoint return
                        // nickname, avatar, city and the other profile fields; state carries this
                        // class's name.
                        req.scope = "snsapi_userinfo";
                        req.state = getClass().getName();
                        MaisidiApplication.getInstance().api.sendReq(req);
                    }
                    else {
                        showToast(R.string.noweixin);
                    }
                }

                break;
            case R.id.AlpayWallet:
                showToast("即将上线,敬请期待……");
                break;
        }
    }

    //绑定微信
    private void BindWXMoney(String wciod) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wciod + "&grant_type=authorization_code";
        CheckRefresh_token(url.toString());
    }

    private void CheckRefresh_token(final String url) {
        // Step one of the chain: the code response must contain "access_token" and "openid". The
        // error argument is never checked, so bad JSON or a missing key throws, is printed, and
        // the chain stops there.
        JsonStringRequest jsonStringRequest = new JsonStringRequest(Request.Method.GET, url.toString(), new JsonStringRequest.onResponseListener() {
            @Override
            public void onResponse(String result, VolleyError error) {
                try {
                    JSONObject jb = new JSONObject(result);
                    String tokenUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                            jb.getString("access_token") + "&openid=" + jb.getString("openid");
                    GetUserAccess_token(tokenUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MaisidiApplication.getInstance().addToRequestQueue(jsonStringRequest);
    }

    private void GetUserAccess_token(String url) {
        JsonStringRequest jsonStringRequest = new JsonStringRequest(Request.Method.GET, url.toString(), new JsonStringRequest.onResponseListener() {
            @Override
            public void onResponse(String result, VolleyError error) {
                try {
                    JSONObject jb = new JSONObject(result);
                    wXinUserEntity = new WeiXinUserEntity();
                    wXinUserEntity.setCity(jb.getString("city"));
                    // In Java this literal is backslash-slash, so escaped slashes in the avatar
                    // URL become plain slashes.
                    String headimgurl = jb.getString("headimgurl").replace("\\/", "/");
                    wXinUserEntity.setHeadimgurl(headimgurl);
                    // re-decode the nickname's ISO-8859-1 bytes as UTF-8
                    String nick = new String(jb.getString("nickname").getBytes("ISO-8859-1"), "utf-8");
                    wXinUserEntity.setNickname(NetworkUtil.normalizeNickname(nick));
                    wXinUserEntity.setOpenid(jb.getString("openid"));
                    wXinUserEntity.setProvince(jb.getString("province"));
                    wXinUserEntity.setSex(jb.getString("sex"));
                    // getString throws if "unionid" (or any other field read here) is absent, so a
                    // profile without it is never sent to the server.
                    wXinUserEntity.setUnionid(jb.getString("unionid"));
                    // Started only after every field of wXinUserEntity is set, because requestBind
                    // reads them on a background thread.
                    new BindWeixinTask().execute(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MaisidiApplication.getInstance().addToRequestQueue(jsonStringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 (Activity.RESULT_FIRST_USER) reloads; RESULT_OK (-1) and
        // RESULT_CANCELED (0) fall through, and a null data intent is ignored.
        switch (resultCode) {
            case 0x00000001:
                if (data != null) {
                    this.userEntity = (UserEntity) data.getSerializableExtra("UserEntity");
                    new LoadAccountTask().execute(new String[0]);
                    // Showing the dialog after execute() still works, because onPostExecute, which
                    // hides it, runs later on this same main thread.
                    showProgressDialog(R.string.loading);
                }
                break;
        }
    }

    /**
     * Posts the WeChat profile as a bind request off the main thread, then updates the WeChat row
     * on the main thread.
     */
    public class BindWeixinTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestBind((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestBind(String... params) {
            SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences();
            // With no stored "userid" this is null, and org.json's put with a null value removes
            // the key, so "user_id" is left out of the request.
            userId = preferences.getString("userid", null);
            try {
                JSONObject json = new JSONObject();
                json.put("sellerAction", "set_seller_weixin");
                json.put("user_id", userId);
                json.put("sex", wXinUserEntity.getSex());
                json.put("nickname", wXinUserEntity.getNickname());
                json.put("wx_unionid", wXinUserEntity.getUnionid());
                json.put("wx_openid", wXinUserEntity.getOpenid());
                json.put("province", wXinUserEntity.getProvince());
                json.put("headimgurl", wXinUserEntity.getHeadimgurl());
                json.put("city", wXinUserEntity.getCity());
                json.put("weixin", "");
                json.put("wx_auth", "1");
                String request = json.toString();
                // A blocking call, allowed here because it runs in doInBackground; if building the
                // JSON fails, result stays null.
                result = new SoapClient().postSoap(request, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            showBindResult(result);
        }

        private void showBindResult(String result) {
            hideProgressDialog();
            // A null result only hides the dialog and shows no message.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    String Code = object.getString("Code");
                    String Message = object.getString("Message");
                    // This fixed message is checked before Code, so it always shows its own toast,
                    // whatever the code is.
                    if (Message.equals("已微信绑定")) {
                        showToast("您的微信已绑定手机号，请用其他微信账号绑定");
                    }
                    else {
                        if (Code.equals("0000")) {
                            // Disabling the row and hiding the icon matches the state
                            // LoadAccountTask sets for a bound type "3" account.
                            mllyt_myweixin.setEnabled(false);
                            mWXImage.setVisibility(View.GONE);
                            mWeiname.setText(NetworkUtil.formatNickname(wXinUserEntity.getNickname()));
                        }
                        else {
                            showToast(Message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Fetches the seller's account list and fills the bank and WeChat rows from it.
     */
    public class LoadAccountTask extends AsyncTask {
        private String result = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAccount((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestAccount(String... params) {

            SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences();
            userId = preferences.getString("userid", null);
            try {
                JSONObject json = new JSONObject();
                json.put("sellerAction", "get_seller_accountbase");
                json.put("seller_id", userId);
                String request = json.toString();
                result = new SoapClient().postSoap(request, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            showAccounts(result);
        }

        private void showAccounts(String result) {
            hideProgressDialog();
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    String Code = object.getString("Code");
                    String Message = object.getString("Message");
                    if (Code.equals("0000")) {
                        // getString on a nested object or array returns its JSON text, so parsing
                        // it again works whether the server nests "Data" and "acount" as objects
                        // or encodes them as strings.
                        String Data = object.getString("Data");
                        JSONObject jsonObject = new JSONObject(Data);
                        String acount = jsonObject.getString("acount");
                        JSONArray arry = new JSONArray(acount);
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject account = arry.getJSONObject(i);
                            String type = account.getString("type");
                            // Type "1" fills the bank row and "3" fills the WeChat row; type "2"
                            // and any other value change nothing. If a type appears twice, the
                            // last entry wins because the fields are overwritten.
                            if (type.equals("1")) {
                                BankUserName = account.getString("name");
                                BankId = account.getString("keyid");
                                BankName = account.getString("bank_name");
                                // Needs a keyid of at least four characters. For example, keyid
                                // "6222001234" gives "1234", and the row shows BankName +
                                // "****1234".
                                String bankid = BankId.substring(BankId.length() - 4, BankId.length());
                                mBankname.setText(BankName + "****" + bankid);
                            }
                            else if (type.equals("2")) {

                            }
                            else if (type.equals("3")) {
                                mWXImage.setVisibility(View.GONE);
                                WeiName = account.getString("name");
                                // A non-null WeiId makes later clicks on the WeChat row skip
                                // authorization.
                                WeiId = account.getString("keyid");
                                mWeiname.setText(NetworkUtil.formatNickname(WeiName));
                                mllyt_myweixin.setEnabled(false);
                            }
                        }
                    }
                    else {
                        showToast(Message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
