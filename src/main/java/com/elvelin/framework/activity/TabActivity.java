/*
 * Hosts the app's main screen: a TabHost kept in step with a non-swipeable ViewPager, where each
 * tab shows one fragment and a shared custom action bar is shown only on the pick page. onCreate
 * builds the tabs, registers one broadcast receiver and starts background work: a cache clear on
 * version change, seeding of the guide table, push setup, service start-up and a few
 * fire-and-forget requests. Most later behaviour arrives as broadcasts that the receiver sends to
 * helpers such as the guide popups, the update dialog with its download task, the re-login dialog
 * and the floating-window service. The fields currentIndex, pickIndex, the filter values and
 * userEntity are shared between the receiver, the pager callbacks and the click handlers. The
 * receiver must be registered before anything broadcasts to it, and the re-login dialog must be
 * built before an alert is forwarded to it.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.adapter.ClassifyAdapter;
import com.elvelin.framework.annualmeeting.AnnualWebViewActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bounty.activity.BountyFriendPlanActivity;
import com.elvelin.framework.bounty.activity.BountyNoviceTaskActivity;
import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.guide.entity.GuideEntity;
import com.elvelin.framework.http.response.LoginResponse;
import com.elvelin.framework.http.response.UpdateResponse;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myself.activity.MySelfDetailActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.service.AlarmNotificationService;
import com.elvelin.framework.service.CheckUpdateService;
import com.elvelin.framework.service.FlickNotificationService;
import com.elvelin.framework.service.FloatingService;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.service.NotificationService;
import com.elvelin.framework.service.TimeTickService;
import com.elvelin.framework.service.UploadADLogService;
import com.elvelin.framework.service.UploadLogInfoService;
import com.elvelin.framework.service.UploadWriteLogService;
import com.elvelin.framework.service.YWIMKitService;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CacheManager;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.PushUtil;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.widget.UnScrollableViewPager;
import com.elvelin.framework.widget.VerticalImageSpan;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pager's page-change and tab-change hub through its inner TabsAdapter, as the click
 * listener for the action-bar views it wires up in onCreate, and as the drawer and item-click
 * listener for the pick page. Through IUserData it hands out the userEntity loaded in onCreate.
 */
public class TabActivity extends SuperActivity implements DrawerLayout.DrawerListener, View.OnClickListener, AdapterView.OnItemClickListener, IUserData {
    public TabHost mTabHost;
    /**
     * Reloaded from UserEntityStore in onCreate and after a tourist login, and restored from the
     * saved state. Its seller id is sent with most requests and written to preferences, so it must
     * be non-null before those calls run.
     */
    UserEntity userEntity;
    private UnScrollableViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    /**
     * True only between onResume and onPause or onDestroy. The annual-meeting broadcast reads it
     * to decide whether the floating service may be started right away.
     */
    private boolean isResume;
    /**
     * Set by the annual-meeting enter broadcast and cleared by the close broadcast. onResume reads
     * it to restart FloatingService after the activity comes back to the front.
     */
    private boolean isShowFloating;
    //选择分类之后的列表
    private List<ClassifyResponse.ClassifyEntity> list;
    //选择金额范围
    private String price_min, price_max;
    /**
     * Filled together with the list and the two price bounds from the ACTION_PICKSHOPPING_FILTER
     * broadcast. Each is null when that broadcast lacks the extra, and all four are forwarded
     * unchanged to the search screen from option_icon.
     */
    private String price_profit;

    public View chatTab, globalTab, contactsTab, trolleyTab, homeTab, userTab, messageTab;

    /**
     * onPageSelected moves currentIndex into lastIndex and stores the new page, except for page 4.
     * The tab-4 click handler uses currentIndex to send the pager back to the page it came from.
     */
    public int currentIndex, lastIndex;
    // 选货页（PickPageFragment）所在的页，选货顶栏只在这一页显示
    int pickIndex;

    /**
     * Single receiver for every action listed in onCreate's IntentFilter. Each branch compares the
     * action string and calls one helper; an action that matches no branch is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                // This test stands outside the else-if chain below. After a tourist login it
                // reloads the stored user, rebinds the push alias to the new seller id and asks
                // GetUrlSerice to fetch the shop URL.
                if (data.getAction().equals(BroadcastActions.touristLoginAction)) {
                    userEntity = UserEntityStore.loadUserEntity();
                    PushUtil.setAlias(TabActivity.this, userEntity.getSeller_id());
                    startService(new Intent(TabActivity.this, GetUrlSerice.class).putExtra("action", "com.u3c4u.b2bapp.ACTION_GET_SHOPURL"));
                }
                // Lets any screen switch the main tab by broadcasting a page index. smoothScroll
                // defaults to false, and an intent without "item" is ignored.
                if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM")) {

                    if (data.hasExtra("item")) {
                        mViewPager.setCurrentItem(data.getIntExtra("item", 0), data.getBooleanExtra("smoothScroll", false));
                    }
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_APP_UPDATE")) {
                    // The dialog is shown only when a response is present, its Code is "0000" and
                    // Data carries a non-empty url. Any other case drops the broadcast without
                    // telling the user.
                    UpdateResponse response = data.hasExtra("response") ? (UpdateResponse) data.getSerializableExtra("response") : null;
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                            if (response.Data != null) {
                                if (!TextUtils.isEmpty(response.Data.url)) {
                                    showUpdateDialog(response.Data);
                                }
                            }
                        }
                    }
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER")) {
                    // Stores the latest pick-page filter. The values are only read later, when the
                    // search icon is tapped, so a missing extra clears the earlier value instead
                    // of keeping it.
                    list = data.hasExtra("list") ? (List<ClassifyResponse.ClassifyEntity>) data.getSerializableExtra("list") : null;
                    price_min = data.hasExtra("price_min") ? data.getStringExtra("price_min") : null;
                    price_max = data.hasExtra("price_max") ? data.getStringExtra("price_max") : null;
                    price_profit = data.hasExtra("price_profit") ? data.getStringExtra("price_profit") : null;
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_TAB_UNSELECT_ALL")) {
                    ((CheckBox) findViewById(R.id.actionbar_check)).setChecked(false);
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE")) {
                    // A missing extra counts as false, which puts the action bar back into its
                    // normal back-and-search layout.
                    boolean selectable = data.getBooleanExtra("selectable", false);
                    showAdd(selectable);

                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_GUIDE_START")) {
                    // Each of the three guide actions opens its popup only while the new-user task
                    // is unfinished and its own step-1 row (subSteps 1, 3 and 5) still has state
                    // 0. Pressing or skipping a popup writes 1 or -1 to that row, so a guide shows
                    // at most once. Exceptions from building the popup are printed and dropped.
                    if (!NewTaskGuide.isNewTaskFinished()
                            && AppDatabase.getInstance().findGuideState(1, 1) == 0) {
                        try {
                            showPopupGuide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_GUIDE_START2")) {
                    if (!NewTaskGuide.isNewTaskFinished()
                            && AppDatabase.getInstance().findGuideState(1, 3) == 0) {
                        try {
                            showPopupGuide2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_GUIDE_START3")) {
                    if (!NewTaskGuide.isNewTaskFinished()
                            && AppDatabase.getInstance().findGuideState(1, 5) == 0) {
                        try {
                            showPopupGuide3();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE")||data.getAction().equals("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE")||
                        data.getAction().equals("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH")) {
                    // The chat, system and refresh actions all lead to the same recount of unread
                    // messages, which runs off the main thread in UnreadCountTask.
                    new UnreadCountTask().execute(new String[0]);
                } else if (data.getAction().equals("com.u3c4u.b2bapp.ACTION_FLICK_ALERT")) {
                    //账号在其他地方登陆
                    showFlick(data.getStringExtra("platform"));
                }else if(data.getAction().equals(BroadcastActions.scannerSuccessAction)){
                    // The progress dialog opened here is closed by getGoodShowModelTask's response
                    // handler whenever a response arrives.
                    String goodId = data.getStringExtra("good_id");
                    showProgressDialog(R.string.loading);
                    getGoodShowModelTask(goodId);
                } else if (data.getAction().equals(BroadcastActions.annualMeetingEnterAction)) {
                    // The flag is set even while paused so that onResume can start the floating
                    // service later. Only a resumed activity starts it at once, and only this path
                    // passes the shareInfo extra; the onResume path starts the service without it.
                    isShowFloating = true;
                    if (isResume) {
                        ShareInfo shareInfo = data.hasExtra("shareInfo") ? (ShareInfo) data.getSerializableExtra("shareInfo") : null;
                        startService(new Intent(TabActivity.this, FloatingService.class).putExtra("shareInfo", shareInfo));
                    }
                } else if (data.getAction().equals(BroadcastActions.annualMeetingEnterCloseAction)) {
                    // Clearing the flag as well keeps the next onResume from starting the service
                    // again.
                    isShowFloating = false;
                    stopService(new Intent(TabActivity.this, FloatingService.class));
                } else if (data.getAction().equals(BroadcastActions.annualMeetingEnterClickAction)) {
                    // When SellerUtils.isSeller() is true the user is sent to WXEntryActivity with
                    // isTourist=true. Otherwise the meeting page opens only when a URL has already
                    // been saved under annualmeeting_url, which showPopupAD does for advert type
                    // 10.
                    if (SellerUtils.isSeller()) {
                        startActivity(new Intent(TabActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
                    } else {
                        String url = SellerPrefs.getInstance().getPrefs().getString("annualmeeting_url", null);
                        if (!TextUtils.isEmpty(url)) {
                            ShareInfo shareInfo = data.hasExtra("shareInfo") ? (ShareInfo) data.getSerializableExtra("shareInfo") : null;
                            startActivity(new Intent(TabActivity.this, AnnualWebViewActivity.class).putExtra("url", url).putExtra("shareInfo", shareInfo));
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a full-screen guide overlay whose tappable "press" square sits exactly over chatTab.
     * Pressing it marks guide row (1,1) done and switches to page 0, while the break button asks
     * for confirmation and marks the row skipped with -1. showPopupGuide2 and showPopupGuide3
     * repeat this layout for contactsTab and userTab.
     */
    private void showPopupGuide() {
        final View view = getLayoutInflater().inflate(R.layout.popup_guide, null);
        // The window is focusable and fills the screen, so it takes all touches until one of the
        // two buttons dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        View v = chatTab;
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = v.getWidth();
        int height = v.getHeight();
        // getLocationOnScreen counts from the screen top, while the overlay's margins count from
        // the top of the app's visible frame. On API 22 and later the frame's top offset is
        // subtracted; on older versions topValue stays 0.
        int topValue = 0;
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            topValue = frame.top;
        }

        // The display density is used only to turn the tip margin from dp into pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 50dp becomes 50 * density pixels, for example 150 px at density 3.0. The cast truncates
        // any fraction.
        tipLayoutParams.setMargins(0, (int) (50 * dm.density), 0, 0);
        view.findViewById(R.id.tip).setLayoutParams(tipLayoutParams);

        // The press area is a square with the tab's shorter side, centred across the tab. For a
        // 180x120 tab at (360, 1800) with a 75 px frame top, the size is 120 and the margins are
        // (180-120)/2+360 = 390 left and 1800-75 = 1725 top.
        int size = Math.min(width, height);
        RelativeLayout.LayoutParams pressLayoutParams = new RelativeLayout.LayoutParams(size, size);
        pressLayoutParams.setMargins((width - size)/2 +location[0], location[1] - topValue, 0, 0);
        view.findViewById(R.id.press).setLayoutParams(pressLayoutParams);

        String text = getString(R.string.guide_1_1_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // The icon replaces exactly one character, the third from the end (indices length-3 to
        // length-2). For a 10-character string that is index 7, so the string resource must be at
        // least 3 characters long or setSpan gets a negative index.
        spannableString.setSpan(new VerticalImageSpan(this, R.drawable.myself_red), text.length() - 3, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(R.id.guide_text)).setText(spannableString);

        // In this first guide all three step rows get the same marker; guides 2 and 3 switch the
        // earlier rows to the success icon. setBounds is needed because setCompoundDrawables draws
        // nothing with empty bounds.
        Drawable drawableFalse = getResources().getDrawable(R.drawable.icon_false_new);
        drawableFalse.setBounds(0, 0, drawableFalse.getMinimumWidth(), drawableFalse.getMinimumHeight());

        ((TextView) view.findViewById(R.id.guide_text1)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text1)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text1)).setText(R.string.guide_step_text1);
        ((TextView) view.findViewById(R.id.guide_text2)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text2)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text2)).setText(R.string.guide_step_text2);
        ((TextView) view.findViewById(R.id.guide_text3)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text3)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text3)).setText(R.string.guide_step_text3);

        // Skipping needs confirmation in a non-cancelable dialog. Only the positive button closes
        // the overlay; the negative button just closes the dialog and leaves the guide on screen.
        view.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TabActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.guide_dialog_msg)
                        .setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popupWindow.dismiss();
                                // -1 marks this sub-step as skipped, so the receiver's state==0
                                // check will not show this popup again.
                                AppDatabase.getInstance().updateGuideByStep(1, 1, -1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        view.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 1 marks the sub-step as done before the page switch, so even a crash during
                // navigation does not bring the popup back.
                AppDatabase.getInstance().updateGuideByStep(1, 1, 1);
                // Goes through the broadcast instead of calling mViewPager directly, so the switch
                // takes the same path as other screens' tab requests.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0).putExtra("smoothScroll", true));
            }
        });
        // R.id.parent must exist in activity_main, because showAtLocation needs a view attached to
        // the window to get its token.
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Same overlay as showPopupGuide, anchored on contactsTab and keyed to guide row (1,3). The
     * first step row is drawn with the success icon, showing that the first guide step has been
     * passed.
     */
    private void showPopupGuide2() {
        final View view = getLayoutInflater().inflate(R.layout.popup_guide, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        View v = contactsTab;
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = v.getWidth();
        int height = v.getHeight();
        int topValue = 0;
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            topValue = frame.top;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.setMargins(0, (int) (50 * dm.density), 0, 0);
        view.findViewById(R.id.tip).setLayoutParams(tipLayoutParams);

        int size = Math.min(width, height);
        RelativeLayout.LayoutParams pressLayoutParams = new RelativeLayout.LayoutParams(size, size);
        pressLayoutParams.setMargins((width - size)/2 +location[0], location[1] - topValue, 0, 0);
        view.findViewById(R.id.press).setLayoutParams(pressLayoutParams);

        String text = getString(R.string.guide_2_1_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(new VerticalImageSpan(this, R.drawable.myself_red), text.length() - 3, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(R.id.guide_text)).setText(spannableString);

        Drawable drawableSuccess = getResources().getDrawable(R.drawable.icon_success_new);
        drawableSuccess.setBounds(0, 0, drawableSuccess.getMinimumWidth(), drawableSuccess.getMinimumHeight());
        Drawable drawableFalse = getResources().getDrawable(R.drawable.icon_false_new);
        drawableFalse.setBounds(0, 0, drawableFalse.getMinimumWidth(), drawableFalse.getMinimumHeight());

        ((TextView) view.findViewById(R.id.guide_text1)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text1)).setCompoundDrawables(drawableSuccess, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text1)).setText(R.string.guide_step_text1);
        ((TextView) view.findViewById(R.id.guide_text2)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text2)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text2)).setText(R.string.guide_step_text2);
        ((TextView) view.findViewById(R.id.guide_text3)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text3)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text3)).setText(R.string.guide_step_text3);

        view.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TabActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.guide_dialog_msg)
                        .setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popupWindow.dismiss();
                                // -1 marks row (1,3) as skipped so ACTION_GUIDE_START2 no longer
                                // opens this popup.
                                AppDatabase.getInstance().updateGuideByStep(1, 3, -1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        view.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Row (1,3) is marked done before the pager is sent to page 1.
                AppDatabase.getInstance().updateGuideByStep(1, 3, 1);
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 1).putExtra("smoothScroll", true));
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Third overlay, anchored on userTab and keyed to guide row (1,5), with the first two step
     * rows marked as done. Pressing it also re-arms two step-2 guide rows before switching to page
     * 3.
     */
    private void showPopupGuide3() {
        final View view = getLayoutInflater().inflate(R.layout.popup_guide, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        View v = userTab;
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = v.getWidth();
        int height = v.getHeight();
        int topValue = 0;
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            topValue = frame.top;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.setMargins(0, (int) (50 * dm.density), 0, 0);
        view.findViewById(R.id.tip).setLayoutParams(tipLayoutParams);

        int size = Math.min(width, height);
        RelativeLayout.LayoutParams pressLayoutParams = new RelativeLayout.LayoutParams(size, size);
        pressLayoutParams.setMargins((width - size)/2 +location[0], location[1] - topValue, 0, 0);
        view.findViewById(R.id.press).setLayoutParams(pressLayoutParams);

        String text = getString(R.string.guide_3_1_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(new VerticalImageSpan(this, R.drawable.myself_red), text.length() - 3, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(R.id.guide_text)).setText(spannableString);

        // Both drawables get explicit bounds so that setCompoundDrawables shows them.
        Drawable drawableSuccess = getResources().getDrawable(R.drawable.icon_success_new);
        drawableSuccess.setBounds(0, 0, drawableSuccess.getMinimumWidth(), drawableSuccess.getMinimumHeight());
        Drawable drawableFalse = getResources().getDrawable(R.drawable.icon_false_new);
        drawableFalse.setBounds(0, 0, drawableFalse.getMinimumWidth(), drawableFalse.getMinimumHeight());

        ((TextView) view.findViewById(R.id.guide_text1)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text1)).setCompoundDrawables(drawableSuccess, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text1)).setText(R.string.guide_step_text1);
        ((TextView) view.findViewById(R.id.guide_text2)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text2)).setCompoundDrawables(drawableSuccess, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text2)).setText(R.string.guide_step_text2);
        ((TextView) view.findViewById(R.id.guide_text3)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.guide_text3)).setCompoundDrawables(drawableFalse, null, null, null);
        ((TextView) view.findViewById(R.id.guide_text3)).setText(R.string.guide_step_text3);

        view.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TabActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.guide_dialog_msg)
                        .setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popupWindow.dismiss();
                                AppDatabase.getInstance().updateGuideByStep(1, 5, -1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        view.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Marks this step-1 sub-step as done.
                AppDatabase.getInstance().updateGuideByStep(1, 5, 1);
                // initGuide seeds step-2 subSteps 6 and 7 with state 2. Setting them to 0 here is
                // the only place in this activity that moves them to the same state 0 that the
                // step-1 guide checks treat as pending.
                AppDatabase.getInstance().updateGuideByStep(2, 6, 0);
                AppDatabase.getInstance().updateGuideByStep(2, 7, 0);
                // Page 3 is TrolleyFrgment in the order the tabs are added in onCreate.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 3).putExtra("smoothScroll", true));
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Switches the shared action bar between normal mode (back/classify icon and search icon) and
     * select mode (select-all checkbox with its label, plus add and cancel texts). The texts are
     * blanked when leaving select mode; onPageSelected later uses the CheckBox's own text to work
     * out which mode to rebuild.
     */
    private void showAdd(boolean selectable) {
        findViewById(R.id.actionbar_back).setVisibility(selectable ? View.GONE : View.VISIBLE);
        findViewById(R.id.option_icon).setVisibility(selectable ? View.GONE : View.VISIBLE);
        findViewById(R.id.actionbar_check).setVisibility(selectable ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionbar_check_text).setVisibility(selectable ? View.VISIBLE : View.GONE);
        findViewById(R.id.option_text).setVisibility(selectable ? View.VISIBLE : View.GONE);
        findViewById(R.id.option_text_left).setVisibility(selectable ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.actionbar_check_text)).setText(selectable ? getString(R.string.selectall) : "");
        ((TextView) findViewById(R.id.option_text)).setText(selectable ? getString(R.string.pickshopping_addshop) : "");
        ((TextView) findViewById(R.id.option_text_left)).setText(selectable ? getString(R.string.cancel) : "");
    }

    /**
     * Asks the user to update and, on confirm, shows a progress dialog and starts DownloadTask
     * with the URL and the "Update" subfolder. data.isdown == 0 shows a cancel button during the
     * download, and data.isupdate == 0 adds a cancel button to this first dialog; with any other
     * isupdate value the only way out is to update.
     */
    private void showUpdateDialog(final UpdateResponse.UpdateEntity data) {
        AlertDialog dialog = new AlertDialog.Builder(TabActivity.this).create();
        // Not cancelable, so back or an outside tap cannot skip a forced update.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_update_title);
        if (!TextUtils.isEmpty(data.describe))
            dialog.setMessage(data.describe);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.app_update_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final DownloadTask downloadTask = new DownloadTask(TabActivity.this);
                progressDialog = new AppCompatDialog(TabActivity.this);
                progressDialog.setCancelable(false);
                progressView = getLayoutInflater().inflate(R.layout.dialog_update, null);
                progressDialog.setContentView(progressView);
                // The cancel view is taken from the new progressView, so each download gets its
                // own listener bound to its own task.
                progressView.findViewById(R.id.dialog_update_cancel).setVisibility(data.isdown == 0 ? View.VISIBLE : View.GONE);
                progressView.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        downloadTask.cancel(true);
                    }
                });
                progressDialog.show();
                // Element 0 is the download URL and element 1 the folder name passed to
                // getExternalFilesDir inside downloadFile.
                downloadTask.execute(new String[]{data.url, "Update"});
            }
        });
        // With any value other than 0 no negative button is added.
        if (data.isupdate == 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialog.show();
    }

    /**
     * Set by showUpdateDialog before DownloadTask starts and read by the task's handler, progress
     * and finish callbacks, so only one download dialog can be tracked at a time.
     */
    private View progressView;
    private AppCompatDialog progressDialog;

    /**
     * Raw AsyncTask: the String[] params are cast back in doInBackground, the Integer[] progress
     * values in onProgressUpdate and the String result in onPostExecute. The result is the saved
     * file's path or null on failure.
     */
    class DownloadTask extends AsyncTask {
        private Context context;
        private String sizeText;
        private int totalBytes;
        private int downloadedBytes;
        /**
         * Built with the no-argument Handler constructor, so it is bound to the looper of the
         * thread that creates the task, which is the UI thread in showUpdateDialog. downloadFile
         * posts the content length to it from the background thread, and the handler sets it as
         * the progress bar maximum.
         */
        private Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ((ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar)).setMax((Integer) msg.obj);
            }
        };

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread; an exception inside downloadFile yields null instead
            // of being thrown.
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Each published value is the byte count of one read() call, added up in
            // updateProgress.
            updateProgress((Integer[]) values);
        }

        /**
         * Formats a byte count: below 1 MiB as whole KiB with "K" (512000 -> "500K"), above 1 MiB
         * as MiB with up to two decimals and "M" (2621440 -> "2.5M"). Zero, negative values and
         * exactly 1048576 fall through both branches and return null.
         */
        private String formatSize(int size) {
            String sizeText = null;
            if (size > 0 && size < 1024 * 1024) {
                int KB = size / 1024;
                sizeText = KB + "K";
            } else if (size > 1024 * 1024) {
                DecimalFormat formater = new DecimalFormat(".##");
                sizeText = formater.format((double) size / (1024 * 1024)) + "M";
            }
            return sizeText;
        }

        /**
         * Downloads params[0] into memory and writes it in one go to a file named after the URL
         * path under the given folder, then returns that path. Any exception, including a failed
         * connect or a write error, returns null; a response other than 200 also returns null,
         * because the path is never set.
         */
        protected String downloadFile(String... params) {
            String filePath = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                String downloadUrl = params[0];
                String extraPath = params[1];
                URL url = new URL(downloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();
                // Only HTTP 200 is accepted; a redirect or error status skips the body and returns
                // null.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length. That value then
                    // goes to the handler as the bar maximum and to formatSize, which returns null
                    // for it.
                    totalBytes = urlConnection.getContentLength();
                    sizeText = formatSize(totalBytes);
                    // Sending to the handler lets the UI thread set the progress bar maximum
                    // without touching views from this thread.
                    progressHandler.obtainMessage(0, totalBytes).sendToTarget();
                    inputStream = urlConnection.getInputStream();
                    // Storage is chosen in order: the app's external files folder for extraPath,
                    // then a path built from the package name, then internal files when external
                    // storage is not mounted. In each case url.getFile() is appended, so a URL
                    // path of /app/x.apk becomes <dir>/Update/app/x.apk.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (context.getExternalFilesDir(extraPath) != null) {
                            filePath = context.getExternalFilesDir(extraPath).getPath() + url.getFile();
                        } else {
                            filePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MaisidiApplication.getInstance().getPackageName() + "/files/" + extraPath + url.getFile();
                        }
                    } else {
                        filePath = getFilesDir().getPath() + url.getFile();
                    }

                    // The URL path may hold subfolders, so the parent folders are created before
                    // the file.
                    File f = new File(filePath);
                    new File(f.getParent()).mkdirs();
                    f.createNewFile();
                    // The whole body is buffered in memory and written only after end of stream,
                    // so a failure mid-download leaves at most the empty file created above.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] temp = new byte[1024];
                    while (true) {
                        int count = inputStream.read(temp);
                        // 下载过程更新进度
                        publishProgress(new Integer[]{count});
                        // read() returns -1 at end of stream; only then are the streams closed and
                        // the buffered bytes written to the file.
                        if (count == -1) {
                            baos.close();
                            inputStream.close();
                            byte[] resultByte = baos.toByteArray();
                            FileOutputStream fos = new FileOutputStream(f);
                            fos.write(resultByte);
                            fos.close();
                            break;
                        }
                        baos.write(temp, 0, count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the path makes onDownloadFinished report an error instead of opening a
                // partly written file.
                filePath = null;
            } finally {
                // Runs on every path; the stream may already have been closed at end of stream.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return filePath;
        }

        /**
         * Runs on the UI thread. It adds each chunk size to the running total and updates bar,
         * percent and size text. For 512000 of 2048000 bytes the percent is (int)(0.25 * 100) = 25
         * and the label is "500K/" plus the total's formatted size.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            downloadedBytes += values[0];
            // Computed in double and truncated, so 99.9 shows as 99.
            int progress = (int) ((double) downloadedBytes / totalBytes * 100);
            ((ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar)).setProgress(downloadedBytes);
            ((TextView) progressView.findViewById(R.id.dialog_update_percent)).setText(progress + "%");
            ((TextView) progressView.findViewById(R.id.dialog_update_size)).setText(formatSize(downloadedBytes) + "/" + sizeText);
        }

        /**
         * Always closes the progress dialog first. A null or empty path posts an error message to
         * the application's handler; otherwise, if the file exists, the package installer is
         * launched on it.
         */
        protected void onDownloadFinished(String filePath) {
            super.onPostExecute(filePath);
            progressDialog.dismiss();
            // TextUtils.isEmpty covers the null that downloadFile returns on failure or on a
            // non-200 response.
            if (TextUtils.isEmpty(filePath)) {
                MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.app_update_download_error).sendToTarget();
            } else {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    // FLAG_ACTIVITY_NEW_TASK lets the install screen start in its own task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The file: URI and the package-archive MIME type hand the downloaded file to
                    // the system installer.
                    intent.setDataAndType(Uri.parse("file://" + filePath),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

            }
        }
    }

    /**
     * Setup runs in an order the later steps rely on: action bar, tabs and pager first, then the
     * receiver, then the services and broadcasts that may be answered by it, then the re-login
     * dialog before any alert is forwarded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The support action bar is hidden at start and shown only while the pick page is
        // selected, as onPageSelected decides.
        getSupportActionBar().hide();
        // The custom view fills the whole bar and replaces the default title and home views
        // because only DISPLAY_SHOW_CUSTOM is set.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarLayout = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarLayout, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // 导航选货，设置分类和返回按钮
        ((ImageView) findViewById(R.id.actionbar_back)).setImageResource(R.drawable.fragment_pickshopping_title_classify);
        ((TextView) findViewById(R.id.actionbar_title)).setText("选货");

        // 导航选货，设置搜索图标
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.ico_search);

        // actionbar_back, option_icon, option_text and option_text_left share this activity's
        // onClick. The select-all checkbox gets its own listener that broadcasts its checked
        // state.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.actionbar_check)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) findViewById(R.id.actionbar_check)).isChecked();
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL").putExtra("selectAll", isChecked));
            }
        });
        findViewById(R.id.option_icon).setOnClickListener(this);
        findViewById(R.id.option_text).setOnClickListener(this);
        findViewById(R.id.option_text_left).setOnClickListener(this);
        // The cache is cleared once per app upgrade: the task runs while the saved code is lower
        // than the installed one. It stores the new code only when clearCache reports success, so
        // a failed clear is retried on the next launch.
        final int versionCode = PackageUtil.getVersionCode();
        int versionCodeSaved = PreferenceHelper.getInstance().getPreferences().getInt("last_versionCode", 0);
        if (versionCodeSaved < versionCode) {
            new VersionCheckTask().execute(new Integer[]{versionCode});
        }
        userEntity = UserEntityStore.loadUserEntity();
        // TabHost.setup() must run before tabs are added, as addTab needs the widget and content
        // views it looks up.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(null);
        mViewPager = (UnScrollableViewPager) findViewById(R.id.pager);
        // With seven pages and a limit of 6 every page stays alive once it has been created.
        mViewPager.setOffscreenPageLimit(6);
        mViewPager.setCanScroll(false);

        // The adapter's constructor installs itself on the pager and links tab and page listeners,
        // so the tabs added through it set the index of every page.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        chatTab = getIndicatorView(getString(R.string.main_info));
        globalTab = getIndicatorView(getString(R.string.square_title));
        contactsTab = getIndicatorView(getString(R.string.main_pm));
        trolleyTab = getIndicatorView(getString(R.string.shopping_trolley));
        homeTab = getIndicatorView(getString(R.string.main_bounty));
        userTab = getIndicatorView(getString(R.string.main_my));
        messageTab = getIndicatorView(getString(R.string.myself_message));
        // Tabs are added in a fixed order that sets the page indices used throughout: 0
        // MainFragment, 1 SquareFragment, 2 PlayFragment, 3 TrolleyFrgment, 4 MyselfFragment, 5
        // SubDiscoveryFragment, then the pick page.
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(MainFragment.class.getSimpleName()).setIndicator(chatTab), MainFragment.class, null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(SquareFragment.class.getSimpleName()).setIndicator(globalTab), SquareFragment.class, null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(PlayFragment.class.getSimpleName()).setIndicator(contactsTab), PlayFragment.class, null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(TrolleyFrgment.class.getSimpleName()).setIndicator(trolleyTab), TrolleyFrgment.class, null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(MyselfFragment.class.getSimpleName()).setIndicator(userTab), MyselfFragment.class,
                null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(SubDiscoveryFragment.class.getSimpleName()).setIndicator(homeTab), SubDiscoveryFragment.class, null);
        // The icon and label for this tab are set right after getIndicatorView, so its appearance
        // does not depend on whether the passed string matches one of that method's labels.
        View pickTab = getIndicatorView(getString(R.string.guide_step_text1));
        ((ImageView) pickTab.findViewById(R.id.iv_tab)).setImageResource(R.drawable.tabwidget_btn_chat_bg);
        ((TextView) pickTab.findViewById(R.id.tv_tab)).setText(R.string.guide_step_text1);
        // The count before adding equals the index this tab will get, 6 with the six tabs above.
        // onPageSelected, onClick and the selectable logic compare positions against it.
        pickIndex = mTabsAdapter.getCount();
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(PickPageFragment.class.getSimpleName()).setIndicator(pickTab), PickPageFragment.class, null);
        // Requires userEntity to be loaded; a null from UserEntityStore would throw here.
        PreferenceHelper.getInstance().putString("userid", userEntity.getSeller_id());
        currentIndex = 0;
        // A "tabNum" extra chooses the first page; without it page 0 is shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra("tabNum", currentIndex));

        // The filter has to cover every action the receiver tests; an action missing here never
        // reaches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.touristLoginAction);
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_APP_UPDATE");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_TAB_UNSELECT_ALL");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_GUIDE_START");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_GUIDE_START2");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_GUIDE_START3");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_FLICK_ALERT");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH");
        intentFilter.addAction(BroadcastActions.scannerSuccessAction);
        intentFilter.addAction(BroadcastActions.annualMeetingEnterAction);
        intentFilter.addAction(BroadcastActions.annualMeetingEnterCloseAction);
        intentFilter.addAction(BroadcastActions.annualMeetingEnterClickAction);
        BroadcastActions.registerInApp(this, receiver, intentFilter);

        // Default push preferences must be written before push_switch is read, so that a first
        // launch finds it set to true.
        intPushSet();
        // The alias is bound only when push is on and SellerUtils.isSeller() is false; in every
        // other case push is stopped.
        boolean isPushOk = PreferenceHelper.getInstance().getPreferences().getBoolean("push_switch", false);
        if (!SellerUtils.isSeller() && isPushOk) PushUtil.setAlias(this, userEntity.getSeller_id());
        else PushUtil.stopPush(this);

        // The notification-related services are stopped while this screen exists, and the IM and
        // time-tick services are started.
        AppDatabase.getInstance().resetMessageStatus();
        startService(new Intent(this, YWIMKitService.class));
        startService(new Intent(this, TimeTickService.class));
        stopService(new Intent(this, NotificationService.class));
        stopService(new Intent(this, AlarmNotificationService.class));
        stopService(new Intent(this, FlickNotificationService.class));
        // The log-info upload is conditional while the write-log upload starts every time.
        if (NetworkUtil.shouldUploadLogInfo()) {
            startService(new Intent(this, UploadLogInfoService.class));
        }
        startService(new Intent(this, UploadWriteLogService.class));

        // The guide table must be seeded before a guide broadcast reads it through findGuideState.
        initGuide();
        // Runs once per install: the first launch sets FIRST to false and turns sign_timetick on.
        SharedPreferences prefs = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
        Boolean isFirst = prefs.getBoolean("FIRST", true);
        if (Boolean.valueOf(isFirst)) {
            prefs.edit().putBoolean("FIRST", false).commit();
            PreferenceHelper.getInstance().putString("sign_timetick", "true");
        }

        // The stored good id is cleared before the request, so a pending product page is opened
        // only once even if the request fails.
        String goodId = PreferenceHelper.getInstance().getPreferences().getString("auto_open_good_id", null);
        if (!TextUtils.isEmpty(goodId)) {
            PreferenceHelper.getInstance().putString("auto_open_good_id", null);
            showProgressDialog(R.string.loading);
            getGoodShowModelTask(goodId);
        }

        startService(new Intent(this, CheckUpdateService.class));

        // 取url信息
        startService(new Intent(this, GetUrlSerice.class));
        // Both requests are sent without waiting and depend on userEntity's seller id.
        updateTaskRed();
        updateTaskShakehtml("5");
        // The receiver handles this action by starting UnreadCountTask, which sets the unread mark
        // on userTab at start-up.
        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH"));
        // The dialog must exist before the flick alert below is broadcast, because showFlick does
        // nothing while flickDialog is null.
        initFlickDialog();
        // Flick alerts are forwarded through the application context's broadcast, so they take the
        // same receiver path as alerts raised elsewhere.
        if (getIntent().hasExtra("flick") && getIntent().getBooleanExtra("flick", false)) {
            MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FLICK_ALERT").putExtra("platform", getIntent().getStringExtra("platform")));
        }
        // This listener replaces the TabHost's own click handling for tab 4. When
        // SellerUtils.isSeller() is true the tap opens WXEntryActivity and sends the pager back to
        // currentIndex; otherwise it switches to page 4.
        mTabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SellerUtils.isSeller()) {
                    startActivity(new Intent(TabActivity.this, WXEntryActivity.class).putExtra("isTourist", true));
                    // currentIndex never holds 4, because onPageSelected skips that page, so this
                    // always points to the page shown before the tap.
                    int page = currentIndex;
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM")
                            .putExtra("item", page).putExtra("smoothScroll", true));
                } else {
                    mViewPager.setCurrentItem(4, true);
                }
            }
        });
    }

    /**
     * Built once in initFlickDialog and reused, with only its message changed for each alert.
     */
    private AlertDialog flickDialog;

    /**
     * Builds the non-cancelable alert shown when the receiver gets ACTION_FLICK_ALERT. The
     * positive button runs LoginTask, the negative one clears the saved euserName and euserId and
     * restarts at WXEntryActivity.
     */
    private void initFlickDialog() {
        flickDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        flickDialog.setCancelable(false);
        flickDialog.setTitle(R.string.flick_title);
        // LoginTask is started before the dialog closes; its result only shows a toast on failure.
        flickDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.login_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LoginTask().execute(new String[0]);
                dismissFlick();
            }
        });
        // finishAll closes the open activities first, then CLEAR_TOP|NEW_TASK starts
        // WXEntryActivity as a fresh task.
        flickDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_connectivity_retry_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.getInstance().putString("euserName", "");
                PreferenceHelper.getInstance().putString("euserId", "");
                dismissFlick();
                ActivityStackManager.getInstance().finishAll();
                Intent intent = new Intent(TabActivity.this, WXEntryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Closes the alert before asking ActivityStackManager to exit.
     */
    private void stopFlick() {
        dismissFlick();
        ActivityStackManager.getInstance().exit();
    }

    /**
     * Does nothing if the dialog is not built or already showing, so repeated alerts do not stack
     * and keep the first message. The platform string fills the format placeholder in
     * flick_dialog_msg.
     */
    private void showFlick(String platform) {
        if (flickDialog != null && !flickDialog.isShowing()) {
            flickDialog.setMessage(String.format(getString(R.string.flick_dialog_msg), platform));
            flickDialog.show();
        }
    }

    /**
     * Safe to call when the dialog is missing or hidden; both conditions are checked.
     */
    private void dismissFlick() {
        if (flickDialog != null && flickDialog.isShowing()) {
            flickDialog.dismiss();
        }
    }

    /**
     * Logs in again with the credentials stored in preferences, choosing the API method by
     * "usertype", and reports failure with a toast.
     */
    class LoginTask extends AsyncTask {
        private String tag = getClass().getSimpleName();

        @Override
        protected Object doInBackground(Object[] params) {
            return requestLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        /**
         * Runs on the background thread. It builds a JSON body for the stored login type, adds
         * gukey and posts it with SoapClient. A JSONException leaves the response null.
         */
        protected String requestLogin(String... params) {
            String response = null;
            try {
                JSONObject body = new JSONObject();
                String method = ApiConfig.sellerLoginHeaderMethod;
                // "0" sends mobile and epwd; "2" sends euserName as unionid and epwd as openid;
                // "3" sends openid; "4" sends euserName as openid. Any other value keeps the
                // default method with only gukey in the body.
                String type = PreferenceHelper.getInstance().getPreferences().getString("usertype",
                        "0");
                if (type.equals("0")) {
                    method = ApiConfig.sellerLoginHeaderMethod;
                    body.put("mobile", PreferenceHelper.getInstance().getPreferences().getString("mobile", ""));
                    body.put("password", PreferenceHelper.getInstance().getPreferences().getString("epwd", ""));
                } else if (type.equals("2")) {
                    method = ApiConfig.sellerWxLoginHeaderMethod;
                    body.put("unionid", PreferenceHelper.getInstance().getPreferences().getString("euserName", ""));
                    body.put("openid", PreferenceHelper.getInstance().getPreferences().getString("epwd", ""));
                } else if (type.equals("3")) {
                    method = ApiConfig.sellerQqLoginHeaderMethod;
                    body.put("openid", PreferenceHelper.getInstance().getPreferences().getString("openid", ""));
                } else if (type.equals("4")) {
                    method = ApiConfig.sellerSinaLoginHeaderMethod;
                    body.put("openid", PreferenceHelper.getInstance().getPreferences().getString("euserName", ""));
                }

                body.put("gukey", NetworkUtil.getGukey());

                String params0 = body.toString();
                // postSoap runs here on the background thread, so it may block.
                response = new SoapClient().postSoap(params0, method, ApiConfig.loginServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Code "0000" returns without showing anything, whether Data is present or not. Any other
         * code, or a missing one, shows the server's Message when it is not empty.
         */
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            LoginResponse loginResponse = parseLoginResponse(response);
            if (loginResponse != null) {
                if (!TextUtils.isEmpty(loginResponse.Code)) {
                    if (loginResponse.Code.equals("0000")) {
                        if (loginResponse.Data != null) {
                        }
                        return;
                    }
                }
                if (!TextUtils.isEmpty(loginResponse.Message)) {
                    showToast(loginResponse.Message);
                }
            }
        }

        /**
         * All parsing goes through JsonUtil.fromJson3; a result of null skips handleResponse's
         * checks.
         */
        private LoginResponse parseLoginResponse(String response) {
            LoginResponse loginResponse = JsonUtil.fromJson3(response, LoginResponse.class);
            return loginResponse;
        }
    }

    /**
     * Reports the login activity (activity_id "1") for the current seller. The response is ignored
     * and JSON errors are only printed.
     */
    private void updateTaskRed() {
        try {
            JSONObject params = new JSONObject();
            params.put("ActivityAction", "login_activity");
            params.put("user_id", userEntity.getSeller_id());
            params.put("activity_id", "1");
            String param = params.toString();
            new AsyncHttpUtils().post(param, ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delays the advert popup by 1000 ms on a Handler bound to the calling thread's looper.
     * Exceptions from showPopupAD are caught there, so a failed popup does not crash the activity.
     */
    private void showPopup(final AdvertEntity advert) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showPopupAD(advert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Full-screen popup with the advert image and a close button. A tap on the image carries out
     * the action chosen by advert.type and then dismisses the popup.
     */
    private void showPopupAD(final AdvertEntity advert) throws Exception {
        final View view = getLayoutInflater().inflate(R.layout.popup_ad, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        // The same transparent drawable is passed for placeholder, empty and error images, so a
        // failed load shows nothing.
        ImageLoaderUtil.displayRoundedImage(this, advert.content, (ImageView) view.findViewById(R.id.popup_ad_img),
                R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
        view.findViewById(R.id.popup_ad_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEntity userEntity = UserEntityStore.loadUserEntity();
                // Types 1 and 2 act only when their model or link is present. Types 3 to 8 open a
                // screen, 9 starts the ad-log upload and 10 starts the annual-meeting flow. Any
                // other type only closes the popup. The bounty id extra is spelled "Bountyid" for
                // type 4 and "bountyid" for 5 and 6; each must match the key its target screen
                // reads.
                switch (advert.type) {
                    case 1:
                        if (advert.model != null) {
                            startActivity(new Intent(TabActivity.this, GoodsDetailActivity.class).putExtra("entity", advert.model));
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(advert.link)) {
                            startActivity(new Intent(TabActivity.this, WebViewActivity.class).putExtra("url", advert.link));
                        }
                        break;
                    case 3:
                        startActivity(new Intent(TabActivity.this, ToMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 4:
                        startActivity(new Intent(TabActivity.this, BountyNoviceTaskActivity.class)
                                .putExtra("UserEntity", userEntity)
                                .putExtra("Bountyid", advert.description)
                                .putExtra("Bountytask_name", advert.name)
                        );
                        break;
                    case 5:
                        startActivity(new Intent(TabActivity.this, BountyFriendPlanActivity.class)
                                .putExtra("UserEntity", userEntity)
                                .putExtra("bountyid", advert.description)
                                .putExtra("Bountytask_name", advert.name)
                        );
                        break;
                    case 6:
                        startActivity(new Intent(TabActivity.this, MyShakeActivity.class)
                                .putExtra("UserEntity", userEntity)
                                .putExtra("bountyid", advert.description)
                                .putExtra("Bountytask_name", advert.name)
                        );
                        break;
                    case 7:
                        startActivity(new Intent(TabActivity.this, TaskActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(TabActivity.this, LotteryDrawActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 9:
                        startService(new Intent(TabActivity.this, UploadADLogService.class));
                        break;
                    // Saving the link before broadcasting matters: the receiver's click branch
                    // later opens AnnualWebViewActivity only when annualmeeting_url is non-empty.
                    case 10:  // 年会
                        SellerPrefs.getInstance().putString("annualmeeting_url", advert.link);
                        sendBroadcast(new Intent(BroadcastActions.annualMeetingEnterAction));
                        break;
                }
                // Dismissal runs after every branch, including unknown types.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.popup_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Asks whether the seller has finished the given task id and stores the answer in the
     * sub_shake preference. A null response shows a data-error toast and any parse error is
     * printed.
     */
    private void updateTaskShakehtml(String task) {
        try {
            JSONObject params = new JSONObject();
            params.put("ActivityAction", "get_wealth_detail_task");
            params.put("seller_id", userEntity.getSeller_id());
            params.put("wealthTask_id", task);
            String param = params.toString();
            new AsyncHttpUtils().post(param, ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int code, String response, Throwable e) {
                            try {
                                if (response != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A Code other than "0000" leaves sub_shake unchanged.
                                    if (jsonObject.getString("Code").equals("0000")) {
                                        // getString on Data returns the array's text whether it
                                        // arrived as a string or as an array, and it is parsed
                                        // again here. An empty array throws and is caught below.
                                        JSONArray array = new JSONArray(jsonObject.getString("Data"));
                                        JSONObject jo = array.getJSONObject(0);
                                        String is_finished = jo.getString("is_finished");
                                        // Only "1" and "0" change the preference; any other value
                                        // keeps its previous content.
                                        if (is_finished.equals("1")) {
                                            PreferenceHelper.getInstance().putString("sub_shake", "true");
                                        } else if (is_finished.equals("0")) {
                                            PreferenceHelper.getInstance().putString("sub_shake", "false");
                                        }
                                    }
                                } else {
                                    // showToast is called from the response callback, so this
                                    // depends on AsyncHttpUtils delivering it on the UI thread.
                                    showToast(R.string.dataerr);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a new intent while this instance is alive: "tabNum" switches the page without
     * animation, and "flick" raises the re-login alert the same way onCreate does.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checked with hasExtra so that an intent without it keeps the current page instead of
        // jumping to 0.
        if (intent.hasExtra("tabNum")) {
            mViewPager.setCurrentItem(intent.getIntExtra("tabNum", 0));
        }
        if (intent.hasExtra("flick") && intent.getBooleanExtra("flick", false)) {
            MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FLICK_ALERT").putExtra("platform", intent.getStringExtra("platform")));
        }
    }

    /**
     * Writes default push and notification settings once, guarded by push_init. push_init is set
     * first, so later launches never overwrite the user's choices.
     */
    private void intPushSet() {
        if (!PreferenceHelper.getInstance().getPreferences().getBoolean("push_init", false)) {
            PreferenceHelper.getInstance().putBoolean("push_init", true);
            PreferenceHelper.getInstance().putBoolean("push_switch", true);

            PreferenceHelper.getInstance().putBoolean("push_school", true);
            PreferenceHelper.getInstance().putBoolean("push_system", true);
            PreferenceHelper.getInstance().putBoolean("push_newproduct", true);
            PreferenceHelper.getInstance().putBoolean("push_order", true);
            PreferenceHelper.getInstance().putBoolean("push_account", true);

            PreferenceHelper.getInstance().putBoolean("notification_sound", true);
            PreferenceHelper.getInstance().putBoolean("notification_vibrate", true);

            // The two bounds are stored as long values next to the flags and are written only with
            // the other defaults.
            PreferenceHelper.getInstance().putLong("push_start_time", 28800000L);
            PreferenceHelper.getInstance().putLong("push_end_time", 79200000L);
        }

    }

    /**
     * Seeds the guide table only when it is empty: 5 rows for step 1 (subSteps 1 to 5) and 7 rows
     * for step 2 (subSteps 1 to 7), 12 in all. Existing rows are never changed here, so guide
     * progress survives restarts.
     */
    private void initGuide() {
        List<GuideEntity> guides = AppDatabase.getInstance().findGuides();
        if (guides.size() == 0) {
            List<GuideEntity> entities = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                GuideEntity entity = new GuideEntity();
                entity.step = 1;
                entity.subStep = i + 1;
                entity.state = 0;
                entities.add(entity);
            }

            // i runs 0 to 6, giving subSteps 1 to 7; i 5 and 6 are subSteps 6 and 7.
            for (int i = 0; i < 7; i++) {
                GuideEntity entity = new GuideEntity();
                entity.step = 2;
                entity.subStep = i + 1;
                // subSteps 6 and 7 start in state 2, unlike the rest; showPopupGuide3 later sets
                // them to 0.
                if (i == 5 || i == 6) {
                    entity.state = 2;
                } else {
                    entity.state = 0;
                }

                entities.add(entity);
            }
            AppDatabase.getInstance().saveGuides(entities);
        }
    }

    /**
     * Inflates one tab indicator and picks icon and label by comparing tag with the string
     * resources. A tag that matches none returns the layout with its default contents, and the
     * caller has to fill it.
     */
    private View getIndicatorView(String tag) {
        View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        ImageView titleImg = (ImageView) v.findViewById(R.id.iv_tab);
        TextView title = (TextView) v.findViewById(R.id.tv_tab);

        // The comparison goes through getString, so it depends on the current locale's strings and
        // each label must be unique.
        if (tag.equals(getString(R.string.main_info))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_chat_bg);
            title.setText(R.string.main_info);
        } else if (tag.equals(getString(R.string.square_title))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_golbal_bg);
            title.setText(R.string.square_title);
        } else if (tag.equals(getString(R.string.shopping_trolley))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_cart_bg);
            title.setText(R.string.shopping_trolley);
        } else if (tag.equals(getString(R.string.main_pm))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_contact_bg);
            title.setText(R.string.main_pm);
        } else if (tag.equals(getString(R.string.main_bounty))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_discovery_bg);
            title.setText(R.string.main_bounty);
        } else if (tag.equals(getString(R.string.main_my))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_user_bg);
            title.setText(R.string.main_my);
        } else if (tag.equals(getString(R.string.myself_message))) {
            titleImg.setImageResource(R.drawable.tabwidget_btn_message_bg);
            title.setText(R.string.myself_message);
        }
        return v;
    }

    /**
     * The user entity is saved by serialization so that a recreated activity can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("userEntity", userEntity);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate, so the restored entity replaces the one onCreate loaded from
     * UserEntityStore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        userEntity = (UserEntity) savedInstanceState.getSerializable("userEntity");
    }

    /**
     * Keeps TabHost and ViewPager in step: a tab click moves the pager, and a page change selects
     * the tab and rebuilds the action bar. mTabs, the TabHost's tabs and the pager's pages share
     * one index, because addTab appends to both in the same call.
     */
    class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final UnScrollableViewPager mViewPager;
        /**
         * Filled only through addTab and never reordered; getItem and getCount rely on its order.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        /**
         * Holds what getItem needs to create a page: fragment class and arguments. The tag is
         * stored but not used by the adapter.
         */
        final class TabInfo {
            private final String tabTag;
            private final Class<?> tabClass;
            private final Bundle tabArgs;

            TabInfo(String tabTag, Class<?> tabClass, Bundle tabArgs) {
                this.tabTag = tabTag;
                this.tabClass = tabClass;
                this.tabArgs = tabArgs;
            }
        }

        /**
         * TabHost needs content for every tab, but the pager shows the pages. This factory returns
         * an empty view with zero minimum size to satisfy it.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Registers itself as the TabHost change listener, the pager's adapter and a page-change
         * listener, so creating the adapter is enough to link the two widgets.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, UnScrollableViewPager tabsViewPager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = tabsViewPager;

            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.addOnPageChangeListener(this);
        }

        /**
         * Appends one tab with empty content and one page with the same index.
         * notifyDataSetChanged lets the pager pick up the new page at once.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            // Each call notifies the pager, so adding seven tabs refreshes it seven times; the
            // tabs are only added during onCreate.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. A new
         * instance is created from the class name and args, which may be null.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.tabClass.getName(), info.tabArgs);
        }

        /**
         * The TabHost index equals the pager position. The pager then calls onPageSelected, which
         * calls setCurrentTab with the same index; TabHost ignores a tab that is already current,
         * so the two do not loop.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Runs for each page change, whether it comes from a tab, setCurrentItem or a broadcast.
         * It records indices, shows the action bar only on the pick page, rebuilds its views for
         * the page and then selects the matching tab.
         */
        @Override
        public void onPageSelected(int position) {
            // Page 4 is not recorded, so currentIndex and lastIndex only ever hold other pages.
            if (position != 4) {
                lastIndex = currentIndex;
                currentIndex = position;
            }
            // Every other page hides the bar, so the views set in cases 1 to 4 only affect the
            // hidden bar.
            if (position == pickIndex) getSupportActionBar().show();
            else getSupportActionBar().hide();
            // The pick page is sent to case 0. Page 0 and the pick page share that layout, and
            // page 5, the only index above 4 besides pickIndex, takes the default branch and
            // leaves the bar as it was.
            switch (position == pickIndex ? 0 : position) {
                case 0:
                    findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.main_info);
                    findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.option_text)).setText("");
                    ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.ico_search);

                    // The CheckBox's own text decides the mode: empty gives the normal
                    // back-and-search layout, anything else gives select mode with add and cancel
                    // texts. showAdd sets the separate actionbar_check_text label, not this one.
                    if (TextUtils.isEmpty(((CheckBox) findViewById(R.id.actionbar_check)).getText())) {
                        findViewById(R.id.actionbar_check).setVisibility(View.GONE);
                        findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
                        findViewById(R.id.option_text).setVisibility(View.GONE);
                        findViewById(R.id.option_text_left).setVisibility(View.GONE);
                        findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
                        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.option_text)).setText("");
                        ((TextView) findViewById(R.id.option_text_left)).setText("");
                    } else {
                        findViewById(R.id.actionbar_back).setVisibility(View.GONE);
                        findViewById(R.id.option_icon).setVisibility(View.GONE);
                        findViewById(R.id.actionbar_check).setVisibility(View.VISIBLE);
                        findViewById(R.id.actionbar_check_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.option_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.option_text_left).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.option_text)).setText(R.string.pickshopping_addshop);
                        ((TextView) findViewById(R.id.option_text_left)).setText(R.string.cancel);
                    }
                    break;
                // Pages 1, 2 and 4 hide every action item and set only a title.
                case 1:
                    findViewById(R.id.actionbar_back).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.main_found);
                    findViewById(R.id.option_icon).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.option_text)).setText("");

                    findViewById(R.id.actionbar_check).setVisibility(View.GONE);
                    findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text_left).setVisibility(View.GONE);
                    break;
                case 2:
                    findViewById(R.id.actionbar_back).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.main_bounty);
                    findViewById(R.id.option_icon).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.option_text)).setText("");

                    findViewById(R.id.actionbar_check).setVisibility(View.GONE);
                    findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text_left).setVisibility(View.GONE);
                    break;
                // Page 3 shows option_text with the details label; onClick opens
                // MySelfDetailActivity for it on this page.
                case 3:
                    findViewById(R.id.actionbar_back).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.main_my);
                    findViewById(R.id.option_icon).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.option_text)).setText(R.string.myself_mingxi);

                    findViewById(R.id.actionbar_check).setVisibility(View.GONE);
                    findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text_left).setVisibility(View.GONE);
                    break;
                case 4:
                    findViewById(R.id.actionbar_back).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myself_message);
                    findViewById(R.id.option_icon).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.option_text)).setText("");

                    findViewById(R.id.actionbar_check).setVisibility(View.GONE);
                    findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text).setVisibility(View.GONE);
                    findViewById(R.id.option_text_left).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Focus of the tab widget's children is blocked while the tab changes from code, so
            // that selecting the tab does not move focus into the widget. The earlier setting is
            // restored afterwards.
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

    }

    /**
     * isResume is set before super.onResume so that a broadcast handled during resume already sees
     * the activity as resumed.
     */
    @Override
    public void onResume() {
        isResume = true;
        super.onResume();

        // The floating service is restarted only if the meeting entry is active and the
        // annualmeeting_enter preference is not set.
        if (isShowFloating && !SellerPrefs.getInstance().getPrefs().getBoolean("annualmeeting_enter", false)) {
            startService(new Intent(this, FloatingService.class));
        }
    }

    @Override
    public UserEntity getUserData() {
        return userEntity;
    }

    /**
     * The floating window is stopped whenever the activity leaves the foreground; onResume or the
     * next enter broadcast starts it again.
     */
    @Override
    public void onPause() {
        isResume = false;
        stopService(new Intent(this, FloatingService.class));
        super.onPause();
    }

    /**
     * Moves the whole task to the background instead of finishing, so this activity and its pages
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Stops the floating service and unregisters the receiver, which must match the registration
     * done in onCreate.
     */
    @Override
    public void onDestroy() {
        isResume = false;
        stopService(new Intent(this, FloatingService.class));
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Handles the action-bar views wired in onCreate. Entering and leaving select mode is only
     * broadcast here; the receiver's ACTION_PICKSHOPPING_SELECTABLE branch then changes the bar
     * through showAdd.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Always asks the pick page to enter select mode, whatever page is shown.
            case R.id.actionbar_back:
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE").putExtra("selectable", true));
                break;
            // Cancel only leaves select mode while the pick page is current.
            case R.id.option_text_left:
                int currentItem = mViewPager.getCurrentItem();
                if (currentItem == pickIndex)
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE").putExtra("selectable", false));
                break;
            // On the pick page the tap asks for the selected goods to be added, passing the
            // select-all state. On page 3 it opens the detail screen. On other pages it does
            // nothing.
            case R.id.option_text:
                int item = mViewPager.getCurrentItem();
                if (item == pickIndex) {
                    boolean isChecked = ((CheckBox) findViewById(R.id.actionbar_check)).isChecked();
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS").putExtra("isChecked", isChecked));
                } else if (item == 3) {
                    // Passes the current userEntity; a null entity is passed through as it is.
                    Intent detail = new Intent(TabActivity.this, MySelfDetailActivity.class);
                    detail.putExtra("UserEntity", userEntity);
                    startActivity(detail);
                }
                break;
            // Search opens only after produbasecturl has been saved. The last filter from
            // ACTION_PICKSHOPPING_FILTER is forwarded, with nulls when none has arrived.
            case R.id.option_icon:
                String produbaseurl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
                if (!TextUtils.isEmpty(produbaseurl)) {
                    startActivity(new Intent(this, PickshoppingSearchActivity.class).putExtra("UserEntity", userEntity).putExtra("producturl", produbaseurl).putExtra("list", (Serializable) list).putExtra("price_min", price_min).putExtra("price_max", price_max).putExtra("price_profit", price_profit));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the normal bar when the drawer closes: classify icon, search icon, no option text.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        ((ImageView) findViewById(R.id.actionbar_back)).setImageResource(R.drawable.fragment_pickshopping_title_classify);
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.option_text).setVisibility(View.GONE);
    }

    /**
     * While the drawer is open the back view shows a back arrow and option_text shows a confirm
     * label instead of the search icon.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        ((ImageView) findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ic_menu_back);
        findViewById(R.id.option_icon).setVisibility(View.GONE);
        findViewById(R.id.option_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.confirm);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Runs CacheManager's clearCache off the main thread and, only if it returns true, records the
     * installed version code. Until then onCreate keeps starting it.
     */
    public class VersionCheckTask extends AsyncTask {
        private int versionCode;

        @Override
        protected Object doInBackground(Object[] params) {
            return checkVersion((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            saveVersionCode((Boolean) o);
        }

        /**
         * The version code is held in a field so that saveVersionCode on the UI thread can store
         * it once the background call returns.
         */
        protected Boolean checkVersion(Integer... params) {
            versionCode = params[0];
            return CacheManager.getInstance().clearCache();
        }

        /**
         * Unboxes the result; a false leaves last_versionCode unchanged.
         */
        protected void saveVersionCode(Boolean result) {
            if (result) {
                PreferenceHelper.getInstance().putInt("last_versionCode", versionCode);
            }
        }
    }

    /**
     * Toggles the category checkbox for the tapped row. The row's tag must be a
     * ClassifyAdapter.ViewHolder, or the cast fails.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassifyAdapter.ViewHolder holder = (ClassifyAdapter.ViewHolder) view.getTag();
        holder.checkBox.toggle();
    }

    /**
     * Asks the server for the product behind a good id and opens the matching detail screen. The
     * callers show a progress dialog first, and the response handler closes it. Errors while
     * building the request are only printed.
     */
    private void getGoodShowModelTask(String model) {
        try {
            JSONObject params = new JSONObject();
            params.put("goodAction", "get_good_showmodel");
            params.put("seller_id", userEntity.getSeller_id());
            params.put("good_id", model);
            String param = params.toString();
            new AsyncHttpUtils().post(param, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int code, String response, Throwable e) {
                            try {
                                handleResponse(response);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Closes the progress dialog before any check, so every response closes
                        // it, including an empty one. good_type 0 opens the normal goods detail, 1
                        // the score-shop detail, and any other type opens nothing.
                        private void handleResponse(String response) throws Exception {
                            hideProgressDialog();
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    // The Code is trimmed before comparing, so "0000" padded with
                                    // spaces still counts as success. A failed response shows
                                    // Message when one is present.
                                    if (jsonObject.has("Code") && !TextUtils.isEmpty(jsonObject.getString("Code")) && jsonObject.getString("Code").trim().equals("0000")) {
                                        JSONObject goods = jsonObject.getJSONObject("Data").getJSONObject("good_model");
                                        // Data and good_model must be present; a missing key
                                        // throws and is caught in onResponse without a message to
                                        // the user.
                                        if (jsonObject.getJSONObject("Data").getInt("good_type") == 0) {
                                            GoodsEntity goodsEntity = JsonUtil.fromJson3(goods.toString(), GoodsEntity.class);
                                            if (goodsEntity != null) {
                                                startActivity(new Intent(TabActivity.this, GoodsDetailActivity.class).putExtra("entity", goodsEntity));
                                            }
                                        } else if (jsonObject.getJSONObject("Data").getInt("good_type") == 1) {
                                            // The score-shop page also needs the saved
                                            // produbasecturl; without it the response is silently
                                            // dropped.
                                            ScoreShopGoodsEntry shopGoodsEntry = JsonUtil.fromJson3(jsonObject.getJSONObject("Data").getJSONObject("good_model").toString(), ScoreShopGoodsEntry.class);
                                            String produbaseurl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
                                            if (!TextUtils.isEmpty(produbaseurl)) {
                                                Intent putaway = new Intent(TabActivity.this, ScoreShoppingPutawayDetailActivity.class);
                                                putaway.putExtra("UserEntity", userEntity);
                                                putaway.putExtra("producturl", produbaseurl);
                                                putaway.putExtra("ScoreShopGoodsEntry", shopGoodsEntry);
                                                startActivity(putaway);
                                            }
                                        }
                                    } else if (jsonObject.has("Message") && !TextUtils.isEmpty(jsonObject.getString("Message"))) {
                                        showToast(jsonObject.getString("Message"));
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts unread messages in AppDatabase off the main thread and shows or hides the unread mark
     * on userTab.
     */
    class UnreadCountTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryUnreadCount((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUnreadCount((Integer) o);
        }

        /**
         * sumUnread runs on the background thread, away from the UI.
         */
        protected Integer queryUnreadCount(String... params) {
            return AppDatabase.getInstance().sumUnread();
        }

        protected void handleUnreadCount(Integer count) {
            try {
                updateUnreadLabel(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A count of 0 or less hides the label. Exceptions, for example when userTab is not built
         * yet, are caught by handleUnreadCount.
         */
        private void updateUnreadLabel(Integer count) {
            if (count > 0) {
                userTab.findViewById(R.id.unread_msg_label).setVisibility(View.VISIBLE);
            } else {
                userTab.findViewById(R.id.unread_msg_label).setVisibility(View.GONE);
            }
        }
    }
}
