/*
 * Shows a web page for one goods item passed in the launching intent and offers a share button for
 * it. It reuses the layout, pull-to-refresh, progress bar and back handling set up by
 * SuperWebViewActivity, then installs its own WebViewClient and loads the "url" extra. Tapping the
 * share label stores the item id in preferences and opens the share dispatcher. QQ results that
 * come back through onActivityResult are handed to the QQ SDK.
 */
package com.elvelin.framework.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.bounty.entiy.GoodsEntity;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

public class SubWebViewActivity extends SuperWebViewActivity implements View.OnClickListener{
    /**
     * Read from the "GoodsEntity" extra. onClick reads its fields, so the launching intent must
     * carry it.
     */
    private GoodsEntity goodsEntity;
    private int shareType =1;

    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because the parent inflates the layout and assigns the webView,
        // progressBar and mPtrFrame used below.
        super.onCreate(savedInstanceState);

        findViewById(R.id.option_text).setVisibility(View.VISIBLE);
        findViewById(R.id.option_text).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.option_text);
        textView.setText("分享");
        goodsEntity = (GoodsEntity) getIntent().getSerializableExtra("GoodsEntity");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends a pull-to-refresh started by the parent, whose handler only calls reload.
                mPtrFrame.refreshComplete();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null or blank URLs are swallowed: returning true without loading keeps the
                // WebView on the current page.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())){
                    // tel: links open the dialer with the number filled in, instead of loading in
                    // the page.
                    if (url.trim().startsWith("tel:")) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.trim()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));


        // Replaces the application-wide QQ instance with one bound to this activity. UserInfo is
        // built from that instance's token, so it must come after.
        MaisidiApplication.getInstance().mTencent =  Tencent.createInstance("YOUR_QQ_APP_ID", this);
        MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.option_text:
                // The item id is saved under "sub_findid" before the share sheet opens.
                PreferenceHelper.getInstance().putString("sub_findid", goodsEntity.Id+"");
                // 分享
                new BountyShareDispatcher(this,
                        goodsEntity.share_imgurl,MaisidiApplication.getInstance().api,
                        goodsEntity.link_url, goodsEntity.name, goodsEntity.desc, shareType,"2","0").show(findViewById(R.id.webview_parent));
                break;
            default:

                break;
        }
        // Lets the parent handle the action-bar back button, which this switch ignores.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ SDK callback
        if (requestCode == 10103) {
            // Only successful QQ results are forwarded, to qqShareListener below.
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        } else if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                if (data.getData() != null)
                    FileUtils2.getPathFromUri(this, data.getData());
            }
        }
    }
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
}
