/*
 * Exercises the member's money screens under Robolectric, starting the backend and signing in the
 * sample seller before every test. Most tests open a screen with the signed-in UserEntity from
 * asMember and tap by id. They then use shows or runUntil to wait until the screen displays an
 * amount, a toast appears, the screen finishes, or a matching record turns up through
 * MemberSteps.record. The wallet helper first fetches the wallet answer with SoapClient and hands
 * its Data to the screen, as the Me tab does. The red-packet test adds its own packet to the
 * backend before opening the screen.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static com.u3c4u.b2bapp.MemberSteps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.income.activity.MySelfInComeActivity;
import com.elvelin.framework.mycoupon.activity.MyCouPonActivity;
import com.elvelin.framework.mycoupon.activity.MyDuanHuanActivity;
import com.elvelin.framework.myred.activity.MyRedFirstActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideAccountActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideBindBankCardActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideQuickMoneyActivity;
import com.elvelin.framework.myself.wallet.activity.MySelfWalletYuEActivity;
import com.elvelin.framework.privatemonery.activity.MyPrivateMoneryDetalActivity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member's money: withdrawal and its accounts, wallet, red packets, income, coupons and private money. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	/**
	 * Runs before each test, so every test starts with the backend up and a fresh session saved in
	 * its new Application.
	 */
	@Before
	public void seller() throws Exception {
		Backend.start();
		Host.signInAsSeller();
	}

	@Test
	public void withdrawEarningsWithTheSmsCode() throws Exception {
		// asMember adds the UserEntity loaded from the session just saved, as the Me tab passes
		// it.
		MySelfGuideActivity guide = open(MySelfGuideActivity.class, asMember(MySelfGuideActivity.class));
		// shows polls the whole window's texts joined into one string for up to 10 seconds, so a
		// partial match such as this amount is enough.
		assertTrue(shows(guide, "150.00"));
		click(guide, R.id.btn_quickguide);
		MySelfGuideQuickMoneyActivity quick = next(MySelfGuideQuickMoneyActivity.class);
		assertTrue(shows(quick, "微信小明"));
		// The number of withdrawals is read before the tap, so the record appended by this test
		// can be taken at that index. With two earlier records, the new one is at index 2.
		int withdrawals = store().records("withdrawal").size();
		click(quick, R.id.btn_code);
		// The code request is done once the backend has stored a checkcode record for the seller's
		// mobile.
		assertTrue(Host.runUntil(10000, () -> record("checkcode", "mobile", "13800000001") != null));
		EditText code = (EditText) quick.findViewById(R.id.editcode);
		// The wrong code first: the screen must show the error toast and stay open, so a later
		// finish comes only from the right code.
		code.setText("000000");
		click(quick, R.id.btn_quickmoney);
		assertTrue(Host.runUntil(10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(quick.isFinishing());
		code.setText("123456");
		click(quick, R.id.btn_quickmoney);
		assertTrue(Host.runUntil(10000, quick::isFinishing));
		// A successful withdrawal finishes the screen with result code 1.
		assertEquals(1, shadowOf(quick).getResultCode());
		JsonObject w = store().records("withdrawal").get(withdrawals).getAsJsonObject();
		assertEquals("150.00", w.get("amount").getAsString());
		// The withdrawal records the amount shown on the guide screen and the seller's bound
		// account number.
		assertEquals("wx_openid_1", w.get("accountno").getAsString());
	}

	@Test
	public void withdrawalAccountsShowWeChatAndBindABankCard() throws Exception {
		MySelfGuideActivity guide = open(MySelfGuideActivity.class, asMember(MySelfGuideActivity.class));
		click(guide, R.id.llyt_guideaccount);
		// peek leaves the intent queued, so next can still read it and check its class.
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		MySelfGuideAccountActivity accounts = next(MySelfGuideAccountActivity.class);
		assertTrue(shows(accounts, "小明"));
		click(accounts, R.id.llmyself_guidebank);
		MySelfGuideBindBankCardActivity bind = next(MySelfGuideBindBankCardActivity.class);
		((EditText) bind.findViewById(R.id.form_edit1)).setText("王小明");
		((EditText) bind.findViewById(R.id.form_edit2)).setText("示例银行");
		((EditText) bind.findViewById(R.id.form_edit3)).setText("6222020012345678");
		click(bind, R.id.form_submit);
		assertTrue(Host.runUntil(10000, bind::isFinishing));
		// The new bank account is found by its card number, stored under keyid.
		assertNotNull(record("bank_account", "keyid", "6222020012345678"));
	}

	/** The wallet as the Me tab's balance row opens it: with get_my_wallet's Data as its "json" extra. */
	static MySelfWalletYuEActivity wallet() throws Exception {
		// postSoap runs on the test thread and returns the backend's answer as a string before the
		// screen is built. Its Data object becomes the "json" extra.
		String answer = new SoapClient().postSoap(new JSONObject().put("sellerAction", "get_my_wallet").put("seller_id", "1")
				.put("type", "1").toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
		return open(MySelfWalletYuEActivity.class, new Intent(Host.app(), MySelfWalletYuEActivity.class)
				.putExtra("json", new JSONObject(answer).getJSONObject("Data").toString()));
	}

	@Test
	public void walletBreakdownOpensTheRedPackets() throws Exception {
		MySelfWalletYuEActivity wallet = wallet();
		// Each balance is read from the "json" extra, with no further request needed.
		assertTrue(shows(wallet, "可使用￥120.00"));
		assertTrue(shows(wallet, "可使用￥30.00"));
		assertTrue(shows(wallet, "可用余额￥12.50"));
		click(wallet, R.id.llyt_redwallet);
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		// getNextStartedActivity takes the intent off the queue that peek only looked at.
		Intent red = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(MyRedFirstActivity.class.getName(), red.getComponent().getClassName());
		// The red-packet screen gets the wallet's red-packet counts as the "redObj" JSON string.
		assertTrue(new JSONObject(red.getStringExtra("redObj")).has("open_num"));
	}

	@Test
	public void openARedPacket() throws Exception {
		// deepCopy leaves the stored packet 1 unchanged. The copy gets its own Id and name so it
		// can be found and checked on its own.
		JsonObject packet = record("red", "Id", "1").deepCopy();
		packet.addProperty("Id", "77");
		packet.addProperty("name", "拆开测试红包");
		// prepend puts the new packet first among the stored red packets, so it shows on the
		// list's first page.
		MemberSteps.prepend("red", packet);
		// The "redObj" extra gives one unopened packet, which the screen shows as "未拆(1)".
		MyRedFirstActivity red = open(MyRedFirstActivity.class, asMember(MyRedFirstActivity.class).putExtra("redObj", "{\"no_open\":1}"));
		assertTrue(shows(red, "未拆(1)"));
		ListView list = (ListView) red.findViewById(R.id.list_view);
		android.view.View row = row(list, "拆开测试红包");
		// performItemClick needs the row's position in the adapter, which getPositionForView works
		// out from the row found.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Opening the packet is stored by the backend as is_open "1" on record 77, polled until
		// the request has been answered.
		assertTrue(Host.runUntil(10000, () -> "1".equals(record("red", "Id", "77").get("is_open").getAsString())));
		assertTrue(shows(red, "已拆(1)"));
	}

	@Test
	public void incomeRecordsByMonth() throws Exception {
		MySelfInComeActivity income = open(MySelfInComeActivity.class, asMember(MySelfInComeActivity.class));
		assertTrue(shows(income, "店铺订单收益"));
		// The month's income must show the shop-order entry with its amount.
		assertTrue(shows(income, "￥14.00"));
	}

	@Test
	public void copyACouponCodeAndRedeemAnother() throws Exception {
		MyCouPonActivity coupons = open(MyCouPonActivity.class, asMember(MyCouPonActivity.class));
		assertTrue(shows(coupons, "满99减10"));
		ListView usable = (ListView) coupons.findViewById(R.id.myfriend_listView);
		android.view.View row = row(usable, "满99减10");
		// Tapping a usable coupon copies its code to the clipboard, read back through the system
		// clipboard service.
		usable.performItemClick(row, usable.getPositionForView(row), 0);
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SAVE10", clip.getPrimaryClip().getItemAt(0).getText().toString());

		click(coupons, R.id.option_text);
		// The option text opens the redeem screen, whose class next checks.
		MyDuanHuanActivity redeem = next(MyDuanHuanActivity.class);
		((EditText) redeem.findViewById(R.id.form_edit1)).setText("GIFT5");
		click(redeem, R.id.form_submit);
		// Redeeming GIFT5 assigns the stored coupon to the signed-in member, user id "1", and then
		// the redeem screen closes.
		assertTrue(Host.runUntil(10000, () -> "1".equals(record("coupons", "promo_code", "GIFT5").get("user_id").getAsString())));
		assertTrue(Host.runUntil(10000, redeem::isFinishing));
	}

	@Test
	public void privateMoneyOverviewAndItsLinks() throws Exception {
		MyPrivateMoneryDetalActivity money = open(MyPrivateMoneryDetalActivity.class, asMember(MyPrivateMoneryDetalActivity.class));
		// The overview shows both totals once the backend has answered.
		assertTrue(shows(money, "￥15.70"));
		assertTrue(shows(money, "￥12.50"));
		click(money, R.id.llyt_ttsy);
		// The tapped link starts the app's web screen, which is checked by class and by its "url"
		// extra.
		Intent web = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.mall.example/virtual/ttsy.html", web.getStringExtra("url"));
	}
}
