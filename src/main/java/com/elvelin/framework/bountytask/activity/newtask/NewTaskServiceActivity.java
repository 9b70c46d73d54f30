/*
 * Shows the reward task service agreement as a web page loaded from ApiConfig.webBaseUrl. A
 * progress bar appears when the page starts loading, follows the load percentage, and hides when
 * loading finishes. Agreeing opens NewTaskDescActivity, forwarding the task entity if one came in
 * the intent, and closes this screen.
 */
package com.elvelin.framework.bountytask.activity.newtask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.u3c4u.b2bapp.R;

/**
 * 发布悬赏任务的服务协议
 */
public class NewTaskServiceActivity extends SuperActivity implements View.OnClickListener {

    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private TextView agree;

    private RewardTaskEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_service);

        initActionBar();
        initLayout();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.show();

        // MATCH_PARENT with CENTER makes the custom bar view fill the toolbar, and
        // DISPLAY_SHOW_CUSTOM replaces the default title and home items with it.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // 载入自定义的actionbar layout
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        mActionBarView.setBackgroundResource(R.drawable.dot_line_bottom);
        actionbar.setCustomView(mActionBarView, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Found only after setCustomView has attached the inflated bar view, which holds these
        // ids.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.bountytask_new_service_title);
    }

    private void initLayout() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressbar);
        agree = (TextView) findViewById(R.id.agree);

        // Stays null when the intent carries no entity. The agree click checks for this before
        // forwarding it.
        entity = getIntent().hasExtra("entity") ? (RewardTaskEntity) getIntent().getSerializableExtra("entity") : null;

        // JavaScript and DOM storage are turned on so the agreement page can run its own scripts
        // and web storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // newProgress runs from 0 to 100 and is copied straight onto the bar.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar is made visible again at each page start, including redirects and link
                // clicks, and hidden at each page finish.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(ApiConfig.webBaseUrl + "/agreement/shangjin_service_agreement.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.agree:
                // The entity extra is added only when present, so the next screen sees no extra at
                // all rather than a null one.
                Intent intent = new Intent(this, NewTaskDescActivity.class);
                if (entity != null) {
                    intent.putExtra("entity", entity);
                }
                startActivity(intent);
                // Finishing here keeps the agreement out of the back stack once it has been
                // accepted.
                finish();
                break;
        }
    }
}
