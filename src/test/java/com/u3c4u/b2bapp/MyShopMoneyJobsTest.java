/*
 * Drives the signed-in seller's Me-tab screens under Robolectric against the backend. It checks
 * the result both on screen and in the backend's stored records. Each test seeds what it needs by
 * deep-copying a sample record under new ids. It then opens a screen from a tab tap or from a
 * recorded start intent and taps through it. Host.runUntil waits up to 10 s for each asynchronous
 * answer before the test asserts on records and visible texts. All tests share one store, so tests
 * that change shared data, such as the sample mobile or the seeded goods, put it back in finally
 * blocks. They make direct store edits while holding the store's lock.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.confirm;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.myred.activity.MyRedFirstActivity;
import com.elvelin.framework.myself.activity.ModifyPhonePwdActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.guide.activity.MySelfCashRecordsActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideAccountActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideBindBankCardActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideQuickMoneyActivity;
import com.elvelin.framework.myshop.my.setting_ui.MyshopSetShopImg;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment2;
import com.elvelin.framework.myshop.shopping.manage.ui.GoodsEdtMoreActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddressActivity;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.tgrez.activity.TuiGuangRZActivity;
import com.elvelin.framework.web.WebViewStagePayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My shop's goods, shop and profile pictures, profile, money and addresses, each reached from the Me tab after the in-app sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class MyShopMoneyJobsTest {

	/**
	 * Runs once per class, before any test signs in or seeds records, so every screen's requests
	 * have a backend to answer them.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** A goods item of the sample seller's shop on sale, first in the list (a copy of goods 101 under its own id and name). */
	static JsonObject onSale(String id, String name, String sku) {
		// The deep copy keeps all of goods 101's other fields, and changing id, name and sku on it
		// leaves record 101 itself untouched.
		JsonObject goods = record("good_seller", "id", 101).deepCopy();
		goods.addProperty("id", id);
		goods.addProperty("name", name);
		goods.addProperty("sku", sku);
		// The copy goes into the store before any screen is opened, so the goods list read when
		// the screen starts already holds it.
		MemberSteps.prepend("good_seller", goods);
		return goods;
	}

	/** Taps an entry of the Me tab and opens the screen it starts. */
	static <T extends Activity> T fromMeTab(TabActivity tabs, int id, Class<T> cls) throws Exception {
		// The click only records a start intent; nextStarted takes the one aimed at cls, and open
		// turns it into a live activity the test can drive.
		tabs.findViewById(id).performClick();
		return MemberSteps.open(cls, HomeJobsTest.nextStarted(cls));
	}

	static ListView goodsList(Activity a) {
		// Looks the list up by the platform list id and casts it, so a screen without such a view
		// gives null here.
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The name shown by the list's first goods row. */
	static String firstRow(ListView list) {
		// Reads only the child view at position 0, so it throws while the list has no laid-out
		// rows; callers that poll guard it with getChildCount() > 0.
		return ((TextView) list.getChildAt(0).findViewById(R.id.shop_goods_name)).getText().toString();
	}

	@Test
	public void arrangeMyShopGoodsAndKeepTheOrder() throws Exception {
		// Both seeds carry sku "1", a single-spec goods; 9101 is later recommended and 9102 taken
		// off sale, so each action has its own row.
		onSale("9101", "排序测试杯", "1");
		onSale("9102", "下架测试杯", "1");
		TabActivity tabs = MemberSteps.signedInTabs();
		ShoppingManageActivity goods = fromMeTab(tabs, R.id.lly_my_shopmanger, ShoppingManageActivity.class);
		ListView list = goodsList(goods);
		// 保温杯 to the top (编辑, 置顶, 完成), order saved
		row(list, "保温杯 500ml").findViewById(R.id.shop_goods_check).performClick();
		// The first tap on option_text enters the edit state (编辑) that the move-to-top button
		// needs.
		click(goods, R.id.option_text);
		click(goods, R.id.shopping_manager_totop); // the tap moves the row in the list at once
		// The second tap on option_text ends editing (完成) and asks whether to save the new order,
		// which confirm() accepts.
		click(goods, R.id.option_text);
		confirm();
		// The sort-success toast is the only sign the order was saved, so the test polls the
		// latest toast for up to 10000 ms.
		assertTrue(Host.runUntil(10000, () -> goods.getString(R.string.myshop_shoppingManage_goods_sort_success).equals(ShadowToast.getTextOfLatestToast())));
		// the next read keeps it
		ShoppingManageActivity again = fromMeTab(tabs, R.id.lly_my_shopmanger, ShoppingManageActivity.class);
		ListView list2 = goodsList(again);
		// Looking up the seeded row first makes sure the list is filled before firstRow reads
		// child 0.
		row(list2, "排序测试杯");
		assertEquals("保温杯 500ml", firstRow(list2));
		// recommend one: the reload shows it first
		row(list2, "排序测试杯").findViewById(R.id.shop_goods_check).performClick();
		click(again, R.id.option_text);
		click(again, R.id.shopping_manager_recommend);
		confirm();
		// The backend marks the goods as recommended by setting commend_id to "1".
		assertTrue(Host.runUntil(10000, () -> "1".equals(record("good_seller", "id", "9101").get("commend_id").getAsString())));
		assertTrue(Host.runUntil(10000, () -> list2.getChildCount() > 0 && "排序测试杯".equals(firstRow(list2))));
		// take one down: gone from the on-sale list
		click(again, R.id.option_text_left);
		shadowOf(Looper.getMainLooper()).idle(); // the list leaves its edit state through a broadcast
		row(list2, "下架测试杯").findViewById(R.id.shop_goods_check).performClick();
		click(again, R.id.option_text);
		// Keeps the first item object, past any header rows, so the reload can be detected by
		// reference: a fresh read yields new objects, and != then holds.
		Object shown = list2.getItemAtPosition(list2.getHeaderViewsCount());
		click(again, R.id.shopping_manager_undercarriage);
		confirm();
		// Taking the goods off sale stores state "2" for it.
		assertTrue(Host.runUntil(10000, () -> "2".equals(record("good_seller", "id", "9102").get("state").getAsString())));
		// the list's reload comes back: its rows are read anew
		assertTrue(Host.runUntil(10000, () -> list2.getItemAtPosition(list2.getHeaderViewsCount()) != shown));
		// The taken-down goods must be gone while 保温杯 500ml stays, so the list was reloaded, not
		// emptied.
		assertFalse(Host.visibleTexts(again).contains("下架测试杯"));
		assertTrue(Host.visibleTexts(again).contains("保温杯 500ml"));
	}

	@Test
	public void recommendedGoodsComeBeforeTheOthers() throws Exception {
		// The two seeds go in one after the other, so 9202, prepended last, heads the list before
		// anything is recommended.
		onSale("9201", "推荐测试杯", "1");
		onSale("9202", "其他测试包", "1");
		try {
			TabActivity tabs = MemberSteps.signedInTabs();
			ShoppingManageActivity goods = fromMeTab(tabs, R.id.lly_my_shopmanger, ShoppingManageActivity.class);
			ListView list = goodsList(goods);
			row(list, "推荐测试杯").findViewById(R.id.shop_goods_check).performClick();
			// Checks the starting order, so the later first place of 推荐测试杯 can only come from the
			// recommendation.
			assertEquals("其他测试包", firstRow(list));
			click(goods, R.id.option_text);
			click(goods, R.id.shopping_manager_recommend);
			confirm();
			// Polls until the reloaded list has rows and the recommended goods heads it.
			assertTrue(Host.runUntil(10000, () -> list.getChildCount() > 0 && "推荐测试杯".equals(firstRow(list))));
		} finally {
			// the other tests of the class arrange the shop's goods without these two
			synchronized (MemberSteps.store()) {
				// Removes the two seeded records by the objects record returns, under the same
				// store lock as other direct edits.
				MemberSteps.store().records("good_seller").remove(record("good_seller", "id", "9201"));
				MemberSteps.store().records("good_seller").remove(record("good_seller", "id", "9202"));
			}
		}
	}

	@Test
	public void changeTheSpecPricesOfAMultiSpecGoods() throws Exception {
		// Sku "2" gives the goods two specs; the edit screen reads them from good_specs for goods
		// 102.
		onSale("102", "数据线 1米", "2");
		TabActivity tabs = MemberSteps.signedInTabs();
		ShoppingManageActivity goods = fromMeTab(tabs, R.id.lly_my_shopmanger, ShoppingManageActivity.class);
		row(goodsList(goods), "数据线 1米").findViewById(R.id.shop_goods_edit).performClick();
		GoodsEdtMoreActivity edit = next(GoodsEdtMoreActivity.class);
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.new_pickshopping_putaway_product_category_ll);
		// The spec rows arrive asynchronously, so the test waits until exactly the two specs are
		// laid out.
		assertTrue(Host.runUntil(10000, () -> rows.getChildCount() == 2));
		// one yuan more on the black one (20); the white one stays at 19
		rows.getChildAt(0).findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_addbtn).performClick(); // sets the price at once
		click(edit, R.id.new_pickshopping_putaway_addmyShopBtn);
		// The edit screen finishes only after its save is answered, so the store checks that
		// follow see the saved prices.
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		// Black spec 1002 went from 19 to 20 through the single add tap; white spec 1006 was not
		// touched and keeps 19.
		assertEquals("20", record("good_specs", "product_id", "1002").get("sell_price").getAsString());
		assertEquals("19", record("good_specs", "product_id", "1006").get("sell_price").getAsString());
		assertEquals("59.00", record("good_seller", "id", "102").get("sell_price").getAsString());
		// the edit screen hands back to the goods list, which reloads
		row(goodsList(next(ShoppingManageActivity.class)), "数据线 1米");
	}

	@Test
	public void changeTheShopPicture() throws Exception {
		// From here on Robolectric reports external storage as mounted for the picture pick and
		// crop steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Keeps the logo URL stored before the change, which the picture screen must receive as
		// its ShopImgUrl extra.
		String old = record("shop", "seller_id", 1).get("zshoplogo").getAsString();
		TabActivity tabs = MemberSteps.signedInTabs();
		NewMyShopSetActivity set = fromMeTab(tabs, R.id.lly_my_shopset, NewMyShopSetActivity.class);
		assertTrue(shows(set, "小明的店")); // the settings have read the shop
		click(set, R.id.myshop_set_headTv_RelativeLayout);
		MyshopSetShopImg img = next(MyshopSetShopImg.class);
		// The settings screen passes its current logo URL to the picture screen under the
		// ShopImgUrl extra.
		assertEquals(old, img.getIntent().getStringExtra("ShopImgUrl"));
		click(img, R.id.myshop_set_shop_signboard_pick_photo_RelativeLayout);
		ProfileJobsTest.galleryPicks(img);
		// the crop screen answers the cropped picture
		Intent crop = shadowOf(img).getNextStartedActivityForResult().intent;
		// Answers the crop request as if it came back with RESULT_OK, with an 8×8 bitmap under the
		// "data" extra as the cropped picture.
		shadowOf(img).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// option_text saves the picked picture; the screen finishes once the upload is answered.
		click(img, R.id.option_text);
		assertTrue(Host.runUntil(10000, img::isFinishing));
		String now = record("shop", "seller_id", 1).get("zshoplogo").getAsString();
		// The stored URL is also the assertion message, so a failure prints what was actually
		// saved.
		assertTrue(now, now.startsWith("http://img.shop.example/uploads/") && now.endsWith("shopheaderimg.jpg"));
		// the settings reload the shop: the picture screen opens with the new one
		MemberSteps.returnTo(set, img);
		// The new URL is not shown as text, so the test reads the settings screen's shopImageUrl
		// field by reflection.
		assertTrue(Host.runUntil(10000, () -> now.equals(org.robolectric.util.ReflectionHelpers.getField(set, "shopImageUrl"))));
		click(set, R.id.myshop_set_headTv_RelativeLayout);
		assertEquals(now, next(MyshopSetShopImg.class).getIntent().getStringExtra("ShopImgUrl"));
	}

	@Test
	public void changeTheMobileAndApplyAsPromoter() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		MyUserActivity user = fromMeTab(tabs, R.id.llyt_myself_user, MyUserActivity.class);
		click(user, R.id.llyt_setting_phone);
		// The mobile-change screen is opened from the profile; its first field takes the new
		// number and its second the code.
		ModifyPhonePwdActivity phone = next(ModifyPhonePwdActivity.class);
		((EditText) phone.findViewById(R.id.form_edit1)).setText("13900000009");
		click(phone, R.id.form_code);
		// Requesting a code leaves a checkcode record for the new mobile, which shows the request
		// reached the backend.
		assertTrue(Host.runUntil(10000, () -> record("checkcode", "mobile", "13900000009") != null));
		((EditText) phone.findViewById(R.id.form_edit2)).setText("654321");
		click(phone, R.id.form_submit);
		// 654321 is refused with the 验证码错误 toast, and the screen stays open.
		assertTrue(Host.runUntil(10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) phone.findViewById(R.id.form_edit2)).setText("123456");
		click(phone, R.id.form_submit);
		assertTrue(Host.runUntil(10000, phone::isFinishing));
		try {
			// Both checks run inside try so the sample mobile is put back even if one of them
			// fails.
			assertEquals("13900000009", record("seller", "seller_id", 1).get("mobile").getAsString());
			assertTrue(Host.runUntil(10000, () -> "13900000009".equals(((TextView) user.findViewById(R.id.userphone)).getText().toString())));
		} finally {
			// the other tests of this JVM sign in with the sample mobile
			record("seller", "seller_id", 1).addProperty("mobile", "13800000001");
		}
		// promoter certification: a first-time applicant gets the empty form
		click(user, R.id.lly_tg_user_rz);
		// The certification screen is opened from its recorded start intent, like the Me-tab
		// entries.
		TuiGuangRZActivity tg = MemberSteps.open(TuiGuangRZActivity.class, HomeJobsTest.nextStarted(TuiGuangRZActivity.class));
		// An enabled submit button means no earlier application holds the form.
		assertTrue(tg.findViewById(R.id.tg_submit).isEnabled());
		((EditText) tg.findViewById(R.id.tg_true_name)).setText("王小明");
		((EditText) tg.findViewById(R.id.tg_card_no)).setText("110101199001011234");
		click(tg, R.id.tg_card_photo);
		// Each photo tap is followed by a gallery pick, front first and then back, so both card
		// photos are uploaded before submit.
		ProfileJobsTest.galleryPicks(tg);
		click(tg, R.id.tg_card_photo_back);
		ProfileJobsTest.galleryPicks(tg);
		click(tg, R.id.tg_submit);
		assertTrue(Host.runUntil(10000, tg::isFinishing));
		JsonObject auth = record("tg_auth", "seller_id", 1);
		// A new application is stored with status "1"; the profile then shows it as 审核中.
		assertEquals("1", auth.get("status").getAsString());
		// The back photo is stored as an uploaded image URL, so the pick was uploaded and not just
		// kept on the device.
		assertTrue(auth.get("card_photo_back").getAsString().startsWith("http://img.shop.example/uploads/"));
		// the profile reads it back: 审核中
		MemberSteps.returnTo(user, tg);
		assertTrue(Host.runUntil(10000, () -> "审核中".equals(((TextView) user.findViewById(R.id.tg_status)).getText().toString())));
	}

	@Test
	public void redPacketLedgerAndPrivateMoneyLedger() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		// The red-packet entry is on the tab screen itself, so it is tapped there and its intent
		// opened by hand.
		tabs.findViewById(R.id.linear_myself_red).performClick();
		MyRedFirstActivity red = MemberSteps.open(MyRedFirstActivity.class, HomeJobsTest.nextStarted(MyRedFirstActivity.class));
		ListView list = (ListView) red.findViewById(R.id.list_view);
		View packet = row(list, "新人红包");
		TextView unopened = (TextView) red.findViewById(R.id.list_tab0);
		// Keeps the first tab's label text so a change to it can show that the open request was
		// answered.
		String before = unopened.getText().toString();
		// Clicks the packet row as the list would, passing the row's own position.
		list.performItemClick(packet, list.getPositionForView(packet), 0);
		// Opening the packet sets is_open to "1" on red record 1.
		assertTrue(Host.runUntil(10000, () -> "1".equals(record("red", "Id", "1").get("is_open").getAsString())));
		// the screen has the answer (its counts change and it goes back to the first tab)
		assertTrue(Host.runUntil(10000, () -> !before.equals(unopened.getText().toString())));
		click(red, R.id.list_tab3);
		// The visible texts are the assertion message, to show what was on screen if the
		// opened-packet label is missing.
		assertTrue(Host.visibleTexts(red).toString(), shows(red, "已拆红包"));
		assertTrue(shows(red, "￥5.00"));
		assertTrue(Host.visibleTexts(red).contains("已使用红包，订单号：N1"));
		// private money: the summary and its ledger
		tabs.findViewById(R.id.llyt_private_monery).performClick();
		PrivateMoneyActivity money = MemberSteps.open(PrivateMoneyActivity.class, HomeJobsTest.nextStarted(PrivateMoneyActivity.class));
		assertTrue(shows(money, "店铺订单私房钱"));
		assertTrue(Host.visibleTexts(money).contains("订单抵扣"));
		// The ledger's order-deduction entry must show its amount as -3.20.
		assertTrue(Host.visibleTexts(money).contains("-3.20"));
	}

	@Test
	public void withdrawShowsInTheRecordsAndBindABankCard() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		MySelfGuideActivity guide = fromMeTab(tabs, R.id.llyt_setting_guide, MySelfGuideActivity.class);
		TextView amount = (TextView) guide.findViewById(R.id.can_total_amount);
		// The available amount loads asynchronously and must reach 150.00 before the withdrawal is
		// tried.
		assertTrue(Host.visibleTexts(guide).toString(), Host.runUntil(10000, () -> "150.00".equals(amount.getText().toString())));
		click(guide, R.id.btn_quickguide);
		MySelfGuideQuickMoneyActivity quick = next(MySelfGuideQuickMoneyActivity.class);
		assertTrue(shows(quick, "微信小明")); // the accounts are loaded
		click(quick, R.id.btn_code);
		// The withdrawal code goes to the sample mobile 13800000001, so a checkcode record for it
		// shows the request.
		assertTrue(Host.runUntil(10000, () -> record("checkcode", "mobile", "13800000001") != null));
		((EditText) quick.findViewById(R.id.editcode)).setText("123456");
		click(quick, R.id.btn_quickmoney);
		assertTrue(Host.runUntil(10000, quick::isFinishing));
		MemberSteps.returnTo(guide, quick);
		// The whole 150.00 was withdrawn, so the reloaded amount drops to 0.00.
		assertTrue(Host.runUntil(10000, () -> "0.00".equals(amount.getText().toString())));
		click(guide, R.id.llyt_cashrecord);
		MySelfCashRecordsActivity records = next(MySelfCashRecordsActivity.class);
		assertTrue(shows(records, "提现"));
		// The records screen must list the withdrawal with its 150 amount.
		assertTrue(Host.visibleTexts(records).toString().contains("150"));
		// a bank card: bound, then in the account list
		click(guide, R.id.llyt_guideaccount);
		MySelfGuideAccountActivity accounts = MemberSteps.open(MySelfGuideAccountActivity.class, HomeJobsTest.nextStarted(MySelfGuideAccountActivity.class));
		click(accounts, R.id.llmyself_guidebank);
		MySelfGuideBindBankCardActivity bind = next(MySelfGuideBindBankCardActivity.class);
		((EditText) bind.findViewById(R.id.form_edit1)).setText("王小明");
		((EditText) bind.findViewById(R.id.form_edit2)).setText("示例银行");
		((EditText) bind.findViewById(R.id.form_edit3)).setText("6222020012345678");
		click(bind, R.id.form_submit);
		assertTrue(Host.runUntil(10000, bind::isFinishing));
		MemberSteps.returnTo(accounts, bind);
		// The new card is listed as bank name plus the last four digits of 6222020012345678, that
		// is 示例银行****5678.
		assertTrue(shows(accounts, "示例银行****5678"));
	}

	/** Taps the WeChat row of the account screen; WeChat answers (the SDK stand-in) with code, handed back to the screen. */
	static void bindWeChat(MySelfGuideAccountActivity accounts, String code) {
		// The property is set before the tap so the WeChat answer carries this code; the calling
		// test clears it in finally.
		System.setProperty("wechat.auth.code", code);
		// Clears starts left by earlier steps so the next lookups find only the intents this tap
		// causes.
		shadowOf(Host.app()).clearNextStartedActivities();
		click(accounts, R.id.llyt_myweixin);
		// Opening the entry activity lets it handle the WeChat answer and start the account screen
		// again.
		MemberSteps.open(WXEntryActivity.class, HomeJobsTest.nextStarted(WXEntryActivity.class));
		// The account screen is already open, so the intent started toward it is handed to its
		// onNewIntent directly.
		accounts.onNewIntent(HomeJobsTest.nextStarted(MySelfGuideAccountActivity.class));
	}

	/** The WeChat API is HTTPS: run with the JDK's own TLS (under Robolectric's Conscrypt provider the JDK's TLS can't start). */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void bindAWeChatWithdrawalAccount() throws Exception {
		// a seller with no WeChat bound yet (the sample seller's taken off), WeChat on the phone
		synchronized (MemberSteps.store()) {
			// Holds the store lock while the sample seller is changed and saved, as the other
			// direct store edits do.
			JsonObject me = record("seller", "seller_id", 1);
			// An empty acount array means the seller has no withdrawal account at all.
			me.add("acount", new JsonArray());
			me.addProperty("wx_unionid", "");
			me.addProperty("wx_openid", "");
			// Saves the seller kind so the changed record is what the backend serves from here on.
			MemberSteps.store().save("seller");
		}
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installs a package named com.tencent.mm so the app sees WeChat on the phone.
		shadowOf(Host.app().getPackageManager()).installPackage(wechat);
		TabActivity tabs = MemberSteps.signedInTabs();
		MySelfGuideActivity guide = fromMeTab(tabs, R.id.llyt_setting_guide, MySelfGuideActivity.class);
		click(guide, R.id.llyt_guideaccount);
		MySelfGuideAccountActivity accounts = MemberSteps.open(MySelfGuideAccountActivity.class, HomeJobsTest.nextStarted(MySelfGuideAccountActivity.class));
		try {
			// a WeChat that another seller signs in with is refused
			bindWeChat(accounts, "wx_code_3");
			// Code wx_code_3 belongs to a WeChat that another seller signs in with, so the bind is
			// refused with this toast.
			assertTrue(Host.runUntil(10000, () -> "您的微信已绑定手机号，请用其他微信账号绑定".equals(ShadowToast.getTextOfLatestToast())));
			// After the refusal, the seller's account list is still empty.
			assertEquals(0, record("seller", "seller_id", 1).getAsJsonArray("acount").size());
			// my own WeChat: its user's name on the row, the account (type 3) in my list
			bindWeChat(accounts, "wx_code_1");
			TextView name = (TextView) accounts.findViewById(R.id.weiname);
			assertTrue(Host.runUntil(10000, () -> "小明".equals(name.getText().toString())));
			// Once bound, the WeChat row is disabled so it can't be bound twice.
			assertFalse(accounts.findViewById(R.id.llyt_myweixin).isEnabled());
		} finally {
			System.clearProperty("wechat.auth.code");
		}
		JsonObject account = record("seller", "seller_id", 1).getAsJsonArray("acount").get(0).getAsJsonObject();
		// The bound WeChat account is stored as type "3", keyed by the openid that wx_code_1
		// yields.
		assertEquals("3", account.get("type").getAsString());
		assertEquals("wx_openid_1", account.get("keyid").getAsString());
		assertEquals("wx_union_1", record("seller", "seller_id", 1).get("wx_unionid").getAsString());
	}

	@Test
	public void makeAnotherAddressTheDefault() throws Exception {
		// A copy of address 1 under id 901, with a new name and default "0", gives a second,
		// non-default address.
		JsonObject other = record("user_address", "id", "1").deepCopy();
		other.addProperty("id", "901");
		other.addProperty("accept_name", "李小红");
		other.addProperty("default", "0");
		MemberSteps.prepend("user_address", other);
		TabActivity tabs = MemberSteps.signedInTabs();
		AddressActivity list = fromMeTab(tabs, R.id.lly_my_addr, AddressActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.addressee_list_activity_listView);
		row(rows, "李小红").findViewById(R.id.addressee_list_activity_item_name_onseller_edit_rl).performClick();
		// The edit screen is started for a result, so its intent is taken from the address
		// screen's pending requests.
		EdtAddressActivity edit = MemberSteps.open(EdtAddressActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		((CompoundButton) edit.findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton)).setChecked(true);
		click(edit, R.id.edt_address_activity_addressee_submitBtn);
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		// Saving with the switch on makes 901 the default and clears the default flag on address
		// 1, so only one address stays default.
		assertEquals("1", record("user_address", "id", "901").get("default").getAsString());
		assertEquals("0", record("user_address", "id", "1").get("default").getAsString());
	}

	@Test
	public void payAnInstallmentOrderOnItsPayPage() throws Exception {
		JsonObject o = record("order", "orderid", 1).deepCopy();
		o.addProperty("orderid", 9301);
		o.addProperty("order_no", "S9301");
		o.addProperty("zpay_orderid", "PS9301");
		o.addProperty("order_amount", 93.01);
		// is_stages makes this an installment order, so its pay button opens the stage pay page
		// and not the plain pay screen.
		o.addProperty("is_stages", true);
		MemberSteps.prepend("order", o);
		TabActivity tabs = MemberSteps.signedInTabs();
		OrderManagementFragmentActivity orders = fromMeTab(tabs, R.id.lly_my_orderdfk, OrderManagementFragmentActivity.class);
		// The pay button is looked up in the unpaid tab of the order manager.
		ListView unpaid = OrderManagementJobsTest.tab(orders, OrderSampleFragment2.class);
		row(unpaid, "￥93.01").findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn).performClick();
		WebViewStagePayActivity pay = MemberSteps.open(WebViewStagePayActivity.class, HomeJobsTest.nextStarted(WebViewStagePayActivity.class));
		assertTrue(shows(pay, "分期说明"));
		WebView web = (WebView) pay.findViewById(R.id.webview);
		// The page loads the installment pay URL, and the pay screen stays open on it.
		assertEquals("http://www.mall.example/stagepay", shadowOf(web).getLastLoadedUrl());
		assertFalse(pay.isFinishing());
	}
}
