/*
 * Drives the shopper-side goods screens under Robolectric against a backend started once for the
 * class. It covers the brand goods list with its price sort, filter drawer and grid, and the goods
 * page with its intro, prices, coupon popup, spec popup and cart badge, installment plans, link
 * sharing and customer service. Each test signs in as the sample seller first. The goods-page
 * tests go through openGoods, which returns only once the page has been filled in, and reach
 * popups through popup(), which takes Robolectric's latest popup window and requires it to be
 * showing. Results are checked on screen, in started intents, in toasts, on the clipboard or in
 * the backend's store records.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelin.framework.myshop.ui.ShopHomeActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsListActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.google.gson.JsonElement;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The goods jobs: browse a brand's goods, the goods page, claim a coupon, spec and cart, buy on installments, share, chat. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailJobsTest {

	/**
	 * Backend store kept for the whole class; claimed reads its coupon records to see what the
	 * goods page sent.
	 */
	private static Store store;

	@BeforeClass
	public static void backend() throws Exception {
		// Started once for the class rather than before each test, with its store held in the
		// static field.
		store = Backend.start().store();
	}

	@Before
	public void signIn() throws Exception {
		// Runs before each test, so every screen opened below sees the sample seller as signed in.
		Host.signInAsSeller();
	}

	/** Opens a goods page as the list rows do (extra "entity") and waits for its price, spec and vendor, and its instalments (the last answer of its start). */
	static GoodsDetailActivity openGoods(long id, String name) {
		// The entity carries just id, name and is_addcart set to 1, as the extra the page is
		// opened with.
		GoodsEntity e = new GoodsEntity();
		e.good_id = id;
		e.good_name = name;
		e.is_addcart = 1;
		GoodsDetailActivity a = Host.open(GoodsDetailActivity.class,
				new Intent(Host.app(), GoodsDetailActivity.class).putExtra("entity", e));
		// Waiting for all three signs keeps the tests' first clicks from landing on a half-loaded
		// page.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("示例供货商") && a.findViewById(R.id.buy).isEnabled()
				&& a.findViewById(R.id.stage_layout).hasOnClickListeners()));
		return a;
	}

	static View popup() {
		// Robolectric's shadow application records the most recently created popup window; the
		// assertion fails both when none was made and when the latest one has been dismissed.
		PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		// Tests look up the popup's views through this content view.
		return p.getContentView();
	}

	@Test
	public void browseBrandGoodsSortFilterGridAndOpenOne() throws Exception {
		// SquareFragment opens the list with the brand of a topic link
		GoodsListActivity a = Host.open(GoodsListActivity.class, new Intent(Host.app(), GoodsListActivity.class)
				.putExtra("brand_id", "1").putExtra("name", "杯包专场"));
		// The list loads asynchronously; a goods name on screen marks the answer, and the next two
		// checks read the same render.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("保温杯 500ml")));
		assertTrue(Host.visibleTexts(a).contains("帆布包"));
		// A goods name from outside brand 1 being absent shows the list was limited by the
		// brand_id extra.
		assertFalse("only the brand's goods", Host.visibleTexts(a).contains("数据线 1米"));
		// sort by price: the list is cleared and loaded again
		a.findViewById(R.id.header_price).performClick();
		// Waiting for a name known to be among the brand's goods confirms the reload after the
		// clear.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("帆布包")));
		// the filter drawer shows the backend's options; confirming reloads the list
		View filter = a.findViewById(R.id.header_filter);
		// A click on a view without a listener does nothing, so the header must have one before it
		// is clicked.
		assertTrue(Host.runUntil(10000, filter::hasOnClickListeners));
		filter.performClick();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// the host draws no frames: the drawer's slide advances as a frame's computeScroll would
		assertTrue(Host.runUntil(10000, () -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); }));
		// An option text from the backend's filter answer, visible once the drawer is open.
		assertTrue(Host.visibleTexts(a).contains("新品"));
		a.findViewById(R.id.confirm).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains("帆布包")));
		// grid, then a row opens its goods page
		a.findViewById(R.id.option_icon).performClick();
		RecyclerView list = (RecyclerView) a.findViewById(android.R.id.list);
		// The layout manager check proves that option_icon switched the list to the grid.
		assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
		// View holders exist only after the RecyclerView has laid out its rows, so position 0 is
		// awaited before its click target is used.
		assertTrue(Host.runUntil(10000, () -> list.findViewHolderForAdapterPosition(0) != null));
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
		// Robolectric records the started intent instead of launching the screen, so it is taken
		// here and read.
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("price up: the cheaper bag first", 103, ((GoodsEntity) next.getSerializableExtra("entity")).good_id);
	}

	@Test
	public void everyGoodsPageCarriesItsIntro() throws Exception {
		com.elvelin.framework.activity.TabActivity tabs = MemberSteps.signedInTabs();
		// Each pair is a goods name to tap on home and a phrase its intro must contain.
		for (String[] goods : new String[][] {{"数据线 1米", "USB-C 快充，2A 电流"}, {"帆布包", "加厚帆布"}}) {
			GoodsDetailActivity a = CheckoutJobsTest.goodsFromHome(tabs, goods[0]);
			android.webkit.WebView intro = (android.webkit.WebView) a.findViewById(R.id.webview_detail);
			// The intro is given as HTML through loadData, so the shadow's last load data is
			// checked rather than a loaded URL; it is null until the first load.
			assertTrue(goods[0], Host.runUntil(10000, () -> shadowOf(intro).getLastLoadData() != null
					&& shadowOf(intro).getLastLoadData().data.contains(goods[1])));
			a.finish();
		}
	}

	@Test
	public void goodsPageShowsPricesCouponsSpecAndVendor() throws Exception {
		GoodsDetailActivity a = openGoods(101, "保温杯 500ml");
		// Read once: openGoods already waited for the page to fill, so these texts need no further
		// wait.
		List<String> texts = Host.visibleTexts(a);
		for (String t : new String[] {"保温杯 500ml", "真空保温 12 小时", "45.00", "满99包邮", "七天无理由退换", "白色 1件"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		// Checked against the joined list because no single view's text equals this fragment
		// exactly.
		assertTrue(texts.toString(), texts.toString().contains("满40"));
		a.findViewById(R.id.vendor_layout).performClick();
		Intent shop = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
		// The vendor id travels as a long extra named vid; the default 0 makes a missing extra
		// fail the check.
		assertEquals(1L, shop.getLongExtra("vid", 0));
	}

	@Test
	public void claimAStoreCouponFromTheGoodsPage() throws Exception {
		GoodsDetailActivity a = openGoods(101, "保温杯 500ml");
		// The coupon row opens a popup whose list fills from a backend answer, hence the wait for
		// children.
		a.findViewById(R.id.coupon_layout).performClick();
		ListView coupons = (ListView) popup().findViewById(android.R.id.list);
		assertTrue(Host.runUntil(10000, () -> coupons.getChildCount() > 0));
		// performItemClick with the first child and position 0 acts as a tap on the first coupon.
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		// The claim is checked in the backend store, not on screen.
		assertTrue(Host.runUntil(10000, () -> claimed("C0005")));
		// After the claim the popup must close by itself.
		assertTrue(Host.runUntil(10000, () -> !shadowOf(Host.app()).getLatestPopupWindow().isShowing()));
	}

	/**
	 * True when any coupons record has the given promo_code and a user_id of "1"; a record lacking
	 * either field throws instead of being skipped, since get returns null there.
	 */
	private static boolean claimed(String code) {
		for (JsonElement c : store.records("coupons")) {
			if (code.equals(c.getAsJsonObject().get("promo_code").getAsString()) && "1".equals(c.getAsJsonObject().get("user_id").getAsString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chooseSpecAndQuantityAndAddToCart() throws Exception {
		GoodsDetailActivity a = openGoods(101, "保温杯 500ml");
		TextView badge = (TextView) a.findViewById(R.id.trolley_num);
		// the sample seller's cart has goods: the badge shows once the cart is answered
		assertTrue(Host.runUntil(10000, () -> badge.getVisibility() == View.VISIBLE));
		// parseInt fails the test if the badge text is not a number.
		int before = Integer.parseInt(badge.getText().toString());
		a.findViewById(R.id.add_trolley).performClick();
		View spec = popup();
		TextView confirm = (TextView) spec.findViewById(R.id.confirm);
		// black is sold out: it can't be chosen
		RadioButton black = (RadioButton) spec.findViewById(R.id.value).findViewById(2);
		black.setChecked(true);
		// Checking the sold-out option leaves confirm disabled.
		assertFalse(confirm.isEnabled());
		((RadioButton) spec.findViewById(R.id.value).findViewById(1)).setChecked(true);
		assertTrue(confirm.isEnabled());
		// One tap on add raises the quantity by one, so confirming should raise the badge by 2
		// overall: for a badge of 3 the test waits for 5.
		spec.findViewById(R.id.add).performClick();
		confirm.performClick();
		assertTrue(Host.runUntil(10000, () -> String.valueOf(before + 2).equals(badge.getText().toString())));
		// ShadowToast matches the success toast by the app's own string resource.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.goods_detail_add_trolley_success)));
	}

	@Test
	public void buyNowOnInstallments() throws Exception {
		GoodsDetailActivity a = openGoods(104, "平板电脑 10英寸");
		View stage = a.findViewById(R.id.stage_layout);
		assertTrue(Host.runUntil(10000, stage::hasOnClickListeners));
		stage.performClick();
		// The popup may be created after the click returns, so its existence is awaited before
		// popup() asserts it is showing.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != null));
		ListView plans = (ListView) popup().findViewById(android.R.id.list);
		assertTrue(Host.runUntil(10000, () -> plans.getChildCount() > 0));
		// The check view inside the first plan row, not the row itself, starts the purchase.
		plans.getChildAt(0).findViewById(R.id.check).performClick();
		Intent submit = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		// The chosen plan travels as a StageEntity extra; funshareid 1 belongs to the first plan
		// in the list.
		assertEquals(1, ((StageEntity) submit.getSerializableExtra("stageEntity")).funshareid);
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> list = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		// The submit screen gets a list whose first cart entry carries product 1005.
		assertEquals(1005, list.get(0).ProductCartInfo.get(0).products_id);
		// The default true makes a missing istrolley extra fail the check.
		assertFalse(submit.getBooleanExtra("istrolley", true));
	}

	@Test
	public void shareTheGoodsLink() throws Exception {
		// TabActivity starts GetUrlSerice, which stores the goods link base
		Host.app().startService(new Intent(Host.app(), GetUrlSerice.class));
		// The shared link is built from the producturl preference, so the test waits until the
		// service has written it before opening the page.
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("producturl", null) != null));
		GoodsDetailActivity a = openGoods(101, "保温杯 500ml");
		// option_icon_left opens the share popup.
		a.findViewById(R.id.option_icon_left).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != null));
		// The lianjie view in the share popup puts the link on the clipboard, read back through
		// the system ClipboardManager.
		popup().findViewById(R.id.lianjie).performClick();
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the prefix is compared because the test does not fix the rm parameter's value.
		assertTrue(clip.getText().toString(), clip.getText().toString().startsWith("http://shop.mall.example/product.html?sid=1&gid=101&logo=1&rm="));
	}

	@Test
	public void chatWithCustomerService() throws Exception {
		GoodsDetailActivity a = openGoods(101, "保温杯 500ml");
		a.findViewById(R.id.customer_layout).performClick();
		// The tap ends in this toast rather than a started chat screen.
		assertEquals("客服暂不可用", ShadowToast.getTextOfLatestToast());
	}
}
