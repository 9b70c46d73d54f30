/*
 * Robolectric tests of a signed-in seller's own screens: the profile and its name, the
 * annual-meeting authorization entry, merchant certification, the downline merchant list, messages
 * and sales-school articles. Each test starts the backend and signs in afresh. It then opens its
 * screen from an intent built by MemberSteps or through the tabs, acts on the views, and checks
 * the visible texts together with the backend record the action should change. galleryPicks
 * answers the certification screen's gallery requests with a small generated JPEG.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.returnTo;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.message.SchoolMessageListActivity;
import com.elvelin.framework.myself.activity.ModifyUserNameActivity;
import com.elvelin.framework.myself.activity.MyFriendsActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.activity.entiy.MyFriendsEntity;
import com.elvelin.framework.myself.adapter.MyFriendsAdapter;
import com.elvelin.framework.shanghurez.activity.MyShangHuInfoDetailActivity;
import com.elvelin.framework.shanghurez.activity.ShangHuRZActivity;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The member's own profile, certification, downline, messages and sales-school articles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * The backend is started before every test here, together with the sign-in.
	 */
	@Before
	public void seller() throws Exception {
		Backend.start();
		Host.signInAsSeller();
	}

	@Test
	public void editOwnNameInTheProfile() throws Exception {
		MyUserActivity user = open(MyUserActivity.class, asMember(MyUserActivity.class));
		assertTrue(shows(user, "13800000001"));
		assertTrue(shows(user, "王小明"));
		click(user, R.id.llyt_setting_usename);
		// next takes the screen the name row started and fails if it is not
		// ModifyUserNameActivity.
		ModifyUserNameActivity name = next(ModifyUserNameActivity.class);
		EditText box = (EditText) name.findViewById(R.id.form_edit1);
		// The edit box starts out holding the current name.
		assertEquals("王小明", box.getText().toString());
		box.setText("王晓明");
		click(name, R.id.form_submit);
		// The name screen closes only after submitting, and the stored seller record must then
		// carry the new name.
		assertTrue(Host.runUntil(10000, name::isFinishing));
		assertEquals("王晓明", record("seller", "seller_id", 1).get("seller_name").getAsString());
		// Returning to the profile makes it show the new name, which is checked next.
		returnTo(user, name);
		assertTrue(shows(user, "王晓明"));
	}

	@Test
	public void profileShowsTheAnnualMeetingAuthorization() throws Exception {
		com.elvelin.framework.activity.TabActivity tabs = MemberSteps.signedInTabs();
		// The profile is reached from the me tab; its annual-meeting status is filled in after
		// loading, so it is polled until it reads 未认证 (not authorized).
		MyUserActivity user = MyShopMoneyJobsTest.fromMeTab(tabs, R.id.llyt_myself_user, MyUserActivity.class);
		// the member has a company account to authorize: the entry shows, not yet authorized
		assertTrue(Host.runUntil(10000, () -> "未认证".equals(((android.widget.TextView) user.findViewById(R.id.user_annualmeeting_auth_status)).getText().toString())));
		assertEquals(android.view.View.VISIBLE, user.findViewById(R.id.llytg_user_annualmeeting_auth).getVisibility());
		click(user, R.id.llytg_user_annualmeeting_auth);
		// Tapping the entry must start the annual-meeting AuthActivity.
		next(com.elvelin.framework.annualmeeting.AuthActivity.class);
	}

	@Test
	public void merchantSubmitsItsCertification() throws Exception {
		MyUserActivity user = open(MyUserActivity.class, asMember(MyUserActivity.class));
		// 未上传 shows while no certification has been uploaded.
		assertTrue(shows(user, "未上传"));
		click(user, R.id.lly_shanghu_user_rz);
		// The certification screen may be started only after the tap's work is done, so the test
		// waits for it to be queued.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		ShangHuRZActivity rz = next(ShangHuRZActivity.class);
		// All four text fields get the same value, which the stored shops_name is later checked
		// against.
		int[] fields = {R.id.rz_shops_name, R.id.rz_legal_person, R.id.rz_contact_name, R.id.rz_address};
		for (int id : fields) {
			((EditText) rz.findViewById(id)).setText("小明的店");
		}
		((EditText) rz.findViewById(R.id.rz_contact_phone)).setText("13800000001");
		// Each photo button asks for a gallery pick, which must be answered before the next button
		// is tapped, since galleryPicks takes the next intent started for a result.
		for (int id : new int[] {R.id.rz_business_license, R.id.rz_card_photo, R.id.rz_card_photo_back}) {
			click(rz, id);
			galleryPicks(rz);
		}
		click(rz, R.id.rz_submit);
		assertTrue(Host.runUntil(10000, rz::isFinishing));
		JsonObject auth = record("shop_auth", "shops_id", 1);
		// Submitting stores the certification with status 1.
		assertEquals("1", auth.get("status").getAsString());
		assertEquals("小明的店", auth.get("shops_name").getAsString());
		// A back photo of more than 20 characters shows that a picture was sent, not an empty
		// field.
		assertTrue(auth.get("card_photo_back").getAsString().length() > 20);
	}

	/** Answers the app's gallery request with a picture, as the gallery does. */
	static void galleryPicks(Activity a) throws Exception {
		// Fails unless the request taken is a pick intent.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpg = File.createTempFile("pick", ".jpg");
		// An 8 by 8 RGB JPEG is written with the desktop ImageIO, which the JVM under Robolectric
		// provides.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// The result carries the file's URI as its data, as a gallery's answer does.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
	}

	@Test
	public void reviewADownlineMerchantAndAddANote() throws Exception {
		MyFriendsActivity friends = open(MyFriendsActivity.class, asMember(MyFriendsActivity.class));
		ListView list = (ListView) friends.findViewById(R.id.list_view);
		row(list, "李商户");
		// The first adapter entry is handed to the detail screen, so the merchant found by row
		// must be first in the list.
		MyFriendsEntity friend = ((MyFriendsAdapter) list.getAdapter()).getList().get(0);
		MyShangHuInfoDetailActivity detail = open(MyShangHuInfoDetailActivity.class,
				asMember(MyShangHuInfoDetailActivity.class).putExtra("MyFriendsEntity", friend));
		assertTrue(shows(detail, "示例便利店有限公司"));
		assertTrue(shows(detail, "提交备注信息"));
		((EditText) detail.findViewById(R.id.shanghu_contenttxt)).setText("老客户，月结");
		click(detail, R.id.savebz_btn);
		// The note is saved in the background, so the shop_auth record for shop 3 is polled; its
		// status is then expected to read 2.
		assertTrue(Host.runUntil(10000, () -> "老客户，月结".equals(record("shop_auth", "shops_id", 3).get("note").getAsString())));
		assertEquals("2", record("shop_auth", "shops_id", 3).get("status").getAsString());
	}

	@Test
	public void readAMessage() throws Exception {
		MessageNewActivity messages = open(MessageNewActivity.class, new Intent(Host.app(), MessageNewActivity.class));
		assertTrue(shows(messages, "您的订单已发货"));
		assertTrue(shows(messages, "订单消息"));
		RecyclerView list = (RecyclerView) messages.findViewById(android.R.id.list);
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		// Tapping the first row's layout opens the message page in a WebViewActivity.
		row.itemView.findViewById(R.id.layout).performClick();
		Intent web = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.mall.example/msg.html?gid=1", web.getStringExtra("url"));
		// Opening the message sets its stored state to 1.
		assertTrue(Host.runUntil(10000, () -> record("message", "gid", 1).get("state").getAsInt() == 1));
	}

	@Test
	public void readASalesSchoolArticle() throws Exception {
		// The list is opened with type 1 and the school title from the string resources.
		SchoolMessageListActivity school = open(SchoolMessageListActivity.class, asMember(SchoolMessageListActivity.class)
				.putExtra("title", Host.app().getString(R.string.order_manage_school)).putExtra("type", 1));
		assertTrue(shows(school, "如何写好商品标题"));
		row((ListView) school.findViewById(android.R.id.list), "如何写好商品标题").performClick();
		Intent web = shadowOf(Host.app()).getNextStartedActivity();
		// The article row starts a page for that article's URL.
		assertEquals("http://www.mall.example/school/1.html", web.getStringExtra("url"));
	}
}
