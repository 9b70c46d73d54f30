/*
 * Loads and shows one gold-ticket order. onCreate builds a get_goldsporder_detail request from the
 * logged-in seller id and the "orderId" extra, shows a progress dialog and posts the request. The
 * callback hides the dialog, then either fills one formatted text view with the order fields or
 * shows a toast.
 */
package com.elvelin.framework.goldticket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.goldticket.activity.response.OrderDetailResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金票交易订单详情（支付或取消之后进入）。extra "orderId"：订单号（字符串）。
 */
public class OrderDetailActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_order_detail);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_gold_order_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        try {
            JSONObject json = new JSONObject();
            json.put("GoldStampAction", "get_goldsporder_detail");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("goldstampOrderId", getIntent().getStringExtra("orderId"));
            // The dialog appears only after the JSON is built. If building it fails, no dialog is
            // left showing.
            showProgressDialog(R.string.loading);
            new AsyncHttpUtils().post(json.toString(), "GoldStempMain", ApiConfig.couponsServiceUrl, (status, text, error) -> {
                // The dialog is hidden on every callback, whether the call succeeds or fails.
                hideProgressDialog();
                OrderDetailResponse response = JsonUtil.fromJson3(text, OrderDetailResponse.class);
                // All four checks must pass: a parsed response, code "0000", non-null Data and a
                // non-null order_detl. Any failure goes to the toast branch.
                if (response != null && "0000".equals(response.Code) && response.Data != null && response.Data.order_detl != null) {
                    OrderDetailResponse.OrderDetl o = response.Data.order_detl;
                    ((TextView) findViewById(R.id.s3_info)).setText(getString(R.string.s3_gold_order_detail,
                            o.orderId, o.trade_nickname, o.tradeId, o.mobile, o.pay_amount, o.charge, o.real_amount));
                } else {
                    // The server's message is shown when there is one. Otherwise the generic
                    // data-error string is used.
                    showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : getString(R.string.dataerr));
                }
            });
        } catch (JSONException e) {
            // Only the put calls can throw, and then no request is sent.
            e.printStackTrace();
        }
    }
}
