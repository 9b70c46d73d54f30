/*
 * Shows a web page in the inherited WebView with pull-to-refresh turned off, and keeps its own
 * list of visited URLs so that back steps through earlier pages before leaving. onCreate installs
 * a WebViewClient that sends http(s) links carrying an "hb" or "yj" query parameter to
 * GoldActivity or ShakeActivity, and records every other URL in urls before loading it in place.
 * load seeds that list from the intent's "url" extra, and back pops it. The share option is shown
 * only when a ShareInfo with a non-empty shareUrl was passed in.
 */
package com.elvelin.framework.annualmeeting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.service.UploadWriteLogService;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.web.SuperWebViewActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class AnnualWebViewActivity extends SuperWebViewActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        mPtrFrame.setEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The title bar takes the title of the page that has just finished loading.
                titleView.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blank or whitespace-only URLs are consumed: returning true stops the WebView
                // from loading anything.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()))
                    return true;
                // Only http and https links are checked for the meeting parameters; other schemes
                // fall through to the history-and-load path below.
                if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
                    Uri uri = Uri.parse(url);
                    String hb = uri.getQueryParameter("hb");
                    // Example: a link ending in ?hb=12 opens GoldActivity with meeting_id 12 and
                    // the page does not navigate; hb is checked first, so it wins when both hb and
                    // yj are present.
                    if (!TextUtils.isEmpty(hb)) {
                        startActivity(new Intent(AnnualWebViewActivity.this, GoldActivity.class)
                                .putExtra("meeting_id", Integer.parseInt(hb)));
                        return true;
                    }

                    String yj = uri.getQueryParameter("yj");
                    if (!TextUtils.isEmpty(yj)) {
                        startActivity(new Intent(AnnualWebViewActivity.this, ShakeActivity.class)
                                .putExtra("meeting_id", Integer.parseInt(yj)));
                        return true;
                    }
                }

                // The URL is appended only when it differs from the last entry, so reloading the
                // same page does not add a step that back would have to pop twice.
                int size = urls.size();
                if (size != 0) {
                    if (!url.equals(urls.get(size - 1))) {
                        urls.add(url);
                    }
                } else {
                    urls.add(url);
                }
                // Loading here and returning true keeps every navigation inside this WebView and
                // in step with urls.
                view.loadUrl(url);
                return true;
            }
        });

        Intent intent = getIntent();
        shareInfo = intent.hasExtra("shareInfo") ? (ShareInfo) intent.getSerializableExtra("shareInfo") : null;
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareUrl)) {
            findViewById(R.id.option_text).setVisibility(View.VISIBLE);
            findViewById(R.id.option_text).setOnClickListener(this);
            ((TextView) findViewById(R.id.option_text)).setText("分享");
        }

        load(intent);
    }

    private ShareInfo shareInfo;
    private int shareType = 1;

    /**
     * MeetingInfoTask starts with no arguments; without a "url" extra the history stays empty and
     * no page is loaded.
     */
    private void load(Intent intent) {
        new MeetingInfoTask().execute(new String[0]);
        if (intent != null && intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            urls.add(url);
            webView.loadUrl(url);
        }
    }

    // in-page navigation history
    private List<String> urls = new ArrayList<>();

    @Override
    protected void back() {
        // With two or fewer entries the activity starts UploadWriteLogService and finishes;
        // otherwise it drops the last entry and loads the one before it. Example: [A, B, C]
        // removes C and loads B, leaving [A, B], so the next back finishes rather than returning
        // to A.
        int size = urls.size();
        if (size <= 2) {
            startService(new Intent(this, UploadWriteLogService.class));
            finish();
        } else {
            urls.remove(size - 1);
            webView.loadUrl(urls.get(size - 2));
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            case R.id.option_text:
                // Builds the share sheet from the ShareInfo read in onCreate; this button is made
                // visible only when that ShareInfo and its shareUrl are present, and shareType
                // stays 1 here.
                new BountyShareDispatcher(this
                        , shareInfo.imgUrl, MaisidiApplication.getInstance().api, shareInfo.shareUrl
                        , shareInfo.title, shareInfo.content, shareType, "2", "0")
                        .show(findViewById(R.id.webview_parent));
                break;
        }
    }

    /**
     * Passed to Tencent.handleResultData; none of its callbacks take any action.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (shareType != 5) {

            }
        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10103 with RESULT_OK hands the returned data to the Tencent SDK through
        // qqShareListener; request 0 passes a returned content URI to FileUtils2.getPathFromUri.
        switch (requestCode) {
            case 10103:
                if (resultCode == RESULT_OK) {
                    Tencent.handleResultData(data, qqShareListener);
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        FileUtils2.getPathFromUri(this, data.getData());
                    }
                }
                break;
        }

    }
}
