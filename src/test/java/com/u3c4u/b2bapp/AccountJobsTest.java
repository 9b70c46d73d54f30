/*
 * Robolectric tests that drive the real account screens and check both the UI and the backend
 * Store's records. Each test opens activities through the Host helpers, types into fields, clicks,
 * and then waits for toasts, started intents or stored data. Two helpers create a dedicated seller
 * record and sign it in directly through SellerUtils. This lets a test start from a known account
 * without going through the login screen and without disturbing the sample seller that other tests
 * use.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.service.FlickNotificationService;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.welcome.LoginResginActivity;
import com.elvelin.framework.welcome.ModifyPasswordActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 3-5 and 12: sign-in from the guest's tabs, password reset, "logged in elsewhere", the account tab and daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** A seller record of the test's own (a copy of the sample seller), password 123456. */
	static JsonObject newSeller(int id, String mobile) throws Exception {
		// Copying the first seller keeps every other field valid, and only id, euserId, mobile and
		// name are overridden. Saving makes the record visible to sign-in and the account screens.
		// Each test uses its own id and mobile, 701 and 702 here, so records stay distinguishable.
		Store store = Backend.start().store();
		JsonObject s = store.records("seller").get(0).getAsJsonObject().deepCopy();
		s.addProperty("seller_id", id);
		s.addProperty("euserId", String.valueOf(id));
		s.addProperty("mobile", mobile);
		s.addProperty("seller_name", "卖家" + id);
		store.records("seller").add(s);
		store.save("seller");
		return s;
	}

	/** Signs in with the app's own sign-in, as WXEntryActivity does. */
	static void signIn(String mobile, String password) throws Exception {
		// Encrypts the password the same way LoginTask does and saves the Data object with
		// usertype "0". If the reply has no Data object, getJSONObject throws, so a failed sign-in
		// fails the test at once.
		String epwd = NetworkUtil.encryptPassword(password);
		SellerUtils.saveSession("0", mobile, epwd, new JSONObject(SellerUtils.signIn(mobile, epwd)).getJSONObject("Data"));
	}

	/**
	 * Opens the next started activity of that class, so the click just before it must have started
	 * one.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Host.open(cls, HomeJobsTest.nextStarted(cls));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void guestSignsInFromTheMyTabAndComesBackSignedIn() throws Exception {
		// The user is a guest at this point, and clicking tab 4 sends a guest to the login screen
		// with isTourist set.
		TabActivity tabs = StartTest.toTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		Intent in = HomeJobsTest.nextStarted(WXEntryActivity.class);
		assertTrue(in.getBooleanExtra("isTourist", false));
		WXEntryActivity login = Host.open(WXEntryActivity.class, in);

		// a wrong password is refused and keeps the screen
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The refusal text is the server's own Message, which LoginTask shows when Code is not
		// "0000"; the screen stays open.
		assertTrue(Host.runUntil(10000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// The correct password leads to TabTransitionActivity carrying the same isTourist flag.
		Intent back = HomeJobsTest.nextStarted(TabTransitionActivity.class);
		assertTrue(back.getBooleanExtra("isTourist", false));
		TabTransitionActivity t = Host.open(TabTransitionActivity.class, back);
		// it broadcasts touristLoginAction, on which the tabs reload the user
		assertTrue(Host.runUntil(15000, t::isFinishing));
		// Once the transition finishes, the tabs that were already open hold seller id "1", the
		// sample seller at 13800000001.
		assertFalse(SellerUtils.isSeller());
		assertEquals("the tabs reload the user", "1", tabs.getUserData().getSeller_id());
	}

	@Test
	public void passwordResetWithTheTextedCode() throws Exception {
		// A separate seller keeps the reset from changing the password that other tests sign in
		// with.
		newSeller(701, "13800000701");
		WXEntryActivity login = Host.open(WXEntryActivity.class, null);
		login.findViewById(R.id.login_forget).performClick();
		LoginResginActivity step1 = open(LoginResginActivity.class);
		// Waiting for the region list ensures step 1 has loaded before the phone is typed.
		assertTrue("the regions are listed", Host.runUntil(10000, () -> Host.visibleTexts(step1).contains("中国大陆")));
		type(step1, R.id.resgin_phone, "13800000701");
		step1.findViewById(R.id.btn_next).performClick();
		ModifyPasswordActivity step2 = open(ModifyPasswordActivity.class);
		assertEquals("13800000701", ((TextView) step2.findViewById(R.id.show_phone)).getText().toString());
		// the code is sent on opening and the button counts down
		assertTrue(Host.runUntil(10000, () -> ((TextView) step2.findViewById(R.id.modifypass_getcode)).getText().toString().endsWith("秒")));

		// A wrong code is refused first; further down, 123456 is accepted.
		type(step2, R.id.modify_code, "111111");
		type(step2, R.id.resgin_password, "abc789");
		type(step2, R.id.resgin_passwordtwo, "abc789");
		step2.findViewById(R.id.modify_password_btn).performClick();
		assertTrue(Host.runUntil(10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

		type(step2, R.id.modify_code, "123456");
		step2.findViewById(R.id.modify_password_btn).performClick();
		// Success reopens the login screen with the phone prefilled through the phone extra.
		assertEquals("13800000701", HomeJobsTest.nextStarted(WXEntryActivity.class).getStringExtra("phone"));
		String stored = null;
		// Searches the records by mobile; if several share it, the last match wins.
		for (JsonElement s : Backend.start().store().records("seller")) {
			if ("13800000701".equals(s.getAsJsonObject().get("mobile").getAsString())) {
				stored = s.getAsJsonObject().get("password").getAsString();
			}
		}
		// The Store holds the password encrypted with the same function the app uses.
		assertEquals(NetworkUtil.encryptPassword("abc789"), stored);
	}

	@Test
	public void loggedInElsewhereOffersSignInAgainOrExit() throws Exception {
		Host.signInAsSeller();
		TabActivity tabs = Host.open(TabActivity.class, null);
		// The platform extra is the word that appears inside the dialog's message.
		Intent flick = new Intent(Host.app(), FlickNotificationService.class).putExtra("platform", "电脑");
		// startCommand(0, 1) means no flags and start id 1.
		Robolectric.buildService(FlickNotificationService.class, flick).create().startCommand(0, 1);
		assertTrue(Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		assertEquals("您的账号已在电脑上登录，如非本人操作请及时修改密码",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main-thread work posted by the click before the assertions read its effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SellerUtils.isSeller());
		// The click clears euserId to an empty string rather than removing it, finishes the tabs
		// and opens the login screen.
		assertEquals("", PreferenceHelper.getInstance().getString("euserId", null));
		assertTrue(tabs.isFinishing());
		HomeJobsTest.nextStarted(WXEntryActivity.class);
	}

	@Test
	public void accountTabShowsTheSellerAndSignsInForTheDay() throws Exception {
		// A fresh seller starts with no sign-in history, so one sign-in gives a streak of one day.
		newSeller(702, "13800000702");
		signIn("13800000702", "123456");
		TabActivity tabs = Host.open(TabActivity.class, null);
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		// The seller's id is shown as "(NO.702)", next to the seller name created by newSeller.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("卖家702") && Host.visibleTexts(tabs).contains("(NO.702)")));
		List<String> shown = Host.visibleTexts(tabs);
		assertTrue(shown.toString(), shown.contains("卖家702"));
		assertTrue(shown.contains("(NO.702)"));
		tabs.findViewById(R.id.myself_nosign).performClick();
		// The toast reports 5 points for the day, and the streak text then updates to one day.
		assertTrue(Host.runUntil(10000, () -> "签到成功+5积分".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tabs).contains("已连续签到1天")));
	}
}
