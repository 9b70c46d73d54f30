/*
 * Drives the merchant's reward-task screens under Robolectric, with the sample seller signed in
 * before each test. Each test opens a screen through Host or MemberSteps, taps views by id, and
 * lets Host.runUntil turn the main looper until a label, a toast, a finishing screen or a backend
 * record reaches the expected state. It then checks what the screen shows, which intent the app
 * started, and what the backend stored. Publishing walks the hub, the terms, the description, the
 * settings and the commit screens in that order, feeding the image pick and crop back with
 * receiveResult. The other tests start from the hub's list of my tasks, or open the settings
 * screen directly with a draft.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.has;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskCommitActivity;
import com.elvelin.framework.bountytask.launch.activity.LaunchAuditTaskActivity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemDetailActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskDescActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskServiceActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskSetActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.soundcloud.android.crop.CropImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/** Reward tasks a merchant publishes: publish and pay, manage them, review the participants' proofs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	/**
	 * Runs once before every test of the class, so the backend is up before the first sign-in
	 * reaches it through SellerUtils.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Robolectric gives each test a new Application, so the session saved by the sign-in has to be
	 * written again for every test.
	 */
	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	/** Picks the end date days from today in the date dialog of the task settings. */
	static void pickEndDate(NewTaskSetActivity set, int days) {
		set.findViewById(R.id.end_time).performClick(); // the tap shows the date dialog at once
		// The cast holds only because the tap above has just shown the date dialog, which makes it
		// the latest dialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add normalises the result, so adding days past the end of a month carries into
		// the next month and year. Calendar.MONTH is zero-based, which is what updateDate takes,
		// so no offset is needed.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, days);
		date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// %tF gives the year, month and day as four, two and two digits joined by dashes. The wait
		// below only succeeds if end_time shows the picked day in exactly that form.
		String day = String.format("%tF", later);
		// The label may change only after the dialog's button passes the pick on through the main
		// looper, so it is polled rather than read at once.
		assertTrue(Host.runUntil(10000, () -> day.equals(((TextView) set.findViewById(R.id.end_time)).getText().toString())));
	}

	@Test
	public void publishATaskAndGoToPayIt() throws Exception {
		// The "right" extra opens the hub on the panel with the tasks the seller has launched, as
		// myTasks does.
		BountyTaskAndLaunchActivity hub = open(BountyTaskAndLaunchActivity.class,
				new Intent(Host.app(), BountyTaskAndLaunchActivity.class).putExtra("right", true));
		hub.findViewById(R.id.option_txt).performClick();
		NewTaskServiceActivity service = (NewTaskServiceActivity) Host.openNext();
		service.findViewById(R.id.agree).performClick();
		NewTaskDescActivity desc = (NewTaskDescActivity) Host.openNext();
		((EditText) desc.findViewById(R.id.title)).setText("分享店铺二维码");
		((EditText) desc.findViewById(R.id.content)).setText("扫码关注后截图");
		((EditText) desc.findViewById(R.id.min_num_img)).setText("1");
		((EditText) desc.findViewById(R.id.max_num_img)).setText("2");
		((EditText) desc.findViewById(R.id.mobile)).setText("13800000001");
		// the icon: picked from the phone's storage, then cropped
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The storage state is set to mounted first, so this tap can start the image selector for
		// a result instead of stopping short.
		desc.findViewById(R.id.icon).performClick();
		// The intent returned here is passed back in receiveResult, which delivers the result to
		// the request it belongs to.
		Intent pick = startedForResult(desc, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image("icon.jpg").getPath());
		// The selector's answer is a string list under "select_result", here holding one path. The
		// screen then asks to crop that image.
		shadowOf(desc).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		Intent crop = startedForResult(desc, CropImageActivity.class.getName());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop target's file name is handed to image, the helper that supplied the picked
		// icon, before the crop result is delivered.
		image(new File(out.getPath()).getName());
		shadowOf(desc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		desc.findViewById(R.id.next).performClick();
		NewTaskSetActivity set = (NewTaskSetActivity) Host.openNext();
		// The settings screen fills its reward-type radio group only after a backend answer, so
		// the test waits until the group has children.
		assertTrue(Host.runUntil(10000, () -> ((RadioGroup) set.findViewById(R.id.rg_reward_type)).getChildCount() > 0));
		((EditText) set.findViewById(R.id.task_number)).setText("5");
		((EditText) set.findViewById(R.id.amount)).setText("2");
		// Ten days lies past the three-day minimum that anEndDateUnderThreeDaysAwayIsRefused
		// checks.
		pickEndDate(set, 10);
		set.findViewById(R.id.next).performClick();
		NewTaskCommitActivity commit = (NewTaskCommitActivity) Host.openNext();
		// The commit screen repeats the settings: 5 copies at 2 each give the total of 10.00
		// checked on the next line.
		assertTrue(Host.visibleTexts(commit).contains("任务份数：5份"));
		assertTrue(Host.visibleTexts(commit).contains("共10.00元现金"));
		// forgetStarted is called right before the commit tap, so the intent that nextStarted
		// reads right after it is checked as the commit's own.
		forgetStarted();
		commit.findViewById(R.id.commit).performClick();
		Intent pay = nextStarted();
		assertEquals(GoldTicketPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(3, pay.getIntExtra("ordertype", 0));
		assertNotNull(pay.getStringExtra("orderId"));
		// MemberSteps.record returns the first stored reward_task whose title matches, or null,
		// which the message below reports.
		JsonObject task = MemberSteps.record("reward_task", "title", "分享店铺二维码");
		assertNotNull("the task reached the backend", task);
		// The stored seller is the signed-in sample seller, id "1", and the number of copies is
		// the 5 typed on the settings screen.
		assertEquals("1", task.get("seller_id").getAsString());
		assertEquals("5", task.get("task_number").getAsString());
		assertEquals("0", task.get("pay_status").getAsString());
		// The stored icon name ends in .png, although the picked file was icon.jpg.
		assertTrue(task.get("icon").getAsString().endsWith(".png"));
	}

	/** Hub opened on its right panel, as the Play tab's link does. */
	static BountyTaskAndLaunchActivity myTasks() {
		// Reused by the tests below, which start from the hub's list of the seller's own tasks.
		return open(BountyTaskAndLaunchActivity.class, new Intent(Host.app(), BountyTaskAndLaunchActivity.class).putExtra("right", true));
	}

	@Test
	public void cancelAnUnpaidTaskOfMine() throws Exception {
		BountyTaskAndLaunchActivity hub = myTasks();
		// The list sits inside the hub's bountylaunch view under the platform's list id, so it is
		// looked up there rather than on the whole window.
		ListView list = (ListView) hub.findViewById(R.id.bountylaunch).findViewById(android.R.id.list);
		View row = row(hub, list, "收藏小明的店新品");
		assertTrue(has(row, "去支付"));
		// The first button is tapped on the row that still offers "去支付", and the dialog that
		// follows is confirmed.
		row.findViewById(R.id.bounty_launth_btn1).performClick();
		confirm();
		// record compares values as strings, so the int 3 matches a stored "3". The state is
		// polled because the backend writes it after a background request.
		assertTrue(Host.runUntil(10000, () -> MemberSteps.record("reward_task", "id", 3).get("task_state").getAsInt() == 6));
		// the list reloads: the cancelled task offers to publish it again
		assertTrue(Host.runUntil(10000, () -> has(row(hub, list, "收藏小明的店新品"), "再次发布")));
	}

	@Test
	public void reviewAParticipantsProofAndRejectIt() throws Exception {
		BountyTaskAndLaunchActivity hub = myTasks();
		ListView list = (ListView) hub.findViewById(R.id.bountylaunch).findViewById(android.R.id.list);
		// The second button on the task's row opens the participants' list of that task, read with
		// openNext.
		row(hub, list, "关注小明的店").findViewById(R.id.bounty_launth_btn2).performClick();
		Activity detail = Host.openNext();
		assertTrue(detail instanceof LaunchItemDetailActivity);
		// Finds the participant's row by the text "游客", waiting until the detail list has loaded
		// it.
		View row = row(detail, (ListView) detail.findViewById(android.R.id.list), "游客");
		row.findViewById(R.id.mx_parent).performClick();
		LaunchAuditTaskActivity audit = (LaunchAuditTaskActivity) Host.openNext();
		// The audit screen shows the participant's proof before any action is taken.
		assertTrue(Host.visibleTexts(audit).contains("已关注"));
		audit.findViewById(R.id.mx_detail_btn1).performClick();
		// The first button opens a popup for the reason, read back from the shadow application's
		// latest popup window.
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.mx_popup_txt)).setText("截图看不到关注按钮");
		popup.findViewById(R.id.mx_popup_btn2).performClick();
		// Submitting the reason ends the audit screen, and the test waits for that before reading
		// the backend.
		assertTrue(Host.runUntil(10000, audit::isFinishing));
		// After the rejection the stored participation record 3 is expected to hold state "4".
		assertEquals("4", MemberSteps.record("task_join", "id", 3).get("state").getAsString());
	}

	@Test
	public void anEndDateUnderThreeDaysAwayIsRefused() throws Exception {
		// A draft entity passed as the "entity" extra opens the settings screen directly, skipping
		// the terms and description screens.
		RewardTaskEntity draft = new RewardTaskEntity();
		draft.task_state = -1;
		draft.title = "分享店铺二维码";
		NewTaskSetActivity set = open(NewTaskSetActivity.class, new Intent(Host.app(), NewTaskSetActivity.class).putExtra("entity", draft));
		assertTrue(Host.runUntil(10000, () -> ((RadioGroup) set.findViewById(R.id.rg_reward_type)).getChildCount() > 0));
		((EditText) set.findViewById(R.id.task_number)).setText("5");
		((EditText) set.findViewById(R.id.amount)).setText("2");
		// Two days from today is under the three-day minimum, so the next tap is expected to be
		// refused.
		pickEndDate(set, 2);
		forgetStarted();
		set.findViewById(R.id.next).performClick();
		// The refusal shows as a toast, polled because it may appear only after the main looper
		// runs.
		assertTrue(Host.runUntil(10000, () -> "截止日期至少在3天之后".equals(ShadowToast.getTextOfLatestToast())));
		// No screen was started after the refused tap, since forgetStarted cleared the queue of
		// earlier starts.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}
}
