/*
 * Novice task screen. onCreate reads the task id through idKey() and saves the id and type to
 * preferences. It then posts get_bounty_info and loads the returned HTML into the WebView. The
 * bottom button calls onAction, which applies for the task and toasts the server's reply.
 * Subclasses override idKey and onAction to change the id extra and the button action, and they
 * share bountyId.
 */
package com.elvelin.framework.bounty.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新手任务：显示任务说明（BountyService 的 get_bounty_info，Data 为 HTML），“立即参与”申请该任务
 * （ActivityAction apply_seller_newertask）。extras "Bountyid"、"Bountytype_id"（可无）、"Bountytask_name"。
 * 任务 id、类型存入 bounty_id、bounty_typeid，供分享后的上报使用。
 */
public class BountyNoviceTaskActivity extends SuperActivity {
    /**
     * Read once in onCreate; onAction sends it as n_task_id.
     */
    protected String bountyId;

    /** 任务 id 的 extra 名 */
    protected String idKey() {
        return "Bountyid";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_novice_task);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("Bountytask_name"));
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        findViewById(R.id.s3_submit).setOnClickListener(v -> onAction());
        bountyId = getIntent().getStringExtra(idKey());
        String typeId = getIntent().getStringExtra("Bountytype_id");
        // Written on every open, so the stored pair belongs to the task opened most recently.
        PreferenceHelper.getInstance().putString("bounty_id", bountyId);
        PreferenceHelper.getInstance().putString("bounty_typeid", typeId);
        try {
            JSONObject json = new JSONObject();
            json.put("BountyAction", "get_bounty_info");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("bounty_id", bountyId);
            // typeId is null when the extra is missing, and JSONObject.put with a null value
            // removes the key, so type_id is then left out of the body.
            json.put("type_id", typeId);
            new AsyncHttpUtils().post(json.toString(), ApiConfig.bountyMainInfoMethod, ApiConfig.bountyServiceUrl, (status, text, error) -> {
                StringResponse response = JsonUtil.fromJson3(text, StringResponse.class);
                // The page loads only for Code "0000" with non-null Data; otherwise the server's
                // Message, or the generic data error text, is toasted.
                if (response != null && "0000".equals(response.Code) && response.Data != null) {
                    NetworkUtil.loadHtml((WebView) findViewById(R.id.webview), response.Data);
                } else {
                    showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : getString(R.string.dataerr));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 底部按钮：申请参加新手任务，提示服务器的 Message */
    protected void onAction() {
        try {
            JSONObject json = new JSONObject();
            json.put("ActivityAction", "apply_seller_newertask");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("n_task_id", bountyId);
            // The dialog is shown only after the body is built, so a JSONException leaves no
            // dialog open.
            showProgressDialog(R.string.loading);
            new AsyncHttpUtils().post(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl, (status, text, error) -> {
                hideProgressDialog();
                BaseResponse response = JsonUtil.fromJson3(text, BaseResponse.class);
                // Message is shown whatever the Code is; with no response or an empty Message the
                // generic error text is used.
                showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : getString(R.string.dataerr));
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
