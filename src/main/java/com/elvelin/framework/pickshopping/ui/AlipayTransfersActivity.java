package com.elvelin.framework.pickshopping.ui;

/**
 * 支付宝转账进度：与 AlipayTransferSuccessActivity 是同一个页面（读 extra Result、OrderNo），
 * PayActivity / GoldTicketPayActivity 以这个名字打开它。
 */
public class AlipayTransfersActivity extends AlipayTransferSuccessActivity {
}
