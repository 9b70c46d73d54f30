/*
 * Displays the page named by the launching intent's "url" extra and turns certain links into
 * native screens. The WebViewClient inspects the jumpto query parameter of each http(s) link. The
 * value pay opens GoldTicketPayActivity, message fetches a message record with MsgInfoTask, and
 * any other value that comes with a pid fetches a goods record with GoodsModelTask. Both tasks
 * post JSON through SoapClient off the main thread and then, back on it, open detail, order,
 * wallet or web screens from the reply. loadUrl and onNewIntent clear the page history once the
 * new page finishes, so back leaves the screen.
 */
package com.elvelin.framework.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.message.response.MsgInfoResponse;
import com.elvelin.framework.myself.wallet.activity.MySelfWalletActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

public class WebViewActivity extends SuperWebViewActivity implements View.OnClickListener {
    /**
     * Taken from the "shareInfo" extra. The share label is shown only when it has a non-empty
     * shareUrl.
     */
    private ShareInfo shareInfo;
    private int shareType = 1;
    /**
     * Set by loadUrl and consumed by the next onPageFinished, which then wipes the page history.
     * Example: after browsing A1 and A2, a new intent loads B. Once B finishes, the history holds
     * only B, so back() finishes the activity.
     */
    private boolean clearHistoryOnFinish;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null title leaves the action bar to the page titles reported by the chrome client.
        title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : null;
        titleView.setText(title);
        // The QQ instance is bound to this activity and must exist before UserInfo reads its
        // token.
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareUrl)) {
            findViewById(R.id.option_text).setVisibility(View.VISIBLE);
            findViewById(R.id.option_text).setOnClickListener(this);
            TextView textView = (TextView) findViewById(R.id.option_text);
            textView.setText("分享");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is reset before clearing, so only the first page to finish after a
                // loadUrl wipes the history.
                if (clearHistoryOnFinish) {
                    clearHistoryOnFinish = false;
                    view.clearHistory();
                }
                mPtrFrame.refreshComplete();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is never shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null or blank links are swallowed by returning true without loading.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
                    if (url.trim().startsWith("tel:")) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.trim()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                        return true;
                    }
                    // Only http and https links are checked for native routes. Other schemes fall
                    // through to view.loadUrl below.
                    if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
                        Uri uri = Uri.parse(url);
                        // 判断是否是支付链接
                        String jumpto = uri.getQueryParameter("jumpto");
                        if (!TextUtils.isEmpty(jumpto) && !TextUtils.isEmpty(jumpto.trim())) {
                            if (jumpto.trim().equals("pay")) {
                                String payId = uri.getQueryParameter("payId");
                                // Without a payId nothing opens, but returning true still keeps
                                // the link from loading.
                                if (!TextUtils.isEmpty(payId) && !TextUtils.isEmpty(payId.trim())) {
                                    startActivity(new Intent(WebViewActivity.this, GoldTicketPayActivity.class)
                                            .putExtra("orderId", payId)
                                            .putExtra("ordertype", 2));
                                    finish();
                                }
                                return true;
                            } else if (jumpto.trim().equals("message")) {
                                String gid = uri.getQueryParameter("gid");
                                String type = uri.getQueryParameter("type");
                                // gid and type must both be present. The task receives them in
                                // that order, as params[0] and params[1].
                                if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(type)) {
                                    showProgressDialog(R.string.loading);
                                    // execute receives the String[] itself as its varargs array,
                                    // so the Object[] seen in doInBackground is that same String[]
                                    // and the cast there holds.
                                    new MsgInfoTask().execute(new String[]{gid, type});
                                }
                                return true;
                            } else {//默认商品
                                // Any other jumpto value is treated as a goods link keyed by pid.
                                // Without a pid the code falls through and the page loads
                                // normally.
                                String good_id = uri.getQueryParameter("pid");
                                if (!TextUtils.isEmpty(good_id) && !TextUtils.isEmpty(good_id.trim())) {
                                    showProgressDialog(R.string.loading);
                                    new GoodsModelTask().execute(new String[]{good_id});
                                    return true;
                                }
                            }
                        }
                    }
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });
        // Loads through loadUrl so the history is cleared once the first page finishes.
        loadUrl(getIntent().getStringExtra("url"));
    }

    private void loadUrl(String url) {
        clearHistoryOnFinish = true;
        webView.loadUrl(url);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent replaces the current page and, through clearHistoryOnFinish, its
        // history. The title and share info read in onCreate stay as they were.
        loadUrl(intent.getStringExtra("url"));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // onCreate attaches this listener to the label only when shareInfo has a shareUrl, so
            // here shareInfo is non-null.
            case R.id.option_text:
                // 分享
                new BountyShareDispatcher(this,
                        shareInfo.imgUrl, MaisidiApplication.getInstance().api,
                        shareInfo.shareUrl, shareInfo.title, shareInfo.content, shareType, "2", "0")
                        .show(findViewById(R.id.webview_parent));
                break;
            default:

                break;
        }
        // Passes the click on so the parent still handles the action-bar back button.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ SDK callback
        if (requestCode == 10103) {
            // Only successful QQ results are forwarded to the QQ SDK with qqShareListener.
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

    /**
     * Looks up a message record by gid and type and opens the screen that its stype names.
     */
    private class MsgInfoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMsgInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * Posts {FAction: GetMsgInfo, gid, type} as JSON to the IchatMain method at
         * ApiConfig.icatMessageUrl. Any exception is printed and null is returned.
         */
        protected String fetchMsgInfo(String... params) {
            String responseString = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FAction", "GetMsgInfo");
                jsonObject.put("gid", params[0]);
                jsonObject.put("type", params[1]);
                SoapClient client = new SoapClient();
                responseString = client.postSoap(jsonObject.toString(), "IchatMain", ApiConfig.icatMessageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        /**
         * Exceptions from parsing or from starting activities are printed and otherwise ignored.
         */
        protected void handleResult(String result) {
            try {
                parseResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseResponse(String result) throws Exception {
            // Hidden first, so the dialog from showProgressDialog closes on every outcome, even
            // when a later step throws.
            hideProgressDialog();
            MsgInfoResponse msgResult = JsonUtil.fromJson3(result, MsgInfoResponse.class);
            // "0000" in Code marks success. Otherwise the server's Message is toasted, or a
            // generic request error when there is no Message or nothing was parsed.
            if (msgResult != null && !TextUtils.isEmpty(msgResult.Code) && msgResult.Code.equals("0000")) {
                if (msgResult.Data == null) {
                    showToast(R.string.data_error);
                } else {
                    // stype 1 opens a new web screen, 2 chains a goods lookup, 3 opens the order
                    // detail and 4 opens the wallet. Any other value does nothing.
                    switch (msgResult.Data.stype) {
                        case 1: //M站
                            startActivity(new Intent(WebViewActivity.this, WebViewActivity.class)
                                    .putExtra("url", msgResult.Data.link_url));
                            break;
                        case 2: //商品
                            if (!TextUtils.isEmpty(msgResult.Data.goods_id)) {
                                // A new dialog is shown because this task's dialog was just
                                // hidden. GoodsModelTask hides it again.
                                showProgressDialog(R.string.loading);
                                new GoodsModelTask().execute(new String[]{msgResult.Data.goods_id});
                            }
                            break;
                        case 3: //我的订单
                            if (!TextUtils.isEmpty(msgResult.Data.order_no)) {
                                startActivity(new Intent(WebViewActivity.this, OrderManagerDetailActivity.class)
                                        .putExtra("UserEntity", userEntity)
                                        .putExtra("order_no", msgResult.Data.order_no));
                            }
                            break;
                        case 4: //我的钱包
                            startActivity(new Intent(WebViewActivity.this, MySelfWalletActivity.class));
                            break;
                    }
                }
            } else if (msgResult != null && !TextUtils.isEmpty(msgResult.Message))
                showToast(msgResult.Message);
            else
                showToast(R.string.requesterror);
        }
    }

    /**
     * Fetches a goods record by id for the current seller and opens the ordinary or score-shop
     * detail screen, depending on good_type.
     */
    private class GoodsModelTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchGoodModel((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * Posts {goodAction: get_good_showmodel, seller_id, good_id} as JSON to
         * ApiConfig.goodsWebServiceUrl. Any exception, including one from a null userEntity, is
         * printed and null is returned.
         */
        protected String fetchGoodModel(String... params) {
            String responseString = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodAction", "get_good_showmodel");
                jsonObject.put("seller_id", userEntity.getSeller_id());
                jsonObject.put("good_id", params[0]);
                SoapClient client = new SoapClient();
                responseString = client.postSoap(jsonObject.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        protected void handleResult(String result) {
            try {
                parseResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseResponse(String result) throws Exception {
            // An empty or null reply only hides the dialog. No toast is shown.
            hideProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    // Code is trimmed before it is compared with "0000". A missing Data or
                    // good_model then throws a JSONException, which handleResult prints.
                    if (jsonObject.has("Code") && !TextUtils.isEmpty(jsonObject.getString("Code")) && jsonObject.getString("Code").trim().equals("0000")) {
                        JSONObject goodsJson = jsonObject.getJSONObject("Data").getJSONObject("good_model");
                        // good_type 0 is an ordinary item shown in GoodsDetailActivity, and 1 is a
                        // score-shop item. Other values open nothing.
                        if (jsonObject.getJSONObject("Data").getInt("good_type") == 0) {
                            GoodsEntity model = JsonUtil.fromJson3(goodsJson.toString(), GoodsEntity.class);
                            if (model != null)
                                startActivity(new Intent(WebViewActivity.this, GoodsDetailActivity.class)
                                        .putExtra("entity", model));
                        } else if (jsonObject.getJSONObject("Data").getInt("good_type") == 1) {
                            ScoreShopGoodsEntry model = JsonUtil.fromJson3(jsonObject.getJSONObject("Data").getJSONObject("good_model").toString(), ScoreShopGoodsEntry.class);
                            // The score-shop screen also needs the product base URL saved in
                            // preferences under produbasecturl. Without it, nothing opens.
                            String url = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
                            if (!TextUtils.isEmpty(url)) {
                                Intent it = new Intent(WebViewActivity.this, ScoreShoppingPutawayDetailActivity.class);
                                it.putExtra("UserEntity", userEntity);
                                it.putExtra("producturl", url);
                                it.putExtra("ScoreShopGoodsEntry", model);
                                startActivity(it);
                            }
                        }
                    } else if (jsonObject.has("Message") && !TextUtils.isEmpty(jsonObject.getString("Message")))
                        showToast(jsonObject.getString("Message"));
                }
            }
        }
    }
}
