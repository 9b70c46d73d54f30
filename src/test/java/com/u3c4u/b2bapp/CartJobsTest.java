/*
 * Drives the cart tab through checkout against the backend store, up to an unpaid order on the pay
 * screen. The test first gives a new seller its own cart rows, address and coupon by copying
 * sample records in the shared store, then signs in. Next it checks all cart goods and follows the
 * started intents to SubmitActivity and then PayActivity. The static store is set once per class
 * and serves two purposes: seeding the data, and, through count, checking that an order was
 * written and the cart rows were removed.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TrolleyFrgment;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 11: the cart tab and checkout, up to the (unpaid) payment screen. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/**
	 * Set once in backend. The test adds rows to the arrays that records returns and then calls
	 * save for that kind to keep them.
	 */
	private static Store store;

	@BeforeClass
	public static void backend() throws Exception {
		store = Backend.start().store();
	}

	/**
	 * Counts the records of a kind whose field, read as a string, equals the decimal form of
	 * value. Records lacking the field add nothing. Comparing strings lets both the number 703 and
	 * the string "703" match.
	 */
	private static int count(String kind, String field, int value) {
		int n = 0;
		for (JsonElement r : store.records(kind)) {
			JsonElement v = r.getAsJsonObject().get(field);
			n += v != null && v.getAsString().equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void checkedCartGoodsBecomeAnUnpaidOrder() throws Exception {
		// a seller of the test's own with the sample cart (2 x 数据线, 1 x 保温杯), address and a coupon
		AccountJobsTest.newSeller(703, "13800000703");
		// Copies the first two sample cart rows under fresh Ids 7031 and 7032 and the new seller's
		// userid, so the seller's cart holds goods without changing any other user's rows.
		JsonArray cart = store.records("cart");
		for (int i = 0; i < 2; i++) {
			JsonObject item = cart.get(i).getAsJsonObject().deepCopy();
			item.addProperty("Id", 7031 + i);
			item.addProperty("userid", 703);
			cart.add(item);
		}
		store.save("cart");
		// The address copy gets id and user_id as strings, matching how user_address stores them.
		JsonObject address = store.records("user_address").get(0).getAsJsonObject().deepCopy();
		address.addProperty("id", "703");
		address.addProperty("user_id", "703");
		store.records("user_address").add(address);
		store.save("user_address");
		// The coupon copy gets its own Id, owner and a promo_code unique to this seller.
		JsonObject coupon = store.records("coupons").get(0).getAsJsonObject().deepCopy();
		coupon.addProperty("Id", 703);
		coupon.addProperty("user_id", 703);
		coupon.addProperty("promo_code", "C703");
		store.records("coupons").add(coupon);
		store.save("coupons");
		// Sign-in comes after seeding, so the cart the page loads already holds the copied rows.
		AccountJobsTest.signIn("13800000703", "123456");

		TabActivity tabs = Host.open(TabActivity.class, null);
		// Tab 3 is the cart page; the wait below ends once the supplier's group has loaded.
		tabs.mTabHost.setCurrentTab(3);
		View page = HomeJobsTest.page(tabs, TrolleyFrgment.class);
		assertTrue(Host.runUntil(10000, () -> HomeJobsTest.withText(page, "示例供货商") != null));
		TextView count = (TextView) page.findViewById(R.id.trolley_count);
		// With nothing checked, the settle button only toasts a request to pick goods first, and
		// no screen starts.
		count.performClick();
		assertTrue(Host.runUntil(10000, () -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast())));

		// Tapping the shop's parent row checks every line under it: the count then covers all 3
		// units (2 + 1) and the total 69.00.
		page.findViewById(R.id.trolley_parent).performClick();
		assertEquals("结算(3)", count.getText().toString());
		assertEquals("合计：￥69.00", ((TextView) page.findViewById(R.id.trolley_total)).getText().toString());
		// The second tap now starts SubmitActivity, marked as coming from the cart and carrying
		// the checked lines grouped by shop; the first group holds the two product lines.
		count.performClick();
		Intent submit = HomeJobsTest.nextStarted(SubmitActivity.class);
		assertTrue(submit.getBooleanExtra("istrolley", false));
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> list = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		assertEquals(2, list.get(0).ProductCartInfo.size());

		SubmitActivity checkout = Host.open(SubmitActivity.class, submit);
		assertTrue("the default address is filled in", Host.runUntil(10000, () -> Host.visibleTexts(checkout).contains("王小明")));
		assertTrue("the seller's coupons are offered", Host.runUntil(10000, () -> Host.visibleTexts(checkout).contains("1张可用")));
		// Submitting starts the pay screen with a pay order id and writes one order for this
		// seller.
		checkout.findViewById(R.id.submit_pay).performClick();
		Intent pay = HomeJobsTest.nextStarted(PayActivity.class);
		assertNotNull(pay.getStringExtra("pay_orderId"));
		assertEquals(1, count("order", "sellerid", 703));
		// the ordered goods leave the cart
		assertTrue(Host.runUntil(10000, () -> count("cart", "userid", 703) == 0));
	}
}
