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
import android.widget.ListView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		assertTrue(Host.runUntil(5000, () -> PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null) != null));
	}

	/** The search screen as TabActivity's search icon opens it. */
	static PickshoppingSearchActivity openSearch() {
		return Robolectric.buildActivity(PickshoppingSearchActivity.class, new Intent(Host.app(), PickshoppingSearchActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity())
				.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null))).setup().get();
	}

	@Test
	public void searchTheSupplyCatalogueWithHistoryAndFilters() throws Exception {
		PickshoppingSearchActivity a = openSearch();
		EditText key = (EditText) a.findViewById(R.id.option_search);
		key.setText("帆布");
		a.findViewById(R.id.option_search_icon).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("帆布包")));
		assertTrue(!Host.visibleTexts(a).contains("保温杯 500ml"));
		// a row opens the supply item's page
		ListView results = (ListView) a.findViewById(android.R.id.list);
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent detail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PickShoppingPutawayDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", ((GlobalEnty) detail.getSerializableExtra("MerchandiseEntity")).getGoods_id());
		// the keyword is kept: typing again offers it
		key.setText("帆");
		assertTrue(Host.runUntil(5000, () -> Host.visibleTexts(a).contains("帆布")));
		// the filter: a category and a price range go back to the list by broadcast
		key.setText("");
		assertTrue(Host.runUntil(5000, () -> Host.visibleTexts(a).contains("数码配件")));
		List<Intent> sent = new ArrayList<>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER"));
		ListView categories = (ListView) a.findViewById(R.id.classify_list);
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		((EditText) a.findViewById(R.id.price_max)).setText("100");
		a.findViewById(R.id.classify).performClick();
		assertTrue(Host.runUntil(2000, () -> sent.size() == 1));
		assertArrayEquals(new int[] {2}, sent.get(0).getIntArrayExtra("comid"));
		assertEquals("100", sent.get(0).getStringExtra("price_max"));
		assertTrue(a.isFinishing());
	}
}
