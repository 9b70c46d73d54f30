/*
 * Lets a user spend a draw on the lucky-draw service and see the outcome. onCreate resolves the
 * user, shows their score once, and wires the rule, earn-score and submit controls. draw builds a
 * lucky_draw request carrying the seller id, shows a progress dialog and posts it through
 * AsyncHttpUtils. The callback hides the dialog and shows a single alert with the result text.
 */
package com.elvelin.framework.lottery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.scoreshop.activity.EarnScoreAcitivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分抽奖：显示我的积分，“立即抽奖”向 LuckyDrawService 抽一次并弹窗显示结果；右上“规则”打开抽奖说明页，
 * “赚积分”进 EarnScoreAcitivity。extra "UserEntity"（没有时取已存的用户）。
 */
public class LotteryDrawActivity extends SuperActivity {
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_draw);
        // When this extra is absent, the next lines fall back to the stored user.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        if (userEntity == null) {
            userEntity = UserEntityStore.loadUserEntity();
        }
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_lottery_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        TextView rule = (TextView) findViewById(R.id.option_text);
        rule.setText(R.string.s3_lottery_rule);
        rule.setVisibility(TextView.VISIBLE);
        rule.setOnClickListener(v -> startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.lotteryDishIntroUrl)));
        ((TextView) findViewById(R.id.s3_info)).setText(getString(R.string.s3_lottery_score, userEntity.getScore()));
        findViewById(R.id.s3_earn).setOnClickListener(v -> startActivity(new Intent(this, EarnScoreAcitivity.class)));
        // Each tap sends a new request; apart from the progress dialog, nothing here stops a
        // second tap.
        findViewById(R.id.s3_submit).setOnClickListener(v -> draw());
    }

    private void draw() {
        try {
            JSONObject json = new JSONObject();
            json.put("LuckyDrawAction", "lucky_draw");
            json.put("seller_id", userEntity.getSeller_id());
            showProgressDialog(R.string.loading);
            new AsyncHttpUtils().post(json.toString(), ApiConfig.luckyDrawMainMethod, ApiConfig.luckyDrawServiceUrl, (status, text, error) -> {
                hideProgressDialog();
                StringResponse response = JsonUtil.fromJson3(text, StringResponse.class);
                // Message choice: a failed parse gives the data error text; Code 0000 with
                // non-empty Data shows Data; anything else, including 0000 with empty Data, shows
                // the server Message.
                String msg = response == null ? getString(R.string.dataerr)
                        : "0000".equals(response.Code) && !TextUtils.isEmpty(response.Data) ? response.Data : response.Message;
                new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
            });
        } catch (JSONException e) {
            // Only a failure while building the JSON lands here, and that happens before the
            // dialog is shown, so no dialog is left open.
            e.printStackTrace();
        }
    }
}
