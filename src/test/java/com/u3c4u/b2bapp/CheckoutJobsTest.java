/*
 * Robolectric tests for buying as the signed-in member, from the home, square and play tabs
 * through checkout and payment. goodsFromHome, buy and submit chain together: a home-tab goods row
 * leads to its detail page, the spec popup leads to the checkout, and the checkout leads to the
 * pay screen. Each test joins that chain where it needs to. Before each tap that starts a screen,
 * the recorded started activities are cleared, so that nextStarted returns the intent from that
 * tap. The tests check prices, coupons, gold tickets, balance payment and the order detail through
 * visible texts, toasts and the following screens.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelin.framework.activity.MainFragment;
import com.elvelin.framework.activity.MyselfFragment;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.SquareFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.bogal.activity.BogalNewGoodsBuy;
import com.elvelin.framework.bogal.activity.BogalPutawayDetailActivity;
import com.elvelin.framework.bogal.activity.GlobalActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.goldticket.activity.PickGoldTicketActivity;
import com.elvelin.framework.mycoupon.activity.MyCouPonActivity;
import com.elvelin.framework.mycoupon.activity.MyDuanHuanActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.u3c4u.b2bapp.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shopping and checkout: goods from the home tab, the square and play pages' links, coupons and gold tickets at checkout, redeeming a coupon code, the order after paying. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** From the signed-in tabs, the home tab's guess-you-like row of the goods opens its page (get_good_showmodel). */
	static GoodsDetailActivity goodsFromHome(TabActivity tabs, String name) throws Exception {
		// Tab 0 is the home page. The wait makes sure the goods name is rendered before its parent
		// view, the clickable row, is tapped.
		tabs.mTabHost.setCurrentTab(0);
		View home = HomeJobsTest.page(tabs, MainFragment.class);
		assertTrue(Host.runUntil(10000, () -> HomeJobsTest.withText(home, name) != null));
		// Clearing here keeps an intent from an earlier screen from being taken as the detail
		// page's.
		shadowOf(Host.app()).clearNextStartedActivities();
		((View) HomeJobsTest.withText(home, name).getParent()).performClick();
		GoodsDetailActivity a = MemberSteps.open(GoodsDetailActivity.class, HomeJobsTest.nextStarted(GoodsDetailActivity.class));
		// The page counts as ready only once the supplier name shows, buy is enabled and the stage
		// layout has a listener, since later taps depend on all three.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("示例供货商") && a.findViewById(R.id.buy).isEnabled()
				&& a.findViewById(R.id.stage_layout).hasOnClickListeners()));
		return a;
	}

	/** 立即购买 on the goods page: the first spec, count times, confirmed; the checkout opens with the seller's address and account. */
	static SubmitActivity buy(GoodsDetailActivity goods, int count) throws Exception {
		goods.findViewById(R.id.buy).performClick();
		// Tapping buy opens the spec popup; the radio button with view id 1 is checked as the
		// first spec.
		View spec = GoodsDetailJobsTest.popup();
		((RadioButton) spec.findViewById(R.id.value).findViewById(1)).setChecked(true);
		// The quantity starts at one, so add is tapped count - 1 times: a count of 4 gives three
		// taps.
		for (int i = 1; i < count; i++) {
			spec.findViewById(R.id.add).performClick();
		}
		shadowOf(Host.app()).clearNextStartedActivities();
		spec.findViewById(R.id.confirm).performClick();
		// The wait below needs both the address and the balance line, because the balance text
		// appears only after the checkout's loading has finished.
		SubmitActivity checkout = MemberSteps.open(SubmitActivity.class, HomeJobsTest.nextStarted(SubmitActivity.class));
		// the address, and the seller's account (可用余额…元, shown when the loading dialog closes)
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(checkout).contains("王小明")
				&& text(checkout, R.id.submit_v2_middle_balance_useful).startsWith("可用余额")));
		return checkout;
	}

	/**
	 * The id must name a TextView in the activity's layout, or the cast throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The checkout's 提交订单: the pay screen opens for the new order. */
	static PayActivity submit(SubmitActivity checkout) throws Exception {
		shadowOf(Host.app()).clearNextStartedActivities();
		checkout.findViewById(R.id.submit_pay).performClick();
		// The pay screen counts as ready once its four channels are listed. Later tests tap
		// channel 0 and channel 3 by index.
		PayActivity pay = MemberSteps.open(PayActivity.class, HomeJobsTest.nextStarted(PayActivity.class));
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		return pay;
	}

	@Test
	public void everyHomeGoodsOpensWithItsDetailAndSpec() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		GoodsDetailActivity goods = goodsFromHome(tabs, "数据线 1米");
		// The message lists every visible text, so a failure shows what the page did render.
		assertTrue(Host.visibleTexts(goods).toString(), Host.visibleTexts(goods).contains("USB-C 快充") && Host.visibleTexts(goods).contains("12.00"));
		// The spec popup opened from spec_layout lists both colours of the cable.
		goods.findViewById(R.id.spec_layout).performClick();
		View spec = GoodsDetailJobsTest.popup();
		assertTrue(MemberSteps.has(spec, "黑色") && MemberSteps.has(spec, "白色"));
		// The first goods page is finished before a second one is opened from the same tabs.
		goods.finish();
		SubmitActivity checkout = buy(goodsFromHome(tabs, "帆布包"), 1);
		assertTrue(Host.visibleTexts(checkout).toString(), Host.visibleTexts(checkout).contains("帆布包"));
	}

	@Test
	public void squareAndPlayPagesCarryTheirLinks() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// Tab 1's page carries the overseas link, which starts GlobalActivity.
		tapPageLink(tabs, 1, SquareFragment.class, "海外购");
		GlobalActivity global = MemberSteps.open(GlobalActivity.class, HomeJobsTest.nextStarted(GlobalActivity.class));
		// the overseas list has every goods item; the tablet's buy screen has its price table: "+" checks the limit
		ListView list = (ListView) global.findViewById(R.id.gobal_list);
		// At least 6 rows must be listed before position 4 is tapped.
		assertTrue(Host.runUntil(10000, () -> list.getAdapter().getCount() >= 6));
		list.performItemClick(null, 4, 4);
		BogalPutawayDetailActivity detail = MemberSteps.next(BogalPutawayDetailActivity.class);
		detail.findViewById(R.id.option_text).performClick();
		BogalNewGoodsBuy buy = MemberSteps.next(BogalNewGoodsBuy.class);
		assertTrue(Host.runUntil(10000, () -> buy.findViewById(R.id.goos_buy_activity_sureBtn).isEnabled()));
		// One tap on "+" is enough to raise the limit toast here, so the quantity cannot go up.
		buy.findViewById(R.id.goos_buy_activity_shopnum_addbtn).performClick();
		assertTrue(Host.runUntil(10000, () -> buy.getString(R.string.global_toast).equals(ShadowToast.getTextOfLatestToast())));
		// Cleared so that the next started intent is the one from the play page's link.
		shadowOf(Host.app()).clearNextStartedActivities();
		tapPageLink(tabs, 2, PlayFragment.class, "悬赏任务");
		HomeJobsTest.nextStarted(BountyTaskAndLaunchActivity.class);
	}

	/** Shows the tab, reads the page its web view loaded (as the web view gets it) and taps the link with that text. */
	private static void tapPageLink(TabActivity tabs, int tab, Class<? extends android.support.v4.app.Fragment> cls, String label) throws Exception {
		tabs.mTabHost.setCurrentTab(tab);
		WebView web = (WebView) HomeJobsTest.page(tabs, cls).findViewById(R.id.webview);
		// the page loads its start page the first time it shows
		assertTrue(Host.runUntil(10000, () -> shadowOf(web).getLastLoadedUrl() != null));
		String url = shadowOf(web).getLastLoadedUrl();
		String html;
		// Fetches the page's source from that URL and reads it whole: the \A delimiter matches
		// only at the start of input, so next() returns everything.
		try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
			html = in.useDelimiter("\\A").next();
		}
		// Finds an anchor whose text is exactly the label. Pattern.quote keeps the label's
		// characters literal, and group 1 holds the href.
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(label) + "</a>").matcher(html);
		assertTrue(label + " in " + html, m.find());
		shadowOf(Host.app()).clearNextStartedActivities();
		// The href comes from HTML source, so &amp; is turned back into &. It is then handed to
		// the app's web view client as a tap would be, which lets the app's own routing start the
		// screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
	}

	@Test
	public void couponAndGoldTicketUsedAtCheckoutAreSpent() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		GoodsDetailActivity goods = goodsFromHome(tabs, "帆布包");
		// Four bags make an order of 112.00, above the coupon's 99 threshold.
		SubmitActivity checkout = buy(goods, 4);
		assertTrue(Host.runUntil(10000, () -> text(checkout, R.id.submit_v2_middle_gold_useful).equals("1张可用")));
		// The coupon line reads like "3张可用"; removing the suffix leaves the count of coupons on
		// offer.
		int coupons = Integer.parseInt(text(checkout, R.id.submit_v2_middle_coupon_useful).replace("张可用", ""));
		assertTrue(coupons > 0);
		// the seller's coupon (满99减10) for the 112.00 order; taken back (不使用), the full price is due again
		assertEquals("￥112.00", text(checkout, R.id.submit_pay_price));
		// With the 满99减10 coupon, 112.00 becomes 102.00.
		pickCoupon(checkout, R.id.submit_order_coupon_fragment_surebtn);
		assertEquals("￥102.00", text(checkout, R.id.submit_pay_price));
		// option_text is the picker's 不使用, which takes the coupon back off.
		pickCoupon(checkout, R.id.option_text);
		assertEquals("￥112.00", text(checkout, R.id.submit_pay_price));
		// The coupon is picked again so that it is in use when the order is submitted.
		pickCoupon(checkout, R.id.submit_order_coupon_fragment_surebtn);
		// the seller's gold ticket
		checkout.findViewById(R.id.submit_v2_middle_gold_use).performClick();
		PickGoldTicketActivity tickets = MemberSteps.next(PickGoldTicketActivity.class);
		ListView rows = (ListView) tickets.findViewById(android.R.id.list);
		((android.widget.CheckBox) MemberSteps.row(rows, "71").findViewById(R.id.activity_goldticket_choose)).setChecked(true);
		tickets.findViewById(R.id.option_text).performClick();
		MemberSteps.returnTo(checkout, tickets);
		submit(checkout);
		// the next checkout has neither left
		SubmitActivity again = buy(goods, 4);
		assertTrue(Host.runUntil(10000, () -> (coupons - 1 + "张可用").equals(text(again, R.id.submit_v2_middle_coupon_useful))
				&& "0张可用".equals(text(again, R.id.submit_v2_middle_gold_useful))));
	}

	/** The checkout's coupon picker: with surebtn the seller's 满99 coupon is ticked and confirmed, with option_text 不使用. */
	private static void pickCoupon(SubmitActivity checkout, int button) throws Exception {
		checkout.findViewById(R.id.submit_v2_middle_coupon_use).performClick();
		SubmitOrderCouponActivity picker = MemberSteps.next(SubmitOrderCouponActivity.class);
		// Only the confirm path ticks a coupon; the 不使用 path taps its button with nothing
		// selected.
		if (button == R.id.submit_order_coupon_fragment_surebtn) {
			ListView list = (ListView) picker.findViewById(android.R.id.list);
			View row = MemberSteps.row(list, "满99使用");
			assertTrue(MemberSteps.has(row, "全场通用"));
			// The item click assumes the 满99 row sits at position 0 of the list.
			list.performItemClick(row, 0, 0);
		}
		picker.findViewById(button).performClick();
		// Returning hands the picker's result back to the checkout, which then updates its price.
		MemberSteps.returnTo(checkout, picker);
	}

	@Test
	public void redeemOnlyAnUnclaimedCouponCode() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// Tab 4 is the "my" page, whose coupon entry opens MyCouPonActivity.
		tabs.mTabHost.setCurrentTab(4);
		HomeJobsTest.page(tabs, MyselfFragment.class).findViewById(R.id.linear_myself_coupon).performClick();
		MyCouPonActivity coupons = MemberSteps.open(MyCouPonActivity.class, HomeJobsTest.nextStarted(MyCouPonActivity.class));
		assertTrue(MemberSteps.shows(coupons, "可使用("));
		// Records the usable count before redeeming, so the later check expects exactly one more.
		int usable = usable(coupons);
		coupons.findViewById(R.id.option_text).performClick();
		MyDuanHuanActivity redeem = MemberSteps.next(MyDuanHuanActivity.class);
		EditText code = (EditText) redeem.findViewById(R.id.form_edit1);
		// An unknown code gets the invalid-or-already-claimed toast and the screen stays open.
		code.setText("NOCODE");
		redeem.findViewById(R.id.form_submit).performClick();
		assertTrue(Host.runUntil(10000, () -> "兑换码无效或已被领取".equals(ShadowToast.getTextOfLatestToast())));
		// GIFT5 is redeemable; success finishes the redeem screen.
		code.setText("GIFT5");
		redeem.findViewById(R.id.form_submit).performClick();
		assertTrue(Host.runUntil(10000, redeem::isFinishing));
		MemberSteps.returnTo(coupons, redeem);
		assertTrue(MemberSteps.shows(coupons, "可使用(" + (usable + 1) + ")"));
	}

	/** The count on MyCouPonActivity's 可使用 tab. */
	private static int usable(Activity coupons) {
		// Takes the first visible text starting with the tab label and removes every non-digit:
		// "可使用(12)" gives 12. If no such text is found, it fails with the list of texts.
		for (String t : Host.visibleTexts(coupons)) {
			if (t.startsWith("可使用(")) {
				return Integer.parseInt(t.replaceAll("\\D", ""));
			}
		}
		throw new AssertionError(Host.visibleTexts(coupons).toString());
	}

	@Test
	public void orderDetailAfterPayingOpensAndCancels() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		PayActivity pay = submit(buy(goodsFromHome(tabs, "帆布包"), 1));
		// WeChat answers unpaid: the pay result's 详情 opens the order by its pay order number
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(0).performClick();
		MemberSteps.open(WXPayEntryActivity.class, HomeJobsTest.nextStarted(WXPayEntryActivity.class));
		PayDetailActivity result = MemberSteps.open(PayDetailActivity.class, HomeJobsTest.nextStarted(PayDetailActivity.class));
		result.findViewById(R.id.order_paysucess_orderDetailBtn).performClick();
		OrderManagerDetailActivity detail = MemberSteps.next(OrderManagerDetailActivity.class);
		// The detail screen receives the pay order number, which starts with P.
		assertTrue(detail.getIntent().getStringExtra("order_no").startsWith("P"));
		assertTrue(MemberSteps.shows(detail, "待付款"));
		assertTrue(Host.visibleTexts(detail).toString(), Host.visibleTexts(detail).contains("帆布包"));
		// Cancelling asks first, and MemberSteps.confirm answers the dialog.
		MemberSteps.click(detail, R.id.order_cancel);
		MemberSteps.confirm();
		assertTrue(Host.runUntil(10000, () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(MemberSteps.shows(detail, "已取消"));
	}

	@Test
	public void anOrderTheBalanceCoversIsPaid() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		SubmitActivity checkout = buy(goodsFromHome(tabs, "帆布包"), 1);
		// the switch takes the balance the seller's account answered (可用余额…元, shown when the loading dialog closes)
		assertTrue(Host.runUntil(10000, () -> text(checkout, R.id.submit_v2_middle_balance_useful).startsWith("可用余额")));
		((android.widget.CompoundButton) checkout.findViewById(R.id.submit_v2_middle_balance_switch)).setChecked(true);
		assertEquals("￥0.00", text(checkout, R.id.submit_pay_price));
		shadowOf(Host.app()).clearNextStartedActivities();
		checkout.findViewById(R.id.submit_pay).performClick();
		// nothing left to pay: the pay screen shows the result at once
		assertTrue(MemberSteps.open(PayActivity.class, HomeJobsTest.nextStarted(PayActivity.class)).isFinishing());
		PayDetailActivity result = MemberSteps.open(PayDetailActivity.class, HomeJobsTest.nextStarted(PayDetailActivity.class));
		assertTrue(Host.visibleTexts(result).contains("支付成功"));
		result.findViewById(R.id.order_paysucess_orderDetailBtn).performClick();
		OrderManagerDetailActivity detail = MemberSteps.next(OrderManagerDetailActivity.class);
		// A paid order shows the order_daifah status and offers no 去付款 button.
		assertTrue(MemberSteps.shows(detail, detail.getString(R.string.order_daifah)));
		assertTrue(!Host.visibleTexts(detail).contains("去付款"));
	}

	@Test
	public void alipayTransferShowsTheOrdersAmountAndGoods() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		PayActivity pay = submit(buy(goodsFromHome(tabs, "数据线 1米"), 2));
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(3).performClick();
		assertTrue(Host.runUntil(10000, pay::isFinishing));
		AlipayTransfersActivity progress = MemberSteps.next(AlipayTransfersActivity.class);
		// 2 x 12.00 and the postage (8.00)
		assertTrue(Host.visibleTexts(progress).toString(), Host.visibleTexts(progress).contains("数据线 1米")
				&& Host.visibleTexts(progress).contains("32"));
	}
}
