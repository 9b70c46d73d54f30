/*
 * Opens the red-packet web page in WebViewActivity by writing url and title extras onto its own
 * intent before super.onCreate runs, replacing any the caller supplied.
 */
package com.elvelin.framework.smtred.activity;

import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

/**
 * 发红包：红包 H5 页（与说明页 redPacketRulesUrl 同在 /b_red/）；页内的支付跳转由 WebViewActivity 处理。
 */
public class GiveSmtRedActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiConfig.webBaseUrl + "/b_red/index.html").putExtra("title", getString(R.string.s3_give_red_title));
        super.onCreate(savedInstanceState);
    }
}
