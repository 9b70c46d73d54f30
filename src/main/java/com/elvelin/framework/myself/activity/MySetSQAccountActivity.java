package com.elvelin.framework.myself.activity;

import com.elvelin.framework.myself.guide.activity.MySelfGuideAccountActivity;

/**
 * 个人资料里的“收钱账户”：即提现账户设置（银行卡、微信），extra UserEntity。
 */
public class MySetSQAccountActivity extends MySelfGuideAccountActivity {
}
