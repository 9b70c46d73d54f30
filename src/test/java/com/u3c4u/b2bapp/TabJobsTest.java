/*
 * Robolectric tests of what TabActivity does besides showing tabs. They cover the guided tour's
 * share step, the update dialog and APK download, the start advert, the floating annual-meeting
 * entry and JPush messages. Each test reaches its screen through MyselfJobsTest helpers. Outcomes
 * are read through Robolectric shadows (latest popup window or dialog, started activities,
 * notification manager), stored preferences and AppDatabase guide states. The version test adds
 * two app_version records to the shared backend and removes them in a finally block, so later
 * tests see the original list.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.activity.AdActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.annualmeeting.AnnualWebViewActivity;
import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the tab shell does around the tabs: guided tour, app update, start advert, annual-meeting entry, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void sharingFromTheMyTabLeadsTheNewUserToTheNextGuideStep() throws Exception {
		TabActivity tabs = MyselfJobsTest.myTab();
		// The shop link must be stored before the share entry is tapped.
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("shopurl", null) != null));
		tabs.findViewById(R.id.lly_my_shopshare).performClick();
		PopupWindow share = shadowOf(Host.app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.lianjie).performClick();
		// Choosing the link option must replace the share popup with a different one, the guide
		// popup checked next.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != share));
		PopupWindow guide = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(guide != share && guide.isShowing());
		String text = ((TextView) guide.getContentView().findViewById(R.id.guide_text)).getText().toString();
		assertEquals(tabs.getString(R.string.guide_3_1_text), text);
		guide.getContentView().findViewById(R.id.press).performClick();
		// The guide's press button moves the tabs to index 3.
		assertTrue(Host.runUntil(10000, () -> tabs.mTabHost.getCurrentTab() == 3));
		// The tap is recorded in AppDatabase: the (1, 5) state reads 1 while (2, 6) still reads 0.
		assertEquals(1, AppDatabase.getInstance().findGuideState(1, 5));
		assertEquals(0, AppDatabase.getInstance().findGuideState(2, 6));
		assertEquals(3, tabs.mTabHost.getCurrentTab());
	}

	@Test
	public void theNewestVersionIsOfferedAndDownloadedForInstall() throws Exception {
		JsonObject newer = new com.google.gson.Gson().fromJson("{platform: 'android', version_code: 2, version_name: '1.1',"
				+ " url: 'http://www.mall.example/app/b2bapp-1.1.apk', describe: '修复若干问题', isdown: 0, isupdate: 0}", JsonObject.class);
		JsonObject newest = new com.google.gson.Gson().fromJson("{platform: 'android', version_code: 3, version_name: '1.2',"
				+ " url: 'http://www.mall.example/app/b2bapp-1.2.apk', describe: '新增积分商城', isdown: 0, isupdate: 0}", JsonObject.class);
		// Two newer versions are added, and the dialog must show the describe text of version_code
		// 3, not of 2.
		Backend.start().store().records("app_version").add(newer);
		Backend.start().store().records("app_version").add(newest);
		try {
			MyselfJobsTest.sellerTabs();
			assertTrue(Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("新增积分商城", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// The positive button starts the download. The test waits for an ACTION_VIEW intent,
			// which must carry the APK MIME type and point to the 1.2 file.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.runUntil(10000, () -> {
				Intent next = shadowOf(Host.app()).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}));
			Intent install = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("/app/b2bapp-1.2.apk"));
		} finally {
			// Removal runs even when an assertion fails, so other tests that start the tabs are
			// not offered an update.
			Backend.start().store().records("app_version").remove(newer);
			Backend.start().store().records("app_version").remove(newest);
		}
	}

	@Test
	public void tappingTheStartAdvertOpensItsLinkOverTheTabs() throws Exception {
		Activity ad = MyselfJobsTest.launchTo(AdActivity.class);
		ad.findViewById(R.id.ad_img).performClick();
		// the link opens over the tabs: both are started, the link last
		Intent link = shadowOf(Host.app()).getNextStartedActivity();
		Intent main = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://shop.mall.example/activity/open.html", link.getStringExtra("url"));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void annualMeetingEntryFloatsOverTheTabsAndOpensTheMeeting() throws Exception {
		TabActivity tabs = MyselfJobsTest.sellerTabs();
		assertTrue(Host.runUntil(15000, () -> Host.visibleTexts(tabs).contains("保温杯 500ml"))); // the start's requests answered
		// Earlier started intents are cleared, so the next one looked up comes from the entry's
		// tap.
		shadowOf(Host.app()).clearNextStartedActivities();
		// the discovery notice of type 4 stores the meeting page and asks for the entry
		SellerPrefs.getInstance().putString("annualmeeting_url", "http://www.mall.example/annual.html");
		ShareInfo share = new ShareInfo();
		share.title = "年会";
		// The broadcast carries the ShareInfo that the meeting screen must later receive with the
		// same title.
		tabs.sendBroadcast(new Intent(BroadcastActions.ACTION_ANNUAL_MEETING_SHOW).putExtra("shareInfo", share));
		View[] entry = new View[1];
		assertTrue("the entry floats on the screen", Host.runUntil(10000, () -> {
			// The entry floats in its own window, outside the tab layout, so every window view is
			// scanned and the last ImageView found is kept.
			for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
				entry[0] = v instanceof ImageView ? v : entry[0];
			}
			return entry[0] != null;
		}));
		entry[0].performClick();
		Intent meeting = HomeJobsTest.nextStarted(AnnualWebViewActivity.class);
		assertEquals("http://www.mall.example/annual.html", meeting.getStringExtra("url"));
		assertEquals("年会", ((ShareInfo) meeting.getSerializableExtra("shareInfo")).title);
	}

	@Test
	public void pushedMessagesNotifyShowTheDotAndOpenTheMessages() throws Exception {
		TabActivity tabs = MyselfJobsTest.myTab();
		android.app.Application app = Host.app();
		// Opening the messages screen also hides the unread dot and stores messageDot as false.
		tabs.findViewById(R.id.llyt_message).performClick();
		assertEquals(MessageNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		View dot = tabs.findViewById(R.id.unread_msg_label);
		// the tap hides the dot through a broadcast, which also stores the hidden dot
		assertTrue(Host.runUntil(10000, () -> !PreferenceHelper.getInstance().getPreferences().getBoolean("messageDot", true)));
		assertEquals(View.GONE, dot.getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// order messages switched off: nothing shows
		PreferenceHelper.getInstance().putBoolean("push_order", false);
		JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, "订单消息", "您有新订单", "{\"Typeid\":\"4\",\"Msg_id\":\"9\"}");
		shadowOf(Looper.getMainLooper()).idle(); // the receiver takes the push on the main looper, and answers there
		Host.startServices();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Switched back on, the same push yields exactly one notification titled with the push
		// title, and the dot becomes visible again.
		PreferenceHelper.getInstance().putBoolean("push_order", true);
		JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, "订单消息", "您有新订单", "{\"Typeid\":\"4\",\"Msg_id\":\"9\"}");
		assertTrue(Host.runUntil(10000, () -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("订单消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(View.VISIBLE, dot.getVisibility());
		// Opening the notification starts the messages screen and stores messageDot as true.
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "订单消息", "您有新订单", "{\"Typeid\":\"4\",\"Msg_id\":\"9\"}");
		HomeJobsTest.nextStarted(MessageNewActivity.class);
		assertTrue(PreferenceHelper.getInstance().getPreferences().getBoolean("messageDot", false));
	}
}
