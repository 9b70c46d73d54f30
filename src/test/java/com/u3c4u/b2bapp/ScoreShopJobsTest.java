package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountyJobsTest.collectTexts;
import static com.u3c4u.b2bapp.BountyJobsTest.forgetStarted;
import static com.u3c4u.b2bapp.BountyJobsTest.nextStarted;
import static com.u3c4u.b2bapp.BountyJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.scoreshop.activity.ScoreShopGoodsBuy;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The points mall: browse and buy, exchange points for a coupon, ways to earn points, prizes. */
@RunWith(RobolectricTestRunner.class)
public class ScoreShopJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	/** The item of a RecyclerView showing text. */
	static View item(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (collectTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + text);
	}

	@Test
	public void mallListsPointsGoodsSwitchesToGridAndBuysWithPoints() throws Exception {
		ScoreShoppingActivity mall = open(ScoreShoppingActivity.class, new Intent(Host.app(), ScoreShoppingActivity.class));

		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(mall).contains("积分保温杯")));
		assertTrue(Host.visibleTexts(mall).contains("积分好物"));
		RecyclerView list = (RecyclerView) mall.findViewById(android.R.id.list);
		mall.findViewById(R.id.sliding_tabs_imgBtn).performClick();
		Host.run(200);
		assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
		forgetStarted();
		item(list, "积分保温杯").findViewById(R.id.scoreshop_item_buy).performClick();
		Activity buy = open(ScoreShopGoodsBuy.class, nextStarted());
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(buy).contains("积分直兑：500积分")));
		assertTrue(Host.visibleTexts(buy).contains("积分：500"));
		buy.findViewById(R.id.goos_buy_activity_sureBtn).performClick();
		Intent submit = nextStarted();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(1, submit.getIntExtra("integral_type", 0));
		@SuppressWarnings("unchecked")
		List<TrolleyV2Entity> goods = (List<TrolleyV2Entity>) submit.getSerializableExtra("list");
		assertEquals(201, goods.get(0).ProductCartInfo.get(0).goods_id);
		assertEquals(1, goods.get(0).ProductCartInfo.get(0).number);
	}
}
