/*
 * Robolectric tests for screens reached from the member's tabs: a downline merchant's note, points
 * exchanged for a coupon, gold ticket trades between two members, and an old-cart order for
 * pick-up. Each test signs in, clears started activities with forgetStarted, and follows each tap
 * to the screen it started. It then checks the backend record the action writes, read through
 * MemberSteps.record. myTab and pageRow wait for views that load later before returning them.
 * Tests that change seller records do so in a block synchronized on the shared store, before
 * sign-in.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.confirm;
import static com.u3c4u.b2bapp.BountySteps.forgetStarted;
import static com.u3c4u.b2bapp.BountySteps.startedForResult;
import static com.u3c4u.b2bapp.MemberSteps.has;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static com.u3c4u.b2bapp.MemberSteps.signedInTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elvelin.framework.activity.MyselfFragment;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.goldticket.activity.GoldTicketActivity;
import com.elvelin.framework.goldticket.activity.OrderDetailActivity;
import com.elvelin.framework.goldticket.activity.TradeActivity;
import com.elvelin.framework.myself.activity.MyFriendsActivity;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.ui.ShoppingtrolleyActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.pickshopping.ui.v2.TrolleyActivity;
import com.elvelin.framework.scoreshop.activity.ExchangeCouponActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShopExchangeCouponActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;
import com.elvelin.framework.shanghurez.activity.MyShangHuInfoDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parts joined to the running app: gold tickets of other types, points for a coupon, a downline merchant's review, the old cart. */
@RunWith(RobolectricTestRunner.class)
public class GoldAndOlderJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The "my" tab of the signed-in member, once its requests are answered (its name shown, its order badge filled). */
	static View myTab(TabActivity tabs) {
		// Tab 4 is the "my" page. It counts as answered once the member's name and the
		// unpaid-order badge are both filled.
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("王小明")
				&& ((android.widget.TextView) tabs.findViewById(R.id.daifukuan_num)).length() > 0));
		return HomeJobsTest.page(tabs, MyselfFragment.class);
	}

	@Test
	public void reviewADownlineMerchantFromMyFriends() throws Exception {
		TabActivity tabs = signedInTabs();
		forgetStarted();
		myTab(tabs).findViewById(R.id.llyt_myfriends).performClick();
		MyFriendsActivity friends = open(MyFriendsActivity.class, HomeJobsTest.nextStarted(MyFriendsActivity.class));
		ListView list = (ListView) friends.findViewById(R.id.list_view);
		View friend = row(list, "李商户");
		// Taps the merchant's row at its own position, which opens the merchant's detail screen.
		list.performItemClick(friend, list.getPositionForView(friend), 0);
		MyShangHuInfoDetailActivity detail = open(MyShangHuInfoDetailActivity.class, HomeJobsTest.nextStarted(MyShangHuInfoDetailActivity.class));
		assertTrue(shows(detail, "示例便利店有限公司"));
		((EditText) detail.findViewById(R.id.shanghu_contenttxt)).setText("老客户，月结");
		// Saving writes the note to the shop_auth record of shop 3.
		detail.findViewById(R.id.savebz_btn).performClick();
		assertTrue(Host.runUntil(10000, () -> "老客户，月结".equals(record("shop_auth", "shops_id", 3).get("note").getAsString())));
	}

	@Test
	public void exchangePointsForACouponFromThePointsMall() throws Exception {
		TabActivity tabs = signedInTabs();
		forgetStarted();
		// The points mall is reached by tapping the play page's points-mall link.
		HomeJobsTest.tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=6");
		Activity mall = open(ScoreShoppingActivity.class, HomeJobsTest.nextStarted(ScoreShoppingActivity.class));
		mall.findViewById(R.id.option_text).performClick();
		Activity coupons = open(ScoreShopExchangeCouponActivity.class, HomeJobsTest.nextStarted(ScoreShopExchangeCouponActivity.class));
		ListView list = (ListView) coupons.findViewById(android.R.id.list);
		View coupon = row(list, "满100减10元券");
		list.performItemClick(coupon, list.getPositionForView(coupon), 0);
		ExchangeCouponActivity exchange = open(ExchangeCouponActivity.class,
				startedForResult(coupons, ExchangeCouponActivity.class.getName()));
		exchange.findViewById(R.id.scoreshop_coupon_btn).performClick();
		// The success note has a single button, which is the negative one.
		confirm(DialogInterface.BUTTON_NEGATIVE); // the success note's only button
		assertTrue(Host.runUntil(10000, exchange::isFinishing));
		// Finishing with result code 1 tells the coupon list that an exchange happened.
		assertEquals(1, shadowOf(exchange).getResultCode());
		assertNotNull(record("coupon_exchange", "coupons_id", 31));
	}

	/** The row showing text in one of the screen's fragment lists (the pages of a pager). */
	static View pageRow(android.support.v4.app.FragmentActivity a, String text) {
		// The lambda cannot assign a local, so the row it finds is passed out through a
		// one-element array.
		View[] found = new View[1];
		Host.runUntil(10000, () -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				// Pages with no view yet, or no list, are skipped, so a pager page that is not
				// built yet doesn't throw.
				ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
				for (int i = 0; list != null && i < list.getChildCount(); i++) {
					if (has(list.getChildAt(i), text)) {
						found[0] = list.getChildAt(i);
						// Returning true ends the wait as soon as a row shows the text.
						return true;
					}
				}
			}
			return false;
		});
		// runUntil's result is ignored here; this assertion fails with the wanted text instead.
		assertNotNull("a row shows " + text, found[0]);
		return found[0];
	}

	@Test
	public void cancelAGoldTicketOrderSoldToMe() throws Exception {
		// the member is a 小兵 (seller type 0): its "收益" opens the gold tickets
		synchronized (MemberSteps.store()) {
			// Setting the seller type to "0" before sign-in makes the "收益" entry open the gold
			// tickets.
			record("seller", "seller_id", 1).addProperty("dt_seller_type", "0");
		}
		TabActivity tabs = signedInTabs();
		forgetStarted();
		myTab(tabs).findViewById(R.id.linear_myself_revenue).performClick();
		GoldTicketActivity tickets = open(GoldTicketActivity.class, HomeJobsTest.nextStarted(GoldTicketActivity.class));
		// The right tab lists the expired ticket 61; the center tab holds ticket 72, whose state
		// text opens its trade.
		tickets.findViewById(R.id.right).performClick();
		pageRow(tickets, "编号：61"); // an expired ticket
		tickets.findViewById(R.id.center).performClick();
		View ticket = pageRow(tickets, "编号：72");
		ticket.findViewById(R.id.activity_goldticket_state_txt).performClick();
		TradeActivity trade = open(TradeActivity.class, HomeJobsTest.nextStarted(TradeActivity.class));
		// the order: who sells, what I pay
		assertTrue(shows(trade, "示例便利店"));
		// The trade shows the selling shop and the amount to pay, 80.8.
		assertTrue(shows(trade, "80.8"));
		trade.findViewById(R.id.goldticket_trade_cancel).performClick();
		Activity detail = open(OrderDetailActivity.class, HomeJobsTest.nextStarted(OrderDetailActivity.class));
		assertTrue(shows(detail, "订单号：9"));
		// Cancelling opens the order detail for order 9 and sets its state to "3".
		assertEquals("3", record("goldstamp_order", "id", 9).get("state").getAsString());
	}

	@Test
	public void theBuyerSeesTheSellerAndWhatToPay() throws Exception {
		synchronized (MemberSteps.store()) {
			record("seller", "seller_id", 1).addProperty("dt_seller_type", "0");
			// Seller 3 gets a password made with the app's own encryptPassword, so it can sign in
			// later with 123456.
			record("seller", "seller_id", 3).addProperty("password", com.elvelin.framework.util.NetworkUtil.encryptPassword("123456"));
		}
		// the seller offers ticket 71 to 13800000003 for 60.00
		TabActivity tabs = signedInTabs();
		forgetStarted();
		myTab(tabs).findViewById(R.id.linear_myself_revenue).performClick();
		GoldTicketActivity tickets = open(GoldTicketActivity.class, HomeJobsTest.nextStarted(GoldTicketActivity.class));
		pageRow(tickets, "编号：71").findViewById(R.id.activity_goldticket_state_txt).performClick();
		TradeActivity sale = open(TradeActivity.class, HomeJobsTest.nextStarted(TradeActivity.class));
		// The fee rate of 1.0% shows once the trade screen has loaded.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(sale).contains("1.0%")));
		((EditText) sale.findViewById(R.id.goldticket_trade_pay_amount)).setText("60");
		((EditText) sale.findViewById(R.id.goldticket_trade_buyer_mobile)).setText("13800000003");
		// Entering the buyer's mobile looks the buyer up and shows their name.
		assertTrue(shows(sale, "小红"));
		sale.findViewById(R.id.goldticket_trade_confirm).performClick();
		assertTrue(Host.runUntil(10000, sale::isFinishing));
		// the buyer signs in (设置's 退出 opens the sign-in screen) and opens the ticket offered to it
		myTab(tabs).findViewById(R.id.myself_setting).performClick();
		open(MySetActivity.class, HomeJobsTest.nextStarted(MySetActivity.class)).findViewById(R.id.set_logout).performClick();
		WXEntryActivity login = open(WXEntryActivity.class, HomeJobsTest.nextStarted(WXEntryActivity.class));
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000003");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Activity a = open(TabTransitionActivity.class, HomeJobsTest.nextStarted(TabTransitionActivity.class));
		// Sign-in may pass through up to three screens before TabActivity; each must finish within
		// 15 seconds before the next is opened.
		for (int i = 0; i < 3 && !(a instanceof TabActivity); i++) {
			Activity current = a;
			assertTrue(Host.runUntil(15000, current::isFinishing));
			a = Host.openNext();
		}
		TabActivity buyerTabs = (TabActivity) a;
		buyerTabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		// The buyer's tabs are ready once the signed-in seller id is 3 and the "my" page shows its
		// number.
		assertTrue(Host.runUntil(10000, () -> "3".equals(buyerTabs.getUserData().getSeller_id())));
		assertTrue(Host.runUntil(10000, () -> HomeJobsTest.withText(HomeJobsTest.page(buyerTabs, MyselfFragment.class), "(NO.3)") != null));
		HomeJobsTest.page(buyerTabs, MyselfFragment.class).findViewById(R.id.linear_myself_revenue).performClick();
		GoldTicketActivity offered = open(GoldTicketActivity.class, HomeJobsTest.nextStarted(GoldTicketActivity.class));
		// The center tab lists ticket 71 as offered to this buyer.
		offered.findViewById(R.id.center).performClick();
		pageRow(offered, "编号：71").findViewById(R.id.activity_goldticket_state_txt).performClick();
		TradeActivity order = open(TradeActivity.class, HomeJobsTest.nextStarted(TradeActivity.class));
		// the seller (its mobile and number) and what the buyer pays: 60.00 and its fee 0.60
		assertTrue(shows(order, "小明的店（编号：1）"));
		assertEquals("13800000001", ((EditText) order.findViewById(R.id.goldticket_trade_buyer_mobile)).getText().toString());
		// The buyer pays 60.00 plus the 1.0% fee of 0.60, so 60.6 is shown.
		assertEquals("60.6", ((android.widget.TextView) order.findViewById(R.id.goldticket_trade_order_amount)).getText().toString());
		// the buyer cancels: the ticket goes back to the seller
		order.findViewById(R.id.goldticket_trade_cancel).performClick();
		// The buyer's cancel sets the order for ticket 71 to state "3".
		assertTrue(Host.runUntil(10000, () -> "3".equals(record("goldstamp_order", "goldStampId", 71).get("state").getAsString())));
	}

	@Test
	public void orderOneShopsGoodsForAPickUpPoint() throws Exception {
		TabActivity tabs = signedInTabs();
		forgetStarted();
		myTab(tabs).findViewById(R.id.llyt_shoppingcart).performClick();
		Activity cart = open(TrolleyActivity.class, HomeJobsTest.nextStarted(TrolleyActivity.class));
		// The by-shop button opens the older cart, grouped by shop.
		cart.findViewById(R.id.trolley_by_shop).performClick();
		Activity shops = open(ShoppingtrolleyActivity.class, HomeJobsTest.nextStarted(ShoppingtrolleyActivity.class));
		assertTrue(shows(shops, "示例供货商"));
		shops.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn).performClick();
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, HomeJobsTest.nextStarted(SubmitOrderActivity.class));
		assertTrue(shows(submit, "示例路1号"));
		// pick-up instead of express: the points near my address
		submit.findViewById(R.id.submit_order_activity_dispatching_myself_takegoodsBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> submit.findViewById(R.id.dispatching_myself_takegoods_address_spinner) != null));
		((Spinner) submit.findViewById(R.id.dispatching_myself_takegoods_address_spinner)).setSelection(0);
		assertTrue(shows(submit, "010-80000008"));
		// The submit button is enabled only once the pick-up point's details have loaded.
		assertTrue(Host.runUntil(10000, () -> submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).isEnabled()));
		submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
		HomeJobsTest.nextStarted(PayActivity.class);
		JsonArray orders = MemberSteps.store().records("order");
		// The newest order in the store is taken as the one just submitted; it must record
		// distribution 3 and takeself 5.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("3", order.get("distribution").getAsString());
		assertEquals("5", order.get("takeself").getAsString());
		// the ordered goods leave the cart (the old cart hears the checkout's notice; the cart tab and the
		// cart screen, still open, hear it too and would throw on its other key)
		assertTrue(Host.runUntil(10000, () -> MemberSteps.store().records("cart").size() == 0));
	}
}
