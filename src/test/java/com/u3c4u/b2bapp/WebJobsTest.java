/*
 * Robolectric tests of two web screens. The backend is started once for the class, and each test
 * signs in as a seller. The first test opens an article page and answers the share SDK through a
 * system property. It then taps share and then QQ, and waits for two records. The second test
 * feeds jumpto links straight to the page's WebViewClient and checks the activity intent each one
 * starts.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elvelin.framework.bounty.entiy.GoodsEntity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.web.SubWebViewActivity;
import com.elvelin.framework.web.WebViewActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages and the discovery feed: share for credit, the feed, links that jump to native screens. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@After
	public void noShareAnswer() {
		// System properties are shared by the whole JVM, so the share answer set inside a test is
		// removed after it instead of leaking into the next test.
		System.clearProperty("sdk.share.result");
	}

	@Test
	public void shareAnArticleToQqEarnsShareCredit() throws Exception {
		Host.signInAsSeller();
		GoodsEntity article = new GoodsEntity();
		article.Id = 11;
		article.type = 1;
		article.name = "春季新品怎么卖";
		article.link_url = "http://www.mall.example/article/11.html";
		SubWebViewActivity page = open(SubWebViewActivity.class, new Intent(Host.app(), SubWebViewActivity.class)
				.putExtra("url", article.link_url).putExtra("GoodsEntity", article));
		// Set before the tap so the answer is already in place when the QQ option is chosen.
		System.setProperty("sdk.share.result", "complete");
		page.findViewById(R.id.option_text).performClick();
		// The option text opens a popup window, and the QQ button is looked up inside its content
		// view.
		View sheet = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.qq).performClick();
		// Polls until a gift_share record carries gift_id 11, the Id given to the article above,
		// or the 10000 bound runs out.
		assertTrue(Host.runUntil(10000, () -> record("gift_share", "gift_id", "11") != null));
		assertTrue(Host.runUntil(10000, () -> record("task_finished", "share_true", "1") != null));
	}

	@Test
	public void pageLinksJumpToPayAndToGoods() throws Exception {
		Host.signInAsSeller();
		WebViewActivity page = open(WebViewActivity.class, new Intent(Host.app(), WebViewActivity.class)
				.putExtra("url", "http://www.mall.example/zt/goods.html"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Cleared here so the nextStarted calls below see only what the links start, not what
		// opening the page started.
		forgetStarted();
		// Calling the client directly stands in for the page navigating. The jumpto=goods and pid
		// query parameters lead to the goods detail screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/zt/goods.html?jumpto=goods&pid=101");
		Intent goods = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/zt/buy.html?jumpto=pay&payId=12");
		Intent pay = nextStarted();
		assertEquals(GoldTicketPayActivity.class.getName(), pay.getComponent().getClassName());
		// payId=12 in the link comes back as the orderId extra "12", with ordertype 2.
		assertEquals("12", pay.getStringExtra("orderId"));
		assertEquals(2, pay.getIntExtra("ordertype", 0));
		// Following the pay link also finishes the web page.
		assertTrue(page.isFinishing());
	}
}
