/*
 * Robolectric tests of screens a signed-in member reaches from the tab bar. They cover the pick
 * tab's supply goods, search, filters, category pages and bulk put-away with pricing; the points
 * goods and points hub; the discovery feed with likes, shares, refresh and the meeting notice;
 * off-shelf goods; and the order note. A 2400dp-tall screen lets lists lay out more of their rows
 * at once, and the backend is started once for the class. tapTab, shown, pickPage and tapAndOpen
 * find the page or screen to act on, putAway runs the multi-select steps that end in the pricing
 * dialog, and pull drives a pull-to-refresh gesture while advancing the clock by hand.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvelin.framework.activity.MajorBusinessPickShoppingFragment;
import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.activity.NewPickshoppingFragment;
import com.elvelin.framework.activity.PickPageFragment;
import com.elvelin.framework.activity.PickShoppingFragment;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.ScoreshoppingFragment;
import com.elvelin.framework.activity.SubDiscoveryFragment;
import com.elvelin.framework.activity.SubPickshoppingFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.annualmeeting.AnnualWebViewActivity;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderRemarkActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.SoldoutGoodsActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.scoreshop.activity.EarnScoreAcitivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.SubWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Parts the tabs reach through the entries the code names: the pick tab (supply goods put on sale in bulk, the
 * points goods beside them, the points hub's "选货"), the discovery tab, off-shelf goods and the order note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ReachedPartsJobsTest {

	/**
	 * Runs once for all the tests; each test signs in and builds its own tabs.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Taps the tab whose label is text. */
	static void tapTab(TabActivity tabs, String text) {
		// Each tab's label is read from its tv_tab view, and the first tab whose label equals text
		// is tapped.
		TabWidget bar = tabs.mTabHost.getTabWidget();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (text.equals(((TextView) bar.getChildAt(i).findViewById(R.id.tv_tab)).getText().toString())) {
				bar.getChildAt(i).performClick(); // the page turns at once
				// Idling the main looper runs the fragment work the tap queued, so the page exists
				// when the caller looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no tab carries the label.
		throw new AssertionError("no tab " + text);
	}

	/**
	 * Returns the first entry that is an instance of cls; null entries are skipped, since
	 * isInstance is false for them, and an AssertionError names the class when none matches.
	 */
	static Fragment shown(java.util.List<?> fragments, Class<? extends Fragment> cls) {
		for (Object f : fragments) {
			if (cls.isInstance(f)) {
				return (Fragment) f;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not shown");
	}

	/** A page of the pick tab (its pages are the pick page's own, built once the tab shows). */
	static Fragment pickPage(TabActivity tabs, Class<? extends Fragment> cls) {
		// The pick page is looked up among the activity's own fragments, and its pages among the
		// pick page's child fragments.
		Fragment pick = shown(tabs.getSupportFragmentManager().getFragments(), PickPageFragment.class);
		// The pages are built after the tab shows, so this waits until one of class cls exists and
		// has a view.
		assertTrue(cls.getSimpleName() + " is built", Host.runUntil(10000,
				() -> pick.getChildFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.getView() != null)));
		return shown(pick.getChildFragmentManager().getFragments(), cls);
	}

	static Activity tapAndOpen(Activity a, View v) throws Exception {
		// Clearing first makes sure the screen opened is the one this tap started, not one queued
		// earlier.
		shadowOf(Host.app()).clearNextStartedActivities();
		v.performClick();
		// The started activity may be queued only after background work, so it is polled for
		// before being opened.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		return Host.openNext();
	}

	@Test
	public void pickTabPutsTheTickedSupplyGoodsOnSaleInOneGo() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "选货上架");
		// Only the pick tab shows the action bar, with 选货 as its title.
		assertTrue("the pick tab's bar shows", tabs.getSupportActionBar().isShowing());
		assertEquals("选货", ((TextView) tabs.findViewById(R.id.actionbar_title)).getText().toString());
		ListView goods = (ListView) pickPage(tabs, PickShoppingFragment.class).getView().findViewById(android.R.id.list);
		row(goods, "数据线 1米");
		tabs.findViewById(R.id.actionbar_back).performClick(); // 多选
		// In selection mode the bar's option_text reads 加入店铺 (add to shop).
		assertTrue(Host.runUntil(10000, () -> "加入店铺".equals(((TextView) tabs.findViewById(R.id.option_text)).getText().toString())));
		// Only 数据线 1米, goods 102, is ticked; goods 103 must stay off sale.
		row(goods, "数据线 1米").findViewById(R.id.goods_item_check).performClick();
		tabs.findViewById(R.id.option_text).performClick();
		assertTrue(Host.runUntil(10000, () -> "true".equals(record("goods", "good_id", 102).get("onseller").getAsString())));
		assertEquals("only the ticked goods", "false", record("goods", "good_id", 103).get("onseller").getAsString());
		// After the goods are put away, the bar leaves selection mode and hides option_text.
		assertTrue("the bar leaves the selection", Host.runUntil(10000, () -> tabs.findViewById(R.id.option_text).getVisibility() != View.VISIBLE));
	}

	@Test
	public void pickTabSearchesTheCatalogueAndItsFilterNarrowsTheList() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "选货上架");
		ListView goods = (ListView) pickPage(tabs, PickShoppingFragment.class).getView().findViewById(android.R.id.list);
		row(goods, "保温杯 500ml");
		// The search is opened only after the pick list has stored produbasecturl in the
		// preferences.
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null) != null));
		PickshoppingSearchActivity search = (PickshoppingSearchActivity) tapAndOpen(tabs, tabs.findViewById(R.id.option_icon));
		EditText key = (EditText) search.findViewById(R.id.option_search);
		key.setText("帆布");
		search.findViewById(R.id.option_search_icon).performClick();
		// A keyword search for 帆布 must list 帆布包.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(search).contains("帆布包")));
		key.setText("");
		// An empty keyword brings back the category list, whose entries include 数码配件.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(search).contains("数码配件")));
		ListView categories = (ListView) search.findViewById(R.id.classify_list);
		// Clicks the second category row, at position 1 with id 1; classify then applies it and
		// closes the search.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		search.findViewById(R.id.classify).performClick();
		assertTrue(search.isFinishing());
		// The list is narrowed to the chosen category, so 保温杯 500ml leaves it while 数据线 1米 stays.
		assertTrue("the list keeps the chosen category", Host.runUntil(10000, () -> !MemberSteps.has(goods, "保温杯 500ml")));
		row(goods, "数据线 1米");
		// a price range of 10-30, then a lowest profit of 50; a top price of 0 is refused
		PickshoppingSearchActivity range = (PickshoppingSearchActivity) tapAndOpen(tabs, tabs.findViewById(R.id.option_icon));
		((EditText) range.findViewById(R.id.price_min)).setText("10");
		((EditText) range.findViewById(R.id.price_max)).setText("30");
		range.findViewById(R.id.classify).performClick();
		// With a range of 10 to 30, 数据线 1米 stays and 平板电脑 10英寸 is gone.
		assertTrue(Host.runUntil(10000, () -> MemberSteps.has(goods, "数据线 1米") && !MemberSteps.has(goods, "平板电脑 10英寸")));
		PickshoppingSearchActivity profit = (PickshoppingSearchActivity) tapAndOpen(tabs, tabs.findViewById(R.id.option_icon));
		((EditText) profit.findViewById(R.id.price_min)).setText("");
		((EditText) profit.findViewById(R.id.price_max)).setText("0");
		// The lowest price is emptied and the top price set to 0, which is refused with a toast.
		profit.findViewById(R.id.classify).performClick();
		// 价格最大值不能为零 says the top price cannot be zero.
		assertTrue(Host.runUntil(10000, () -> "价格最大值不能为零".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) profit.findViewById(R.id.price_max)).setText("");
		((EditText) profit.findViewById(R.id.price_profit)).setText("50");
		// With both price fields empty and a lowest profit of 50, 平板电脑 10英寸 stays and 数据线 1米 goes.
		profit.findViewById(R.id.classify).performClick();
		assertTrue(Host.runUntil(10000, () -> MemberSteps.has(goods, "平板电脑 10英寸") && !MemberSteps.has(goods, "数据线 1米")));
	}

	@Test
	public void pickTabCategoryPagesListTheirCategorysGoods() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "选货上架");
		// NewPickshoppingFragment sits on the pick page's own pager, one swipe from the supply
		// list.
		Fragment pages = pickPage(tabs, NewPickshoppingFragment.class);
		((ViewPager) pages.getView().getParent()).setCurrentItem(1); // swipes to the category pages
		// The category pages are child fragments created after the swipe, so the test waits for
		// them.
		assertTrue(Host.runUntil(10000, () -> !pages.getChildFragmentManager().getFragments().isEmpty()));
		// The first category page, 生活日用, holds 帆布包 but not the cable.
		View daily = shown(pages.getChildFragmentManager().getFragments(), MajorBusinessPickShoppingFragment.class).getView();
		assertTrue("生活日用", Host.runUntil(10000, () -> MemberSteps.has(daily, "帆布包")));
		assertFalse(MemberSteps.has(daily, "数据线 1米"));
		((ViewPager) pages.getView().findViewById(R.id.pager)).setCurrentItem(1);
		// The inner pager's second page, 数码配件, holds the tablet and the cable but not the cup.
		View digital = shown(pages.getChildFragmentManager().getFragments(), SubPickshoppingFragment.class).getView();
		assertTrue("数码配件", Host.runUntil(10000, () -> MemberSteps.has(digital, "平板电脑 10英寸")));
		assertTrue(MemberSteps.has(digital, "数据线 1米"));
		assertFalse(MemberSteps.has(digital, "保温杯 500ml"));
	}

	/** Ticks the goods row in the pick tab's 多选 and taps 加入店铺: the shop's pricing dialog opens. */
	static Dialog putAway(TabActivity tabs, ListView goods, String name) {
		// The bar must not already be in selection mode, since this tap toggles it; callers wait
		// for option_text to hide between two put-aways.
		tabs.findViewById(R.id.actionbar_back).performClick(); // 多选
		assertTrue(Host.runUntil(10000, () -> "加入店铺".equals(((TextView) tabs.findViewById(R.id.option_text)).getText().toString())));
		row(goods, name).findViewById(R.id.goods_item_check).performClick();
		tabs.findViewById(R.id.option_text).performClick();
		// The pricing dialog is told apart from any other dialog by its money field, and it must
		// be showing.
		assertTrue(Host.runUntil(10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv) != null;
		}));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void pickTabPutsGoodsOnSaleAtTheProfitISet() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "选货上架");
		ListView goods = (ListView) pickPage(tabs, PickShoppingFragment.class).getView().findViewById(android.R.id.list);
		// Waits for the supply list to hold 帆布包 before leaving the tab.
		row(goods, "帆布包");
		// my shop's screen hands the shop's pricing (10 over the supply price) to the pick tab
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick(); // a member's tap turns the page at once
		// Opening my shop passes the shop's pricing to the pick tab; the shop's name showing means
		// the shop has loaded.
		MyShopActivity shop = (MyShopActivity) tapAndOpen(tabs, tabs.findViewById(R.id.llyt_mystore));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(shop).contains("小明的店")));
		tapTab(tabs, "选货上架");
		// 帆布包 (supply price 28): 6 yuan over it; nothing entered is refused
		Dialog money = putAway(tabs, goods, "帆布包");
		EditText amount = (EditText) money.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);
		// The dialog starts at the shop's 10; emptying it is refused with a toast asking for a
		// number of zero or more.
		assertEquals("10", amount.getText().toString());
		amount.setText("");
		money.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> "请输入一个大于或等于零的数".equals(ShadowToast.getTextOfLatestToast())));
		// 6 over a supply price of 28 stores sell_price 28 + 6 = 34, with profit 6.
		amount.setText("6");
		money.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> record("good_seller", "id", 103) != null));
		assertEquals(34, record("good_seller", "id", 103).get("sell_price").getAsDouble(), 0.001);
		assertEquals(6, record("good_seller", "id", 103).get("profit").getAsDouble(), 0.001);
		// 平板电脑 (supply price 1999): 10 percent over it
		assertTrue("the bar leaves the selection", Host.runUntil(10000, () -> tabs.findViewById(R.id.option_text).getVisibility() != View.VISIBLE));
		Dialog percent = putAway(tabs, goods, "平板电脑 10英寸");
		// In percentage mode, 10 percent of 1999 is 199.9, so sell_price is 1999 + 199.9 = 2198.9.
		percent.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioButton).performClick();
		((EditText) percent.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv)).setText("10");
		percent.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> record("good_seller", "id", 104) != null));
		assertEquals(2198.9, record("good_seller", "id", 104).get("sell_price").getAsDouble(), 0.001);
		assertEquals(199.9, record("good_seller", "id", 104).get("profit").getAsDouble(), 0.001);
	}

	@Test
	public void pointsHubPickChoiceOpensThePickTabWithItsCategories() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// Tab 2 is set directly and the looper idled, so PlayFragment and its web view exist.
		tabs.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) shown(tabs.getSupportFragmentManager().getFragments(), PlayFragment.class).getView().findViewById(R.id.webview);
		shadowOf(Host.app()).clearNextStartedActivities();
		// A link with page_type=4 is fed to the web view client as a tap on it would be, and it
		// opens the lottery screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.mall.example/wanzhuan.html?page_type=4");
		LotteryDrawActivity lottery = next(LotteryDrawActivity.class);
		EarnScoreAcitivity earn = (EarnScoreAcitivity) tapAndOpen(lottery, lottery.findViewById(R.id.s3_earn));
		// The pick icon closes the earn screen and brings up the pick tab, recognised by its
		// action bar and its categories.
		earn.findViewById(R.id.score_pick_img).performClick();
		assertTrue(earn.isFinishing());
		assertTrue("the pick tab shows", Host.runUntil(10000, () -> tabs.getSupportActionBar().isShowing()));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).containsAll(java.util.Arrays.asList("生活日用", "数码配件"))));
	}

	@Test
	public void pointsGoodsBesideTheSupplyGoodsOpenWithTheirCategory() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "选货上架");
		Fragment points = pickPage(tabs, ScoreshoppingFragment.class);
		((ViewPager) points.getView().getParent()).setCurrentItem(2); // swipes to the points goods
		// Goods load after the swipe, so the points goods are polled for; the section title 积分好物
		// must also show.
		assertTrue(Host.runUntil(10000, () -> MemberSteps.has(points.getView(), "积分兑换 折叠伞")));
		assertTrue(MemberSteps.has(points.getView(), "积分好物"));
		shadowOf(Host.app()).clearNextStartedActivities();
		// The list lives inside the fragment's inner pager.
		RecyclerView list = (RecyclerView) points.getView().findViewById(R.id.pager).findViewById(android.R.id.list);
		BountySteps.item(list, "积分兑换 折叠伞").findViewById(R.id.parent).performClick();
		Intent detail = HomeJobsTest.nextStarted(ScoreShoppingPutawayDetailActivity.class);
		// The detail screen is told the goods' category through parentid, here 3.
		assertEquals("the category shown", "3", detail.getStringExtra("parentid"));
	}

	@Test
	public void discoveryTabListsArticlesAndOpensThem() throws Exception {
		// The tabs come from StartTest.toTabs rather than MemberSteps.signedInTabs.
		TabActivity tabs = StartTest.toTabs();
		tapTab(tabs, "发现");
		View feed = shown(tabs.getSupportFragmentManager().getFragments(), SubDiscoveryFragment.class).getView();
		// The feed is filled after the tab shows, so its first article title is polled for.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("本周新品上架")));
		shadowOf(Host.app()).clearNextStartedActivities();
		BountySteps.row(tabs, (ListView) feed.findViewById(android.R.id.list), "春季新品怎么卖")
				.findViewById(R.id.fragment_discovery_item_layout).performClick();
		// An article opens in SubWebViewActivity with the article's URL.
		Intent web = HomeJobsTest.nextStarted(SubWebViewActivity.class);
		assertEquals("http://www.mall.example/article/11.html", web.getStringExtra("url"));
	}

	@Test
	public void discoveryArticleTakesOneLikePerMember() throws Exception {
		TabActivity tabs = memberOnTheFeed();
		View feed = shown(tabs.getSupportFragmentManager().getFragments(), SubDiscoveryFragment.class).getView();
		ListView list = (ListView) feed.findViewById(android.R.id.list);
		View row = BountySteps.row(tabs, list, "春季新品怎么卖");
		TextView like = (TextView) row.findViewById(R.id.fragment_discovery_item_like);
		// The article starts with 3 likes.
		assertEquals("3", ((TextView) row.findViewById(R.id.like_times)).getText().toString());
		like.performClick();
		like.performClick(); // a second tap before the answer
		// The second tap is answered with 您已点赞 (already liked).
		assertTrue(Host.runUntil(10000, () -> "您已点赞".equals(ShadowToast.getTextOfLatestToast())));
		// The count rises by one only, to 4, and the like button turns off.
		assertEquals("4", ((TextView) row.findViewById(R.id.like_times)).getText().toString());
		assertFalse("liked", like.isEnabled());
		// The backend keeps a single gift_like record despite the two taps.
		assertEquals("one like", 1, MemberSteps.store().records("gift_like").size());
		// The item at position 1 is kept so that a reload can be told by identity, since a
		// reloaded list holds new objects.
		Object shownBefore = list.getItemAtPosition(1);
		list.setSelection(0);
		assertTrue(Host.runUntil(10000, () -> !list.canScrollVertically(-1))); // the feed is at its top, where a pull refreshes
		// After the reload, the count and the disabled button come back from the backend, so the
		// like survives a refresh.
		assertTrue("the feed reloads", pull(feed.findViewById(R.id.swipe_refresh_widget), () -> list.getItemAtPosition(1) != shownBefore));
		View again = BountySteps.row(tabs, list, "春季新品怎么卖");
		assertEquals("4", ((TextView) again.findViewById(R.id.like_times)).getText().toString());
		assertFalse("still liked", again.findViewById(R.id.fragment_discovery_item_like).isEnabled());
	}

	@Test
	public void discoveryRowSharesToQq() throws Exception {
		TabActivity tabs = memberOnTheFeed();
		View feed = shown(tabs.getSupportFragmentManager().getFragments(), SubDiscoveryFragment.class).getView();
		View row = BountySteps.row(tabs, (ListView) feed.findViewById(android.R.id.list), "春季新品怎么卖");
		// Set only around this test and cleared in finally, so a failing assertion cannot leave it
		// set for later tests.
		System.setProperty("sdk.share.result", "complete");
		try {
			row.findViewById(R.id.fragment_discovery_item_share).performClick();
			// The share tap opens a popup window, whose qq button does the share.
			shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
			// A gift_share record for article 11 shows the share was reported.
			assertTrue(Host.runUntil(10000, () -> record("gift_share", "gift_id", "11") != null));
		} finally {
			System.clearProperty("sdk.share.result");
		}
	}

	/** Signed in as a member of type 0, on the 发现 tab's feed (type 1, the sample seller's, gets the price report instead). */
	private static TabActivity memberOnTheFeed() throws Exception {
		// Type 0 is set under the store's lock before the tabs are built, since the feed differs
		// by seller type.
		synchronized (MemberSteps.store()) {
			record("seller", "seller_id", 1).addProperty("dt_seller_type", "0");
		}
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "发现");
		return tabs;
	}

	/**
	 * Pulls a pull-to-refresh layout down from its top and lets go, until done(). The layout's scroller posts itself
	 * until its time is up, so the app's clock moves one frame per step here (Host.run would never come to an end).
	 */
	static boolean pull(View frame, java.util.function.BooleanSupplier done) throws InterruptedException {
		// All events carry the same time t, so the gesture itself takes no time on the app's
		// clock.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then 24 moves in steps of 50 up to y 1210, then up there: a drag of 1200
		// pixels.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1210; y += 50) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1210, 0));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop is bounded by 10 s of real time; settled stays 0 until done() first holds.
		long end = System.currentTimeMillis() + 10000, settled = 0;
		while (System.currentTimeMillis() < end && (settled == 0 || SystemClock.uptimeMillis() < settled)) {
			// At most 20 queued tasks run per step, because the scroller keeps posting itself and
			// the queue would never empty.
			for (int i = 0; i < 20 && !main.isIdle(); i++) {
				main.runOneTask();
			}
			// Each step moves the app's clock one 16 ms frame forward, which lets the scroller's
			// timed posts come due.
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
			// Gives background threads a moment to run between frames.
			Thread.sleep(2);
			// Once done() holds, stepping goes on for 3000 ms more of app time, about 188 frames.
			settled = settled == 0 && done.getAsBoolean() ? SystemClock.uptimeMillis() + 3000 : settled; // the header goes back
		}
		// True only if done() held within the 10 s.
		return settled != 0;
	}

	@Test
	public void discoveryMeetingNoticeFloatsTheMeetingEntry() throws Exception {
		View entry = meetingEntry();
		shadowOf(Host.app()).clearNextStartedActivities();
		entry.performClick();
		// Tapping the floating entry opens the meeting page in AnnualWebViewActivity.
		assertEquals("http://www.mall.example/annual.html", HomeJobsTest.nextStarted(AnnualWebViewActivity.class).getStringExtra("url"));
	}

	/** Signed in, the discovery tab with a meeting notice (type 4): the meeting entry that floats on the screen. */
	static View meetingEntry() throws Exception {
		// The stored giftshow record is deep-copied, so adding the notice leaves the original
		// record unchanged.
		JsonObject show = record("seller_giftshow", "PriceReportUrl", "").deepCopy();
		JsonObject notice = new JsonObject();
		notice.addProperty("typeid", 4);
		notice.addProperty("show_time", -1);
		notice.addProperty("imgUrl", "http://img.shop.example/annual.png");
		notice.addProperty("linkUrl", "http://www.mall.example/annual.html");
		// The notice rides on the copy as noticeShow, with type 4, an image and the page it links
		// to.
		show.add("noticeShow", notice);
		// The copy is stored before the tabs are built, so the feed they load carries the notice.
		MemberSteps.prepend("seller_giftshow", show);
		TabActivity tabs = MemberSteps.signedInTabs();
		tapTab(tabs, "发现");
		// A one-element array lets the lambda hand back the view it finds.
		View[] entry = new View[1];
		assertTrue("the entry floats on the screen", Host.runUntil(10000, () -> {
			// The entry is a window of its own, so every window's root view is scanned, and the
			// last ImageView among them is kept.
			for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
				entry[0] = v instanceof ImageView ? v : entry[0];
			}
			return entry[0] != null;
		}));
		return entry[0];
	}

	@Test
	public void offShelfGoodsBesideTheOnSaleListGoBackOnSale() throws Exception {
		// GoodsJobsTest.listed gives the id of the goods record it creates, used below to read its
		// state back.
		String id = GoodsJobsTest.listed("重新上架包", "2");
		TabActivity tabs = MemberSteps.signedInTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick(); // a member's tap turns the page at once
		MyShopActivity shop = (MyShopActivity) tapAndOpen(tabs, tabs.findViewById(R.id.llyt_mystore));
		ShoppingManageActivity onSale = (ShoppingManageActivity) tapAndOpen(shop, shop.findViewById(R.id.fragment_myshop_goods_manager_rl));
		SoldoutGoodsActivity offShelf = (SoldoutGoodsActivity) tapAndOpen(onSale, onSale.findViewById(R.id.shopping_manager_soldout));
		View item = row((ListView) offShelf.findViewById(android.R.id.list), "重新上架包");
		// Goods on sale, such as 保温杯 500ml, are not listed here.
		assertFalse("only goods off the shelf", Host.visibleTexts(offShelf).contains("保温杯 500ml"));
		item.findViewById(R.id.shop_goods_soldout).performClick();
		// Putting the goods back on sale sets the stored state to 0, and the row then leaves the
		// off-shelf list.
		assertTrue(Host.runUntil(10000, () -> "0".equals(record("good_seller", "id", id).get("state").getAsString())));
		assertTrue(Host.runUntil(10000, () -> !Host.visibleTexts(offShelf).toString().contains("重新上架包")));
	}

	@Test
	public void orderDetailEditsTheOrderNote() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick(); // a member's tap turns the page at once
		// The 待付款 (unpaid) entry of the me tab opens the order screen.
		OrderManagementFragmentActivity orders = (OrderManagementFragmentActivity) tapAndOpen(tabs, tabs.findViewById(R.id.lly_my_orderdfk));
		ListView[] page = new ListView[1];
		// the pager shows its page (待付款) once it has laid it out
		assertTrue(Host.runUntil(10000, () -> {
			for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
				// Of the pager's fragments, the one whose user-visible hint is set and whose view
				// exists is the page on screen.
				if (f.getUserVisibleHint() && f.getView() != null) {
					page[0] = (ListView) f.getView().findViewById(android.R.id.list);
				}
			}
			return page[0] != null;
		}));
		// The supplier's order row holds a nested goods list; tapping its first item opens the
		// order's detail.
		ListView goods = (ListView) row(page[0], "示例供货商").findViewById(R.id.orderlist);
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		OrderManagerDetailActivity detail = next(OrderManagerDetailActivity.class);
		// The detail is filled in after loading, so its order number is polled for.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("20240501000001")));
		detail.findViewById(R.id.order_detail_remark).performClick();
		OrderRemarkActivity remark = next(OrderRemarkActivity.class);
		((EditText) remark.findViewById(R.id.myshop_set_shop_name_et)).setText("周末送货");
		// option_text saves the note and closes the remark screen.
		remark.findViewById(R.id.option_text).performClick();
		assertTrue(Host.runUntil(10000, remark::isFinishing));
		// Back on the detail, both the stored order and the message field carry the new note.
		MemberSteps.returnTo(detail, remark);
		assertEquals("周末送货", record("order", "orderid", 1).get("note").getAsString());
		assertEquals("周末送货", ((TextView) detail.findViewById(R.id.order_detail_message)).getText().toString());
	}
}
