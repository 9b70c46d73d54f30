/*
 * Covers buying an overseas item on a tall screen. The path runs from the overseas list to the
 * item's page, the buy screen (spec, quantity, tax) and the submit screen. It ends at the ID-card
 * toast, which stops the order. Before each test the seller is signed in and GetUrlSerice is
 * started by hand, because GlobalActivity is opened directly instead of through TabActivity. The
 * backend's order count is read before and after the submit tap to show that nothing was sent.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.bogal.activity.BogalNewGoodsBuy;
import com.elvelin.framework.bogal.activity.BogalPutawayDetailActivity;
import com.elvelin.framework.bogal.activity.GlobalActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Buying an overseas item: the overseas list, its page, the buy screen (spec, quantity, tax) and the order page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class GlobalJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		// Runs before each test, so every test starts as the signed-in seller.
		Host.signInAsSeller();
		// TabActivity starts GetUrlSerice, which stores the goods page links
		Host.app().startService(new Intent(Host.app(), GetUrlSerice.class));
		// The goods page links are stored only once the service has finished, so the wait ends
		// when produbasecturl is set.
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null) != null));
	}

	@Test
	public void buyAnOverseasItem() throws Exception {
		// SquareFragment's overseas link opens GlobalActivity
		GlobalActivity global = Host.open(GlobalActivity.class, null);
		// The list has loaded once the vacuum flask's name is visible.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(global).contains("保温杯 500ml")));
		ListView list = (ListView) global.findViewById(R.id.gobal_list);
		// Taps the row at position 1, passing its view, and opens the overseas item's detail page.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = Host.openNext();
		assertTrue(detail instanceof BogalPutawayDetailActivity);
		detail.findViewById(R.id.option_text).performClick();
		BogalNewGoodsBuy buy = (BogalNewGoodsBuy) Host.openNext();
		// The confirm button is enabled only after the buy screen's data has arrived.
		assertTrue(Host.runUntil(10000, () -> buy.findViewById(R.id.goos_buy_activity_sureBtn).isEnabled()));
		assertTrue(Host.visibleTexts(buy).contains("七天无理由退换"));
		// One tap on "+" raises the quantity from 1 to 2, which the number field must show.
		buy.findViewById(R.id.goos_buy_activity_shopnum_addbtn).performClick();
		assertTrue(Host.runUntil(10000, () -> "2".equals(((TextView) buy.findViewById(R.id.goos_buy_activity_shopnum_EdtNum)).getText().toString())));
		buy.findViewById(R.id.goos_buy_activity_sureBtn).performClick();
		// Confirming starts SubmitActivity with the overseas flag and a single line holding
		// product 1001 and quantity 2.
		Intent submit = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		assertTrue(submit.getBooleanExtra("isglobal", false));
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> lines = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		assertEquals(1001, lines.get(0).ProductCartInfo.get(0).products_id);
		assertEquals(2, lines.get(0).ProductCartInfo.get(0).number);
		// an overseas order needs the recipient's ID card: the sample address has none
		SubmitActivity order = Host.open(SubmitActivity.class, submit);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(order).contains("王小明")));
		// its loading dialog closes once the seller's account answers (可用余额…元): a user taps 提交 after that
		assertTrue(Host.runUntil(10000, () -> ((TextView) order.findViewById(R.id.submit_v2_middle_balance_useful)).getText().toString().startsWith("可用余额")));
		// Order count before submitting, compared after the toast.
		int orders = Backend.start().store().records("order").size();
		order.findViewById(R.id.submit_pay).performClick();
		// Submitting without an ID card on the address only raises the global_sfztoast2 toast.
		assertTrue(Host.runUntil(10000, () -> order.getString(R.string.global_sfztoast2).equals(ShadowToast.getTextOfLatestToast())));
		// no order is sent (sending one shows the loading dialog first)
		assertFalse(order.mProgressDialog != null && order.mProgressDialog.isShowing());
		assertEquals(orders, Backend.start().store().records("order").size());
	}
}
