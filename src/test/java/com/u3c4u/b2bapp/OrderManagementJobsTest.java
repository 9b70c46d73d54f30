/*
 * Covers the seller's own order list by state: closed orders, pay or cancel, confirm receipt, buy
 * again, parcel tracking and customer service. Before each test the backend is made ready and the
 * seller signed in. order seeds a fresh copy of the sample order with a unique number, amount and
 * state. orders opens the manager straight on a given tab, and tab finds that tab's list. state
 * reads an order's current state back from the store, so tests can wait for the backend's change.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.confirm;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderClosedActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment2;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment4;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment5;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seller's own orders: by state, closed, paid or cancelled, received, bought again, tracked, noted. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagementJobsTest {
	/**
	 * Shared by all tests of the class, so each seeded order gets its own id 9000, 9001 and so on,
	 * with matching numbers such as T9000, PT9000 and SF9000.
	 */
	private static int next = 9000;

	@Before
	public void seller() throws Exception {
		// Runs before every test, not just once per class, so each test starts signed in as the
		// seller.
		Backend.start();
		Host.signInAsSeller();
	}

	/** A copy of the sample order with its own number and amount, in state (1 unpaid .. 5 closed) and status/pay/dist. */
	static JsonObject order(double amount, int state, int status, int pay, int dist) throws Exception {
		// The deep copy keeps the sample order's goods and address, and only the fields set below
		// differ.
		JsonObject o = record("order", "orderid", 1).deepCopy();
		int id = next++;
		o.addProperty("orderid", id);
		o.addProperty("order_no", "T" + id);
		o.addProperty("zpay_orderid", "PT" + id);
		o.addProperty("order_amount", amount);
		o.addProperty("state", state);
		o.addProperty("status", status);
		o.addProperty("pay_status", pay);
		o.addProperty("distribution_status", dist);
		o.addProperty("delivery_code", "SF" + id);
		o.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("is_addcart", 1);
		MemberSteps.prepend("order", o);
		return o;
	}

	/** The order manager as the Me tab's order rows open it (orderNum: the tab). */
	static OrderManagementFragmentActivity orders(int tab) {
		// Builds the same intent the Me tab's order rows send, with the stored user and the tab
		// index under orderNum.
		return open(OrderManagementFragmentActivity.class, new Intent(Host.app(), OrderManagementFragmentActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity()).putExtra("orderNum", tab));
	}

	static ListView tab(OrderManagementFragmentActivity a, Class<? extends Fragment> cls) {
		// Searches only the fragments the manager already holds; a tab never created is reported
		// as missing.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (ListView) f.getView().findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	static int state(JsonObject order) {
		// Looks the order up by id in the store each time, so a polling caller sees the state the
		// backend last wrote.
		return record("order", "orderid", order.get("orderid").getAsInt()).get("state").getAsInt();
	}

	@Test
	public void browseOrdersByStateAndClosedOrders() throws Exception {
		// One unpaid order (state 1) and one closed order (state 5), told apart by their amounts.
		order(11.11, 1, 1, 0, 0);
		order(11.12, 5, 3, 0, 0);
		OrderManagementFragmentActivity orders = orders(1);
		ListView unpaid = tab(orders, OrderSampleFragment2.class);
		row(unpaid, "￥11.11");
		assertFalse("the unpaid tab leaves out closed orders", MemberSteps.has(unpaid, "￥11.12"));
		click(orders, R.id.actionbar_title);
		// The title opens a popup menu whose cancel entry leads to the closed-orders screen.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_order_cancel).performClick();
		OrderClosedActivity closed = next(OrderClosedActivity.class);
		row((ListView) closed.findViewById(android.R.id.list), "￥11.12");
		assertFalse(Host.visibleTexts(closed).contains("￥11.11"));
	}

	@Test
	public void payOrCancelAnUnpaidOrder() throws Exception {
		JsonObject o = order(12.12, 1, 1, 0, 0);
		OrderManagementFragmentActivity orders = orders(1);
		ListView list = tab(orders, OrderSampleFragment2.class);
		row(list, "￥12.12").findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn).performClick();
		// getNextStartedActivity removes the intent from the queue, and later starts are checked
		// separately.
		Intent pay = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(o.get("order_no").getAsString(), pay.getStringExtra("orderNo"));
		// The total is passed on as the string "12.12", not as a number.
		assertEquals("12.12", pay.getStringExtra("totalPrice"));
		row(list, "￥12.12").findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn).performClick();
		confirm();
		// Cancelling sets the order to state 5 (closed), and the unpaid list then drops it.
		assertTrue(Host.runUntil(10000, () -> state(o) == 5));
		assertTrue(Host.runUntil(10000, () -> !MemberSteps.has(list, "￥12.12")));
	}

	@Test
	public void confirmReceiptThenBuyAgain() throws Exception {
		// A shipped order (state 3); confirming receipt moves it to state 4, where the finished
		// tab lists it.
		JsonObject o = order(12.21, 3, 2, 1, 1);
		OrderManagementFragmentActivity shipped = orders(3);
		row(tab(shipped, OrderSampleFragment4.class), "￥12.21")
				.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn).performClick();
		confirm();
		assertTrue(Host.runUntil(10000, () -> state(o) == 4));

		OrderManagementFragmentActivity all = orders(0);
		ListView finished = tab(all, OrderSampleFragment5.class);
		((android.support.v4.view.ViewPager) all.findViewById(R.id.pager)).setCurrentItem(4);
		// Counts carts before the tap, so exactly one new cart record shows the goods were added.
		int carts = MemberSteps.store().records("cart").size();
		row(finished, "￥12.21").findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn).performClick();
		assertTrue(Host.runUntil(10000, () -> MemberSteps.store().records("cart").size() == carts + 1
				&& shadowOf(Host.app()).peekNextStartedActivity() != null));
		Intent cart = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), cart.getComponent().getClassName());
		// Buying again opens the tab screen on tab 3.
		assertEquals(3, cart.getIntExtra("tabNum", 0));
	}

	@Test
	public void trackAShippedParcel() throws Exception {
		JsonObject o = order(13.13, 3, 2, 1, 1);
		OrderManagementFragmentActivity shipped = orders(3);
		row(tab(shipped, OrderSampleFragment4.class), "￥13.13")
				.findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		Intent web = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The tracking URL carries the order's delivery code, for example SF9000 for order 9000,
		// with a fixed code and name.
		assertEquals("http://www.mall.example/express.html?no=" + o.get("delivery_code").getAsString() + "&code=SF&name=快递",
				web.getStringExtra("url"));
	}

	@Test
	public void customerServiceIsUnavailableWithoutTheImService() throws Exception {
		OrderManagementFragmentActivity orders = orders(0);
		click(orders, R.id.option_icon_left);
		// Tapping the customer-service icon only shows this toast.
		assertEquals("客服暂不可用", ShadowToast.getTextOfLatestToast());
	}
}
