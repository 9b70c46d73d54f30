package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.bountytask.activity.newtask.NewTaskResultActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.web.WebViewPayActivity;
import com.u3c4u.b2bapp.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Paying: an order (unpaid WeChat answer, bank pages), a reward-task order, the Alipay-transfer progress, pay on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	static PayActivity openPay() {
		AddressEntity address = new AddressEntity();
		address.setAccept_name("王小明");
		address.setMobile("13800000001");
		address.setProvince_name("北京市");
		address.setCity_name("北京市");
		address.setArea_name("东城区");
		address.setAddress("示例路1号");
		Intent i = new Intent(Host.app(), PayActivity.class).putExtra("totalPrice", "59.0").putExtra("orderId", "1")
				.putExtra("orderNo", "20240501000001").putExtra("pay_orderId", "P20240501000001").putExtra("AddressEntity", address)
				.putExtra("totalScore", 0).putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN").putExtra("ordertype", 0);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		return pay;
	}

	@Test
	public void payAnOrderUnpaidByWeChatThenByBank() throws Exception {
		PayActivity pay = openPay();
		assertEquals("请在30分钟内完成支付", text(pay, R.id.notice));
		// WeChat (payment_id 9): the prepay goes to WeChat, whose answer (unpaid) comes back through WXPayEntryActivity
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(0).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals(WXPayEntryActivity.class.getName(), Host.openNext().getClass().getName());
		Host.run(200);
		assertTrue(pay.isFinishing());
		PayDetailActivity detail = (PayDetailActivity) Host.openNext();
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.toString(), texts.contains("支付取消") && texts.contains("金额￥：59.00") && texts.contains("20240501000001"));
		// pay again, by bank card this time: the bank's pages open
		detail.findViewById(R.id.order_paysucess_continuePayBtn).performClick();
		Intent again = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("P20240501000001", again.getStringExtra("pay_orderId"));
		PayActivity pay2 = Robolectric.buildActivity(PayActivity.class, again).setup().get();
		ViewGroup channels = (ViewGroup) pay2.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		channels.getChildAt(2).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		Intent bank = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WebViewPayActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("http://www.mall.example/bankpay", bank.getStringExtra("url"));
		assertEquals("http://www.mall.example/bankpay/success", bank.getStringExtra("successUrl"));
	}

	@Test
	public void payARewardTaskOrderUnpaid() throws Exception {
		// NewTaskCommitActivity opens the pay screen with the task's pay order
		RewardTaskEntity task = new RewardTaskEntity();
		task.task_amount = 15;
		GoldTicketPayActivity pay = Robolectric.buildActivity(GoldTicketPayActivity.class, new Intent(Host.app(), GoldTicketPayActivity.class)
				.putExtra("orderId", "7").putExtra("ordertype", 3).putExtra("rewardTaskEntity", task)).setup().get();
		ViewGroup channels = (ViewGroup) pay.findViewById(R.id.pay_channels);
		assertTrue(Host.runUntil(10000, () -> channels.getChildCount() == 4));
		channels.getChildAt(0).performClick();
		assertTrue(Host.runUntil(10000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals(WXPayEntryActivity.class.getName(), Host.openNext().getClass().getName());
		Host.run(200);
		NewTaskResultActivity result = (NewTaskResultActivity) Host.openNext();
		assertEquals("7", result.getIntent().getStringExtra("orderId"));
		List<String> texts = Host.visibleTexts(result);
		assertTrue(texts.toString(), texts.contains(result.getString(R.string.bountytask_new_result_cancel)) && texts.contains("15.00"));
	}

	@Test
	public void alipayTransferShowsItsProgress() throws Exception {
		PayActivity pay = openPay();
		((ViewGroup) pay.findViewById(R.id.pay_channels)).getChildAt(3).performClick();
		assertTrue(Host.runUntil(10000, pay::isFinishing));
		AlipayTransfersActivity progress = (AlipayTransfersActivity) Host.openNext();
		List<String> texts = Host.visibleTexts(progress);
		for (String t : new String[] {"提交转账申请", "客服确认到账", "59.00", "保温杯 500ml", "pay@mall.example"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		progress.findViewById(R.id.check_orderno).performClick();
		Intent order = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(OrderManagerDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("20240501000001", order.getStringExtra("order_no"));
	}

	@Test
	public void payChannelsShowOnWifi() throws Exception {
		// a phone on Wi-Fi only still gets the pay channels
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		openPay();
	}
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
