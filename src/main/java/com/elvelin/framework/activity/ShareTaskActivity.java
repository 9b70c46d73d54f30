/*
 * Opens a fixed share-task web page with a fixed title through the WebViewActivity setup.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

/**
 * 分享任务（玩赚页 page_type 13）：分享任务 H5 页，页内跳转与分享由 WebViewActivity 处理。
 */
public class ShareTaskActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate so the parent reads them.
        getIntent().putExtra("url", ApiConfig.webBaseUrl + "/share_task.html").putExtra("title", getString(R.string.s3_share_task_title));
        super.onCreate(savedInstanceState);
    }
}
