/*
 * Drives the app under Robolectric against the backend started once for the class. It checks that
 * screens reached from the tab host or from a start advert use the signed-in member and the app's
 * own resources, and it reads what each action wrote through MemberSteps.record. Each test builds
 * its start with helpers (MemberSteps.signedInTabs, StartTest.toTabs, MyselfJobsTest.launchTo),
 * then taps views and polls with Host.runUntil, because loads finish asynchronously. tab and
 * tapAndOpen wrap the two common moves: switching to a tab and waiting for a text, or clicking and
 * opening whatever activity the click starts. Backend rows changed for one test are put back in
 * finally blocks, and the share answer property is cleared after every test.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.activity.AdActivity;
import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.MainFragment;
import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.activity.MyselfFragment;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TrolleyFrgment;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.db.LogDbHelper;
import com.elvelin.framework.income.activity.MySelfInComeActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.my.setting_ui.NewMyshopSetSignboard;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsListActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.tgrez.activity.TuiGuangRZActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Joins in the app's own code and resources, each tried from the app's start (and the in-app sign-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp") // a tall screen: the Me tab's and the cart's rows are laid out without scrolling
public class AppJoinsJobsTest {

	/**
	 * Runs once before any test; Backend.start hands back the already running server on any later
	 * call in the same JVM.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@After
	public void noShareAnswer() {
		// The qq share test sets this property, so clearing it here keeps a later test in this
		// class from inheriting a completed share answer.
		System.clearProperty("sdk.share.result");
	}

	/** Taps the tab and waits for its page to show text. */
	private static View tab(TabActivity tabs, int index, Class<? extends android.support.v4.app.Fragment> cls, String text) {
		// Tabs are addressed by position: the tests below use 2 for the play page, 3 for the cart
		// and 4 for the Me page.
		tabs.mTabHost.getTabWidget().getChildAt(index).performClick();
		// Polls for up to ten seconds until the fragment's page holds a view with the text. The
		// message names both the text and the fragment, so a failure shows which wait ran out.
		assertTrue(text + " on " + cls.getSimpleName(), Host.runUntil(10000, () -> HomeJobsTest.withText(HomeJobsTest.page(tabs, cls), text) != null));
		return HomeJobsTest.page(tabs, cls);
	}

	private static Activity tapAndOpen(View v) throws Exception {
		// Empties the queue of started intents first, so the wait below sees only what this click
		// starts and not an earlier start.
		shadowOf(Host.app()).clearNextStartedActivities();
		v.performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		// Host.openNext opens the next started activity and returns it, and callers cast it to the
		// screen they expect.
		return Host.openNext();
	}

	@Test
	public void afterSigningInFromAGuestGateTheCartShopAndMeTabUseTheMember() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// the cart's + changes the member's own line
		View cart = tab(tabs, 3, TrolleyFrgment.class, "保温杯 500ml");
		// The depth of the row's layout is not fixed, so the loop climbs parents from the text
		// view until one contains the row's add button.
		View line = (View) HomeJobsTest.withText(cart, "保温杯 500ml").getParent();
		while (line.findViewById(R.id.trolley_sub_item_add) == null) {
			line = (View) line.getParent();
		}
		line.findViewById(R.id.trolley_sub_item_add).performClick();
		assertTrue(Host.runUntil(10000, () -> record("cart", "Id", 1).get("number").getAsInt() == 2));
		// The line is still the member's after the change: userid stays 1.
		assertEquals(1, record("cart", "Id", 1).get("userid").getAsInt());
		// the Me tab has the member's type: 收益 opens the income records
		View me = tab(tabs, 4, MyselfFragment.class, "王小明");
		assertTrue(tapAndOpen(me.findViewById(R.id.linear_myself_revenue)) instanceof MySelfInComeActivity);
		// the shop's address is the member's: the preview carries sid=1
		MyShopActivity shop = (MyShopActivity) tapAndOpen(me.findViewById(R.id.llyt_mystore));
		// The shop address lands in preferences while the shop screen loads. String.valueOf turns
		// a missing value into "null", so endsWith cannot throw before the value arrives.
		assertTrue(Host.runUntil(10000, () -> String.valueOf(PreferenceHelper.getInstance().getPreferences().getString("shopurl", null)).endsWith("sid=1")));
		Activity preview = tapAndOpen(shop.findViewById(R.id.fragment_myshop_shop_manage_preview));
		assertTrue(preview instanceof MyShopPreViewActivity);
		// The check matches "sid=1&" with the ampersand, so a url for seller 10 or 12 would not
		// pass.
		assertTrue(preview.getIntent().getStringExtra("PreViewUrl"), preview.getIntent().getStringExtra("PreViewUrl").contains("sid=1&"));
	}

	@Test
	public void worthBuySectionsShowAndTheGoodsListSortsByNew() throws Exception {
		// No sign-in here; the home page is reached as a guest.
		TabActivity tabs = StartTest.toTabs();
		View home = HomeJobsTest.page(tabs, MainFragment.class);
		// findViewById returns null until the worth-buy sections are built, so the views with ids
		// a2, b1 and c0 show that all three sections exist.
		assertTrue(Host.runUntil(15000, () -> home.findViewById(R.id.a2) != null && home.findViewById(R.id.b1) != null && home.findViewById(R.id.c0) != null));
		shadowOf(Host.app()).clearNextStartedActivities();
		home.findViewById(R.id.b0).performClick();
		// The b0 entry starts a WebViewActivity whose url extra is the campaign page.
		assertEquals("http://shop.mall.example/activity/open.html", HomeJobsTest.nextStarted(WebViewActivity.class).getStringExtra("url"));
		// search, then the sort drop-down: 综合 / 新品 / 特价
		SearchActivity search = (SearchActivity) tapAndOpen(home.findViewById(R.id.ll_layout_edit));
		((EditText) search.findViewById(R.id.option_search)).setText("帆布");
		search.findViewById(R.id.option_search_icon).performClick();
		// Opens the list screen from the intent that the search started.
		GoodsListActivity goods = open(GoodsListActivity.class, HomeJobsTest.nextStarted(GoodsListActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(goods).contains("帆布包")));
		goods.findViewById(R.id.header_complex).performClick();
		// The sort choices live in a popup window, which is read through Robolectric's latest
		// popup.
		RadioGroup sort = (RadioGroup) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.sort);
		assertEquals(3, sort.getChildCount());
		assertEquals("新品", ((TextView) sort.getChildAt(1)).getText().toString());
		// Picks the second choice: the header must then show its label, and the search result must
		// show again after the list reloads.
		sort.getChildAt(1).performClick();
		assertEquals("新品", ((TextView) goods.findViewById(R.id.header_complex_txt)).getText().toString());
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(goods).contains("帆布包")));
	}

	@Test
	public void goldTicketPayByAlipayTransferShowsItsProgress() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		shadowOf(Host.app()).clearNextStartedActivities();
		// Follows the play page's link with page_type=17, which starts the bounty task hub.
		HomeJobsTest.tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=17");
		BountyTaskAndLaunchActivity hub = open(BountyTaskAndLaunchActivity.class, HomeJobsTest.nextStarted(BountyTaskAndLaunchActivity.class));
		ListView list = (ListView) hub.findViewById(R.id.bountylaunch).findViewById(android.R.id.list);
		// Finds the row for the named task and taps its second button, which opens the gold ticket
		// payment.
		GoldTicketPayActivity pay = (GoldTicketPayActivity) tapAndOpen(BountySteps.row(hub, list, "收藏小明的店新品").findViewById(R.id.bounty_launth_btn2));
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		// The channels are added after a load; four are expected, and the fourth is the one tapped
		// next.
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		channels.getChildAt(3).performClick();
		// Waits for the pay screen to finish itself before the progress screen is taken.
		assertTrue(Host.runUntil(10000, pay::isFinishing));
		AlipayTransfersActivity progress = next(AlipayTransfersActivity.class);
		List<String> texts = Host.visibleTexts(progress);
		// The progress screen must show the receiving account, the task name and the amount 10.
		// The text list goes into the message so a missing item can be seen.
		assertTrue(texts.toString(), texts.contains("pay@mall.example") && texts.contains("收藏小明的店新品") && texts.contains("10"));
	}

	@Test
	public void qqShareFromToMakeMoneyEarnsShareCredit() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		View me = tab(tabs, 4, MyselfFragment.class, "王小明");
		ToMakeMoneyActivity money = (ToMakeMoneyActivity) tapAndOpen(me.findViewById(R.id.lly_my_bottomred));
		// Waits until the task info has loaded, so the submit below acts on a loaded task.
		assertTrue(Host.runUntil(10000, () -> ((TextView) money.findViewById(R.id.s3_info)).getText().length() > 0));
		System.setProperty("sdk.share.result", "complete");
		money.findViewById(R.id.s3_submit).performClick();
		// The share chooser is a popup, and its qq entry starts the share.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		// A task_finished record with share_true "1" shows that the share credit reached the
		// backend.
		assertTrue(Host.runUntil(10000, () -> record("task_finished", "share_true", "1") != null));
	}

	@Test
	public void picturesPickedForTheSignboardAndThePromoterCertificationShow() throws Exception {
		// The sample seller is a promoter (type 3) only while signing in, so the app reads that
		// type at sign-in. The finally block restores type 1 even if sign-in fails.
		record("seller", "seller_id", 1).addProperty("dt_seller_type", "3"); // a promoter
		TabActivity tabs;
		try {
			tabs = MemberSteps.signedInTabs();
		} finally {
			record("seller", "seller_id", 1).addProperty("dt_seller_type", "1");
		}
		View me = tab(tabs, 4, MyselfFragment.class, "王小明");
		// the shop's signboard: pick, crop, shown
		NewMyShopSetActivity set = (NewMyShopSetActivity) tapAndOpen(me.findViewById(R.id.lly_my_shopset));
		View row = set.findViewById(R.id.myshop_set_myshop_signboardTv_RelativeLayout);
		// Waits until the signboard row is enabled before tapping it.
		assertTrue(Host.runUntil(10000, row::isEnabled));
		NewMyshopSetSignboard board = (NewMyshopSetSignboard) tapAndOpen(row);
		board.findViewById(R.id.myshop_set_signboard_pick_photo).performClick();
		ProfileJobsTest.galleryPicks(board);
		// Picking a photo starts a crop for a result, and its EXTRA_OUTPUT names the file the crop
		// writes to.
		Intent crop = shadowOf(board).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 16 by 5 JPEG into that file as the crop's output, since no crop activity runs
		// here.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// Answers the crop with RESULT_OK, after which the board's image view must hold a
		// drawable.
		shadowOf(board).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertNotNull(((ImageView) board.findViewById(R.id.myshop_set_signboard_image)).getDrawable());
		// the promoter's certification: a picked ID photo shows
		MyUserActivity user = (MyUserActivity) tapAndOpen(me.findViewById(R.id.llyt_myself_user));
		TuiGuangRZActivity rz = (TuiGuangRZActivity) tapAndOpen(user.findViewById(R.id.lly_tg_user_rz));
		rz.findViewById(R.id.tg_card_photo).performClick();
		ProfileJobsTest.galleryPicks(rz);
		assertNotNull(((ImageView) rz.findViewById(R.id.tg_card_photo)).getDrawable());
	}

	@Test
	public void afterTheInAppSignInTheMessageStoreIsTheMembers() throws Exception {
		// Opening the Me page reads the unread count from the message store, which creates that
		// store.
		tab(MemberSteps.signedInTabs(), 4, MyselfFragment.class, "王小明"); // its unread count reads the store
		// The store's file is named after the member id, so member 1's store is 1.db.
		assertTrue(Host.runUntil(10000, () -> Host.app().getDatabasePath("1.db").exists()));
	}

	@Test
	public void caughtFailuresAreLoggedWithTheMemberAndUploadedAtTheNextStart() throws Exception {
		// the phone's message store can't be opened (a folder where its files go): each use fails and is caught
		AppDatabase.getInstance().resetInstance(); // a new process: the store is opened again
		// A folder at each database path stops the store from opening, so every use fails and is
		// caught.
		for (String name : new String[] {"1.db", "2.db"}) {
			assertTrue(Host.app().getDatabasePath(name).mkdirs());
		}
		try {
			tab(MemberSteps.signedInTabs(), 4, MyselfFragment.class, "王小明");
			// Each caught failure is logged locally with user_id "1", the signed-in member.
			assertTrue(Host.runUntil(10000, () -> LogDbHelper.getInstance().queryLogs().stream().anyMatch(log -> "1".equals(log.user_id))));
		} finally {
			// Drops the failed instance whatever the outcome, so the next start opens the store
			// again.
			AppDatabase.getInstance().resetInstance();
		}
		// the next start uploads the failures, each with the member who met it
		Host.open(GuideActivity.class, null);
		assertTrue(Host.runUntil(10000, () -> record("app_error", "user_id", "1") != null));
		JsonObject row = record("app_error", "user_id", "1");
		// The uploaded text begins with "AppDatabase: ", which names where the failure was caught.
		assertTrue(row.toString(), row.get("text").getAsString().startsWith("AppDatabase: "));
		assertEquals("1", row.get("apptype").getAsString());
		// Once uploaded, the logs are deleted from the phone.
		assertTrue(Host.runUntil(10000, () -> LogDbHelper.getInstance().queryLogs().isEmpty()));
	}

	@Test
	public void aGoodsStartAdvertOpensTheGoodsOverTheTabs() throws Exception {
		// A start advert of type 1 with is_home 1 and a goods model whose good_id is 101.
		JsonObject ad = JsonParser.parseString("{\"id\": \"2\", \"name\": \"保温杯特卖\", \"link\": \"\", \"type\": 1, \"is_home\": 1,"
				+ " \"content\": \"http://static.example/img/ad1.png\", \"model\": {\"good_id\": 101, \"name\": \"保温杯 500ml\"}}").getAsJsonObject();
		// Placed at the head of the advertising records before launching to the advert screen.
		MemberSteps.prepend("advertising", ad);
		Activity start;
		try {
			start = MyselfJobsTest.launchTo(AdActivity.class);
		} finally {
			// Removed and saved straight after the launch, so no later start in this JVM meets it.
			MemberSteps.store().records("advertising").remove(ad);
			MemberSteps.store().save("advertising");
		}
		start.findViewById(R.id.ad_img).performClick();
		// The started intents are taken one at a time: one is the goods detail carrying a
		// GoodsEntity with good_id 101, the other is the tab host, and the advert screen finishes.
		Intent goods = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(101, ((GoodsEntity) goods.getSerializableExtra("entity")).good_id);
		assertEquals(TabActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
