/*
 * Tests the seller's own shop screens and a supplier's shop, checking edits in the backend's shop
 * record for seller 1. Before every test the backend is started and the seller signs in. Each test
 * opens a screen, clicks by view id with click, and takes the screen that click started with next.
 * shows checks text on a screen, and returnTo brings a screen back after another closes. shop()
 * reads the record again on each call, so it sees the latest saved values. Only the rename test
 * changes a value that other tests read, and it restores it at the end.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.returnTo;
import static com.u3c4u.b2bapp.MemberSteps.shopLinks;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.myshop.my.setting_ui.MyshopSetName;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.my.setting_ui.SettingPriceAdjustmentActivity;
import com.elvelin.framework.myshop.my.setting_ui.SettingShareActivity;
import com.elvelin.framework.myshop.gatheringmanager.ui.MyShopCreateShouKuanActivity;
import com.elvelin.framework.myshop.gatheringmanager.ui.MyShopGatheMangerActivity;
import com.elvelin.framework.myshop.gatheringmanager.ui.MyShopShouKuanSucessActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.myshop.ui.ShopDetailActivity;
import com.elvelin.framework.myshop.ui.ShopHomeActivity;
import com.elvelin.framework.pickshopping.ui.v2.ShopGoodsListActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My shop: its settings, pricing, share slogan and preview, against the stand-in backend as the sample seller. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * Unlike the other test classes here, both steps run before every test.
	 */
	@Before
	public void seller() throws Exception {
		Backend.start();
		Host.signInAsSeller();
	}

	/**
	 * Looked up on every call rather than kept, so each assertion sees what the last save wrote.
	 */
	static JsonObject shop() {
		return record("shop", "seller_id", 1);
	}

	@Test
	public void editShopNameFromMyShopSettings() throws Exception {
		// Opened with a bare Intent: the screen needs no extras.
		MyShopActivity my = open(MyShopActivity.class, new Intent());
		assertTrue(shows(my, "小明的店"));
		click(my, R.id.main_fragment_myshop_shop_set_image);
		NewMyShopSetActivity set = next(NewMyShopSetActivity.class);
		assertTrue(shows(set, "欢迎光临"));
		click(set, R.id.myshop_set_myshop_nameTv_RelativeLayout);
		MyshopSetName name = next(MyshopSetName.class);
		EditText box = (EditText) name.findViewById(R.id.myshop_set_shop_name_et);
		assertEquals("小明的店", box.getText().toString());
		box.setText("小明的新店");
		click(name, R.id.option_text);
		// Saving closes the name screen, so the test waits for that before reading the record.
		assertTrue(Host.runUntil(10000, name::isFinishing));
		assertEquals("小明的新店", shop().get("zshop_name").getAsString());
		// Brings the settings screen back after the name screen closes, so it shows the new name.
		returnTo(set, name);
		assertTrue(shows(set, "小明的新店"));
		shop().addProperty("zshop_name", "小明的店"); // the other tests see the sample shop again
	}

	@Test
	public void setDefaultProfitAndPriceAdjustmentStrategy() throws Exception {
		NewMyShopSetActivity set = open(NewMyShopSetActivity.class, asMember(NewMyShopSetActivity.class));
		assertTrue(shows(set, "欢迎光临"));
		click(set, R.id.myshop_set_set_pricing_setting_price_adjustment_ll);
		SettingPriceAdjustmentActivity adjust = next(SettingPriceAdjustmentActivity.class);
		ListView list = (ListView) adjust.findViewById(R.id.setting_price_adjustment_listView);
		shadowOf(list).performItemClick(2); // 上架商品售价保持不变
		click(adjust, R.id.option_text);
		// Confirming the choice saves it and closes the screen.
		assertTrue(Host.runUntil(10000, adjust::isFinishing));
		assertEquals("2", shop().get("pricing_strategy").getAsString());
		// List position 2 is saved as strategy "2", both in the shop record and in the result
		// handed back to the settings screen.
		assertEquals("2", shadowOf(adjust).getResultIntent().getStringExtra("pricing_strategy"));

		// the default profit: 12.5 yuan on each listed product
		EditText price = (EditText) set.findViewById(R.id.no_set_defalut_price_price_et);
		// The shop's default profit starts at 10.
		assertEquals("10", price.getText().toString());
		price.setText("12.5");
		click(set, R.id.option_text);
		// The settings screen's own confirm saves the profit and closes the screen.
		assertTrue(Host.runUntil(10000, set::isFinishing));
		assertEquals(12.5, shop().get("profit_value").getAsDouble(), 0.001);
		// 12.5 is stored as a number, with profit_type "1".
		assertEquals("1", shop().get("profit_type").getAsString());
	}

	@Test
	public void shareSloganScreenTakesAtMostFiftyCharacters() throws Exception {
		NewMyShopSetActivity set = open(NewMyShopSetActivity.class, asMember(NewMyShopSetActivity.class));
		click(set, R.id.myshop_set_set_pricing_setting_share_ll);
		SettingShareActivity share = next(SettingShareActivity.class);
		assertTrue(shows(share, "设置分享语"));
		EditText box = (EditText) share.findViewById(R.id.myshop_set_shop_name_et);
		// Sixty copies of one character are entered. The box keeps only 50, and the counter shows
		// 50 out of 50.
		box.setText(new String(new char[60]).replace('\0', '好'));
		assertEquals(50, box.getText().length());
		assertEquals("50/50", ((TextView) share.findViewById(R.id.myshop_set_shop_name_tv)).getText().toString());
		// The clear button empties the box.
		click(share, R.id.myshop_set_shop_name_imgBtn);
		assertEquals("", box.getText().toString());
	}

	@Test
	public void previewOwnShopAndCopyItsLink() throws Exception {
		// Loads the shop links, which store the shop URL in the preferences.
		shopLinks();
		String shopUrl = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
		assertEquals("http://shop.mall.example/shop.html?sid=1", shopUrl);
		MyShopActivity my = open(MyShopActivity.class, new Intent());
		assertTrue(shows(my, "小明的店"));
		click(my, R.id.fragment_myshop_shop_manage_preview);
		MyShopPreViewActivity preview = next(MyShopPreViewActivity.class);
		String loaded = shadowOf((android.webkit.WebView) preview.findViewById(R.id.myshop_shop_preview_webView)).getLastLoadedUrl();
		// The preview loads the shop URL with an rm parameter appended, ending in the shop2b
		// fragment. On failure the message shows the loaded URL.
		assertTrue(loaded, loaded.startsWith(shopUrl + "&rm=") && loaded.endsWith("#/shop2b"));
		click(preview, R.id.option_icon);
		// The options icon opens a popup, found as the app's latest popup window. Its copy-link
		// item puts the link on the clipboard.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lianjie).performClick();
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link differs from the preview: it adds logo=1 before the rm parameter.
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith(shopUrl + "&logo=1&rm="));
	}

	@Test
	public void collectPaymentScreensLeadToTheCreatedNotice() throws Exception {
		MyShopActivity my = open(MyShopActivity.class, new Intent());
		// Each click opens the next screen of the payment-collection flow: manager, create, then
		// the success notice.
		click(my, R.id.fragment_myshop_gathering_manager_rl);
		MyShopGatheMangerActivity gather = next(MyShopGatheMangerActivity.class);
		click(gather, R.id.btn_quickmoney);
		MyShopCreateShouKuanActivity create = next(MyShopCreateShouKuanActivity.class);
		click(create, R.id.btncreate_quickmoney);
		MyShopShouKuanSucessActivity done = next(MyShopShouKuanSucessActivity.class);
		click(done, R.id.actionbar_back);
		// Back on the success notice closes it.
		assertTrue(done.isFinishing());
	}

	@Test
	public void browseASuppliersShop() throws Exception {
		// as a home-tab entry of a supplier opens it (HomeEntryClickListener: vid, name)
		ShopHomeActivity shop = open(ShopHomeActivity.class,
				new Intent(Host.app(), ShopHomeActivity.class).putExtra("vid", 1L).putExtra("name", "示例供货商"));
		assertTrue(shows(shop, "数据线 1米"));
		// Waits until the indicator-dot row has exactly one child.
		assertTrue(Host.runUntil(10000, () -> ((ViewGroup) shop.findViewById(R.id.llyt_dots)).getChildCount() == 1));
		// The bottom text opens all of the shop's goods, and the same supplier id is passed on.
		click(shop, R.id.bottom_txt);
		ShopGoodsListActivity all = next(ShopGoodsListActivity.class);
		assertEquals(1L, all.getIntent().getLongExtra("vid", 0));
		assertTrue(shows(all, "保温杯 500ml"));
		click(shop, R.id.option_icon);
		// The options popup's detail item opens the shop's detail page with its service note.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.detail).performClick();
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		assertTrue(shows(detail, "正品保障，48小时内发货"));
	}

	@Test
	public void scrollingToTheEndOfTheShopsGoodsKeepsTheShopOpen() throws Exception {
		ShopHomeActivity shop = open(ShopHomeActivity.class,
				new Intent(Host.app(), ShopHomeActivity.class).putExtra("vid", 1L).putExtra("name", "示例供货商"));
		assertTrue(shows(shop, "数据线 1米"));
		NestedScrollView scroll = (NestedScrollView) shop.findViewById(R.id.scrollView);
		View spinner = shop.findViewById(R.id.progressbar);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // to the bottom: load-more asks page 2
		// The load-more spinner shows as soon as the bottom is reached.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// the sample shop's goods fit on page 1, so page 2 comes back empty: only the load-more stops
		assertTrue(Host.runUntil(10000, () -> spinner.getVisibility() != View.VISIBLE));
		// The empty page leaves the shop screen open, with its goods and bottom entry still shown.
		assertFalse(shop.isFinishing());
		assertTrue(shows(shop, "数据线 1米"));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.bottom_txt).getVisibility());
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // at the bottom again: no further page is asked
		// The spinner stays INVISIBLE, not GONE, and stays hidden because no further page is
		// requested.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}
}
