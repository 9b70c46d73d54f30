/*
 * Shows a score item's page in a WebView, using a URL formed by appending the entry's good_id to
 * the "producturl" extra. When the submit button is tapped, it passes the same user, entry and
 * base URL on to ScoreShopGoodsBuy. Nothing is fetched or parsed here; the screen only passes
 * intent extras along.
 */
package com.elvelin.framework.scoreshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.u3c4u.b2bapp.R;

/**
 * 积分商品详情：网页 producturl + good_id，底部“立即兑换”进 ScoreShopGoodsBuy。
 * extras "UserEntity"、"producturl"、"ScoreShopGoodsEntry"（可带 "parentid"，这里不用）。
 */
public class ScoreShoppingPutawayDetailActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreshop_putaway_detail);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_goods_detail_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        final Intent intent = getIntent();
        final ScoreShopGoodsEntry entry = (ScoreShopGoodsEntry) intent.getSerializableExtra("ScoreShopGoodsEntry");
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Plain concatenation with no separator: a base ending in "id=" and good_id 42 give
        // "...id=42", so the base must already end where the id belongs.
        webView.loadUrl(intent.getStringExtra("producturl") + entry.good_id);
        // Each extra is forwarded under the same key it arrived with.
        findViewById(R.id.s3_submit).setOnClickListener(v -> startActivity(new Intent(this, ScoreShopGoodsBuy.class)
                .putExtra("UserEntity", intent.getSerializableExtra("UserEntity"))
                .putExtra("ScoreShopGoodsEntry", entry)
                .putExtra("producturl", intent.getStringExtra("producturl"))));
    }
}
