/*
 * Robolectric tests of the cart: the current cart screen with quantity, checkout and delete;
 * placing an order through SubmitActivity; and the older ShoppingtrolleyActivity and
 * SubmitOrderActivity checkout. store is taken once per class from the backend and serves both
 * setup and checks. cartLine() adds a line for user 1 under the store's lock and saves it, and
 * record() finds a record by a numeric key. Every test starts from a signed-in seller and ends by
 * waiting until its cart line is gone, whether deleted or ordered.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.ui.ShoppingtrolleyActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.TrolleyActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The cart jobs: manage the cart, confirm and place an order from it, and the old per-shop cart with its checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp") // a tall screen: every cart line is laid out without scrolling
public class TrolleyJobsTest {
	/**
	 * The backend's record store, shared by all tests in the class; cartLine() writes to it only
	 * while holding its lock.
	 */
	private static Store store;

	@BeforeClass
	public static void backend() throws Exception {
		store = Backend.start().store();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	/** Puts a line of goods 103 (帆布包, 28.00) into the sample seller's cart, as adding it from its page does; returns its id. */
	static long cartLine(int number) {
		// The backend answers under the same lock, so it never reads the cart half written.
		synchronized (store) {
			// The store must already hold a cart record, because record 0 is copied as a template
			// with every field. The loop then takes one above the largest Id: a largest of 5 gives
			// 6.
			JsonObject line = store.records("cart").get(0).getAsJsonObject().deepCopy();
			long id = 0;
			for (JsonElement r : store.records("cart")) {
				id = Math.max(id, r.getAsJsonObject().get("Id").getAsLong());
			}
			line.addProperty("Id", ++id);
			line.addProperty("userid", 1);
			line.addProperty("goods_id", 103);
			line.addProperty("products_id", 1003);
			line.addProperty("name", "帆布包");
			line.addProperty("cost_price", 28.0);
			line.addProperty("number", number);
			store.records("cart").add(line);
			store.save("cart");
			return id;
		}
	}

	static JsonObject record(String kind, String key, long id) {
		// Returns the first record of the kind whose key, read as a long, equals id, or null.
		// Every record of the kind is expected to carry the key, since it is read without a check.
		for (JsonElement r : store.records(kind)) {
			if (r.getAsJsonObject().get(key).getAsLong() == id) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	/** The cart row (a child of the list) showing goods name, or null. */
	static View row(View list, String name) {
		ViewGroup g = (ViewGroup) list;
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i).findViewById(R.id.name);
			// A child counts only if its name matches and it has the trolley_sub_item control,
			// which excludes other list children that also show a name.
			if (t != null && name.equals(t.getText().toString()) && g.getChildAt(i).findViewById(R.id.trolley_sub_item) != null) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void manageTheCartSelectQuantityCheckoutDelete() throws Exception {
		long id = cartLine(1);
		TrolleyActivity a = Host.open(TrolleyActivity.class, null);
		View list = a.findViewById(R.id.list);
		assertTrue(Host.runUntil(10000, () -> row(list, "帆布包") != null));
		View line = row(list, "帆布包");
		// Ticking the line makes the billing text count one item.
		line.findViewById(R.id.trolley_sub_item).performClick();
		TextView count = (TextView) a.findViewById(R.id.trolley_count);
		assertEquals(String.format(a.getString(R.string.trolley_v2_billing), 1), count.getText().toString());
		// one more: the backend's line and the totals follow
		line.findViewById(R.id.trolley_sub_item_add).performClick();
		// The add tap sets the backend line to 2, then the screen follows: 2 × 28.00 = 56.00 in
		// the total.
		assertTrue(Host.runUntil(10000, () -> record("cart", "Id", id).get("number").getAsInt() == 2));
		assertTrue(Host.runUntil(10000, () -> count.getText().toString().equals(String.format(a.getString(R.string.trolley_v2_billing), 2))));
		assertTrue(((TextView) a.findViewById(R.id.trolley_total)).getText().toString().contains("56.00"));
		// checkout: the ticked line goes to the order page
		count.performClick();
		Intent submit = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		assertTrue(submit.getBooleanExtra("istrolley", false));
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> lines = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		assertEquals(1, lines.size());
		assertEquals(id, lines.get(0).ProductCartInfo.get(0).Id);
		// edit, delete, confirm: the line leaves the backend and the screen
		a.findViewById(R.id.option_text).performClick();
		a.findViewById(R.id.trolley_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.runUntil(10000, () -> record("cart", "Id", id) == null));
		assertTrue(Host.runUntil(10000, () -> row(list, "帆布包") == null));
	}

	@Test
	public void confirmAndPlaceAnOrderFromTheCart() throws Exception {
		long id = cartLine(2);
		TrolleyActivity cart = Host.open(TrolleyActivity.class, null);
		View list = cart.findViewById(R.id.list);
		assertTrue(Host.runUntil(10000, () -> row(list, "帆布包") != null));
		row(list, "帆布包").findViewById(R.id.trolley_sub_item).performClick();
		cart.findViewById(R.id.trolley_count).performClick();
		SubmitActivity a = (SubmitActivity) Host.openNext();
		// the default address and the account (balance 88.80, invoices from vendor 1) come from the backend
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("王小明")
				&& a.findViewById(R.id.submit_v2_middle_balance_switch).isEnabled()
				&& a.findViewById(R.id.submit_v2_item_invoice_layout).getVisibility() == View.VISIBLE));
		// Goods are 2 × 28.00 = 56.00, with the vendor's postage 8.00 shown apart.
		assertEquals("￥56.00", text(a, R.id.submit_total_price));
		assertEquals("+￥8.00", text(a, R.id.submit_total_postage));
		// pay 10 from the balance, ask for an invoice
		((CompoundButton) a.findViewById(R.id.submit_v2_middle_balance_switch)).setChecked(true);
		((EditText) a.findViewById(R.id.submit_v2_middle_balance_use)).setText("10");
		((EditText) a.findViewById(R.id.submit_item_invoice_title)).setText("示例公司");
		// 56.00 + 8.00 postage − 10.00 from the balance = 54.00 to pay.
		assertEquals("￥54.00", text(a, R.id.submit_pay_price));
		a.findViewById(R.id.submit_pay).performClick();
		assertTrue(Host.runUntil(10000, a::isFinishing));
		Intent pay = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The new order must match what was entered: 54 to pay, 10 from the balance, product 1003
		// twice, the invoice title, and the pay order id handed to PayActivity.
		assertEquals("54.0", pay.getStringExtra("totalPrice"));
		JsonObject order = record("order", "orderid", Long.parseLong(pay.getStringExtra("orderId")));
		assertEquals("王小明", order.get("accept_name").getAsString());
		assertEquals(54.0, order.get("order_amount").getAsDouble(), 0.001);
		assertEquals(10.0, order.get("new_balance").getAsDouble(), 0.001);
		assertEquals(pay.getStringExtra("pay_orderId"), order.get("zpay_orderid").getAsString());
		JsonObject goods = order.getAsJsonArray("goods").get(0).getAsJsonObject();
		assertEquals(1003, goods.get("product_id").getAsLong());
		assertEquals(2, goods.get("goods_nums").getAsInt());
		assertEquals("示例公司", order.getAsJsonArray("invoice_list").get(0).getAsJsonObject().get("invoice_title").getAsString());
		// the ordered line leaves the cart
		assertTrue(Host.runUntil(10000, () -> record("cart", "Id", id) == null));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** PayActivity as SubmitActivity opens it for the sample order 1 (59.00, unpaid). */
	@Test
	public void oldCartAndOldCheckout() throws Exception {
		// The seller's cart lines are captured before checkout, because the order removes them
		// afterwards.
		long id = cartLine(1);
		JsonArray cartAtCheckout = new JsonArray();
		for (JsonElement r : store.records("cart")) {
			if (r.getAsJsonObject().get("userid").getAsInt() == 1) {
				cartAtCheckout.add(r);
			}
		}
		ShoppingtrolleyActivity cart = Host.open(ShoppingtrolleyActivity.class, new Intent(Host.app(), ShoppingtrolleyActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity()));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(cart).contains("帆布包")));
		cart.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn).performClick();
		SubmitOrderActivity a = (SubmitOrderActivity) Host.openNext();
		View submit = a.findViewById(R.id.submit_order_activity_pay_reality_submitBtn);
		assertTrue(Host.runUntil(10000, () -> submit.isEnabled() && Host.visibleTexts(a).contains("王小明")));
		// The order count is taken first, so exactly one new order is expected after the tap.
		int orders = store.records("order").size();
		submit.performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		Intent pay = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orders + 1, store.records("order").size());
		JsonObject order = record("order", "orderid", Long.parseLong(pay.getStringExtra("orderId")));
		// the shop's lines (the sample seller's whole cart, one vendor) plus the vendor's postage 8.00
		double goods = 0;
		// The expected goods sum comes from the captured lines. The added line alone would give 1
		// × 28.00, so 36.00 with postage.
		for (JsonElement r : cartAtCheckout) {
			goods += r.getAsJsonObject().get("cost_price").getAsDouble() * r.getAsJsonObject().get("number").getAsInt();
		}
		// Two decimals, to match both the pay intent's totalPrice and the order's amount string.
		String total = String.format("%.2f", goods + 8);
		assertEquals(total, pay.getStringExtra("totalPrice"));
		assertEquals("8.00", order.get("payable_freight").getAsString());
		assertEquals(total, order.get("order_amount").getAsString());
		assertTrue(order.getAsJsonArray("goods").toString().contains("\"product_id\":\"1003\""));
		// the shop's ordered lines leave the cart
		assertTrue(Host.runUntil(10000, () -> record("cart", "Id", id) == null));
	}

}
