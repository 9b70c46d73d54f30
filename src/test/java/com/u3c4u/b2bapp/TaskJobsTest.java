/*
 * Robolectric tests for the seller task ladder, selling a gold ticket to another seller, and
 * topping up a phone, each starting from a signed-in seller. Screens are opened with
 * MemberSteps.open. The tests read the shared backend store through record() and store() to check
 * what each action wrote: the largeentries start flag, the goldstamp_order record and the top-up
 * order. Each tap that should start a screen is preceded by forgetStarted() and followed by
 * nextStarted(), which takes the intent the tap started.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.asMember;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static com.u3c4u.b2bapp.MemberSteps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.goldticket.activity.GoldTicketActivity;
import com.elvelin.framework.goldticket.activity.TradeActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.recharge.activity.RechargeOrderDetailActivity;
import com.elvelin.framework.recharge.activity.RechargeRecordActivity;
import com.elvelin.framework.recharge.activity.RechargeSubmitActivity;
import com.elvelin.framework.recharge.activity.RechargesActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.task.TaskDetailActivity;
import com.elvelin.framework.task.entity.TaskEntity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Staged seller tasks, gold tickets and phone top-up. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	@Test
	public void startTheTaskLadderAndOpenItsFirstStep() throws Exception {
		TaskActivity tasks = open(TaskActivity.class, new Intent(Host.app(), TaskActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tasks).contains("领取任务")));
		// The header button starts the ladder. The backend then sets Is_Start to 1 on the seller's
		// largeentries record, and the list reloads showing the level under way.
		tasks.findViewById(R.id.activity_list_task_header_btn).performClick();
		// the ladder started: the list reloads with the level and the header shows it under way
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tasks).contains("进行中")));
		assertEquals("1", record("largeentries", "seller_id", 1).get("Is_Start").getAsString());
		ListView list = (ListView) tasks.findViewById(android.R.id.list);
		// row() finds the list child showing this step's name, and the click passes that child's
		// real position.
		View step = row(tasks, list, "完善店铺资料");
		forgetStarted();
		list.performItemClick(step, list.getPositionForView(step), 0);
		Intent next = nextStarted();
		assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is told the ladder is started and receives the step's TaskEntity.
		assertEquals(1, next.getIntExtra("Is_Start", 0));
		assertEquals("完善店铺资料", ((TaskEntity) next.getSerializableExtra("entity")).detal_name);
		Activity detail = open(TaskDetailActivity.class, next);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(detail).contains("上传店铺头像并填写店铺简介")));
	}

	@Test
	public void sellAGoldTicketToAnotherSellerFoundByMobile() throws Exception {
		JsonObject buyer = new JsonObject();
		buyer.addProperty("seller_id", 3);
		buyer.addProperty("mobile", "13900000002");
		buyer.addProperty("nick_name", "小红的店");
		synchronized (store()) { // the backend answers under the same lock
			// Seller 3 is added so that entering its mobile on the trade screen finds 小红的店 as the
			// buyer.
			store().records("seller").add(buyer);
		}
		Activity tickets = open(GoldTicketActivity.class, asMember(GoldTicketActivity.class));
		ListView list = (ListView) tickets.findViewById(android.R.id.list);
		View ticket = row(tickets, list, "转让");
		// One ticket is available before the sale.
		assertTrue(Host.visibleTexts(tickets).contains("可用金票：1张"));
		forgetStarted();
		ticket.findViewById(R.id.activity_goldticket_state_txt).performClick();
		TradeActivity trade = open(TradeActivity.class, nextStarted());
		// the fee rule arrives first: 1%, at least 0.50
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(trade).contains("1.0%")));
		((EditText) trade.findViewById(R.id.goldticket_trade_pay_amount)).setText("50");
		// 1% of 50 is 0.50, which equals the 0.50 minimum, so the charge reads 0.5.
		assertEquals("0.5", ((TextView) trade.findViewById(R.id.goldticket_trade_charge)).getText().toString());
		((EditText) trade.findViewById(R.id.goldticket_trade_buyer_mobile)).setText("13900000002");
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(trade).toString().contains("小红的店")));
		trade.findViewById(R.id.goldticket_trade_confirm).performClick();
		assertTrue(Host.runUntil(10000, trade::isFinishing));
		// The order for ticket 71 goes to buyer 3 for 50 − 0.50 = 49.50.
		JsonObject order = record("goldstamp_order", "goldStampId", 71);
		assertNotNull(order);
		assertEquals("3", order.get("buyerId").getAsString());
		assertEquals("49.50", order.get("orderamount").getAsString());
		// the ticket is in the trade now: my list reloads without it
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(tickets).contains("可用金票：0张")));
		assertFalse(Host.visibleTexts(tickets).contains("转让"));
	}

	@Test
	public void topUpMyPhoneThenFindTheUnpaidOrder() throws Exception {
		Activity home = open(RechargesActivity.class, new Intent(Host.app(), RechargesActivity.class));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(home).contains("中国移动")));
		GridView amounts = (GridView) home.findViewById(R.id.s3_grid);
		forgetStarted();
		// The first amount cell starts the submit screen for the seller's own phone 13800000001
		// with product 501.
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		Intent submitIntent = nextStarted();
		assertEquals("13800000001", submitIntent.getStringExtra("phone"));
		assertEquals("501", submitIntent.getStringExtra("product_Id"));
		Activity submit = open(RechargeSubmitActivity.class, submitIntent);
		// the seller's account answers (可用余额…元, shown when the loading dialog closes)
		assertTrue(Host.runUntil(10000, () -> ((TextView) submit.findViewById(R.id.recharge_banlance_amount)).getText().toString().startsWith("可用余额")));
		submit.findViewById(R.id.recharge_sumit).performClick();
		Intent pay = nextStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Top-up orders are paid as order type 4, and the order number passed to PayActivity
		// identifies the backend's uyourecharge_order record.
		assertEquals(4, pay.getIntExtra("ordertype", 0));
		String orderNo = pay.getStringExtra("orderNo");
		assertEquals("13800000001", record("uyourecharge_order", "order_no", orderNo).get("mobilephone").getAsString());
		// the order waits unpaid among my top-up orders
		Activity orders = open(RechargeRecordActivity.class, new Intent(Host.app(), RechargeRecordActivity.class));
		RecyclerView list = (RecyclerView) orders.findViewById(android.R.id.list);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(orders).contains("话费50元")));
		assertTrue(Host.visibleTexts(orders).contains("待付款"));
		item(list, "话费50元").findViewById(R.id.linear_recharge_parent).performClick();
		Intent detail = nextStarted();
		assertEquals(RechargeOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderNo, detail.getStringExtra("order_no"));
	}
}
