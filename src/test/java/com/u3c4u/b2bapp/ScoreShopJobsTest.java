/*
 * Tests points-mall screens as the sample seller: buying with points, exchanging points for a
 * coupon, the ways to earn points, and prizes. The backend is started once for the class, and the
 * seller signs in again before every test. Screens are opened by a direct intent or an asMember
 * intent. A click is followed by reading the intent it started: nextStarted for a plain start,
 * startedForResult for a screen started for a result. Assertions cover visible texts, intent
 * extras and backend records. The exchange test leaves 100 of the seller's 300 points.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.has;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.scoreshop.activity.EarnScoreAcitivity;
import com.elvelin.framework.scoreshop.activity.ExchangeCouponActivity;
import com.elvelin.framework.scoreshop.activity.MyGiftAddressActivity;
import com.elvelin.framework.scoreshop.activity.MyGiftFragmentActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShopExchangeCouponActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShopGoodsBuy;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.google.gson.JsonObject;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The points mall: browse and buy, exchange points for a coupon, ways to earn points, prizes. */
@RunWith(RobolectricTestRunner.class)
public class ScoreShopJobsTest {

	/**
	 * Runs once, before every test in the class.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Signs in before each test, so no test relies on a screen opened by another.
	 */
	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	@Test
	public void mallListsPointsGoodsSwitchesToGridAndBuysWithPoints() throws Exception {
		ScoreShoppingActivity mall = open(ScoreShoppingActivity.class, new Intent(Host.app(), ScoreShoppingActivity.class));

		// Waits until the list has loaded its first goods. The next line checks the section title.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(mall).contains("积分兑换 折叠伞")));
		assertTrue(Host.visibleTexts(mall).contains("积分好物"));
		RecyclerView list = (RecyclerView) mall.findViewById(android.R.id.list);
		// The toggle switches the list to a grid.
		mall.findViewById(R.id.sliding_tabs_imgBtn).performClick();
		// Waits for both the new GridLayoutManager and the keychain row, since the switch and the
		// new layout may finish after the click.
		assertTrue(Host.runUntil(10000, () -> list.getLayoutManager() instanceof GridLayoutManager && has(list, "积分兑换 钥匙扣")));
		forgetStarted();
		item(list, "积分兑换 钥匙扣").findViewById(R.id.scoreshop_item_buy).performClick();
		Activity buy = open(ScoreShopGoodsBuy.class, nextStarted());
		// 100 points each. At the starting count of 1 the total is also 100.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(buy).contains("积分直兑：100积分")));
		assertTrue(Host.visibleTexts(buy).contains("积分：100"));
		buy.findViewById(R.id.goos_buy_activity_sureBtn).performClick();
		Intent submit = nextStarted();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		// getIntExtra falls back to 0, so reading 1 proves that the buy screen marked the order as
		// a points order.
		assertEquals(1, submit.getIntExtra("integral_type", 0));
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> goods = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		// The submit intent carries the goods as a serialized list. The keychain is goods 202,
		// bought one at a time.
		assertEquals(202, goods.get(0).ProductCartInfo.get(0).goods_id);
		assertEquals(1, goods.get(0).ProductCartInfo.get(0).number);
	}

	@Test
	public void exchangePointsForACouponSentToMyMobile() throws Exception {
		Activity coupons = open(ScoreShopExchangeCouponActivity.class, new Intent(Host.app(), ScoreShopExchangeCouponActivity.class));
		ListView list = (ListView) coupons.findViewById(android.R.id.list);
		// Finds the coupon's row by its name. The row also shows its cost of 200 points.
		View row = row(coupons, list, "满100减10元券");
		assertTrue(has(row, "200积分"));
		// The list's own click, given the row and its position, so the screen's item listener
		// runs.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent exchangeIntent = startedForResult(coupons, ExchangeCouponActivity.class.getName());
		ExchangeCouponActivity exchange = open(ExchangeCouponActivity.class, exchangeIntent);
		// The exchange screen fills in the member's mobile number.
		assertEquals("13800000001", ((EditText) exchange.findViewById(R.id.scoreshop_coupon)).getText().toString());
		exchange.findViewById(R.id.scoreshop_coupon_btn).performClick();
		confirm(DialogInterface.BUTTON_NEGATIVE); // the success note's only button
		// The screen closes itself only after the backend accepts the exchange.
		assertTrue(Host.runUntil(10000, exchange::isFinishing));
		// Result code 1 is what the coupons screen gets back.
		assertEquals(1, shadowOf(exchange).getResultCode());
		assertNotNull(record("coupon_exchange", "coupons_id", 31));
		assertEquals("13800000001", record("coupon_exchange", "coupons_id", 31).get("mobile").getAsString());
		// 300 points minus the 200-point coupon leaves 100.
		assertEquals(100, record("seller", "seller_id", 1).get("score").getAsInt());
		// the 100 points left don't cover a second one
		list.performItemClick(row, list.getPositionForView(row), 0);
		ExchangeCouponActivity again = open(ExchangeCouponActivity.class, startedForResult(coupons, ExchangeCouponActivity.class.getName()));
		again.findViewById(R.id.scoreshop_coupon_btn).performClick();
		// The refusal comes as the "积分不足" toast. The screen stays open and the backend keeps all
		// 100 points.
		assertTrue(Host.runUntil(10000, () -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(again.isFinishing());
		assertEquals(100, record("seller", "seller_id", 1).get("score").getAsInt());
	}

	@Test
	public void waysToEarnPointsOpenSignInShakeAndInvite() throws Exception {
		LotteryDrawActivity lottery = open(LotteryDrawActivity.class, new Intent(Host.app(), LotteryDrawActivity.class));
		forgetStarted();
		// The lottery screen's earn button opens the earn-points screen.
		lottery.findViewById(R.id.s3_earn).performClick();
		Activity earn = open(EarnScoreAcitivity.class, nextStarted());
		earn.findViewById(R.id.score_shake_img).performClick();
		Intent shake = nextStarted();
		assertEquals(MyShakeActivity.class.getName(), shake.getComponent().getClassName());
		// The shake screen receives Bountyid as the string "5", not as a number.
		assertEquals("5", shake.getStringExtra("Bountyid"));
		earn.findViewById(R.id.score_friend_img).performClick();
		assertEquals(ToMakeMoneyActivity.class.getName(), nextStarted().getComponent().getClassName());
		earn.findViewById(R.id.score_singnday_img).performClick();
		Intent signIn = nextStarted();
		assertEquals(TabActivity.class.getName(), signIn.getComponent().getClassName());
		// Daily sign-in opens the tab screen on tab 4 (getIntExtra's fallback is 0) and closes the
		// earn screen, as the next line checks.
		assertEquals(4, signIn.getIntExtra("tabNum", 0));
		assertTrue(earn.isFinishing());
	}

	@Test
	public void myPrizesListedAndClaimedOnesSentToTheAddressIPick() throws Exception {
		// Builds a second address for user 1. Every field, ids included, is a string, and default
		// is "0", so picking it must change that field.
		JsonObject address = new JsonObject();
		for (String[] f : new String[][] {{"id", "901"}, {"user_id", "1"}, {"accept_name", "李小红"}, {"mobile", "13900000009"},
				{"telphone", ""}, {"zip", "518000"}, {"country", "1"}, {"province", "440000"}, {"province_name", "广东省"}, {"city", "440300"},
				{"city_name", "深圳市"}, {"area", "440305"}, {"area_name", "南山区"}, {"address", "科技路9号"}, {"default", "0"}}) {
			address.addProperty(f[0], f[1]);
		}
		synchronized (store()) { // the backend answers under the same lock
			store().records("user_address").add(address);
		}
		// The first gift tab lists the prizes.
		Activity gifts = open(MyGiftFragmentActivity.class, asMember(MyGiftFragmentActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(gifts).contains("年会纪念杯")));
		// The other tab lists the claimed ones, with the current recipient's name.
		gifts.findViewById(R.id.right).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(gifts).contains("积分红包")));
		assertTrue(Host.visibleTexts(gifts).contains("王小明"));
		forgetStarted();
		// Opens the address picker for a result.
		gifts.findViewById(R.id.scoreshop_giftshow).performClick();
		Intent pickIntent = startedForResult(gifts, MyGiftAddressActivity.class.getName());
		Activity pick = open(MyGiftAddressActivity.class, pickIntent);
		ListView addresses = (ListView) pick.findViewById(R.id.addressee_list_activity_listView);
		View li = row(pick, addresses, "李小红");
		addresses.performItemClick(li, addresses.getPositionForView(li), 0);
		// Delivers the picker's result code and intent to the gifts screen by hand, since the test
		// must pass them on itself.
		shadowOf(gifts).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Picking the address makes it the default in the backend, and the gifts screen then shows
		// the new recipient.
		assertTrue(Host.runUntil(10000, () -> "1".equals(record("user_address", "id", "901").get("default").getAsString())));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(gifts).contains("李小红")));
	}

	@Test
	public void buyingMorePointsGoodsThanMyPointsCoverIsRefused() throws Exception {
		// Only the goods id and name are set. The buy screen loads the price itself.
		ScoreShopGoodsEntry umbrella = new ScoreShopGoodsEntry();
		umbrella.good_id = 201;
		umbrella.good_name = "积分兑换 折叠伞";
		Activity buy = open(ScoreShopGoodsBuy.class, asMember(ScoreShopGoodsBuy.class).putExtra("ScoreShopGoodsEntry", umbrella));
		// The umbrella, goods 201, costs 500 points each.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(buy).contains("积分直兑：500积分")));
		// my 300 points don't cover one umbrella
		assertTrue(Host.visibleTexts(buy).contains("积分：500"));
		assertTrue(Host.visibleTexts(buy).contains("积分不足"));
		// Besides the note, the confirm button is disabled, so no order can start.
		assertFalse(buy.findViewById(R.id.goos_buy_activity_sureBtn).isEnabled());
	}
}
