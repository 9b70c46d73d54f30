/*
 * Drives the home tab set under Robolectric, as a guest or as the sample seller: home promotions
 * and goods, scanning a goods QR code from an album picture, searching goods with the keyword
 * history, the brand square's links and its goods list sorting and filtering, and the
 * play-and-earn tab's links. tabs() opens TabActivity and waits for home goods, page() finds a tab
 * fragment's view, and tapLink hands a URL to the tab web view's client as the page's own
 * navigation would. nextStarted waits for an intent started for a given activity, discarding
 * implicit ones on the way. The backend is started once for the class.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.activity.MainFragment;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.SquareFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsListActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 6-10: the home tab and its promotions, scanning goods, searching goods, the brand square and play-and-earn tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Started once for the class; each test signs in or goes through the start screens itself.
		Backend.start();
	}

	/** TabActivity as the signed-in sample seller (or as a guest, through the start), with its start requests answered. */
	static TabActivity tabs(boolean seller) throws Exception {
		if (seller) {
			Host.signInAsSeller();
		}
		// Only the seller path signs in; a guest reaches TabActivity through StartTest.toTabs.
		TabActivity tabs = seller ? Host.open(TabActivity.class, null) : StartTest.toTabs();
		// A home goods name on screen shows the start requests have been answered; the limit here
		// is 15000, longer than the 10000 used elsewhere.
		assertTrue(Host.runUntil(15000, () -> Host.visibleTexts(tabs).contains("保温杯 500ml")));
		return tabs;
	}

	static View page(TabActivity tabs, Class<? extends Fragment> cls) {
		// Searches the fragments attached to TabActivity's support manager for the first of the
		// given class; it throws instead of returning null so a missing tab fails with its name.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not shown");
	}

	/**
	 * Depth-first search from v for the first TextView whose whole text equals text, or null;
	 * CheckBox extends TextView, so a check box is found by its label too.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition tests instanceof on each pass, so a plain View skips the loop and the
		// search returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Intent nextStarted(Class<? extends Activity> cls) {
		// Peeks at the head of Robolectric's queue of started intents until it is an intent for
		// cls.
		assertTrue(cls.getSimpleName() + " is started", Host.runUntil(10000, () -> {
			Intent next = shadowOf(Host.app()).peekNextStartedActivity();
			// An implicit intent has no component; it is popped so the wait can look at the next
			// one.
			if (next != null && next.getComponent() == null) {
				shadowOf(Host.app()).getNextStartedActivity(); // the album picker's implicit intent
				return false;
			}
			// An explicit intent for another activity stays at the head, so the wait then fails
			// instead of skipping past it.
			return next != null && cls.getName().equals(next.getComponent().getClassName());
		}));
		// The matched intent is popped and returned so tests can read its extras.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** Taps a link in the tab's web page (the page's own navigation goes through shouldOverrideUrlLoading). */
	static WebView tapLink(TabActivity tabs, int tab, Class<? extends Fragment> cls, String link) {
		// Tabs are picked by index: these tests use 1 for the square and 2 for the play tab.
		tabs.mTabHost.setCurrentTab(tab);
		WebView web = (WebView) page(tabs, cls).findViewById(R.id.webview);
		// the page loads its start page the first time it shows
		assertTrue(Host.runUntil(10000, () -> shadowOf(web).getLastLoadedUrl() != null));
		// Calling the client directly has the same effect as the page navigating; tests then check
		// what the client loaded or started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		return web;
	}

	@Test
	public void homeOpensPromotionsAndGoods() throws Exception {
		TabActivity tabs = tabs(false);
		View home = page(tabs, MainFragment.class);
		// Clearing first means nextStarted sees only intents caused by the clicks below, not those
		// from opening the tabs.
		shadowOf(Host.app()).clearNextStartedActivities();
		home.findViewById(R.id.banner_temp).performClick();
		assertEquals("http://shop.mall.example/activity/open.html", nextStarted(WebViewActivity.class).getStringExtra("url"));
		((View) withText(home, "保温杯 500ml").getParent()).performClick();
		// The goods name's parent is the clickable row, and the entity extra must carry goods 101.
		GoodsEntity goods = (GoodsEntity) nextStarted(GoodsDetailActivity.class).getSerializableExtra("entity");
		assertEquals(101, goods.good_id);
		// the shake entrance is for members only
		home.findViewById(R.id.entrance1).performClick();
		// The default false makes a missing isTourist extra fail the check.
		assertTrue(nextStarted(WXEntryActivity.class).getBooleanExtra("isTourist", false));
	}

	@Test
	public void scannedGoodsCodeOpensTheGoods() throws Exception {
		TabActivity tabs = tabs(true);
		shadowOf(Host.app()).clearNextStartedActivities();
		// actionbar_back on the home page opens the scanner.
		page(tabs, MainFragment.class).findViewById(R.id.actionbar_back).performClick();
		Activity capture = Host.openNext();
		// The started screen must be the CaptureActivity.
		assertTrue(capture instanceof CaptureActivity);
		// the camera isn't there: the code comes as a picture from the album
		capture.findViewById(R.id.option_text).performClick();
		// The album request is taken from Robolectric's record of startActivityForResult so its
		// result can be sent back.
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		// ZXing encodes the goods page address for goods 101 into a 100 by 100 matrix.
		BitMatrix m = new QRCodeWriter().encode("http://shop.mall.example/product.html?id=101", BarcodeFormat.QR_CODE, 100, 100);
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// Index i walks the 10000 pixels row by row, x = i % 100 and y = i / 100, so i 250 is x
		// 50, y 2; set modules become black (0) and the rest white.
		for (int i = 0; i < 100 * 100; i++) {
			img.setRGB(i % 100, i / 100, m.get(i % 100, i / 100) ? 0 : 0xffffff);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is written as PNG bytes in memory through ImageIO.
		ImageIO.write(img, "png", png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Robolectric's content resolver returns these bytes when the scanner opens the uri.
		shadowOf(Host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the result as the album would, with the image uri as data.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The scanner must be finishing right after handling the result.
		assertTrue(capture.isFinishing());
		GoodsEntity goods = (GoodsEntity) nextStarted(GoodsDetailActivity.class).getSerializableExtra("entity");
		assertEquals(101, goods.good_id);
	}

	@Test
	public void searchListsMatchingGoodsAndKeepsTheKeyword() throws Exception {
		TabActivity tabs = tabs(true);
		// The search waits until start has stored produbasecturl in the maisidi preferences.
		assertTrue(Host.runUntil(10000, () -> Host.app().getSharedPreferences("maisidi", 0).contains("produbasecturl")));
		shadowOf(Host.app()).clearNextStartedActivities();
		page(tabs, MainFragment.class).findViewById(R.id.ll_layout_edit).performClick();
		SearchActivity search = (SearchActivity) Host.openNext();
		((EditText) search.findViewById(R.id.option_search)).setText("帆布");
		search.findViewById(R.id.option_search_icon).performClick();
		// The search screen starts the goods list with the keyword as its name extra.
		Intent list = nextStarted(GoodsListActivity.class);
		assertEquals("帆布", list.getStringExtra("name"));
		// Robolectric only records the intent, so the list is opened here from that same intent.
		GoodsListActivity goods = Host.open(GoodsListActivity.class, list);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(goods).contains("帆布包")));
		assertTrue(!Host.visibleTexts(goods).contains("保温杯 500ml"));
		((EditText) search.findViewById(R.id.option_search)).setText("");
		assertTrue("the keyword is kept in the history", Host.visibleTexts(search).contains("帆布"));

		// An intent whose name matches no goods; the list reports the empty answer by toast.
		Host.open(GoodsListActivity.class, new Intent().putExtra("name", "无此商品"));
		assertTrue(Host.runUntil(10000, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void brandSquareLinksOpenBrandGoodsAndAskGuestsToSignIn() throws Exception {
		TabActivity tabs = tabs(false);
		shadowOf(Host.app()).clearNextStartedActivities();
		// For a guest, this link makes the square reload its page and start WXEntryActivity.
		WebView web = tapLink(tabs, 1, SquareFragment.class, "http://shop.mall.example/brand_gathering.html?page_type=1");
		// The reloaded URL has the query string dropped.
		assertEquals("http://shop.mall.example/brand_gathering.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(nextStarted(WXEntryActivity.class).getBooleanExtra("isTourist", false));
		// brand sales are open to guests
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.mall.example/brand.html?page_type=17");
		// The brand link starts the goods list with a brand_id extra, even for a guest.
		Intent list = nextStarted(GoodsListActivity.class);
		assertNotNull(list.getStringExtra("brand_id"));
		GoodsListActivity goods = Host.open(GoodsListActivity.class, list);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(goods).contains("帆布包")));
	}

	@Test
	public void tabsOpenedOnTheSquareLoadItsPage() throws Exception {
		Host.signInAsSeller();
		// tabNum 1 opens straight on the square, so its web view must load without a tab switch.
		TabActivity tabs = Host.open(TabActivity.class, new Intent(Host.app(), TabActivity.class).putExtra("tabNum", 1));
		WebView web = (WebView) page(tabs, SquareFragment.class).findViewById(R.id.webview);
		assertTrue(Host.runUntil(10000, () -> shadowOf(web).getLastLoadedUrl() != null));
	}

	/** Those of names that the screen shows, in the order it shows them. */
	static List<String> inOrder(Activity a, String... names) {
		// Keeps the first appearance of each wanted name in screen order; screen texts cup, price,
		// bag, cup give [cup, bag].
		List<String> out = new ArrayList<>();
		for (String t : Host.visibleTexts(a)) {
			if (Arrays.asList(names).contains(t) && !out.contains(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** Opens the goods list's filter drawer (the host draws no frames: the slide advances as a frame's computeScroll would). */
	static void openFilter(GoodsListActivity goods) {
		// The drawer is looked up before the click so the wait below can drive it.
		DrawerLayout drawer = (DrawerLayout) goods.findViewById(R.id.drawer_layout);
		goods.findViewById(R.id.header_filter).performClick();
		// Each poll calls computeScroll once, stepping the slide until the END drawer counts as
		// open.
		assertTrue(Host.runUntil(10000, () -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); }));
	}

	@Test
	public void brandGoodsListSortsByPriceAndFiltersByPriceAndPostage() throws Exception {
		TabActivity tabs = tabs(false);
		shadowOf(Host.app()).clearNextStartedActivities();
		tapLink(tabs, 1, SquareFragment.class, "http://shop.mall.example/brand.html?page_type=17");
		GoodsListActivity goods = Host.open(GoodsListActivity.class, nextStarted(GoodsListActivity.class));
		String cup = "保温杯 500ml", bag = "帆布包";
		// Both names shown means the brand list has loaded; their order is checked only after
		// sorting.
		assertTrue(Host.runUntil(10000, () -> inOrder(goods, cup, bag).size() == 2));
		// price up: 39 before 59; a second tap: price down
		goods.findViewById(R.id.header_price).performClick();
		assertTrue(Host.runUntil(10000, () -> inOrder(goods, cup, bag).equals(Arrays.asList(bag, cup))));
		goods.findViewById(R.id.header_price).performClick();
		assertTrue(Host.runUntil(10000, () -> inOrder(goods, cup, bag).equals(Arrays.asList(cup, bag))));
		// a price range of 30-50
		assertTrue(Host.runUntil(10000, goods.findViewById(R.id.header_filter)::hasOnClickListeners));
		openFilter(goods);
		((EditText) goods.findViewById(R.id.filter_min)).setText("30");
		((EditText) goods.findViewById(R.id.filter_max)).setText("50");
		// Confirming reloads the list, and only the bag at 39 lies within 30-50.
		goods.findViewById(R.id.confirm).performClick();
		assertTrue(Host.runUntil(10000, () -> inOrder(goods, cup, bag).equals(Arrays.asList(bag))));
		// no range, free postage only
		openFilter(goods);
		// reset clears the range set before, so the free-postage filter is not combined with it.
		goods.findViewById(R.id.reset).performClick();
		((CheckBox) withText(goods.findViewById(R.id.filter_grid), "包邮")).setChecked(true);
		goods.findViewById(R.id.confirm).performClick();
		// Only the cup is left, so it is the one with free postage.
		assertTrue(Host.runUntil(10000, () -> inOrder(goods, cup, bag).equals(Arrays.asList(cup))));
	}

	@Test
	public void playAndEarnLinksOpenTasksAndShares() throws Exception {
		TabActivity tabs = tabs(true);
		shadowOf(Host.app()).clearNextStartedActivities();
		// For this link the play page reloads without its query and starts the task screen.
		WebView web = tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=15");
		assertEquals("http://shop.mall.example/wanzhuan.html", shadowOf(web).getLastLoadedUrl());
		nextStarted(BountyTaskAndLaunchActivity.class);
		// A share link with page_type 7 and share_id 3 opens a web screen for the promotion page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.mall.example/share.html?page_type=7&share_id=3");
		assertEquals("http://shop.mall.example/activity/open.html", nextStarted(WebViewActivity.class).getStringExtra("url"));
	}
}
