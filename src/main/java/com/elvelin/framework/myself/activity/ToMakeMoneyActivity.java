/*
 * Shows the seller's invitation QR code and text, and opens a share panel on tap. The static
 * helpers loadShareData and showSharePanel take any SuperActivity, so other pages can fetch and
 * share the same link. The QQ result listener is static too, and other pages use it. On create the
 * page fetches the data, keeps it in shareData, and fills the QR image and the info text from its
 * url and txt.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.task.entity.ShareData;
import com.elvelin.framework.task.entity.response.ShareDataResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广赚钱：显示我的推广链接二维码和说明，“立即邀请”弹出分享面板。
 * 分享完成后 TaskFinishTask 按本页类名上报（t_type 3227）。extra "UserEntity"（不用，取已存的用户）。
 */
public class ToMakeMoneyActivity extends SuperActivity {
    /**
     * Set only by the loadShareData callback; until then the invite button does nothing.
     */
    private ShareData shareData;

    /** 推广分享内容的回调 */
    public interface OnShareData {
        /**
         * Receives only non-null Data from a 0000 reply.
         */
        void onShareData(ShareData data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_make_money);
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_to_make_money_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        findViewById(R.id.s3_submit).setOnClickListener(v -> {
            // Taps that come before the data arrives, or after loading failed, are ignored without
            // a message.
            if (shareData != null) {
                showSharePanel(this, shareData);
            }
        });
        loadShareData(this, data -> {
            shareData = data;
            // The QR code encodes the share url itself.
            NetworkUtil.loadQrCode(data.url, (ImageView) findViewById(R.id.s3_qr));
            ((TextView) findViewById(R.id.s3_info)).setText(data.txt);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 分享回调
        if (requestCode == 10103 && resultCode == RESULT_OK) {
            Tencent.handleResultData(data, qqShareListener);
        }
    }

    /** QQ 分享回调的监听（推广分享的各页共用），同首版各分享页 */
    public static final IUiListener qqShareListener = new IUiListener() {
        // All three callbacks are empty, so the outcome of a QQ share has no effect on any page
        // that uses this listener.
        public void onCancel() {
        }

        public void onComplete(Object response) {
        }

        public void onError(UiError e) {
        }
    };

    /** 取推广分享内容（addressAction get_share_url），成功时交给 done，失败提示 */
    public static void loadShareData(final SuperActivity activity, final OnShareData done) {
        try {
            JSONObject json = new JSONObject();
            json.put("addressAction", "get_share_url");
            // The seller id comes from the stored user entity, not from the intent extra.
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            // The dialog is shown just before the request starts and is hidden first thing in the
            // callback, whatever the outcome.
            activity.showProgressDialog(R.string.loading);
            // The callback gets status, text and error, but only the response text is read.
            new AsyncHttpUtils().post(json.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl, (status, text, error) -> {
                activity.hideProgressDialog();
                ShareDataResponse response = JsonUtil.fromJson3(text, ShareDataResponse.class);
                // Success needs a parsed reply, code 0000 and non-null Data, so done never
                // receives null.
                if (response != null && "0000".equals(response.Code) && response.Data != null) {
                    done.onShareData(response.Data);
                } else {
                    // Falls back to the generic dataerr string when the reply could not be parsed
                    // or its message is empty.
                    activity.showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : activity.getString(R.string.dataerr));
                }
            });
        } catch (JSONException e) {
            // If a put throws, no request is sent, the dialog has not been shown yet, and done is
            // never called.
            e.printStackTrace();
        }
    }

    /** 邀请分享面板（微信、QQ、微博、短信带邀请语、链接、二维码） */
    public static void showSharePanel(SuperActivity activity, ShareData data) {
        // Anchors the panel to the window's decor view, so it opens from any page without needing
        // a particular button.
        new BountyShareDispatcher(activity, data.logo, MaisidiApplication.getInstance().api, data.url, data.title, data.txt, 1, "0", "1")
                .show(activity.getWindow().getDecorView());
    }
}
