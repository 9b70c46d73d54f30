/*
 * Lets a seller rename the shop, following the same flow as the announcement screen. onCreate
 * reads the current name and a UserEntity from the Intent, shows them in an EditText limited to
 * maxLen characters with a live counter, and routes the toolbar and clear buttons to onClick.
 * Saving a non-empty name starts NameSubmitTask. The task posts a set_seller JSON body carrying
 * "name" through SoapClient off the UI thread, then hands the reply to getSubmitData.
 * getSubmitData finishes with RESULT_OK on a 成功 Message and otherwise stays open with a toast. The
 * shopName field moves between the Intent, the edit text and the request.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

public class MyshopSetName extends SuperActivity implements View.OnClickListener {

    EditText setNameEv;
    ImageButton imageButton;
    TextView sizeTv;

    // 设置一个最大长度
    private int maxLen = 50;
    // 记录当前字数
    int currentSize = 0;

    /**
     * Filled from the "ShopNameString" extra, then replaced by the submitted text or emptied by
     * the clear button.
     */
    String shopName;

    MyShopEntity myShopEntity = new MyShopEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_set_shop_name);
        initActionBar();
        getData();
        // initView needs shopName from getData, and addListener needs the views initView finds, so
        // this order cannot change.
        initView();
        addListener();
    }

    /**
     * getData sets this from the "UserEntity" extra; a null makes requestSubmit throw inside its
     * try, so nothing is posted and the handler gets a null reply.
     */
    UserEntity userEntity;

    private void getData() {
        Intent intent = getIntent();
        // Needs non-null extras; if "ShopNameString" is absent the name is null and the field
        // starts empty with 0/50.
        shopName = intent.getExtras().getString("ShopNameString");
        userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");
    }

    // 初始化view
    private void initView() {
        setNameEv = (EditText) findViewById(R.id.myshop_set_shop_name_et);
        imageButton = (ImageButton) findViewById(R.id.myshop_set_shop_name_imgBtn);
        sizeTv = (TextView) findViewById(R.id.myshop_set_shop_name_tv);
        if (!TextUtils.isEmpty(shopName) && !"".equals(shopName)) {
            setNameEv.setText(shopName);
        }
        // The watcher is not attached yet, so the initial count is computed here; an 8-character
        // name shows 8/50.
        currentSize = setNameEv.getText().length();
        sizeTv.setText(currentSize + "/" + maxLen);
    }

    private void addListener() {
        imageButton.setOnClickListener(this);
        // 这里给设置添加Text改变事件的处理
        setNameEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the field's full text, not s, so currentSize is the total length after the
                // edit.
                Editable editable = setNameEv.getText();
                // 记录当前的长度
                currentSize = editable.length();
                // 如果当前长度大于最大长度
                if (currentSize > maxLen) {
                    // 获取最后EditText焦点的位置
                    int editEnd = Selection.getSelectionEnd(editable);
                    // 截取最大长度
                    String newStr = editable.toString().substring(0, maxLen);
                    // This setText triggers the watcher again with exactly maxLen characters,
                    // which writes 50 into currentSize before the outer afterTextChanged updates
                    // the label, giving 50/50.
                    setNameEv.setText(newStr);
                    editable = setNameEv.getText();
                    int newLen = editable.length();
                    // The cursor end is read before setText and then clamped: a 58-character paste
                    // ending at 58 becomes 50 characters with the cursor at 50.
                    if (editEnd > newLen) {
                        editEnd = editable.length();
                    }
                    // 定义好光标
                    Selection.setSelection(editable, editEnd);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 更新字数
                sizeTv.setText(currentSize + "/" + maxLen);
            }
        });
    }

    /**
     * The custom view fills the toolbar centred; showing only DISPLAY_SHOW_CUSTOM hides the
     * default title. The back button and "保存" both dispatch to onClick.
     */
    private void initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_text).setOnClickListener(this);
        findViewById(R.id.option_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.actionbar_title)).setText("修改店铺名称");
        ((TextView) findViewById(R.id.option_text)).setText("保存");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text:
                shopName = setNameEv.getText().toString();
                // Unlike the announcement screen, an empty name is reported through the
                // application handler rather than showToast, and no task starts; text made only of
                // spaces counts as non-empty.
                if (TextUtils.isEmpty(shopName) || "".equals(shopName)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "店名不能为空！！").sendToTarget();
                    return;
                } else {
                    // Arrives in requestSubmit as params[0].
                    new NameSubmitTask().execute(shopName);
                }

                break;
            case R.id.myshop_set_shop_name_imgBtn:
                shopName = "";
                // clear() fires the watcher too, and the length is then 0, so the label is reset
                // to 0/50.
                setNameEv.getText().clear();
                Editable editable = setNameEv.getText();
                // 记录当前的长度
                currentSize = editable.length();
                // 如果当前长度大于最大长度
                if (currentSize > maxLen) {
                    // 获取最后EditText焦点的位置
                    int editEnd = Selection.getSelectionEnd(editable);
                    // 截取最大长度
                    String newStr = editable.toString().substring(0, maxLen);
                    setNameEv.setText(newStr);
                    editable = setNameEv.getText();
                    int newLen = editable.length();
                    if (editEnd > newLen) {
                        editEnd = editable.length();
                    }
                    // 定义好光标
                    Selection.setSelection(editable, editEnd);
                }

                // 更新字数
                sizeTv.setText(currentSize + "/" + maxLen);
                break;
            default:
                break;
        }
    }

    /**
     * Runs requestSubmit on a background thread; onPostExecute then runs on the UI thread and
     * passes the reply, which may be null, to getSubmitData.
     */
    public class NameSubmitTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return requestSubmit(strings);
        }

        protected void onPostExecute(String data) {
            handleResponse(data);
        }

        protected String requestSubmit(String... params) {
            String response = null;
            try {
                boolean networkConnected = NetworkUtil.isNetworkConnected();
                boolean networkAvailable = NetworkUtil.isNetworkAvailable();
                // The request goes out if either network check reports true.
                if (networkConnected || networkAvailable) {
                    String disc = params[0];
                    // Produces {"goodAction":"set_seller","seller_id":<id>,"name":<text>}, the
                    // same action as the announcement screen but with the "name" key.
                    JSONObject data = new JSONObject();
                    data.put("goodAction", "set_seller");
                    data.put("seller_id", userEntity.getSeller_id());
                    data.put("name", disc);
                    String body = data.toString();
                    SoapClient soapClient = new SoapClient();
                    response = soapClient.postSoap(body, ApiConfig.sellerServiceMethod, ApiConfig.sellerServiceUrl);
                } else {
                    showToast("亲，没网络哦");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays null when neither network check passes or an exception was caught.
            return response;
        }

        protected void handleResponse(String response) {
            getSubmitData(response);
        }

    }

    /**
     * A Message of exactly 成功 is the only case that ends the screen; 数据错误 or any other Message is
     * toasted and editing continues.
     */
    private void getSubmitData(String response) {
        try {
            // Dismissed before parsing, so it closes even for a null or non-JSON reply. Such
            // replies throw into the catch and show a failure message.
            LoadingDialogUtil.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
                // Passes (2, 3, 1) where the announcement screen passes (2, 4, 1).
                AppDatabase.getInstance().updateGuideByStep(2, 3, 1);
                MaisidiApplication.getInstance().handler.obtainMessage(0, "修改成功").sendToTarget();
                // Set before finish so a caller that used startActivityForResult sees RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                showToast(jsonObject.getString("Message"));
            } else {
                // A reply without "Message" throws here and shows a failure message.
                showToast(jsonObject.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("修改失败");
        }
    }
}
