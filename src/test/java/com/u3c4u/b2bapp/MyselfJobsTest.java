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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The "my" tab of the sample seller (13800000001, a merchant): money, orders, merchant, friends, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyselfJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The seller signed in earlier starts the app: the launcher hands over, screen by screen, to target. */
	static Activity launchTo(Class<? extends Activity> target) throws Exception {
		Host.signInAsSeller();
		PreferenceHelper.getInstance().putBoolean("guide", true);
		Activity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		for (int i = 0; i < 4 && !target.isInstance(a); i++) {
			final Activity current = a;
			Host.runUntil(15000, () -> current.isFinishing());
			a = Host.openNext();
			assertNotNull("a start screen opens the next one", a);
		}
		assertTrue(target.isInstance(a));
		return a;
	}

	static TabActivity sellerTabs() throws Exception {
		return (TabActivity) launchTo(TabActivity.class);
	}

	/** Taps the "my" tab and waits for its requests (seller name shown, order badge filled). */
	static TabActivity myTab() throws Exception {
		TabActivity tabs = sellerTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("王小明")
				&& tabs.findViewById(R.id.daifukuan_num).getVisibility() == android.view.View.VISIBLE));
		Host.run(500);
		return tabs;
	}

	static Activity tapAndOpen(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		return Host.openNext();
	}

	static JsonObject record(String kind, String field, String value) throws Exception {
		for (JsonElement e : Backend.start().store().records(kind)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void redPacketsOpenFromTheMyTabAndOneIsOpened() throws Exception {
		Activity red = tapAndOpen(myTab(), R.id.linear_myself_red);
		assertTrue(red instanceof MyRedFirstActivity);
		assertEquals("1", PreferenceHelper.getInstance().getPreferences().getString("red_unremoved", null));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(red).contains("新人红包")));
		assertTrue(Host.visibleTexts(red).contains("未拆(1)"));
		ListView list = (ListView) red.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(red).contains("已拆(1)")));
		assertEquals("1", record("red", "Id", "1").get("state").getAsString());
	}

	@Test
	public void unpaidOrdersOpenOnTheirOwnPage() throws Exception {
		TabActivity tabs = myTab();
		assertEquals("1", ((android.widget.TextView) tabs.findViewById(R.id.daifukuan_num)).getText().toString());
		Activity orders = tapAndOpen(tabs, R.id.lly_my_orderdfk);
		assertTrue(orders instanceof OrderManagementFragmentActivity);
		assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(orders).contains("示例供货商")));
	}

	@Test
	public void rejectedMerchantApplicationIsSentAgainAndShownUnderReview() throws Exception {
		JsonObject rejected = new com.google.gson.Gson().fromJson("{shops_id: 1, seller_id: 1, status: '3', shops_name: '小明的店',"
				+ " legal_person: '王小明', contact_name: '王小明', contact_phone: '1380000', shops_address: '{\\\"address\\\":\\\"示例路1号\\\"}',"
				+ " business_license: 'http://static.example/img/l.png', card_photo: 'http://static.example/img/c.png',"
				+ " card_photo_back: 'http://static.example/img/b.png'}", JsonObject.class);
		Backend.start().store().records("shop_auth").add(rejected);
		TabActivity tabs = myTab();
		assertTrue(Host.visibleTexts(tabs).contains("驳回"));
		Activity form = tapAndOpen(tabs, R.id.llyt_myself_sh);
		assertTrue(form instanceof ShangHuRZActivity);
		assertEquals("示例路1号", ((EditText) form.findViewById(R.id.rz_address)).getText().toString());
		// the rejected phone number is refused, a valid one is sent
		form.findViewById(R.id.rz_submit).performClick();
		Host.run(500);
		assertEquals(form.getString(R.string.phoneerr), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.rz_contact_phone)).setText("13800000001");
		form.findViewById(R.id.rz_submit).performClick();
		assertTrue(Host.runUntil(10000, form::isFinishing));
		assertEquals("1", rejected.get("status").getAsString());
		assertEquals("13800000001", rejected.get("contact_phone").getAsString());
		// back on the my tab, the status is read again
		shadowOf(tabs).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("审核中")));
	}

	@Test
	public void friendsListShowsTheSellersDownline() throws Exception {
		Activity friends = tapAndOpen(myTab(), R.id.llyt_myfriends);
		assertTrue(friends instanceof MyFriendsActivity);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(friends).contains("李小红")));
	}

	@Test
	public void logOutInSettingsEndsTheSessionAndOpensSignIn() throws Exception {
		Activity set = tapAndOpen(myTab(), R.id.myself_setting);
		assertTrue(set instanceof MySetActivity);
		set.findViewById(R.id.set_logout).performClick();
		assertTrue(SellerUtils.isSeller());
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());
	}
}
