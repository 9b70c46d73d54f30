/*
 * Drives the bounty-task screens under Robolectric against a backend that is started once for the
 * class, with a seller signed in before each test. Each test opens a screen from an intent, taps
 * views by id and follows the intent that the tap starts. It then checks either the texts shown or
 * the backend record found afterwards. The row, confirm, image and startedForResult steps of
 * BountySteps and the open, record and has steps of MemberSteps do the work.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.has;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Bounty tasks: the task hall, taking part with proof photos, my records, the appeal. */
@RunWith(RobolectricTestRunner.class)
public class BountyJobsTest {

	/**
	 * Runs once before any test of the class, so the backend is up before the first sign-in below.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Runs before each test, so every screen opens as the signed-in seller; the submission test
	 * later expects seller_id "1" in what it sends.
	 */
	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	@Test
	public void hallListsTasksAndOpensDetailAndParticipants() throws Exception {
		BountyTaskAndLaunchActivity hub = open(BountyTaskAndLaunchActivity.class, new Intent(Host.app(), BountyTaskAndLaunchActivity.class));
		ListView list = (ListView) hub.findViewById(R.id.bountytask).findViewById(android.R.id.list);
		// row keeps scrolling the list for up to 10 s until a row shows the title, because the
		// hall fills its list only after loading.
		View row = row(hub, list, "转发新品海报到朋友圈");
		row.findViewById(R.id.bountytask).performClick();
		// Under Robolectric the click only records the started intent, so the test checks its
		// target and "id" extra and then opens the detail itself with that same intent.
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BountyItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		BountyItemActivity detail = open(BountyItemActivity.class, next);
		// The detail fills its texts after loading, so runUntil polls for up to 10000 ms instead
		// of checking once.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("把新品海报发到朋友圈并保留2小时")));
		assertTrue(Host.visibleTexts(detail).contains("已驳回，重新提交"));
		detail.findViewById(R.id.partuser).performClick();
		Activity users = Host.openNext();
		assertTrue(users instanceof BountyPartUserActivity);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(users).contains("小红")));
	}

	@Test
	public void takePartSubmitsTextAndPhotoForReview() throws Exception {
		// With id 4, stateType 1 and restart 0, the task opens as one not yet taken part in, so
		// the item button offers to join.
		BountyItemActivity detail = open(BountyItemActivity.class, new Intent(Host.app(), BountyItemActivity.class)
				.putExtra("id", "4").putExtra("stateType", "1").putExtra("restart", "0"));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("立即参与")));
		detail.findViewById(R.id.item_but).performClick();
		BountySubmitActivity submit = (BountySubmitActivity) Host.openNext();
		assertTrue(Host.visibleTexts(submit).contains("上传群聊截图"));
		((EditText) submit.findViewById(R.id.bountytxt)).setText("小明的朋友圈");
		// a proof photo from the picker (the add tile starts it; the picker answers with the file)
		File photo = image("proof.jpg");
		GridView grid = (GridView) submit.findViewById(R.id.noScrollgridview);
		// The first tile of the grid is the add tile, and its click starts the picker for a
		// result; startedForResult skips any other started screens to find that intent.
		grid.getChildAt(0).findViewById(R.id.item_img).performClick();
		Intent pick = startedForResult(submit, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// Answers the picker's request with RESULT_OK, the chosen paths under "select_result" and
		// flag 1.
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths).putExtra("flag", 1));
		submit.findViewById(R.id.bountytask_success_but).performClick();
		// Sending shows a confirmation first; only after its positive button is tapped does the
		// screen send and finish.
		confirm();
		assertTrue(Host.runUntil(10000, submit::isFinishing));
		// record finds the backend's task_join entry whose content is the typed text; the checks
		// below fix its seller, task id 4, state 2 and content.
		JsonObject sent = record("task_join", "content", "小明的朋友圈");
		assertNotNull("the submission reached the backend", sent);
		assertEquals("1", sent.get("seller_id").getAsString());
		assertEquals("4", sent.get("t_id").getAsString());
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
		assertTrue(has(row, "现金2.50元"));
		row.findViewById(R.id.bounty_record_parent).performClick();
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BountyItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		// The record row passes stateType 2 and restart 4 along with the task id, which decide how
		// the detail opens.
		assertEquals("2", next.getStringExtra("stateType"));
		assertEquals("4", next.getStringExtra("restart"));
	}

	@Test
	public void appealFromTheTaskDetailReachesTheBackend() throws Exception {
		BountyItemActivity detail = open(BountyItemActivity.class, new Intent(Host.app(), BountyItemActivity.class)
				.putExtra("id", "1").putExtra("stateType", "1").putExtra("restart", "0"));
		// the detail keeps its appeal option hidden; its handler still opens the form
		assertEquals(View.GONE, detail.findViewById(R.id.option_text).getVisibility());
		// performClick calls the click handler whatever the view's visibility, so the GONE option
		// still opens the form.
		detail.findViewById(R.id.option_text).performClick();
		Activity appeal = Host.openNext();
		assertTrue(appeal instanceof BountyAppealActivity);
		// A first submit with the input empty must only show the toast and leave the form open.
		appeal.findViewById(R.id.s3_submit).performClick();
		assertTrue(Host.runUntil(10000, () -> "请填写申诉内容".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) appeal.findViewById(R.id.s3_input)).setText("审核超时未处理");
		appeal.findViewById(R.id.s3_submit).performClick();
		assertTrue(Host.runUntil(10000, appeal::isFinishing));
		assertNotNull(record("task_appeal", "content", "审核超时未处理"));
	}
}
