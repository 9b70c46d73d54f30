/*
 * Drives the member's app through two journeys, from the signed-in tab screen: a points-mall
 * purchase paid in points, and cancelling an unpaid phone top-up found through the orders menu.
 * The backend is started once for the class. Each step clicks a view, then takes the intent that
 * click started with HomeJobsTest.nextStarted and opens that screen with MemberSteps.open.
 * forgetStarted is called before such clicks so that the intent read next is the one the click
 * caused. Results are checked both on screen and in backend records read with record(table, key,
 * value).
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.confirm;
import static com.u3c4u.b2bapp.BountySteps.forgetStarted;
import static com.u3c4u.b2bapp.BountySteps.item;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.recharge.activity.RechargeOrderDetailActivity;
import com.elvelin.framework.recharge.activity.RechargeRecordActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShopGoodsBuy;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member's points spent in the points mall, and a phone top-up order cancelled, from the app's start and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

	/**
	 * Runs once, before either test in the class.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The points mall's buy screen for the goods the mall lists as name, once it shows my points. */
	private static ScoreShopGoodsBuy buy(ScoreShoppingActivity mall, String name) {
		// Shared by the first test for the first buy and for the second look at the same goods, so
		// it must work on a mall screen that is already open.
		RecyclerView list = (RecyclerView) mall.findViewById(android.R.id.list);
		assertTrue(Host.runUntil(10000, () -> MemberSteps.has(list, name))); // the list has laid out its row
		// Clears the intents started so far, so that nextStarted returns the buy screen the click
		// below starts.
		forgetStarted();
		item(list, name).findViewById(R.id.scoreshop_item_buy).performClick();
		ScoreShopGoodsBuy buy = open(ScoreShopGoodsBuy.class, HomeJobsTest.nextStarted(ScoreShopGoodsBuy.class));
		// This checks visibleTexts as one string with contains, so it matches the label inside a
		// longer text. The element check used elsewhere needs the whole text.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(buy).toString().contains("积分直兑")));
		return buy;
	}

	@Test
	public void aPointsOrderTakesMyPointsAndTheMallShowsWhatIsLeft() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		forgetStarted();
		// Opens the mall from a link on tab 2, which is shown as a PlayFragment.
		HomeJobsTest.tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=6");
		ScoreShoppingActivity mall = open(ScoreShoppingActivity.class, HomeJobsTest.nextStarted(ScoreShoppingActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(mall).contains("积分兑换 折叠伞")));
		mall.findViewById(R.id.sliding_tabs_imgBtn).performClick(); // the grid shows both goods
		ScoreShopGoodsBuy buy = buy(mall, "积分兑换 钥匙扣");
		TextView mine = (TextView) buy.findViewById(R.id.goos_buy_activity_myscore);
		// The member starts with 300 points.
		assertEquals("300", mine.getText().toString());
		// At 100 points each, raising the count from 1 to 2 makes the total 200, as the next line
		// checks.
		buy.findViewById(R.id.goos_buy_activity_shopnum_addbtn).performClick();
		assertTrue(Host.visibleTexts(buy).contains("积分：200"));
		buy.findViewById(R.id.goos_buy_activity_sureBtn).performClick();
		SubmitActivity checkout = open(SubmitActivity.class, HomeJobsTest.nextStarted(SubmitActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(checkout).contains("王小明")));
		checkout.findViewById(R.id.submit_pay).performClick();
		// Opening the pay screen is what spends the points: 300 minus 200 leaves 100 in the seller
		// record.
		open(com.elvelin.framework.pay.PayActivity.class, HomeJobsTest.nextStarted(com.elvelin.framework.pay.PayActivity.class));
		assertEquals(100, record("seller", "seller_id", 1).get("score").getAsInt());
		// paid in points: the pay result's 详情 shows the order with its goods and vendor
		PayDetailActivity result = open(PayDetailActivity.class, HomeJobsTest.nextStarted(PayDetailActivity.class));
		result.findViewById(R.id.order_paysucess_orderDetailBtn).performClick();
		OrderManagerDetailActivity detail = MemberSteps.next(OrderManagerDetailActivity.class);
		assertTrue(MemberSteps.shows(detail, "积分兑换 钥匙扣"));
		// The first argument is the failure message, so a failure lists every visible text.
		assertTrue(Host.visibleTexts(detail).toString(), Host.visibleTexts(detail).contains("示例供货商"));
		// the next look at the goods shows the points left
		ScoreShopGoodsBuy again = buy(mall, "积分兑换 钥匙扣");
		assertEquals("100", ((TextView) again.findViewById(R.id.goos_buy_activity_myscore)).getText().toString());
	}

	@Test
	public void aTopUpOrderOpensFromMyOrdersAndIsCancelled() throws Exception {
		// a 30-yuan top-up for my phone, ordered as RechargeSubmitActivity orders it and left unpaid
		com.google.gson.JsonObject topUp = com.google.gson.JsonParser.parseString("{\"UyouRechargeAction\":\"set_uyourecharge_order\","
				+ "\"seller_id\":1.0,\"mobilephone\":\"13800000001\",\"total_amount\":30,\"real_amount\":29.7,\"pay_amount\":29.7}").getAsJsonObject();
		// Stored before sign-in, so the order already exists when the order screens load.
		MemberSteps.store().answer("UyouRechargeMain", topUp);
		TabActivity tabs = MemberSteps.signedInTabs();
		forgetStarted();
		// The "my orders" entry on the tab screen.
		tabs.findViewById(R.id.llyt_myself_order).performClick();
		OrderManagementFragmentActivity orders = open(OrderManagementFragmentActivity.class,
				HomeJobsTest.nextStarted(OrderManagementFragmentActivity.class));
		// Tapping the title opens a popup menu. The test reads it from the private field
		// orderPopupWindow, because it cannot reach it by view id.
		orders.findViewById(R.id.actionbar_title).performClick();
		PopupWindow menu = org.robolectric.util.ReflectionHelpers.getField(orders, "orderPopupWindow");
		menu.getContentView().findViewById(R.id.linear_order_hf).performClick();
		RechargeRecordActivity records = open(RechargeRecordActivity.class, HomeJobsTest.nextStarted(RechargeRecordActivity.class));
		RecyclerView list = (RecyclerView) records.findViewById(android.R.id.list);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(records).contains("话费30元")));
		item(list, "话费30元").findViewById(R.id.linear_recharge_parent).performClick();
		RechargeOrderDetailActivity detail = open(RechargeOrderDetailActivity.class,
				HomeJobsTest.nextStarted(RechargeOrderDetailActivity.class));
		// The detail screen shows order number HF1. The backend keeps the same order under
		// zpay_orderid PHF1.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("HF1")));
		assertTrue(Host.visibleTexts(detail).contains("待付款"));
		detail.findViewById(R.id.order_cancel).performClick();
		// Presses the cancel confirmation; no order state changes before this.
		confirm();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("已取消")));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// After cancelling, the record's state is 3.
		assertEquals(3, record("uyourecharge_order", "zpay_orderid", "PHF1").get("state").getAsInt());
	}
}
