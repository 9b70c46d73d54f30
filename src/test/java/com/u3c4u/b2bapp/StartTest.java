package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.util.SellerUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a new user goes through the guide to the five tabs, filled from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Opens the manifest's launcher, walks the guide to its last page and taps its button; returns the next screen. */
	static Activity throughGuide() throws Exception {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = Host.open(GuideActivity.class, launch);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		View[] button = new View[1];
		assertTrue("the last guide page shows its button", Host.runUntil(10000, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View b = pager.getChildAt(i).findViewById(R.id.guide_img_btn);
				if (b.getVisibility() == View.VISIBLE) {
					button[0] = b;
				}
			}
			return button[0] != null;
		}));
		button[0].performClick();
		return Host.openNext();
	}

	/** From the guide, through the start screens, to TabActivity. */
	static TabActivity toTabs() throws Exception {
		Activity a = throughGuide();
		for (int i = 0; i < 4 && !(a instanceof TabActivity); i++) {
			assertNotNull("a start screen opens the next one", a);
			final Activity current = a;
			assertTrue("a start screen hands over", Host.runUntil(15000, () -> current.isFinishing()));
			a = Host.openNext();
		}
		assertTrue(a instanceof TabActivity);
		return (TabActivity) a;
	}

	@Test
	public void newUserReachesTheTabsFilledFromTheBackend() throws Exception {
		TabActivity tabs = toTabs();
		assertTrue("a new user browses as the tourist", SellerUtils.isSeller());
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals("home, square, play, cart, me, discovery, pick", 7, host.getTabWidget().getTabCount());
		// the home tab lists the backend's "guess you like" goods
		assertTrue(Host.runUntil(15000, () -> Host.visibleTexts(tabs).contains("保温杯 500ml")));
	}
}
