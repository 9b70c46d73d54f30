package com.u3c4u.b2bapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Steps of the bounty, points-mall, task and event job tests: rows of long lists, dialogs, screens started, photos. */
final class BountySteps {
	private BountySteps() {
	}

	/** The row of list that shows text, once the list has loaded it (scrolling the list down to it). */
	static View row(Activity a, ListView list, String text) {
		View[] found = new View[1];
		assertTrue("a row shows " + text, Host.runUntil(10000, () -> {
			for (int p = 0; p < list.getCount() && found[0] == null; p++) {
				list.setSelection(p);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				View v = list.getChildAt(p - list.getFirstVisiblePosition());
				if (v != null && MemberSteps.has(v, text)) {
					found[0] = v;
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** The item of a RecyclerView that shows text. */
	static View item(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MemberSteps.has(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Taps the positive button of the confirmation the app shows next. */
	static void confirm() {
		confirm(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps a button (DialogInterface.BUTTON_...) of the dialog the app shows next (not a progress dialog). */
	static void confirm(int which) {
		boolean shown = Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
				|| ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertTrue("no confirmation; toast: " + ShadowToast.getTextOfLatestToast(), shown);
		Dialog d = ShadowDialog.getLatestDialog();
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
	}

	/** The intent a started for a result of the class named cls (skipping the other screens started before). */
	static Intent startedForResult(Activity a, String cls) {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls)) {
				return next.intent;
			}
		}
		throw new AssertionError("not started: " + cls);
	}

	/** Forgets the screens started so far, so the next one found is what the following step starts. */
	static void forgetStarted() {
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}
	}

	/** The next screen the app starts within 10 s. */
	static Intent nextStarted() {
		assertTrue("a screen starts", Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** A small JPEG in the app's cache folder, as the picker or the crop screen leaves one. */
	static File image(String name) throws Exception {
		File f = new File(Host.app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
