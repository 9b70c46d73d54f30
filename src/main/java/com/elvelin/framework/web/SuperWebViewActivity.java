/*
 * Base screen for the web view activities. It inflates the shared web layout, replaces the action
 * bar with a custom view that holds a back button and a marquee title, and wires pull-to-refresh
 * to reload the page. It enables JavaScript and DOM storage and lets a chrome client drive the
 * progress bar and the title. Subclasses call onCreate first and then install their own
 * WebViewClient, which must call mPtrFrame.refreshComplete and hide progressBar when a page
 * finishes.
 */
package com.elvelin.framework.web;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SuperWebViewActivity extends SuperActivity implements View.OnClickListener {
    protected PtrClassicFrameLayout mPtrFrame;
    protected WebView webView;
    /**
     * When non-empty, page titles reported by the web view no longer overwrite the action bar
     * text.
     */
    protected String title;
    protected AlwaysMarqueeTextView titleView;
    /**
     * Loaded once in onCreate so subclasses can send it with their requests and intents.
     */
    protected UserEntity userEntity;
    protected ContentLoadingProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view2, null);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so only
        // this custom view shows.
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        mPtrFrame = ((PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget));

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reads webView only when a pull happens, after onCreate has assigned it. The
                // refresh ends only when the subclass's page-finished hook calls refreshComplete.
                webView.reload();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the page content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        titleView = (AlwaysMarqueeTextView) findViewById(R.id.actionbar_title);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressbar);
        userEntity = UserEntityStore.loadUserEntity();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                // Subclasses set title before the page loads, so a title supplied by the caller
                // wins over the page's own.
                if (TextUtils.isEmpty(title))
                    titleView.setText(t);
            }
        });
    }

    protected void back() {
        // Steps back through the page history first, so the screen closes only when the web view
        // has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
        }
    }
}
