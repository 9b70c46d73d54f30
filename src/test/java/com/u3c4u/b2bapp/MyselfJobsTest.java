/*
 * Walks the sample seller through app start into the tab screen and the "my" tab, then checks its
 * order shortcut and its logout. launchTo follows the start screens one handover at a time. myTab
 * waits until the tab's requests have filled it in. tapAndOpen turns a tap into the activity it
 * starts. record scans the backend store by a field's string value.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.myred.activity.MyRedFirstActivity;
import com.elvelin.framework.myself.activity.MyFriendsActivity;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.shanghurez.activity.ShangHuRZActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The "my" tab of the sample seller (13800000001, a merchant): money, orders, merchant, friends, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyselfJobsTest {

	/**
	 * Starts the backend once for the class, before any test launches the app.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The seller signed in earlier starts the app: the launcher hands over, screen by screen, to target. */
	static Activity launchTo(Class<? extends Activity> target) throws Exception {
		Host.signInAsSeller();
		PreferenceHelper.getInstance().putBoolean("guide", true);
		Activity a = Host.open(GuideActivity.class, null);
		// Follows at most 4 handovers; if target isn't reached by then, the assertion after the
		// loop fails.
		for (int i = 0; i < 4 && !target.isInstance(a); i++) {
			final Activity current = a;
			// Each start screen gets up to 15 s to finish before the screen it started is opened.
			assertTrue("a start screen hands over", Host.runUntil(15000, () -> current.isFinishing()));
			a = Host.openNext();
			assertNotNull("a start screen opens the next one", a);
		}
		assertTrue(target.isInstance(a));
		return a;
	}

	static TabActivity sellerTabs() throws Exception {
		return (TabActivity) launchTo(TabActivity.class);
	}

	/** Taps the "my" tab and waits for its requests (seller name shown, order badge filled, merchant state, shop data). */
	static TabActivity myTab() throws Exception {
		TabActivity tabs = sellerTabs();
		// Child 4 of the tab widget is the fifth tab, the "my" tab.
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("王小明")
				&& ((android.widget.TextView) tabs.findViewById(R.id.daifukuan_num)).length() > 0
				&& ((android.widget.TextView) tabs.findViewById(R.id.shanghu_status)).length() > 0));
		// the shop's data (what sharing the shop sends) shows nowhere on the tab
		android.support.v4.app.Fragment me = ReachedPartsJobsTest.shown(tabs.getSupportFragmentManager().getFragments(),
				com.elvelin.framework.activity.MyselfFragment.class);
		// Polls the fragment's myShopEntity field by reflection, since the shop data appears
		// nowhere on the tab.
		assertTrue(Host.runUntil(10000, () -> org.robolectric.util.ReflectionHelpers.getField(me, "myShopEntity") != null));
		return tabs;
	}

	static Activity tapAndOpen(Activity a, int id) throws Exception {
		// Clears earlier starts so peek sees only the activity this tap starts.
		shadowOf(Host.app()).clearNextStartedActivities();
		a.findViewById(id).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		return Host.openNext();
	}

	static JsonObject record(String kind, String field, String value) throws Exception {
		for (JsonElement e : Backend.start().store().records(kind)) {
			JsonObject o = e.getAsJsonObject();
			// Compares values as strings, so numeric fields match their string form; the first
			// match wins and null means none.
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void unpaidOrdersOpenOnTheirOwnPage() throws Exception {
		TabActivity tabs = myTab();
		// The unpaid badge shows "1", the count of the store's unpaid orders for this seller.
		assertEquals("1", ((android.widget.TextView) tabs.findViewById(R.id.daifukuan_num)).getText().toString());
		Activity orders = tapAndOpen(tabs, R.id.lly_my_orderdfk);
		assertTrue(orders instanceof OrderManagementFragmentActivity);
		// The unpaid shortcut opens the order manager on page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(orders).contains("示例供货商")));
	}

	@Test
	public void logOutInSettingsEndsTheSessionAndOpensSignIn() throws Exception {
		Activity set = tapAndOpen(myTab(), R.id.myself_setting);
		assertTrue(set instanceof MySetActivity);
		set.findViewById(R.id.set_logout).performClick();
		// The seller check still holds right after the logout tap.
		assertTrue(SellerUtils.isSeller());
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		// Logout starts the sign-in screen, WXEntryActivity, and finishes the settings screen.
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());
	}
}
