/*
 * Shows the seller's shop page in a WebView and opens a share panel for the shop. onCreate sets up
 * the Tencent instance and UserInfo on the application object and builds the action bar with an
 * add icon. It then has getData read the URL and entities from the intent, and initView load the
 * page. The WebView's cache mode depends on connectivity measured when the activity object was
 * created. The add icon fills in share text, name and image with fallbacks and shows SharePanel.
 * onActivityResult forwards QQ results to Tencent.handleResultData.
 */
package com.elvelin.framework.myshop.my_preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

public class MyShopPreViewActivity extends SuperActivity implements View.OnClickListener{

    WebView webView;
    String PreViewUrl;
    MyShopEntity myShopEntity = new MyShopEntity();
    UserEntity userEntity = new UserEntity();
    /**
     * Both flags are computed once, when the activity instance is constructed, and are not
     * refreshed afterwards.
     */
    boolean isWIFINO = NetworkUtil.isWifiConnected();
    boolean isNet = NetworkUtil.isNetworkConnected();

    /**
     * Passed to SharePanel as the share type and compared with 5 in qqShareListener.
     */
    private int shareType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_shop_preview);

        // Stored on the application singleton. It must be created before UserInfo, which reads its
        // QQ token.
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        this.findViewById(R.id.option_icon).setOnClickListener(this);

        this.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);

        ((ImageView)this.findViewById(R.id.option_icon)).setImageResource(R.drawable.skin_header_icon_add_normal);
        ((TextView)this.findViewById(R.id.actionbar_title)).setText("店铺预览");

        getData();
        initView();
    }

    private void getData() {
        // The caller must pass extras; getExtras() returns null when the intent has none, and this
        // line would then throw.
        PreViewUrl = getIntent().getExtras().getString("PreViewUrl");
        // Either entity may be null; onClick checks myShopEntity before sharing.
        myShopEntity = (MyShopEntity)getIntent().getSerializableExtra("MyShopEntity");
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.myshop_shop_preview_webView);
        loadWebView(PreViewUrl);
    }

    private void loadWebView(String url) {
        WebSettings settings = webView.getSettings();

        // 设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);

        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //支持手势缩放
        settings.setBuiltInZoomControls(true);

        // 无网络时优先使用缓存
        if (!isWIFINO && !isNet) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        // 指定路径
        String cacheDirPath = getFilesDir().getAbsolutePath() +  "/webcache";
        LogUtil.log("缓存地址", "cacheDirPath="+cacheDirPath);
        settings.setDatabasePath(cacheDirPath);

        // 编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            //打开网页时不调用系统浏览器， 而是在本WebView中显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same WebView instead of leaving it to another app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_icon:
                if(myShopEntity != null){

                    // The share URL comes from preferences key "shopurl". When it is missing or
                    // empty the tap does nothing, with no toast.
                    String shopUrl = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
                    // Each fallback below calls isEmpty() first, so these getters must return
                    // non-null strings. The literal "null" counts as empty.
                    String Announcement = myShopEntity.getAnnouncement();
                    if (!TextUtils.isEmpty(shopUrl)) {
                        if (Announcement.isEmpty() || "".equals(Announcement) || "null".equals(Announcement)) {
                            Announcement = "我的店铺";
                        }
                        // Fallback chain: the shop name, then the seller name, then the mobile
                        // number. Example: a shop name of "null" and an empty seller name give the
                        // mobile.
                        String shopName = myShopEntity.getShopName();
                        if (shopName.isEmpty() || "".equals(shopName) || "null".equals(shopName)) {
                            shopName = userEntity.getSeller_name();
                            if (shopName.isEmpty() || "".equals(shopName) || "null".equals(shopName)) {
                                shopName = userEntity.getMobile();
                            }
                        }
                        // An image URL that is empty or "null" is replaced by a fixed default icon
                        // URL.
                        String shopImgUrl = myShopEntity.getShopImgUrl();
                        if (shopImgUrl.isEmpty() || "".equals(shopImgUrl) || "null".equals(shopImgUrl)) {
                            shopImgUrl = "http://cdn.example/upload/appimg/app_icon_64.png";
                        }
                        // This check also rejects the literal "null", which passed the isEmpty
                        // test above; only that case shows the error toast.
                        if(!shopUrl.isEmpty() && !"".equals(shopUrl) && !"null".equals(shopUrl)){
                            // The arguments carry this activity, image, the application's api
                            // object, URL, name, announcement text, share type, seller id and "0".
                            SharePanel sharePanel = new SharePanel(MyShopPreViewActivity.this, shopImgUrl, MaisidiApplication.getInstance().api, shopUrl, shopName, Announcement, shareType, userEntity.getSeller_id(),"0");
                            // Shown anchored to the preview's root view.
                            sharePanel.show(findViewById(R.id.main_fragment_myshop_preview));
                        }else{
                            showToast("后台错误");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives the QQ results that onActivityResult forwards.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            if(shareType != 5) {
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

        // Only RESULT_OK results for request code 10103 are passed to Tencent.handleResultData
        // with qqShareListener.
        if(requestCode == 10103){
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }else if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null && data.getData() != null) {
                FileUtils2.getPathFromUri(this, data.getData());
            }

        }
    }
}
