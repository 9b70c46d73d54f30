/*
 * Robolectric tests of the supply catalogue search and of putting a supply item on sale, run on a
 * tall screen so the rows are laid out. Before each test the seller is signed in and GetUrlSerice
 * is started directly. The test then waits until the "produbasecturl" preference is stored,
 * because openSearch() passes that value as "producturl" along with the stored user entity.
 * Outcomes are checked through broadcasts caught by receivers registered on the application, and
 * through the backend's "good_seller" records read by onSale().
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.pickshopping.ui.NewPutawayMoreActivity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The supply catalogue: search it (history, filters) and put a supply item on sale in my shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SupplyJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
		// TabActivity starts GetUrlSerice, which stores the goods page links
		Host.app().startService(new Intent(Host.app(), GetUrlSerice.class));
		// openSearch() reads this preference, so it has to be present before any test opens the
		// search screen.
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null) != null));
	}

	/** The search screen as TabActivity's search icon opens it. */
	static PickshoppingSearchActivity openSearch() {
		return Host.open(PickshoppingSearchActivity.class, new Intent(Host.app(), PickshoppingSearchActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity())
				.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null)));
	}

	@Test
	public void searchTheSupplyCatalogueWithHistoryAndFilters() throws Exception {
		PickshoppingSearchActivity a = openSearch();
		EditText key = (EditText) a.findViewById(R.id.option_search);
		key.setText("帆布");
		a.findViewById(R.id.option_search_icon).performClick();
		// The keyword narrows the results: the 帆布包 row appears, while 保温杯 500ml, which StartTest
		// finds on the home tab, is absent.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("帆布包")));
		assertTrue(!Host.visibleTexts(a).contains("保温杯 500ml"));
		// a row opens the supply item's page
		ListView results = (ListView) a.findViewById(android.R.id.list);
		// Tapping position 0 must start the detail screen with that row's GlobalEnty, whose goods
		// id is 103.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent detail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PickShoppingPutawayDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", ((GlobalEnty) detail.getSerializableExtra("MerchandiseEntity")).getGoods_id());
		// the keyword is kept: typing again offers it
		key.setText("帆");
		// Typing a prefix of the earlier keyword must offer 帆布 again, which shows the search
		// stored it.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("帆布")));
		// the filter: a category and a price range go back to the list by broadcast
		key.setText("");
		// With the field emptied, the category 数码配件 must become visible before the filter is used.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("数码配件")));
		List<Intent> sent = new ArrayList<>();
		// The receiver is registered before the filter is confirmed, so the broadcast lands in
		// sent.
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER"));
		ListView categories = (ListView) a.findViewById(R.id.classify_list);
		// Category row 1 is the one whose id, 2, the broadcast must carry in its comid array.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		((EditText) a.findViewById(R.id.price_max)).setText("100");
		a.findViewById(R.id.classify).performClick();
		// Exactly one filter broadcast is expected, and the search screen finishes once it has
		// been sent.
		assertTrue(Host.runUntil(10000, () -> sent.size() == 1));
		assertArrayEquals(new int[] {2}, sent.get(0).getIntArrayExtra("comid"));
		assertEquals("100", sent.get(0).getStringExtra("price_max"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void putASupplyItemOnSaleAtMyPrice() throws Exception {
		PickshoppingSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.option_search)).setText("数据线");
		search.findViewById(R.id.option_search_icon).performClick();
		ListView results = (ListView) search.findViewById(android.R.id.list);
		// Results arrive later, so the test waits until the first row exists and has its action
		// button.
		assertTrue(Host.runUntil(10000, () -> results.getChildCount() > 0 && results.getChildAt(0).findViewById(R.id.goods_item_action) != null));
		// 上架: two specs, so the multi-spec screen
		results.getChildAt(0).findViewById(R.id.goods_item_action).performClick();
		NewPutawayMoreActivity a = (NewPutawayMoreActivity) Host.openNext();
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.new_pickshopping_putaway_product_category_ll);
		// One row per spec of the item, so two rows for this one.
		assertTrue(Host.runUntil(10000, () -> rows.getChildCount() == 2));
		// one yuan more on the black one: 20.00 (profit 8.00); the white one stays at the suggested 19
		rows.getChildAt(0).findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_addbtn).performClick();
		// The add button raises the first spec's price by one, shown with two decimals.
		assertEquals("￥20.00", ((TextView) rows.getChildAt(0).findViewById(R.id.new_pickshopping_putaway_more_sales_price)).getText().toString());
		List<Intent> added = new ArrayList<>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				added.add(intent);
			}
		}, new IntentFilter("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS"));
		// Adding to the shop sends one ACTION_SHOPPING_ADDGOODS broadcast and finishes the screen.
		// The backend then holds a good_seller record per product: 1002 at 20, 1006 at the
		// untouched 19, with seller 1 checked on 1002.
		a.findViewById(R.id.new_pickshopping_putaway_addmyShopBtn).performClick();
		assertTrue(Host.runUntil(10000, a::isFinishing));
		assertEquals(1, added.size());
		assertEquals("20", onSale("1002").get("sell_price").getAsString());
		assertEquals("19", onSale("1006").get("sell_price").getAsString());
		assertEquals("1", onSale("1002").get("seller_id").getAsString());
	}

	/** My shop's record of a product put on sale. */
	static JsonObject onSale(String productId) throws Exception {
		// Returns the first good_seller record whose products_id matches, skipping records without
		// that field. No match fails the test with an AssertionError naming the product.
		for (JsonElement r : Backend.start().store().records("good_seller")) {
			JsonObject o = r.getAsJsonObject();
			if (o.has("products_id") && productId.equals(o.get("products_id").getAsString())) {
				return o;
			}
		}
		throw new AssertionError("not on sale: " + productId);
	}
}
