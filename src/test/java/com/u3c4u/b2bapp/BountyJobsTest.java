package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvelin.framework.bountytask.activity.BountyItemActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bounty tasks: the task hall, taking part with proof photos, my records, the appeal. */
@RunWith(RobolectricTestRunner.class)
public class BountyJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	/** The row of list whose texts contain text, after the list has loaded it. */
	static View row(Activity a, ListView list, String text) {
		assertTrue(text, Host.runUntil(10000, () -> Host.visibleTexts(a).contains(text)));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (collectTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	static java.util.List<String> collectTexts(View v) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		if (v instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) v).getText().toString().trim());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(collectTexts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void hallListsTasksAndOpensDetailAndParticipants() throws Exception {
		BountyTaskAndLaunchActivity hub = open(BountyTaskAndLaunchActivity.class, new Intent(Host.app(), BountyTaskAndLaunchActivity.class));
		ListView list = (ListView) hub.findViewById(R.id.bountytask).findViewById(android.R.id.list);
		View row = row(hub, list, "转发新品海报到朋友圈");
		row.findViewById(R.id.bountytask).performClick();
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BountyItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		BountyItemActivity detail = open(BountyItemActivity.class, next);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("把新品海报发到朋友圈并保留2小时")));
		assertTrue(Host.visibleTexts(detail).contains("立即参与"));
		detail.findViewById(R.id.partuser).performClick();
		Activity users = Host.openNext();
		assertTrue(users instanceof BountyPartUserActivity);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(users).contains("小红")));
	}
}
