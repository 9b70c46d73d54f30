/*
 * Robolectric tests that drive the app's pay screens end to end against a backend started once for
 * the class, with a seller signed in again before each test. openPay builds a PayActivity for one
 * fixed order and returns only when its channel list holds four rows. The tests then tap a channel
 * by position (0 WeChat, 2 bank card, 3 Alipay transfer) and follow the activity that tap starts.
 * Each flow is checked through the extras of the intents started next, or through the texts the
 * reached screen shows. transferProgress and tapPageLink hold the Alipay-transfer and web-link
 * steps that the gold-ticket test repeats for two orders.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskResultActivity;
import com.elvelin.framework.goldticket.activity.GoldTicketActivity;
import com.elvelin.framework.goldticket.activity.TradeActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.web.WebViewPayActivity;
import com.u3c4u.b2bapp.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Paying: an order (unpaid WeChat answer, bank pages), a reward-task order, the Alipay-transfer progress, pay on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * Runs once before any test of the class, while signIn runs before each one, so all tests
	 * share a single backend start.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		// Every test begins signed in as the seller.
		Host.signInAsSeller();
	}

	/**
	 * Opens the pay screen for order 1 with a total of 59.0 and no points, and waits until the
	 * four pay channels are listed; callers rely on that count to pick channels by position, and
	 * the assertion fails if it is never reached.
	 */
	static PayActivity openPay() {
		// The address goes into the intent as the AddressEntity extra, filled field by field with
		// sample values.
		AddressEntity address = new AddressEntity();
		address.setAccept_name("王小明");
		address.setMobile("13800000001");
		address.setProvince_name("北京市");
		address.setCity_name("北京市");
		address.setArea_name("东城区");
		address.setAddress("示例路1号");
		// totalPrice is passed as a string, and the result pages show it as 59.00; orderNo
		// reappears on the pay result and on the order link of the transfer progress, so a change
		// to either extra must be matched in those assertions.
		Intent i = new Intent(Host.app(), PayActivity.class).putExtra("totalPrice", "59.0").putExtra("orderId", "1")
				.putExtra("orderNo", "20240501000001").putExtra("pay_orderId", "P20240501000001").putExtra("AddressEntity", address)
				.putExtra("totalScore", 0).putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN").putExtra("ordertype", 0);
		PayActivity pay = Host.open(PayActivity.class, i);
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		// The channels are filled in after the screen opens, so the count is polled rather than
		// read once.
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		return pay;
	}

	@Test
	public void payAnOrderUnpaidByWeChatThenByBank() throws Exception {
		PayActivity pay = openPay();
		// The notice asks for payment within 30 minutes; it is read through the text helper at the
		// end of the class.
		assertEquals("请在30分钟内完成支付", text(pay, R.id.notice));
		// WeChat (payment_id 9): the prepay goes to WeChat, whose answer (unpaid) comes back through WXPayEntryActivity
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(0).performClick();
		// peekNextStartedActivity leaves the intent queued, so Host.openNext can still take it
		// once it is there.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals(WXPayEntryActivity.class.getName(), Host.openNext().getClass().getName());
		// WeChat's answer reaches the pay screen, which opens the pay result and closes
		PayDetailActivity detail = MemberSteps.open(PayDetailActivity.class, HomeJobsTest.nextStarted(PayDetailActivity.class));
		// Passing WeChat's answer on closes the pay screen, so it must already be finishing by the
		// time the result page is up.
		assertTrue(pay.isFinishing());
		List<String> texts = Host.visibleTexts(detail);
		// The list itself is the failure message, so a mismatch shows every text on the page; 支付取消
		// is the cancelled status an unpaid answer gets, and the total appears with two decimals.
		assertTrue(texts.toString(), texts.contains("支付取消") && texts.contains("金额￥：59.00") && texts.contains("20240501000001"));
		// pay again, by bank card this time: the bank's pages open
		detail.findViewById(R.id.order_paysucess_continuePayBtn).performClick();
		// Unlike peek, getNextStartedActivity removes the intent, so the new pay screen is built
		// from the very intent the continue button started.
		Intent again = shadowOf(Host.app()).getNextStartedActivity();
		// The second attempt keeps the pay order id from openPay, so it pays the same order rather
		// than a new one.
		assertEquals("P20240501000001", again.getStringExtra("pay_orderId"));
		PayActivity pay2 = Host.open(PayActivity.class, again);
		ViewGroup channels = (ViewGroup) pay2.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		// Position 2 is the bank card channel; the flow stops at the intent and never loads the
		// bank's page.
		channels.getChildAt(2).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		Intent bank = shadowOf(Host.app()).getNextStartedActivity();
		// The bank pages open in WebViewPayActivity, which is given both the page to load and the
		// page that means success.
		assertEquals(WebViewPayActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("http://www.mall.example/bankpay", bank.getStringExtra("url"));
		assertEquals("http://www.mall.example/bankpay/success", bank.getStringExtra("successUrl"));
	}

	@Test
	public void payARewardTaskOrderUnpaid() throws Exception {
		// NewTaskCommitActivity opens the pay screen with the task's pay order
		RewardTaskEntity task = new RewardTaskEntity();
		// Only the amount is set; the result page shows it back with two decimals as 15.00.
		task.task_amount = 15;
		GoldTicketPayActivity pay = Host.open(GoldTicketPayActivity.class, new Intent(Host.app(), GoldTicketPayActivity.class)
				.putExtra("orderId", "7").putExtra("ordertype", 3).putExtra("rewardTaskEntity", task));
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		channels.getChildAt(0).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals(WXPayEntryActivity.class.getName(), Host.openNext().getClass().getName());
		// The result page must be handed the same order id, 7, that the pay screen was opened
		// with.
		NewTaskResultActivity result = MemberSteps.open(NewTaskResultActivity.class, HomeJobsTest.nextStarted(NewTaskResultActivity.class));
		assertEquals("7", result.getIntent().getStringExtra("orderId"));
		List<String> texts = Host.visibleTexts(result);
		// The cancel label is read from the string resources, so a wording change there does not
		// break the check.
		assertTrue(texts.toString(), texts.contains(result.getString(R.string.bountytask_new_result_cancel)) && texts.contains("15.00"));
	}

	@Test
	public void alipayTransferShowsItsProgress() throws Exception {
		PayActivity pay = openPay();
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(3).performClick();
		// The transfer channel closes the pay screen before its progress page is opened, so the
		// test waits for finishing first.
		assertTrue(Host.runUntil(10000, pay::isFinishing));
		AlipayTransfersActivity progress = (AlipayTransfersActivity) Host.openNext();
		List<String> texts = Host.visibleTexts(progress);
		// The two progress steps, the amount, the goods name and the account to pay to must all be
		// visible.
		for (String t : new String[] {"提交转账申请", "客服确认到账", "59.00", "保温杯 500ml", "pay@mall.example"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		// The order-number link opens the order's detail with the orderNo that openPay sent.
		progress.findViewById(R.id.check_orderno).performClick();
		Intent order = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(OrderManagerDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("20240501000001", order.getStringExtra("order_no"));
	}

	/** Reads the page the web view loaded (as the web view gets it) and taps its link with that text. */
	static void tapPageLink(android.webkit.WebView web, String label) throws Exception {
		// The page is fetched again over the network from the URL the web view last loaded,
		// because Robolectric's web view renders no page whose links could be tapped.
		String html;
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			// With the start-of-input delimiter, the scanner returns the whole stream as one
			// token.
			html = in.useDelimiter("\\A").next();
		}
		// Only an anchor written exactly as <a href="..."> with the label as its whole text
		// matches; the label is quoted so its characters are taken literally, and the href is
		// captured as group 1.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"([^\"]+)\">" + java.util.regex.Pattern.quote(label) + "</a>").matcher(html);
		assertTrue(label + " in " + html, m.find());
		// Queued starts are dropped first, so whatever the caller reads next was started by this
		// link.
		shadowOf(Host.app()).clearNextStartedActivities();
		// The href comes from raw HTML, so &amp; is turned back into &; the URL goes to the web
		// view client's override hook, the same path a tap on the link takes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
	}

	/** The pay screen's Alipay transfer: the progress of the order's transfer. */
	static List<String> transferProgress(GoldTicketPayActivity pay) throws Exception {
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		// The channel list must reach four rows before position 3, the Alipay transfer, exists.
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		channels.getChildAt(3).performClick();
		assertTrue(Host.runUntil(10000, pay::isFinishing));
		// The progress page is opened from the intent the pay screen started, and only its visible
		// texts are returned.
		return Host.visibleTexts(MemberSteps.open(AlipayTransfersActivity.class, HomeJobsTest.nextStarted(AlipayTransfersActivity.class)));
	}

	@Test
	public void alipayTransferForAGoldTicketOrderAndAGoldwinOrder() throws Exception {
		// the member is a 小兵 (seller type 0): its "收益" opens the gold tickets
		synchronized (MemberSteps.store()) {
			// The seller record is changed under the store's own lock, and set to type 0 before
			// the tabs are built, so the 收益 entry opens the gold tickets.
			MemberSteps.record("seller", "seller_id", 1).addProperty("dt_seller_type", "0");
		}
		com.elvelin.framework.activity.TabActivity tabs = MemberSteps.signedInTabs();
		// Clears queued starts so nextStarted finds the gold-ticket screen that the 收益 tap opens.
		shadowOf(Host.app()).clearNextStartedActivities();
		GoldAndOlderJobsTest.myTab(tabs).findViewById(R.id.linear_myself_revenue).performClick();
		GoldTicketActivity tickets = MemberSteps.open(GoldTicketActivity.class, HomeJobsTest.nextStarted(GoldTicketActivity.class));
		// The center tab lists the tickets, among them the row numbered 72, whose state button
		// opens the trade.
		tickets.findViewById(R.id.center).performClick();
		GoldAndOlderJobsTest.pageRow(tickets, "编号：72").findViewById(R.id.activity_goldticket_state_txt).performClick();
		TradeActivity trade = MemberSteps.open(TradeActivity.class, HomeJobsTest.nextStarted(TradeActivity.class));
		// The confirm button is tapped only once it is enabled, after the trade screen has its
		// data.
		assertTrue(Host.runUntil(10000, () -> trade.findViewById(R.id.goldticket_trade_confirm).isEnabled()));
		trade.findViewById(R.id.goldticket_trade_confirm).performClick();
		List<String> texts = transferProgress(MemberSteps.open(GoldTicketPayActivity.class, HomeJobsTest.nextStarted(GoldTicketPayActivity.class)));
		// Both orders go through the same transfer path; the ticket order shows its amount, 80.8,
		// and the name 金票72.
		assertTrue(texts.toString(), texts.contains("80.8") && texts.contains("金票72"));
		// a goldwin order: the play tab's 金赢 page and its pay link
		tabs.mTabHost.setCurrentTab(2);
		android.webkit.WebView play = (android.webkit.WebView) HomeJobsTest.page(tabs, PlayFragment.class).findViewById(R.id.webview);
		assertTrue(Host.runUntil(10000, () -> shadowOf(play).getLastLoadedUrl() != null)); // the tab loads its page once shown
		tapPageLink(play, "金赢");
		// The 金赢 link opens a WebViewActivity whose own page has the 去支付 link, which starts a
		// gold-ticket pay screen.
		WebViewActivity page = MemberSteps.open(WebViewActivity.class, HomeJobsTest.nextStarted(WebViewActivity.class));
		tapPageLink((android.webkit.WebView) page.findViewById(R.id.webview), "去支付");
		texts = transferProgress(MemberSteps.open(GoldTicketPayActivity.class, HomeJobsTest.nextStarted(GoldTicketPayActivity.class)));
		assertTrue(texts.toString(), texts.contains("300.00") && texts.contains("金赢 30天理财"));
	}

	@Test
	public void payChannelsShowOnWifi() throws Exception {
		// a phone on Wi-Fi only still gets the pay channels
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is replaced, by a connected Wi-Fi one; openPay then fails unless
		// the four channels still appear.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		openPay();
	}
	/**
	 * Fails with a ClassCastException if the view is not a TextView, and with a
	 * NullPointerException if the id is not on the screen.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
