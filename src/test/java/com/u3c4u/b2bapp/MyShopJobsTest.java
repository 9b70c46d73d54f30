package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.bogal.activity.GlobalActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The seller's micro-shop (from the my tab) and the shop screens the square opens: points shop, overseas goods. */
@RunWith(RobolectricTestRunner.class)
public class MyShopJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void pointsShopListsItsCategoryAndGoods() throws Exception {
		MyselfJobsTest.sellerTabs();
		Activity points = Robolectric.buildActivity(ScoreShoppingActivity.class, new Intent()).setup().get();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(points).contains("积分兑换 折叠伞")));
		assertTrue(Host.visibleTexts(points).contains("积分好物"));
	}

	@Test
	public void overseasShoppingListsTheGoods() throws Exception {
		MyselfJobsTest.sellerTabs();
		Activity global = Robolectric.buildActivity(GlobalActivity.class, new Intent()).setup().get();
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(global).contains("保温杯 500ml")));
	}
}
