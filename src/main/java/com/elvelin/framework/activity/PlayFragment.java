/*
 * Shows a web page inside a pull-to-refresh frame and turns selected link clicks into native
 * screens. The page loads lazily, the first time setMenuVisibility reports the fragment visible.
 * Pulling down reloads it, and onPageFinished ends the refresh and hides the progress bar and
 * dialog. shouldOverrideUrlLoading reads page_type and share_id from an http or https link's query
 * string and either opens a screen, sends a share request, or leaves the URL to the WebView. A
 * receiver registered in onViewCreated and unregistered in onDestroyView refreshes the user entity
 * after a tourist login.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bounty.activity.BountyNoviceTaskActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.request.MainPageItemRequest;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.smtred.activity.GiveSmtRedActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 玩一玩
 */
public class PlayFragment extends SuperFragment {

    /**
     * Loaded in onCreate and refreshed by the receiver; several screens get it as the "UserEntity"
     * extra.
     */
    private UserEntity userEntity;
    private PtrClassicFrameLayout mPtrFrame;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private String url = ApiConfig.webBaseUrl + "/wanzhuan.html";
    /**
     * Guards the one-time initial load in setMenuVisibility.
     */
    private boolean loaded;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userEntity = UserEntityStore.loadUserEntity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.main_pm);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only reloads; the refresh animation ends when onPageFinished calls
                // refreshComplete.
                webView.reload();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a refresh only when the content is scrolled to its top, so ordinary
                // scrolling is not taken as a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        WebSettings settings = webView.getSettings();
        // Without these settings, the page's scripts and DOM storage would not run.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPtrFrame.refreshComplete();
                progressBar.setVisibility(View.GONE);
                // Closes the dialog opened in setMenuVisibility for the first load.
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The return value: true means the link was handled natively. It stays true for an
                // empty or blank URL, which is then neither loaded nor opened.
                boolean b = true;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
                    if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
                        int index = url.lastIndexOf("?");
                        if (index > 0) {
                            Uri uri = Uri.parse(ApiConfig.activityServiceUrl + url.substring(index));
                            if (uri != null) {
                                String page_type = uri.getQueryParameter("page_type");
                                if (!TextUtils.isEmpty(page_type)) {
                                    //两个条件：一：需要登录的页面。二：卖家
                                    if ((!page_type.equals("7") && !page_type.equals("8") && !page_type.equals("9")
                                            && !page_type.equals("10") && !page_type.equals("11")) && SellerUtils.isSeller()) {
                                        // Beyond the existing note: every page_type outside
                                        // "7"–"11", including unknown values, sends a seller to
                                        // WXEntryActivity with isTourist and returns true, so the
                                        // link is not loaded.
                                        startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
                                        return b;
                                    }
                                    if (page_type.equals("1")) {
                                        startActivity(new Intent(getActivity(), MyShopActivity.class));
                                    } else if (page_type.equals("2")) {// 摇一摇
                                        startActivity(new Intent(getActivity(), MyShakeActivity.class).putExtra("UserEntity", userEntity).putExtra("Bountyid", "5").putExtra("Bountytype_id", "5").putExtra("Bountytask_name", "摇一摇"));
                                    } else if (page_type.equals("3")) {
                                        startActivity(new Intent(getActivity(), PrivateMoneyActivity.class).putExtra("UserEntity", userEntity));
                                    } else if (page_type.equals("4")) {// 抽奖
                                        startActivity(new Intent(getActivity(), LotteryDrawActivity.class).putExtra("UserEntity", userEntity));
                                    } else if (page_type.equals("5")) {// 新手任务
                                        startActivity(new Intent(getActivity(), BountyNoviceTaskActivity.class).putExtra("UserEntity", userEntity).putExtra("Bountyid", "2").putExtra("Bountytype_id", "2").putExtra("Bountytask_name", "新手任务"));
                                    } else if (page_type.equals("6")) {// 积分兑礼
                                        startActivity(new Intent(getActivity(), ScoreShoppingActivity.class));
                                    } else if (page_type.equals("7") || page_type.equals("8") || page_type.equals("9")
                                            || page_type.equals("10") || page_type.equals("11") || page_type.equals("18") || page_type.equals("19")) {
                                        // Types "7"–"11", "18" and "19" share one path: with a
                                        // share_id, a loading dialog is shown and
                                        // MainPageItemRequest runs; without one, nothing happens,
                                        // yet the link still counts as handled.
                                        String share_id = uri.getQueryParameter("share_id");
                                        if (!TextUtils.isEmpty(share_id)) {
                                            ((SuperActivity) getActivity()).showProgressDialog(R.string.loading);
                                            new MainPageItemRequest().execute(getActivity(), share_id);
                                        }
                                    } else if (page_type.equals("12")) {// 任务
                                        startActivity(new Intent(getActivity(), TaskActivity.class));
                                    } else if (page_type.equals("13")) {
                                        startActivity(new Intent(getActivity(), ShareTaskActivity.class));
                                    } else if (page_type.equals("14")) {
                                        startActivity(new Intent(getActivity(), ToMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                                    } else if (page_type.equals("15")) {// 悬赏
                                        startActivity(new Intent(getActivity(), BountyTaskAndLaunchActivity.class));
                                    }
                                    else if (page_type.equals("16")) {
                                        startActivity(new Intent(getActivity(), GiveSmtRedActivity.class));
                                    }
                                    else if (page_type.equals("17")) {
                                        startActivity(new Intent(getActivity(), BountyTaskAndLaunchActivity.class).putExtra("right", true));
                                    } else {
                                        // An unrecognised page_type falls back to loading the link
                                        // in the WebView.
                                        b = false;
                                    }
                                } else {
                                    b = false;
                                }
                            } else {
                                b = false;
                            }
                        } else {
                            b = false;
                        }
                    } else {
                        b = false;
                    }
                }
                // Unhandled links are loaded into this same WebView; these are non-http schemes,
                // links without a query, and unknown or missing page_type values.
                if (!b) {
                    view.loadUrl(url);
                }
                return b;
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.touristLoginAction);
        // Paired with the unregisterReceiver call in onDestroyView.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        // The dialog opened here is closed by hideProgressDialog in onPageFinished.
        if (menuVisibility && !loaded) {
            showProgressDialog(R.string.loading);
            loaded = true;
            webView.loadUrl(url);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {// 游客登录
                    // Refreshing here means screens opened from later link clicks receive the
                    // logged-in entity.
                    userEntity = UserEntityStore.loadUserEntity();
                }
            }
        }
    };


    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears the view down, balancing the registration in
        // onViewCreated.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
