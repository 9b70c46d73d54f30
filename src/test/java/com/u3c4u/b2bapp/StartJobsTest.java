/*
 * Robolectric tests for the app's start. They cover the guide pager and its dot indicator, a
 * returning seller reaching the tabs, and a stored user id the backend cannot match, which ends
 * the start with a toast. backend() starts the shared backend once for the class. launch() walks
 * from GuideActivity through the start screens, taking each newly started activity only after the
 * one before it is finishing. The guide test reuses StartTest.throughGuide() and then checks the
 * stored "guide" flag that makes the next GuideActivity skip its pages.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-2: the first-run guide and the later starts (a returning seller, a session the backend no longer knows). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** From GuideActivity (guide already seen) through the start screens to TabActivity. */
	static TabActivity launch() throws Exception {
		Host.open(GuideActivity.class, null);
		Activity a = Host.openNext();
		// At most four hand-overs are allowed, so a chain that never reaches TabActivity fails at
		// the assertion below instead of looping forever.
		for (int i = 0; i < 4 && !(a instanceof TabActivity); i++) {
			// A final copy is needed because the lambda cannot capture the reassigned variable a.
			final Activity current = a;
			assertTrue("a start screen opens the next one", Host.runUntil(15000, () -> current.isFinishing()));
			a = Host.openNext();
		}
		assertTrue(a instanceof TabActivity);
		return (TabActivity) a;
	}

	@Test
	public void guideDotsFollowThePagesAndTheGuideIsShownOnlyOnce() throws Exception {
		GuideActivity guide = Host.open(GuideActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llyt_dots);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		pager.setCurrentItem(2);
		// A marked dot is the disabled one: after moving to page 2, dot 2 is disabled while dot 0
		// stays enabled.
		assertFalse("the dot of the page shown is marked", dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		StartTest.throughGuide();
		assertTrue(PreferenceHelper.getInstance().getPreferences().getBoolean("guide", false));
		// the next start skips the pages
		GuideActivity again = Host.open(GuideActivity.class, null);
		// With the flag set, the guide builds no adapter for its pager and starts
		// TabTransitionActivity straight away.
		assertNull(((ViewPager) again.findViewById(R.id.pager)).getAdapter());
		assertEquals(TabTransitionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returningSellerEntersSignedIn() throws Exception {
		Host.signInAsSeller();
		PreferenceHelper.getInstance().putBoolean("guide", true);
		TabActivity tabs = launch();
		// SellerUtils.isSeller() is false for this signed-in seller, while StartTest expects it to
		// be true for a new user browsing.
		assertFalse(SellerUtils.isSeller());
		assertEquals("1", tabs.getUserData().getSeller_id());
		// "我的" opens the account tab, not the sign-in screen
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick(); // a member's tap only turns the page, at once
		assertEquals(4, tabs.mTabHost.getCurrentTab());
		Intent next;
		// This drains every intent started so far, and none of them may target WXEntryActivity.
		while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			assertFalse(WXEntryActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	@Test
	public void sessionTheBackendDoesNotKnowEndsTheStart() throws Exception {
		// This user id has no record in the backend, so the transition screen finishes after the
		// toast and starts nothing.
		PreferenceHelper.getInstance().putString("euserId", "999");
		TabTransitionActivity t = Host.open(TabTransitionActivity.class, null);
		assertTrue(Host.runUntil(15000, t::isFinishing));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertNull(Host.openNext());
	}
}
