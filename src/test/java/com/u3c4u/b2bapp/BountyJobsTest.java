package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvelin.framework.bountytask.activity.BountyAppealActivity;
import com.elvelin.framework.bountytask.activity.BountyItemActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.BountySubmitActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskRecordActivity;

import com.google.gson.JsonElement;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

	/** The row of list whose texts contain text, once the list has loaded it (scrolled to it). */
	static View row(Activity a, ListView list, String text) {
		View[] found = new View[1];
		assertTrue(text, Host.runUntil(10000, () -> {
			for (int p = 0; p < list.getCount() && found[0] == null; p++) {
				list.setSelection(p);
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				View v = list.getChildAt(p - list.getFirstVisiblePosition());
				if (v != null && collectTexts(v).contains(text)) {
					found[0] = v;
				}
			}
			return found[0] != null;
		}));
		return found[0];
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

	/** Taps the positive button of the confirmation the app shows next (not a progress dialog). */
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

	/** The stand-in backend's records of a kind. */
	static com.google.gson.JsonArray records(String kind) {
		try {
			return Backend.start().store().records(kind);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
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

	@Test
	public void takePartSubmitsTextAndPhotoForReview() throws Exception {
		BountyItemActivity detail = open(BountyItemActivity.class, new Intent(Host.app(), BountyItemActivity.class)
				.putExtra("id", "1").putExtra("stateType", "1").putExtra("restart", "0"));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("立即参与")));
		detail.findViewById(R.id.item_but).performClick();
		BountySubmitActivity submit = (BountySubmitActivity) Host.openNext();
		assertTrue(Host.visibleTexts(submit).contains("上传朋友圈截图"));
		((EditText) submit.findViewById(R.id.bountytxt)).setText("小明的朋友圈");
		// a proof photo from the picker (the add tile starts it; the picker answers with the file)
		File photo = new File(Host.app().getCacheDir(), "proof.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GridView grid = (GridView) submit.findViewById(R.id.noScrollgridview);
		grid.getChildAt(0).findViewById(R.id.item_img).performClick();
		Intent pick = startedForResult(submit, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths).putExtra("flag", 1));
		submit.findViewById(R.id.bountytask_success_but).performClick();
		confirm();
		assertTrue(Host.runUntil(10000, submit::isFinishing));
		JsonObject sent = null;
		for (JsonElement r : records("task_join")) {
			if (r.getAsJsonObject().has("imglist") && r.getAsJsonObject().get("seller_id").getAsString().equals("1")) {
				sent = r.getAsJsonObject();
			}
		}
		assertNotNull("the submission reached the backend", sent);
		assertEquals("1", sent.get("t_id").getAsString());
		assertEquals("2", sent.get("state").getAsString());
		assertEquals("小明的朋友圈", sent.get("content").getAsString());
		assertTrue(sent.get("imglist").toString().contains(".JPEG"));
	}

	@Test
	public void myRecordsListMyTakingPartAndOpenTheTask() throws Exception {
		BountyTaskAndLaunchActivity hub = open(BountyTaskAndLaunchActivity.class, new Intent(Host.app(), BountyTaskAndLaunchActivity.class));
		hub.findViewById(R.id.option_txt).performClick();
		Activity records = Host.openNext();
		assertTrue(records instanceof BountyTaskRecordActivity);
		View row = row(records, (ListView) records.findViewById(android.R.id.list), "2024-05-02");
		assertTrue(collectTexts(row).contains("现金2.50元"));
		row.findViewById(R.id.bounty_record_parent).performClick();
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BountyItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		assertEquals("2", next.getStringExtra("stateType"));
		assertEquals("4", next.getStringExtra("restart"));
	}

	@Test
	public void appealFromTheTaskDetailReachesTheBackend() throws Exception {
		BountyItemActivity detail = open(BountyItemActivity.class, new Intent(Host.app(), BountyItemActivity.class)
				.putExtra("id", "1").putExtra("stateType", "1").putExtra("restart", "0"));
		// the detail keeps its appeal option hidden; its handler still opens the form
		assertEquals(View.GONE, detail.findViewById(R.id.option_text).getVisibility());
		detail.findViewById(R.id.option_text).performClick();
		Activity appeal = Host.openNext();
		assertTrue(appeal instanceof BountyAppealActivity);
		appeal.findViewById(R.id.s3_submit).performClick();
		Host.run(200);
		assertEquals("请填写申诉内容", ShadowToast.getTextOfLatestToast());
		((EditText) appeal.findViewById(R.id.s3_input)).setText("审核超时未处理");
		appeal.findViewById(R.id.s3_submit).performClick();
		assertTrue(Host.runUntil(10000, appeal::isFinishing));
		boolean stored = false;
		for (JsonElement r : records("task_appeal")) {
			stored |= r.getAsJsonObject().get("content").getAsString().equals("审核超时未处理");
		}
		assertTrue(stored);
	}
}
