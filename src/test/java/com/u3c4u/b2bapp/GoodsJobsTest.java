/*
 * Exercises the seller's own goods management screens under Robolectric: taking a product off the
 * shelf, searching own goods with the keyword kept, changing a selling price within the suggested
 * range, previewing a product found by search and sharing one by SMS. Before each test the backend
 * is started and the seller signed in. Every test then calls listed(), which copies product 101
 * and its spec into a new record at the head of the seller's list, so each test works on a product
 * of its own. Screen steps go through MemberSteps helpers, and results are checked in backend
 * records, the local search history, started intents and preferences.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.click;
import static com.u3c4u.b2bapp.MemberSteps.confirm;
import static com.u3c4u.b2bapp.MemberSteps.next;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.row;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.db.DbHelper;
import com.elvelin.framework.myshop.shopping.manage.ui.GoodsDetailActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.NewGoodsEdtOneActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageSearchActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The goods of my shop: on sale, searched, re-priced, previewed, shared and off the shelf. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
	/**
	 * Next product id handed out by listed: the first call gets 900, the next 901, and so on.
	 */
	private static int next = 900;

	@Before
	public void seller() throws Exception {
		// Started before each test, then the seller is signed in, so each screen opens as the
		// seller.
		Backend.start();
		Host.signInAsSeller();
	}

	/** A product of the sample seller's shop in the given state ("0" on sale, "2" off the shelf), first in its list. */
	static String listed(String name, String state) throws Exception {
		Store store = MemberSteps.store();
		// For the first call this is "900".
		String id = String.valueOf(next++);
		// Gson's deepCopy keeps the template record 101 unchanged while the copy gets its own id,
		// name and state.
		JsonObject goods = record("good_seller", "id", 101).deepCopy();
		goods.addProperty("id", id);
		goods.addProperty("name", name);
		goods.addProperty("state", state);
		MemberSteps.prepend("good_seller", goods);
		// The new product also gets a spec record, copied from goods 101's and pointed at the new
		// id.
		JsonObject spec = record("good_specs", "good_id", 101).deepCopy();
		spec.addProperty("good_id", id);
		store.records("good_specs").add(spec);
		return id;
	}

	static ShoppingManageActivity onSale() {
		// The on-sale list, opened as a member, is the starting point of most tests here.
		return open(ShoppingManageActivity.class, asMember(ShoppingManageActivity.class));
	}

	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	@Test
	public void takeDownAProductOnSale() throws Exception {
		String id = listed("下架测试杯", "0");
		ShoppingManageActivity goods = onSale();
		// The soldout button on the product's row asks for confirmation, which confirm() answers.
		row(list(goods), "下架测试杯").findViewById(R.id.shop_goods_soldout).performClick();
		confirm();
		assertTrue(Host.runUntil(10000, () -> !Host.visibleTexts(goods).toString().contains("下架测试杯")));
		// The backend record, not just the screen, must now be in state "2".
		assertEquals("2", record("good_seller", "id", id).get("state").getAsString());
	}

	@Test
	public void searchOwnGoodsByKeyword() throws Exception {
		listed("搜索测试杯", "0");
		ShoppingManageActivity goods = onSale();
		// option_icon_left on the list opens the search screen.
		click(goods, R.id.option_icon_left);
		ShoppingManageSearchActivity search = next(ShoppingManageSearchActivity.class);
		((EditText) search.findViewById(R.id.option_search)).setText("搜索测试");
		click(search, R.id.option_search_icon);
		row(list(search), "搜索测试杯");
		// A goods that does not match the keyword must be absent from the results.
		assertFalse(Host.visibleTexts(search).contains("保温杯 500ml"));
		// The wait covers the write to the local record_pickshopping table; the first record must
		// then be the keyword.
		assertTrue(Host.runUntil(10000, () -> DbHelper.getInstance().queryRecords("record_pickshopping", "").size() > 0));
		assertEquals("搜索测试", DbHelper.getInstance().queryRecords("record_pickshopping", "").get(0).record);
	}

	@Test
	public void changeTheSellingPriceOfAListedProduct() throws Exception {
		String id = listed("改价测试杯", "0");
		ShoppingManageActivity goods = onSale();
		row(list(goods), "改价测试杯").findViewById(R.id.shop_goods_edit).performClick();
		NewGoodsEdtOneActivity edit = next(NewGoodsEdtOneActivity.class);
		// The edit screen shows the suggested price range, here 49.00 to 79.00.
		assertTrue(shows(edit, "￥49.00-79.00"));
		EditText price = (EditText) edit.findViewById(R.id.goods_edt_one_setSellingPrice);
		price.setText("99");
		click(edit, R.id.goods_edt_one_finishBtn);
		// out of the suggested range: the app offers the top of it and sends nothing
		confirm();
		assertEquals("79.00", price.getText().toString());
		// 59.00 is the price copied from goods 101, still unchanged after the rejected 99.
		assertEquals("59.00", record("good_seller", "id", id).get("sell_price").getAsString());
		price.setText("69");
		click(edit, R.id.goods_edt_one_finishBtn);
		// 69 lies inside 49.00-79.00, so the screen saves and finishes, and the record holds "69"
		// as typed.
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		assertEquals("69", record("good_seller", "id", id).get("sell_price").getAsString());
		// After saving, the screen starts the on-sale list again.
		assertEquals(ShoppingManageActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void previewAListedProductFoundBySearch() throws Exception {
		// Called first so the link preferences read below are in place.
		MemberSteps.shopLinks();
		String id = listed("预览测试杯", "0");
		ShoppingManageSearchActivity search = open(ShoppingManageSearchActivity.class, asMember(ShoppingManageSearchActivity.class));
		((EditText) search.findViewById(R.id.option_search)).setText("预览测试");
		click(search, R.id.option_search_icon);
		ListView l = list(search);
		android.view.View row = row(l, "预览测试杯");
		// performItemClick with the row's own position acts as a tap on that search result.
		l.performItemClick(row, l.getPositionForView(row), 0);
		GoodsDetailActivity detail = next(GoodsDetailActivity.class);
		assertTrue(shows(detail, "预览测试杯"));
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.goods_manager_detail_webView)).getLastLoadedUrl();
		// The preview loads the produbasecturl preference with the product id appended; for id 900
		// that is the base followed by 900.
		assertEquals(PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null) + id, url);
		// The edit button leads to the first edit screen.
		click(detail, R.id.goods_manager_detail_goodsEdtBtn);
		assertEquals(NewGoodsEdtOneActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareAProductBySms() throws Exception {
		MemberSteps.shopLinks();
		String id = listed("分享测试杯", "0");
		ShoppingManageActivity goods = onSale();
		row(list(goods), "分享测试杯").findViewById(R.id.shop_goods_share).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != null));
		// The dunxin view in the share popup starts the SMS intent checked below.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.dunxin).performClick();
		Intent sms = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Expected link: shop_producturl, then the id, then sellerId 1; the body must start with
		// it plus logo=1 and rm=, and the prefix is compared because the test does not fix the rm
		// value.
		String link = PreferenceHelper.getInstance().getPreferences().getString("shop_producturl", null) + id + "&sellerId=1";
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(link + "&logo=1&rm="));
	}
}
