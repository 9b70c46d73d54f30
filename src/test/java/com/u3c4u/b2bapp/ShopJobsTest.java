package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My shop: its settings, pricing, share slogan and preview, against the stand-in backend as the sample seller. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void seller() throws Exception {
		Backend.start();
		Host.signInAsSeller();
	}

	// ---- steps shared by the my-shop test classes ----

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent a member screen gets from the Me tab / My shop: the signed-in UserEntity. */
	static Intent asMember(Class<?> cls) {
		return new Intent(Host.app(), cls).putExtra("UserEntity", UserEntityStore.loadUserEntity());
	}

	static boolean shows(Activity a, String text) {
		return Host.runUntil(10000, () -> Host.visibleTexts(a).toString().contains(text));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of a list that shows text, once the list shows it. */
	static View row(ListView list, String text) {
		View[] found = new View[1];
		Host.runUntil(10000, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (has(list.getChildAt(i), text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		assertNotNull("a row shows " + text + " in " + Host.visibleTexts((Activity) list.getContext()), found[0]);
		return found[0];
	}

	/** Taps the positive button of the dialog the app shows last. */
	static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(50);
	}

	/** Opens what the app started last, checking its class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		Activity a = Host.openNext();
		assertEquals(cls, a == null ? null : a.getClass());
		return (T) a;
	}

	/** Hands a finished screen's result back to the screen that started it, as the system does. */
	static void returnTo(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static Store store() {
		try {
			return Backend.start().store();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The backend's record of kind whose field has the value, or null. */
	static JsonObject record(String kind, String field, Object value) {
		for (com.google.gson.JsonElement e : store().records(kind)) {
			JsonObject r = e.getAsJsonObject();
			if (r.has(field) && r.get(field).getAsString().equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	/** Puts a record first among the backend's records of kind (the lists show it on their first page). */
	static void prepend(String kind, JsonObject rec) {
		com.google.gson.JsonArray list = store().records(kind);
		com.google.gson.JsonArray rest = list.deepCopy();
		while (list.size() > 0) {
			list.remove(0);
		}
		list.add(rec);
		list.addAll(rest);
		store().save(kind);
	}

	static JsonObject shop() {
		return record("shop", "seller_id", 1);
	}

	/** The shop links the app fetches at its start (TabActivity starts GetUrlSerice). */
	static void shopLinks() {
		Host.app().startService(new Intent(Host.app(), GetUrlSerice.class));
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("shopurl", null) != null));
	}

	// ---- jobs ----

	@Test
	public void editShopNameFromMyShopSettings() throws Exception {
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
		assertTrue(Host.runUntil(10000, name::isFinishing));
		assertEquals("小明的新店", shop().get("zshop_name").getAsString());
		returnTo(set, name);
		assertTrue(shows(set, "小明的新店"));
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
		assertTrue(Host.runUntil(10000, adjust::isFinishing));
		assertEquals("2", shop().get("pricing_strategy").getAsString());
		assertEquals("2", shadowOf(adjust).getResultIntent().getStringExtra("pricing_strategy"));

		// the default profit: 12.5 yuan on each listed product
		EditText price = (EditText) set.findViewById(R.id.no_set_defalut_price_price_et);
		assertEquals("10", price.getText().toString());
		price.setText("12.5");
		click(set, R.id.option_text);
		assertTrue(Host.runUntil(10000, set::isFinishing));
		assertEquals(12.5, shop().get("profit_value").getAsDouble(), 0.001);
		assertEquals("1", shop().get("profit_type").getAsString());
	}

	@Test
	public void shareSloganScreenTakesAtMostFiftyCharacters() throws Exception {
		NewMyShopSetActivity set = open(NewMyShopSetActivity.class, asMember(NewMyShopSetActivity.class));
		click(set, R.id.myshop_set_set_pricing_setting_share_ll);
		SettingShareActivity share = next(SettingShareActivity.class);
		assertTrue(shows(share, "设置分享语"));
		EditText box = (EditText) share.findViewById(R.id.myshop_set_shop_name_et);
		box.setText(new String(new char[60]).replace('\0', '好'));
		assertEquals(50, box.getText().length());
		assertEquals("50/50", ((TextView) share.findViewById(R.id.myshop_set_shop_name_tv)).getText().toString());
		click(share, R.id.myshop_set_shop_name_imgBtn);
		assertEquals("", box.getText().toString());
	}

	@Test
	public void previewOwnShopAndCopyItsLink() throws Exception {
		shopLinks();
		String shopUrl = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
		assertEquals("http://shop.mall.example/shop.html?sid=1", shopUrl);
		MyShopActivity my = open(MyShopActivity.class, new Intent());
		assertTrue(shows(my, "小明的店"));
		click(my, R.id.fragment_myshop_shop_manage_preview);
		MyShopPreViewActivity preview = next(MyShopPreViewActivity.class);
		String loaded = shadowOf((android.webkit.WebView) preview.findViewById(R.id.myshop_shop_preview_webView)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(shopUrl + "&rm=") && loaded.endsWith("#/shop2b"));
		click(preview, R.id.option_icon);
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lianjie).performClick();
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith(shopUrl + "&logo=1&rm="));
	}

	@Test
	public void collectPaymentScreensLeadToTheCreatedNotice() throws Exception {
		MyShopActivity my = open(MyShopActivity.class, new Intent());
		click(my, R.id.fragment_myshop_gathering_manager_rl);
		MyShopGatheMangerActivity gather = next(MyShopGatheMangerActivity.class);
		click(gather, R.id.btn_quickmoney);
		MyShopCreateShouKuanActivity create = next(MyShopCreateShouKuanActivity.class);
		click(create, R.id.btncreate_quickmoney);
		MyShopShouKuanSucessActivity done = next(MyShopShouKuanSucessActivity.class);
		click(done, R.id.actionbar_back);
		assertTrue(done.isFinishing());
	}

	@Test
	public void browseASuppliersShop() throws Exception {
		// as a home-tab entry of a supplier opens it (HomeEntryClickListener: vid, name)
		ShopHomeActivity shop = open(ShopHomeActivity.class,
				new Intent(Host.app(), ShopHomeActivity.class).putExtra("vid", 1L).putExtra("name", "示例供货商"));
		assertTrue(shows(shop, "数据线 1米"));
		assertTrue(Host.runUntil(5000, () -> ((ViewGroup) shop.findViewById(R.id.llyt_dots)).getChildCount() == 1));
		click(shop, R.id.bottom_txt);
		ShopGoodsListActivity all = next(ShopGoodsListActivity.class);
		assertEquals(1L, all.getIntent().getLongExtra("vid", 0));
		assertTrue(shows(all, "保温杯 500ml"));
		click(shop, R.id.option_icon);
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.detail).performClick();
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		assertTrue(shows(detail, "正品保障，48小时内发货"));
	}
}
