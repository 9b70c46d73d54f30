/*
 * Appeal form. The submit button passes the trimmed input to submit, which rejects empty text and
 * posts add_task_appeal with the seller id. The screen closes only when the server answers with
 * Code "0000". Any non-empty server Message is toasted first, whether the call succeeded or not.
 */
package com.elvelin.framework.bountytask.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 任务申诉：填写申诉内容并提交，成功后关闭。由任务详情右上角进入，不带参数。
 */
public class BountyAppealActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_appeal);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_appeal_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        // The text is read and trimmed at tap time, so input of spaces alone counts as empty.
        findViewById(R.id.s3_submit).setOnClickListener(v -> submit(((EditText) findViewById(R.id.s3_input)).getText().toString().trim()));
    }

    private void submit(String content) {
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.s3_appeal_empty);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "add_task_appeal");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("content", content);
            showProgressDialog(R.string.loading);
            // The dialog is closed first in the callback, before any parsing, so it goes away on
            // every answer.
            new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, (status, text, error) -> {
                hideProgressDialog();
                BaseResponse response = JsonUtil.fromJson3(text, BaseResponse.class);
                // With no parsed response a generic error is shown and the screen stays open for
                // another try.
                if (response == null) {
                    showToast(R.string.dataerr);
                    return;
                }
                if (!TextUtils.isEmpty(response.Message)) {
                    showToast(response.Message);
                }
                // Only "0000" closes the screen; other codes keep the typed text so it can be
                // edited and sent again.
                if ("0000".equals(response.Code)) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
