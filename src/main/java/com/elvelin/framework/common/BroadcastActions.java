/*
 * Holds the intent action strings the app uses for its internal broadcasts, plus a helper that
 * registers receivers for them. Senders and receivers share these static strings, so an intent's
 * action and a receiver's IntentFilter match only when both refer to the same value. The
 * capitalised ACTION_ fields are second names for earlier actions, not new actions. Receivers are
 * meant to go through registerInApp so the API-level choice of registration overload stays in one
 * place.
 */
package com.elvelin.framework.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastActions {
    // 微信红包救星广播
    public static String wxMoneyAction = "com.u3c4u.b2bapp.ACTION_WXMONEY";
    // QQ神器
    public static String qqAction = "com.u3c4u.b2bapp.ACTION_QQ";
    //收款红包
    public static String redDialogAction = "com.u3c4u.b2bapp.ACTION_RedDialog";
    //优惠卷可以使用
    public static String couponUnuseAction = "com.u3c4u.b2bapp.ACTION_CouPonUnuse";
    //优惠卷不可以使用
    public static String couponUseAction = "com.u3c4u.b2bapp.ACTION_CouPonUse";
    //删除广播
    public static String removedAction = "com.u3c4u.b2bapp.ACTION_Removed";
    //不删除广播
    public static String unRemovedAction = "com.u3c4u.b2bapp.ACTION_UnRemoved";
    //红包消失广播
    public static String redExpiredAction = "com.u3c4u.b2bapp.ACTION_RedExpired";
    // 成功回调广播
    public static String successAction = "com.u3c4u.b2bapp.ACTION_SUCCESS";
    // 失败回调广播
    public static String failAction = "com.u3c4u.b2bapp.ACTION_FAIL";
    // 取消回调广播
    public static String cancelAction = "com.u3c4u.b2bapp.ACTION_CANCEL";

    //通知下载赏金助手
    public static String bountyLoadAction = "com.u3c4u.b2bapp.ACTION_BOUNTY_LOAD";

    //通知已领红包
    public static String giveAccountAction = "com.u3c4u.b2bapp.ACTION_GIVE_ACCOUNT";

    //通知金票列表刷新
    public static String goldTicketRefreshAction = "com.u3c4u.b2bapp.ACTION_GOLD_TICKET_REFRESH";

    //通知金票数量刷新
    public static String goldTicketNumRefreshAction = "com.u3c4u.b2bapp.ACTION_GOLD_TICKET_NUM_REFRESH";

    //游客登录
    public static String touristLoginAction = "com.u3c4u.b2bapp.ACTION_TOURIST_LOGIN";

    //游客登录关闭正在提交
    public static String closeSubmitAction = "com.u3c4u.b2bapp.ACTION_CLOSE_SUBMIT";



    //扫描额度码成功
    public static String scannerSuccessAction = "com.u3c4u.b2bapp.ACTION_SCANNER_SUCCESS";
    //年会入口
    public static String annualMeetingEnterAction = "com.u3c4u.b2bapp.ACTION_ANNUALMEETING_ENTER";
    //年会入口关闭
    public static String annualMeetingEnterCloseAction = "com.u3c4u.b2bapp.ACTION_ANNUALMEETING_ENTER_CLOSE";
    //年会入口点击
    public static String annualMeetingEnterClickAction = "com.u3c4u.b2bapp.ACTION_ANNUALMEETING_ENTER_CLICK";
    //年会摇一摇开始
    public static String annualMeetingShakeStartAction = "com.u3c4u.b2bapp.ACTION_ANNUALMEETING_SHAKE_START";
    //年会入口显示/关闭/点击（同上）
    public static String ACTION_ANNUAL_MEETING_SHOW = annualMeetingEnterAction;
    /**
     * These fields are static and not final, so each alias copies the value its source held at
     * class initialisation; reassigning annualMeetingEnterCloseAction later would not change this
     * alias, and the reverse holds too.
     */
    public static String ACTION_ANNUAL_MEETING_HIDE = annualMeetingEnterCloseAction;
    /**
     * Despite the SHARE name, this carries the enter-click action, so a receiver filtering on it
     * also receives every annualMeetingEnterClickAction broadcast.
     */
    public static String ACTION_ANNUAL_MEETING_SHARE = annualMeetingEnterClickAction;
    //用户信息更新（游客登录后重新读取用户）
    public static String ACTION_USER_INFO_UPDATED = touristLoginAction;

    /**
     * Registers a receiver for these in-app actions. From API 33 it is registered as not exported,
     * so only broadcasts from this app (its own sendBroadcast calls included) and the system reach it.
     */
    public static void registerInApp(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED and the three-argument overload exist only from API 33, so older
        // devices must take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // No export flag is passed here, so the platform's pre-33 default applies.
            context.registerReceiver(receiver, filter);
        }
    }
}
