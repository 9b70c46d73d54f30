/*
 * Covers the seller's micro-shop and the shop screens reached from the square, under Robolectric
 * with a backend started once for the class. Two tests open the points shop or the overseas-goods
 * screen directly after MyselfJobsTest.sellerTabs and wait for a known good to show. The other two
 * go through MemberSteps.signedInTabs, reach the points mall by its link on the Play tab or the
 * shop from the my tab, tap controls, and wait on shown texts or backend records. The take-down
 * test checks the count both on the open shop screen and on a shop screen opened again afterwards.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.bogal.activity.GlobalActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;
import com.elvelin.framework.scoreshop.adapter.ScoreAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;


/** The seller's micro-shop (from the my tab) and the shop screens the square opens: points shop, overseas goods. */
@RunWith(RobolectricTestRunner.class)
public class MyShopJobsTest {

	/**
	 * Runs once before any test, so every test of the class reaches the same running backend.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void pointsShopListsItsCategoryAndGoods() throws Exception {
		MyselfJobsTest.sellerTabs();
		// A bare intent is enough here, since the screen loads its category and goods from the
		// backend.
		Activity points = Host.open(ScoreShoppingActivity.class, new Intent());
		// visibleTexts holds trimmed whole texts, so this checks for a text view showing exactly
		// this good's name.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(points).contains("积分兑换 折叠伞")));
		assertTrue(Host.visibleTexts(points).contains("积分好物"));
	}

	@Test
	public void overseasShoppingListsTheGoods() throws Exception {
		MyselfJobsTest.sellerTabs();
		Activity global = Host.open(GlobalActivity.class, new Intent());
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(global).contains("保温杯 500ml")));
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void pointsMallSortsByPointsAsTapped() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// Earlier starts from signing in are cleared, so nextStarted finds the screen the link
		// opens.
		shadowOf(Host.app()).clearNextStartedActivities();
		HomeJobsTest.tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=6");
		ScoreShoppingActivity mall = MemberSteps.open(ScoreShoppingActivity.class, HomeJobsTest.nextStarted(ScoreShoppingActivity.class));
		String umbrella = "积分兑换 折叠伞", keyring = "积分兑换 钥匙扣";
		// The wait ends once both goods are shown, which is when their order can be compared.
		assertTrue(Host.runUntil(10000, () -> HomeJobsTest.inOrder(mall, umbrella, keyring).size() == 2));
		// price high to low (500 points first), a second tap low to high (100 points first)
		View row = HomeJobsTest.withText(mall.getWindow().getDecorView(), umbrella);
		// Climbs from the good's text view up to its RecyclerView. This holds only while that text
		// sits inside a RecyclerView, since the walk has no other stop.
		while (!(row instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		// The adapter's list and its first element are kept, so a reload can be told apart by
		// identity even if the order does not change.
		List<?> goods = ((ScoreAdapter) ((RecyclerView) row).getAdapter()).getList();
		Object first = goods.get(0);
		mall.findViewById(R.id.pickshopping_rank_item_price_name_ll).performClick();
		// the order shown first is the same: the list's reload is known by its rows read anew
		assertTrue(Host.runUntil(10000, () -> goods.get(0) != first));
		// After the first tap, the higher-priced umbrella (500 points) comes before the keyring
		// (100 points).
		assertEquals(Arrays.asList(umbrella, keyring), HomeJobsTest.inOrder(mall, umbrella, keyring));
		mall.findViewById(R.id.pickshopping_rank_item_price_name_ll).performClick();
		// A second tap on the same control reverses the order, low to high.
		assertTrue(Host.runUntil(10000, () -> HomeJobsTest.inOrder(mall, umbrella, keyring).equals(Arrays.asList(keyring, umbrella))));
	}

	@Test
	public void myShopCountsItsGoodsOnSale() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick(); // a member's tap turns the page at once
		// The shop screen counts one good on sale before anything is taken down.
		MyShopActivity shop = (MyShopActivity) ReachedPartsJobsTest.tapAndOpen(tabs, tabs.findViewById(R.id.llyt_mystore));
		TextView count = (TextView) shop.findViewById(R.id.fragment_myshop_goods_manager_addSellingNum);
		assertTrue(Host.runUntil(10000, () -> "1".equals(count.getText().toString())));
		// 保温杯 taken off the shelf: my shop opened again counts none
		ShoppingManageActivity onSale = (ShoppingManageActivity) ReachedPartsJobsTest.tapAndOpen(shop, shop.findViewById(R.id.fragment_myshop_goods_manager_rl));
		// The sold-out button on the 保温杯 row starts the take-down, which the dialog then confirms.
		MemberSteps.row((ListView) onSale.findViewById(android.R.id.list), "保温杯 500ml").findViewById(R.id.shop_goods_soldout).performClick();
		MemberSteps.confirm();
		// the take-down's answer tells my shop's screen, whose count drops (a later reopening must not see that news)
		assertTrue(Host.runUntil(10000, () -> "0".equals(count.getText().toString())));
		// The backend stores good 101 with state "2" after the take-down.
		assertEquals("2", MemberSteps.record("good_seller", "id", 101).get("state").getAsString());
		// The shop screen is opened again from the my tab, and its count must come from the
		// backend as 0.
		MyShopActivity again = (MyShopActivity) ReachedPartsJobsTest.tapAndOpen(tabs, tabs.findViewById(R.id.llyt_mystore));
		TextView none = (TextView) again.findViewById(R.id.fragment_myshop_goods_manager_addSellingNum);
		assertTrue(Host.runUntil(10000, () -> "0".equals(none.getText().toString())));
	}
}
