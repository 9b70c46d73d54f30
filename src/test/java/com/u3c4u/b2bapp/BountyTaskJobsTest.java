/*
 * Exercises the bounty task hall, reached through the play-and-earn links of the signed-in tab
 * screen. It covers taking part, resubmitting after a rejection, a task owner's review of proofs,
 * cancelling an own task, the order and paging of the hall pages, the invite and novice screens,
 * and the seller task ladder. The static helpers chain these steps: fromPlay opens a linked
 * screen, hallList finds a hall page's list, openTask and audit tap a row and open the detail, and
 * submitProof fills in, answers the picker and confirms. Most helpers clear the started intents
 * before a tap so that nextStarted returns the screen that tap opened. Tests then check screen
 * texts and the backend's records through record.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.confirm;
import static com.u3c4u.b2bapp.BountySteps.image;
import static com.u3c4u.b2bapp.BountySteps.row;
import static com.u3c4u.b2bapp.BountySteps.startedForResult;
import static com.u3c4u.b2bapp.MemberSteps.has;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.activity.PlayFragment;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.bounty.activity.BountyNoviceTaskActivity;
import com.elvelin.framework.bountytask.activity.BountyFragment;
import com.elvelin.framework.bountytask.activity.BountyItemActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.BountySubmitActivity;
import com.elvelin.framework.bountytask.activity.BountySubmitSuccessActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskRecordActivity;
import com.elvelin.framework.bountytask.activity.HotFragment;
import com.elvelin.framework.bountytask.activity.NewFragment;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.launch.activity.LaunchAuditTaskActivity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemActivity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemDetailActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.task.TaskDetailActivity;
import com.elvelin.framework.widget.LuckCardDialog;
import com.google.gson.JsonObject;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Bounty tasks as each viewer sees them, their status and resubmission, the hall's orders, share data and the seller task ladder. */
@RunWith(RobolectricTestRunner.class)
public class BountyTaskJobsTest {

	/**
	 * This class has no per-test sign-in; each test gets its signed-in tab screen from
	 * MemberSteps.signedInTabs itself.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** A screen that a link of the play-and-earn page (page_type) opens. */
	static <T extends Activity> T fromPlay(TabActivity tabs, String pageType, Class<T> cls) {
		// Clearing first keeps an intent left from an earlier step from being taken as the screen
		// this link opens.
		shadowOf(Host.app()).clearNextStartedActivities();
		// Tab 2 holds the PlayFragment, and the page_type in the link picks the screen: the tests
		// use 15 for the hall, 14 for the invite, 5 for the novice task and 12 for the ladder.
		HomeJobsTest.tapLink(tabs, 2, PlayFragment.class, "http://shop.mall.example/wanzhuan.html?page_type=" + pageType);
		return open(cls, HomeJobsTest.nextStarted(cls));
	}

	/** The list of a page of the task hall (HotFragment, NewFragment, BountyFragment). */
	static ListView hallList(FragmentActivity hall, Class<? extends Fragment> page) {
		// The pages can sit inside other fragments, so find searches the child managers too; a
		// null result fails with the page's name.
		Fragment f = find(hall.getSupportFragmentManager(), page);
		assertNotNull(page.getSimpleName() + " is shown", f);
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	private static Fragment find(FragmentManager fm, Class<? extends Fragment> cls) {
		for (Fragment f : fm.getFragments()) {
			// The search is depth-first, so a fragment of cls is taken itself, otherwise its
			// children are searched; the first match in manager order wins, and null means none
			// was found.
			Fragment hit = cls.isInstance(f) ? f : find(f.getChildFragmentManager(), cls);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Taps the hall's row of the task titled title and opens its detail (cls: BountyItemActivity, or LaunchItemActivity for a merchant's task). */
	static <T extends Activity> T openTask(BountyTaskAndLaunchActivity hall, String title, Class<T> cls) {
		// Only HotFragment's list is read, so the hall must be on its first tab; the order test
		// taps tab 0 before calling this.
		View row = row(hall, hallList(hall, HotFragment.class), title);
		shadowOf(Host.app()).clearNextStartedActivities();
		row.findViewById(R.id.bountytask).performClick();
		return open(cls, HomeJobsTest.nextStarted(cls));
	}

	/** Fills the submit screen with text and a proof photo from the picker, sends it and confirms. */
	static void submitProof(BountySubmitActivity submit, String text, String photo) throws Exception {
		((EditText) submit.findViewById(R.id.bountytxt)).setText(text);
		GridView grid = (GridView) submit.findViewById(R.id.noScrollgridview);
		// The first grid tile is the add tile, and tapping it starts the image picker for a
		// result.
		grid.getChildAt(0).findViewById(R.id.item_img).performClick();
		Intent pick = startedForResult(submit, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image(photo).getPath());
		// Answers the picker's request as the picker itself would: RESULT_OK with the one path
		// under "select_result" and flag 1.
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths).putExtra("flag", 1));
		submit.findViewById(R.id.bountytask_success_but).performClick();
		// The send button first asks for confirmation, and the screen finishes only after the
		// positive button is tapped.
		confirm();
		assertTrue(Host.runUntil(10000, submit::isFinishing));
	}

	@Test
	public void takingPartShowsOnTheTaskAndInMyRecords() throws Exception {
		BountyTaskAndLaunchActivity hall = fromPlay(MemberSteps.signedInTabs(), "15", BountyTaskAndLaunchActivity.class);
		BountyItemActivity detail = openTask(hall, "分享店铺到微信群", BountyItemActivity.class);
		assertTrue(shows(detail, "立即参与"));
		shadowOf(Host.app()).clearNextStartedActivities();
		detail.findViewById(R.id.item_but).performClick();
		BountySubmitActivity submit = open(BountySubmitActivity.class, HomeJobsTest.nextStarted(BountySubmitActivity.class));
		assertTrue(Host.visibleTexts(submit).contains("上传群聊截图"));
		submitProof(submit, "小明的店铺群", "group.jpg");
		// the next read of the task shows my taking part, under review
		BountyItemActivity again = openTask(hall, "分享店铺到微信群", BountyItemActivity.class);
		assertTrue(shows(again, "审核中"));
		// my records list it with its reward and the date I took part
		shadowOf(Host.app()).clearNextStartedActivities();
		hall.findViewById(R.id.option_txt).performClick();
		Activity records = open(BountyTaskRecordActivity.class, HomeJobsTest.nextStarted(BountyTaskRecordActivity.class));
		View mine = row(records, (ListView) records.findViewById(android.R.id.list), "分享店铺到微信群");
		assertTrue(has(mine, "现金3.00元"));
	}

	@Test
	public void rejectedSubmissionShowsItsReasonAndIsSubmittedAgain() throws Exception {
		BountyTaskAndLaunchActivity hall = fromPlay(MemberSteps.signedInTabs(), "15", BountyTaskAndLaunchActivity.class);
		BountyItemActivity detail = openTask(hall, "转发新品海报到朋友圈", BountyItemActivity.class);
		assertTrue(shows(detail, "已驳回，重新提交"));
		shadowOf(Host.app()).clearNextStartedActivities();
		detail.findViewById(R.id.item_but).performClick();
		// For a rejected submission the item button opens the status screen, not the submit
		// screen.
		BountySubmitSuccessActivity status = open(BountySubmitSuccessActivity.class, HomeJobsTest.nextStarted(BountySubmitSuccessActivity.class));
		// the task's remark, the history with the review, and the reason in its dialog
		assertTrue(Host.visibleTexts(status).contains("上传朋友圈截图"));
		assertTrue(Host.visibleTexts(status).contains("截图不清楚"));
		// The status screen also shows a dialog holding the review text, which must be closed with
		// i_see before the resubmit button is tapped.
		assertEquals("截图不清楚", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.review_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.i_see).performClick();
		shadowOf(Host.app()).clearNextStartedActivities();
		status.findViewById(R.id.bountytask_success_but).performClick();
		BountySubmitActivity submit = open(BountySubmitActivity.class, HomeJobsTest.nextStarted(BountySubmitActivity.class));
		submitProof(submit, "重新截了清楚的图", "again.jpg");
		// The resubmission updates task_join 2 in place: its state goes back to 2, and a second
		// review_list entry holds the new text.
		JsonObject join = record("task_join", "id", 2);
		assertEquals("2", join.get("state").getAsString());
		assertEquals("重新截了清楚的图", join.getAsJsonArray("review_list").get(1).getAsJsonObject().get("submit_content").getAsString());
		// the next read: the same submission is under review again
		assertTrue(shows(openTask(hall, "转发新品海报到朋友圈", BountyItemActivity.class), "审核中"));
	}

	/** The hall's "my tasks" panel (the right radio button) and its list. */
	static ListView myTasks(BountyTaskAndLaunchActivity hall) {
		// Tapping the right radio button switches the hall to the launch panel, whose list lives
		// under bountylaunch.
		hall.findViewById(R.id.right).performClick();
		return (ListView) hall.findViewById(R.id.bountylaunch).findViewById(android.R.id.list);
	}

	/** Opens the review of a participant's proof from my task's participant list. */
	static LaunchAuditTaskActivity audit(LaunchItemDetailActivity joins, String who) {
		View row = row(joins, (ListView) joins.findViewById(android.R.id.list), who);
		shadowOf(Host.app()).clearNextStartedActivities();
		row.findViewById(R.id.mx_parent).performClick();
		return open(LaunchAuditTaskActivity.class, HomeJobsTest.nextStarted(LaunchAuditTaskActivity.class));
	}

	@Test
	public void myTaskProofsAreRejectedWithTheirReasonOrApprovedAsDone() throws Exception {
		// a second proof under review for my task 关注小明的店 (a copy of 游客's, by 小红)
		JsonObject other = record("task_join", "id", 3).deepCopy();
		other.addProperty("id", 903);
		other.addProperty("seller_id", 3);
		other.addProperty("nick_name", "小红");
		MemberSteps.prepend("task_join", other);
		BountyTaskAndLaunchActivity hall = fromPlay(MemberSteps.signedInTabs(), "15", BountyTaskAndLaunchActivity.class);
		View task = row(hall, myTasks(hall), "关注小明的店");
		shadowOf(Host.app()).clearNextStartedActivities();
		task.findViewById(R.id.bounty_launth_btn2).performClick();
		LaunchItemDetailActivity joins = open(LaunchItemDetailActivity.class, HomeJobsTest.nextStarted(LaunchItemDetailActivity.class));
		assertTrue(has(row(joins, (ListView) joins.findViewById(android.R.id.list), "游客"), "参与时间：2024-05-03 09:00:00"));
		// 游客's rejected: the reason is kept as typed
		LaunchAuditTaskActivity reject = audit(joins, "游客");
		reject.findViewById(R.id.mx_detail_btn1).performClick();
		// The rejection reason is typed into a popup window, not a dialog, so its views are found
		// through the latest popup.
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.mx_popup_txt)).setText("截图看不到关注按钮");
		popup.findViewById(R.id.mx_popup_btn2).performClick();
		assertTrue(Host.runUntil(10000, reject::isFinishing));
		JsonObject rejected = record("task_join", "id", 3);
		// A rejection stores state 4 and keeps the typed reason as the first review_list entry's
		// review_content.
		assertEquals("4", rejected.get("state").getAsString());
		assertEquals("截图看不到关注按钮", rejected.getAsJsonArray("review_list").get(0).getAsJsonObject().get("review_content").getAsString());
		// 小红's approved: done (5) for both sides' screens
		LaunchAuditTaskActivity approve = audit(joins, "小红");
		// Approving goes through a confirmation, and afterwards both state and task_state of the
		// joined record must be 5.
		approve.findViewById(R.id.mx_detail_btn2).performClick();
		confirm();
		assertTrue(Host.runUntil(10000, approve::isFinishing));
		assertEquals("5", record("task_join", "id", 903).get("state").getAsString());
		assertEquals("5", record("task_join", "id", 903).get("task_state").getAsString());
	}

	@Test
	public void hallCountsTheJoinsAndCancellingMyTaskSaysSo() throws Exception {
		BountyTaskAndLaunchActivity hall = fromPlay(MemberSteps.signedInTabs(), "15", BountyTaskAndLaunchActivity.class);
		// 6 shares, 2 taken part
		View poster = row(hall, hallList(hall, HotFragment.class), "转发新品海报到朋友圈");
		// The poster task allows 6 shares and has 2 joins, so the row shows 2 participants and 6 −
		// 2 = 4 remaining.
		assertEquals("2", ((TextView) poster.findViewById(R.id.hot_playuser)).getText().toString());
		assertTrue(has(poster, "剩余次数：4"));
		// my unpaid task cancelled
		View mine = row(hall, myTasks(hall), "收藏小明的店新品");
		// The first button of an own unpaid task cancels it after a confirmation; the backend then
		// holds task_state 6 for reward_task 3.
		mine.findViewById(R.id.bounty_launth_btn1).performClick();
		confirm();
		assertTrue(Host.runUntil(10000, () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("6", record("reward_task", "id", 3).get("task_state").getAsString());
	}

	@Test
	public void hallPagesHaveTheirOwnOrderAndLoadOnWithoutRepeats() throws Exception {
		BountyTaskAndLaunchActivity hall = fromPlay(MemberSteps.signedInTabs(), "15", BountyTaskAndLaunchActivity.class);
		ListView hot = hallList(hall, HotFragment.class);
		// Each page loads 3 tasks in its own order: the hot page puts the poster task first, the
		// new page puts it last, and the third tab puts the follow-shop task last.
		assertTrue(Host.runUntil(10000, () -> hot.getCount() == 3));
		assertEquals("转发新品海报到朋友圈", ((RewardTaskEntity) hot.getAdapter().getItem(0)).title);
		TabHost tabs = (TabHost) hall.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		ListView newest = hallList(hall, NewFragment.class);
		assertTrue(Host.runUntil(10000, () -> newest.getCount() == 3));
		assertEquals("分享店铺到微信群", ((RewardTaskEntity) newest.getAdapter().getItem(0)).title);
		assertEquals("转发新品海报到朋友圈", ((RewardTaskEntity) newest.getAdapter().getItem(2)).title);
		// scrolled to its end, the page asks for the rows after its last one: there are none
		newest.setSelection(2);
		assertTrue(Host.runUntil(10000, () -> newest.getLastVisiblePosition() == 2));
		Fragment newPage = find(hall.getSupportFragmentManager(), NewFragment.class);
		((AbsListView.OnScrollListener) newPage).onScrollStateChanged(newest, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the page knows there are no more once the answer is in (or it has added rows)
		assertTrue(Host.runUntil(10000, () -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(newPage, "noMore") || newest.getCount() != 3));
		assertEquals(3, newest.getCount());
		tabs.getTabWidget().getChildAt(2).performClick();
		ListView richest = hallList(hall, BountyFragment.class);
		assertTrue(Host.runUntil(10000, () -> richest.getCount() == 3));
		assertEquals("关注小明的店", ((RewardTaskEntity) richest.getAdapter().getItem(2)).title);
		// a merchant's task opens with its example picture and its participants' dates
		tabs.getTabWidget().getChildAt(0).performClick();
		LaunchItemActivity merchant = openTask(hall, "关注小明的店", LaunchItemActivity.class);
		GridView examples = (GridView) merchant.findViewById(R.id.noScrollgridview);
		// The merchant task's example grid must hold exactly one picture once its adapter is set.
		assertTrue(Host.runUntil(10000, () -> examples.getAdapter() != null && examples.getAdapter().getCount() == 1));
		shadowOf(Host.app()).clearNextStartedActivities();
		merchant.findViewById(R.id.partuser).performClick();
		Activity users = open(BountyPartUserActivity.class, HomeJobsTest.nextStarted(BountyPartUserActivity.class));
		assertTrue(shows(users, "2024-05-03"));
	}

	@Test
	public void inviteAndNoviceTaskShowTheirShareDataAndText() throws Exception {
		TabActivity tabs = MemberSteps.signedInTabs();
		ToMakeMoneyActivity invite = fromPlay(tabs, "14", ToMakeMoneyActivity.class);
		assertTrue(shows(invite, "小明的店邀请您加入，开店赚钱"));
		invite.findViewById(R.id.s3_submit).performClick();
		// The invite button must show the share panel as a popup window that is still showing.
		assertTrue("the share panel opens", Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != null
				&& shadowOf(Host.app()).getLatestPopupWindow().isShowing()));
		BountyNoviceTaskActivity novice = fromPlay(tabs, "5", BountyNoviceTaskActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) novice.findViewById(R.id.webview);
		// The novice screen loads its text as HTML through loadDataWithBaseURL, and the shadow
		// keeps the last call so its data can be searched.
		assertTrue(Host.runUntil(10000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("完善店铺资料并分享店铺"));
	}

	@Test
	public void ladderStepsAreStoredAndASkipAnswersTheLuckCard() throws Exception {
		TaskActivity tasks = fromPlay(MemberSteps.signedInTabs(), "12", TaskActivity.class);
		assertTrue(shows(tasks, "领取任务"));
		// the rules (type 0)
		tasks.findViewById(R.id.option_text).performClick();
		assertTrue(Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
		assertTrue(has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "闯关规则"));
		ShadowDialog.getLatestDialog().dismiss();
		tasks.findViewById(R.id.activity_list_task_header_btn).performClick();
		assertTrue(shows(tasks, "进行中"));
		// the finished first step: 下一步 takes the next one
		ListView list = (ListView) tasks.findViewById(android.R.id.list);
		View step = row(tasks, list, "完善店铺资料");
		shadowOf(Host.app()).clearNextStartedActivities();
		// Steps react to the list's item click, not to a view inside the row, so the click is sent
		// through performItemClick with the row's position.
		list.performItemClick(step, list.getPositionForView(step), 0);
		TaskDetailActivity first = open(TaskDetailActivity.class, HomeJobsTest.nextStarted(TaskDetailActivity.class));
		first.findViewById(R.id.activity_task_detail_next).performClick();
		assertTrue(Host.runUntil(10000, first::isFinishing));
		View next = row(tasks, list, "逛逛首页");
		// Finishing the first step adds the next one, so the seller's taskDetailList holds 2
		// entries.
		assertEquals(2, record("largeentries", "seller_id", 1).getAsJsonArray("taskDetailList").size());
		// skipping it (type 3) answers the luck card and stores the step as skipped
		shadowOf(Host.app()).clearNextStartedActivities();
		list.performItemClick(next, list.getPositionForView(next), 0);
		TaskDetailActivity second = open(TaskDetailActivity.class, HomeJobsTest.nextStarted(TaskDetailActivity.class));
		assertEquals("跳过", ((TextView) second.findViewById(R.id.activity_task_detail_giveup)).getText().toString());
		second.findViewById(R.id.activity_task_detail_giveup).performClick();
		// The skip shows the LuckCardDialog as a fragment tagged with its simple class name, and
		// afterwards the second step is stored with state 5.
		assertTrue(Host.runUntil(10000, () -> second.getSupportFragmentManager().findFragmentByTag(LuckCardDialog.class.getSimpleName()) != null));
		assertEquals("5", record("largeentries", "seller_id", 1).getAsJsonArray("taskDetailList").get(1).getAsJsonObject().get("state").getAsString());
	}
}
