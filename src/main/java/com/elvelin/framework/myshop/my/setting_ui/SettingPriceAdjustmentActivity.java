/*
 * Lets the seller pick one of three fixed pricing-strategy codes, preselects the code the caller
 * passed in, and submits the checked code to the goods web service. onCreate builds the custom
 * action bar, then getData builds the options and reads the intent extras, initView loads them
 * into the adapter and checks the matching row, and addListener turns row taps into adapter.check.
 * Tapping save starts SubmitPricingTask, which posts JSON in the background and hands the reply to
 * getSubmitData on the UI thread. On success the chosen code goes back to the caller with
 * RESULT_OK.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.SettingPriceAdjustmentAdapter;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.CheckItemEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingPriceAdjustmentActivity extends SuperActivity implements View.OnClickListener{

    /**
     * Taken from the "UserEntity" extra; its seller id goes into every submit. If it is null,
     * submitStrategy throws inside its try, the task returns null, and the failure toast is shown.
     */
    UserEntity userEntity;
    /**
     * Starts as the caller's code, is overwritten on save with the checked item's value, and is
     * what the caller receives on success.
     */
    String pricing_strategy;
    ListView listView;
    SettingPriceAdjustmentAdapter adapter;

    /**
     * The three fixed options, kept in display order; the same items are added to the adapter's
     * own list.
     */
    ArrayList<CheckItemEntity> list;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_price_adjustment);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        this.findViewById(R.id.option_text).setOnClickListener(this);

        this.findViewById(R.id.option_text).setVisibility(View.VISIBLE);

        ((TextView)this.findViewById(R.id.actionbar_title)).setText("调价价格策略");
        ((TextView)this.findViewById(R.id.option_text)).setText("保存");

        // getData must run before initView, because initView reads both list and pricing_strategy.
        getData();
        initView();
        addListener();
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection state lives in the adapter; onClick later reads each item's checked
                // flag from adapter.getList().
                adapter.check(position);
            }
        });
    }

    private void getData() {
        list = new ArrayList<CheckItemEntity>();
        // Each item's value is the code sent as pricing_strategy; the name is the text shown in
        // its row.
        CheckItemEntity h1 = new CheckItemEntity();
        h1.setName("售价默认系统建议价");
        //建议价
        h1.setValue("0");
        list.add(h1);

        CheckItemEntity h2 = new CheckItemEntity();
        h2.setName("上架商品利润保持不变");
        //上架商品利润保持不变
        h2.setValue("1");
        list.add(h2);

        CheckItemEntity h3 = new CheckItemEntity();
        h3.setName("上架商品售价保持不变");
        //上架商品售价保持不变
        h3.setValue("2");
        list.add(h3);

        Intent intent = getIntent();
        // Both extras are optional; a missing pricing_strategy leaves every row unchecked.
        userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
        pricing_strategy = intent.getStringExtra("pricing_strategy");
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.setting_price_adjustment_listView);
        adapter = new SettingPriceAdjustmentAdapter(this);
        listView.setAdapter(adapter);
        // Items are appended to the adapter's list, so notifyDataSetChanged is needed to show
        // them.
        adapter.getList().addAll(list);
        adapter.notifyDataSetChanged();

        //判断当前的状态
        for (int i = 0; i < adapter.getList().size(); i++) {
            String pricing_strategy_ = adapter.getList().get(i).getValue();
            // Empty values on either side are skipped. For example, an extra of "1" checks the
            // second row, while "5" or "" checks none.
            if(!TextUtils.isEmpty(pricing_strategy_) && !TextUtils.isEmpty(pricing_strategy)){
                if(pricing_strategy.equals(pricing_strategy_)){
                    adapter.check(i);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text:
                //提交设置
                for (int i = 0; i < adapter.getList().size(); i++) {
                    CheckItemEntity h2 = adapter.getList().get(i);
                    // Each checked row sets pricing_strategy and starts its own task. The save
                    // button is disabled until onSubmitResult re-enables it, so repeated taps
                    // cannot resubmit meanwhile.
                    if(h2.checked){
                        pricing_strategy = h2.getValue();
                        // Passing a String[] lets doInBackground cast its Object[] params straight
                        // back to String[].
                        new SubmitPricingTask().execute(new String[]{pricing_strategy});
                        ((TextView)this.findViewById(R.id.option_text)).setEnabled(false);
                    }
                }
                break;
        }
    }


    /**
     * A raw AsyncTask: the single String[] given to execute becomes params, and the String reply,
     * or null, comes back as Object.
     */
    public class SubmitPricingTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return submitStrategy((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is null when there is no network, when the request throws, or when postSoap itself
            // returns null.
            onSubmitResult((String)o);
        }

        protected String submitStrategy(String ... params){
            String result = null;

            try {
                // If neither check reports a connection, no request is made and null is returned.
                boolean isWIFINO = NetworkUtil.isWifiConnected();
                boolean isNet = NetworkUtil.isNetworkConnected();
                if (!isWIFINO && !isNet) {
                    SettingPriceAdjustmentActivity.this.showToast("亲，没网络哦");
                } else {
                    // Reads the code from the task argument, not from the field of the same name.
                    String pricing_strategy = params[0];

                    final JSONObject json = new JSONObject();
                    //商品操作
                    json.put("goodAction", "set_seller");
                    json.put("seller_id", userEntity.getSeller_id());
                    //操作 0调整建议价格，1利润不变，2售价不变
                    json.put("pricing_strategy", pricing_strategy);
                    String jsonString = json.toString();
                    SoapClient client = new SoapClient();
                    // Any exception in building the JSON or in the call is caught below, and
                    // result stays null.
                    result = client.postSoap(jsonString, ApiConfig.mainShowGoodsAltMethod,ApiConfig.goodsWebServiceUrlB);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onSubmitResult(String result){
            ((TextView)SettingPriceAdjustmentActivity.this.findViewById(R.id.option_text)).setEnabled(true);
            getSubmitData(result);
        }
    }

    /**
     * A null or non-JSON result throws, and the exception is printed with a failure toast. Only the
     * exact Message "成功" counts as success. pricing_strategy then holds the last submitted code
     * and goes back to the caller. Any other Message is shown as a toast.
     */
    private void getSubmitData(String result) {
        try {
            // Dismissed first so the dialog closes on every path, the exception path included.
            LoadingDialogUtil.dismiss();
            JSONObject json = new JSONObject(result);
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                // Posts the text to the application's handler with what = 0 before finishing.
                MaisidiApplication.getInstance().handler.obtainMessage(0, "修改成功").sendToTarget();
                Intent it = new Intent();
                it.putExtra("pricing_strategy", pricing_strategy);
                setResult(RESULT_OK, it);
                SettingPriceAdjustmentActivity.this.finish();
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                // A reply without a "Message" key makes getString throw, which ends in the failure
                // toast.
                showToast(json.getString("Message"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast("提交失败，请重试");
        }
    }
}
