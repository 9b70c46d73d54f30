/*
 * Shows one step of a multi-step task, taken from Intent extras, and lets the seller act on it.
 * onCreate fills the icon, name, description, reward and remaining days, and picks the visible
 * buttons from the step's state and type_id. It then starts two background requests: RuleTask
 * fills the task and rule text, and ShareUrlTask stores the share data that the type-4 button
 * uses. Taps either open another screen or run StateUpdateTask, which posts a new state to the
 * activity service. On success that task broadcasts a task-list refresh and closes, in some cases
 * after a result or lucky-card dialog; a share-success broadcast leads to the same refresh and
 * close.
 */
package com.elvelin.framework.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.QuickMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideActivity;
import com.elvelin.framework.task.entity.MastTask;
import com.elvelin.framework.task.entity.ShareData;
import com.elvelin.framework.task.entity.TaskEntity;
import com.elvelin.framework.task.entity.response.FoldResponse;
import com.elvelin.framework.task.entity.response.ShareDataResponse;
import com.elvelin.framework.task.entity.response.TaskDetailResponse;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.LuckCardDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the step, its parent MastTask and the user as fields. The three inner AsyncTasks read
 * these fields, and onCreate sets all of them before starting any task.
 */
public class TaskDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * The step on screen: type_id picks the description, the button labels and the click actions,
     * and state picks which button area shows.
     */
    private TaskEntity entity;
    /**
     * Supplies endtime for the remaining-days count, and amount and giveup_amount for the give-up
     * confirmation.
     */
    private MastTask mastTask;
    /**
     * Read from UserEntityStore in onCreate; its seller id goes into every request this screen
     * sends.
     */
    private UserEntity userEntity;
    /**
     * Shown in the no-continue dialog and sent as the result-dialog argument whenever state 4 is
     * posted.
     */
    private int willGet_Amount;
    /**
     * Stays null until ShareUrlTask gets a "0000" response; only the type-4 back button reads it.
     */
    private ShareData shareData;
    private int Is_Start;//用于主站是否显示任务时间区域，1-显示,0-不显示
    private int Is_canTake;//用于控制能否在app参加该任务,1-能,0-否

    private ImageView icon;
    private TextView name;
    private TextView desc;
    private TextView reward_cash;
    private TextView state;
    private ImageView state_icon;
    /**
     * Zero-based step index from the caller, used only to pick the step icon.
     */
    private int position;

    /**
     * Not reassigned in this class, so the share dispatcher always receives 1.
     */
    private int shareType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_task_detail);
        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.getSupportActionBar().show();
        // The custom view fills the action bar in both directions and is centred.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(customNav, lp);
        // DISPLAY_SHOW_CUSTOM is the only display option set, so only the inflated custom view is
        // displayed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.task_detail_title);
        // The custom back arrow is handled in onClick, which simply finishes.
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        icon = (ImageView) findViewById(R.id.activity_task_detail_icon);
        name = (TextView) findViewById(R.id.activity_task_detail_name);
        desc = (TextView) findViewById(R.id.activity_task_detail_desc);
        reward_cash = (TextView) findViewById(R.id.activity_task_detail_reward_cash_text);
        state = (TextView) findViewById(R.id.activity_task_detail_state);
        state_icon = (ImageView) findViewById(R.id.activity_task_detail_state_icon);

        findViewById(R.id.activity_task_detail_giveup).setOnClickListener(this);
        findViewById(R.id.activity_task_detail_back).setOnClickListener(this);
        findViewById(R.id.activity_task_detail_no_continue).setOnClickListener(this);
        findViewById(R.id.activity_task_detail_next).setOnClickListener(this);

        // Absent int extras default to 0, so the time area and the no-continue button stay hidden
        // unless the caller passes 1.
        Is_Start = this.getIntent().getIntExtra("Is_Start", 0);
        Is_canTake = this.getIntent().getIntExtra("Is_canTake", 0);
        // entity and mastTask are dereferenced below without a null check, so callers must supply
        // both extras.
        entity = (TaskEntity) this.getIntent().getSerializableExtra("entity");
        mastTask = (MastTask) this.getIntent().getSerializableExtra("mastTask");
        willGet_Amount = this.getIntent().getIntExtra("willGet_Amount", 0);
        position = this.getIntent().getIntExtra("position", 0);

        //根据位置显示任务图标
        int icon_id = getResources().getIdentifier("dcg_" + (position + 1), "drawable", getPackageName());
        // The drawable is found by name: position 2 looks up "dcg_3". getIdentifier returns 0 when
        // no drawable has that name.
        icon.setImageResource(icon_id);

        // Shows the name followed by progress, for example "  2/5" when two of five are finished.
        name.setText(entity.detal_name + "  " + entity.finishedcount + "/" + entity.totalcount);
        // Only type ids 1 to 11 set a description; any other value leaves the layout's text in
        // place.
        switch (entity.type_id) {
            case 1:
                desc.setText(R.string.task_item_desc1);
                break;
            case 2:
                desc.setText(R.string.task_item_desc2);
                break;
            case 3:
                desc.setText(R.string.task_item_desc3);
                break;
            case 4:
                desc.setText(R.string.task_item_desc4);
                break;
            case 5:
                desc.setText(R.string.task_item_desc5);
                break;
            case 6:
                desc.setText(R.string.task_item_desc6);
                break;
            case 7:
                desc.setText(R.string.task_item_desc7);
                break;
            case 8:
                desc.setText(R.string.task_item_desc8);
                break;
            case 9:
                desc.setText(R.string.task_item_desc9);
                break;
            case 10:
                desc.setText(R.string.task_item_desc10);
                break;
            case 11:
                desc.setText(R.string.task_item_desc11);
                break;
            default:
                break;
        }
        // The reward is shown with a yuan sign in front, for example amount 5 becomes "￥5".
        reward_cash.setText("￥" + entity.amount);

        userEntity = UserEntityStore.loadUserEntity();

        //结束时间未到时显示剩余天数
        try {
            // Despite its variable name, this value comes from mastTask.endtime: the digits
            // between the first "(" and the first ")" are parsed as epoch milliseconds. Missing
            // brackets or non-digits throw, and the catch below leaves the time area as the layout
            // set it.
            long starttime = Long.parseLong(mastTask.endtime.subSequence(mastTask.endtime.indexOf("(") + 1, mastTask.endtime.indexOf(")")).toString());
            long time = System.currentTimeMillis();
            // Days left use integer division and round down: 216,000,000 ms remaining is 2.5 days
            // and shows 2. Once the end has passed, no day count is written.
            if (starttime > time) {
                findViewById(R.id.activity_task_detail_time).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.activity_task_detail_time_data)).setText(String.valueOf((starttime - time) / 86400000));
                ((TextView) findViewById(R.id.activity_task_detail_time_desc)).setText(R.string.task_detail_left_day);
            } else {
                findViewById(R.id.activity_task_detail_time).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any parsing failure is only printed, so the screen still opens.
            e.printStackTrace();
        }
        //根据Is_Start决定是否显示时间区域
        if (Is_Start == 1) {
            // This check runs after the end-time block and overrides its visibility: with Is_Start
            // 1 the area shows even when no day count was written, and otherwise it is hidden.
            findViewById(R.id.activity_task_detail_time).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activity_task_detail_time).setVisibility(View.INVISIBLE);
        }

        // Each state branch chooses between the task_ing and task_complete button areas. A state
        // not handled here leaves the layout's defaults.
        if (entity.state == -1) { //未开始的
            state.setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);
        } else if (entity.state == 0) {//未完成的
            state.setText(R.string.task_state_ing);
            state.setBackgroundColor(getResources().getColor(R.color.gray));
            state_icon.setVisibility(View.GONE);

            findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.VISIBLE);

            // For type 3 the give-up button reads as skip; onClick then posts state 5 without
            // asking for confirmation.
            if (entity.type_id == 3) {  //type 3 特殊处理
                ((Button) findViewById(R.id.activity_task_detail_giveup)).setText(R.string.skip);
                ((Button) findViewById(R.id.activity_task_detail_back)).setText(R.string.task_detail_back);
            } else {
                ((Button) findViewById(R.id.activity_task_detail_giveup)).setText(R.string.task_detail_giveup);
                // These labels match the onClick actions: type 7 posts state 3 for a lucky card,
                // and type 4 opens the share panel.
                if (entity.type_id == 7) { //type 7 特殊处理
                    ((Button) findViewById(R.id.activity_task_detail_back)).setText(R.string.task_detail_random);
                } else if (entity.type_id == 4) { //分享任务特殊处理
                    ((Button) findViewById(R.id.activity_task_detail_back)).setText(R.string.findshare);
                } else {
                    ((Button) findViewById(R.id.activity_task_detail_back)).setText(R.string.task_detail_back);
                }
            }

        } else if (entity.state == 1 || entity.state == 3) { // 已经完成的
            state.setText(R.string.task_state_complete);
            state.setBackgroundColor(getResources().getColor(R.color.orange));
            state_icon.setVisibility(View.VISIBLE);
            state_icon.setImageResource(R.drawable.dcg_yiwancheng);
            // showBtn defaults to false, so a finished step shows no buttons unless the caller
            // asks for them.
            if (this.getIntent().getBooleanExtra("showBtn", false)) {
                findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
                findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
                findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);
            }
            // Type 6 ignores showBtn and always shows the complete area with only the next button,
            // which posts state 4.
            if (entity.type_id == 6) { // type 6 完成以后特殊处理
                findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
                findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_task_detail_no_continue).setVisibility(View.GONE);
                findViewById(R.id.activity_task_detail_next).setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.activity_task_detail_next)).setText(R.string.task_item_success_btn_text);

            } else {
                // The no-continue button, which gives up the remaining steps, shows only when
                // Is_canTake is 1.
                findViewById(R.id.activity_task_detail_no_continue).setVisibility(Is_canTake == 1 ? View.VISIBLE : View.GONE);
            }

        } else if (entity.state == 5) { // 跳步的
            state_icon.setVisibility(View.VISIBLE);
            state_icon.setImageResource(R.drawable.dcg_tiaoguo);

            findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);
        } else if (entity.state == 6) { //过期的
            // An expired step hides the time area, overriding the Is_Start choice above.
            findViewById(R.id.activity_task_detail_time).setVisibility(View.INVISIBLE);
            state.setVisibility(View.GONE);
            state_icon.setVisibility(View.VISIBLE);
            state_icon.setImageResource(R.drawable.dcg_yiguoqi);

            findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);

        } else if (entity.state == 9) { //放弃的
            state_icon.setVisibility(View.VISIBLE);
            state_icon.setImageResource(R.drawable.dcg_fangqi);

            findViewById(R.id.activity_task_detail_task_ing).setVisibility(View.GONE);
            findViewById(R.id.activity_task_detail_task_complete).setVisibility(View.GONE);

        }

        // A new Tencent client and a UserInfo built from its token are stored on the application
        // singleton each time this screen is created.
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());

        //注册分享成功广播
        IntentFilter filter = new IntentFilter();
        // Matched again in onReceive, which also checks the action name.
        filter.addAction("com.u3c4u.b2bapp.ACTION_TASK_SHARE_SUCCESS");
        // The receiver is unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        this.registerReceiver(receiver, filter);

        // Only RuleTask hides this dialog, as the first step of parseRule; ShareUrlTask never
        // touches it.
        showProgressDialog(R.string.loading);
        // Both tasks receive an empty String array because their doInBackground casts params to
        // String[].
        new RuleTask().execute(new String[0]);
        new ShareUrlTask().execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving this activity.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 分享成功后刷新任务列表并关闭页面
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null and action checks mean only a share-success broadcast triggers the refresh
            // broadcast and the close.
            if (intent != null && intent.getAction().equals("com.u3c4u.b2bapp.ACTION_TASK_SHARE_SUCCESS")) {
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.activity_task_detail_giveup:
                // 放弃任务，显示放弃金额
                if (entity.type_id == 3) {
                    showProgressDialog(R.string.loading);
                    new StateUpdateTask().execute(5, false, null);
                } else {
                    // The two %s slots receive amount and giveup_amount as strings; for example,
                    // 10 and 3 become "10" and "3".
                    String giveupDialogMessage = String.format(getString(R.string.task_detail_giveup_dialog_message), String.valueOf(mastTask.amount), String.valueOf(mastTask.giveup_amount));
                    new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.task_detail_giveup_dialog_title)
                            .setMessage(giveupDialogMessage)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog(R.string.loading);
                                    // The result dialog is requested only when giveup_amount is
                                    // above 0; with 0 the screen refreshes and closes as soon as
                                    // the call succeeds.
                                    new StateUpdateTask().execute(9, mastTask.giveup_amount > 0, String.valueOf(mastTask.giveup_amount));
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }

                break;
            case R.id.activity_task_detail_back:
                // Type 11 and any unlisted type do nothing on this button.
                switch (entity.type_id) { //根据typeId进行相应的操作
                    case 1:
                        // Types 1, 2, 5, 8 and 9 open a screen and pass along the saved user; this
                        // activity stays open underneath.
                        startActivity(new Intent(this, MySelfGuideActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 2:
                        startActivity(new Intent(this, QuickMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 3:
                        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing TabActivity and removes
                        // every activity above it; tabNum 0 selects its first tab.
                        startActivity(new Intent(this, TabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tabNum", 0));
                        break;
                    case 4:
                        try {
                            // shareData is null until ShareUrlTask succeeds; the exception that
                            // follows in that case is caught and printed, so the tap does nothing.
                            new BountyShareDispatcher(this, shareData.logo, MaisidiApplication.getInstance().api, shareData.url, shareData.title, shareData.txt, shareType, "1", "1")
                                    .show(findViewById(R.id.bounty_main_rl));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        startActivity(new Intent(this, QuickMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 6:
                        startActivity(new Intent(this, TabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tabNum", 0));
                        break;
                    case 7:
                        showProgressDialog(R.string.loading);
                        // Type 7 posts state 3, which handleResponse treats as a lucky-card reply.
                        new StateUpdateTask().execute(3, false, null);
                        break;
                    case 8:
                        startActivity(new Intent(this, QuickMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 9:
                        startActivity(new Intent(this, QuickMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
                        break;
                    case 10:
                        startActivity(new Intent(this, TabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tabNum", 0));
                        break;
                }
                break;
            case R.id.activity_task_detail_no_continue: //只有在完成任务的时候显示，放弃后续任务
                // The message's %s slot receives willGet_Amount, for example "20".
                String message = String.format(getString(R.string.task_detail_no_continue_dialog_message), String.valueOf(willGet_Amount));
                new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.task_detail_no_continue_dialog_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.loading);
                                // State 4 ends the remaining steps, and the success dialog shows
                                // willGet_Amount.
                                new StateUpdateTask().execute(4, true, String.valueOf(willGet_Amount));
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

                break;
            case R.id.activity_task_detail_next: //下一步
                showProgressDialog(R.string.loading);
                // Type 6 posts state 4 with a success dialog; every other type posts state 2 and
                // closes without a dialog.
                if (entity.type_id == 6) { //type 6 直接提交状态4
                    new StateUpdateTask().execute(4, true, String.valueOf(willGet_Amount));
                } else {  //提交状态2
                    new StateUpdateTask().execute(2, false, null);
                }

                break;
        }
    }

    /**
     * doInBackground sends the rule request off the main thread, and onPostExecute parses the
     * reply on the main thread so the text views can be set.
     */
    public class RuleTask extends AsyncTask {

        private String tag = getClass().getSimpleName();

        @Override
        protected Object doInBackground(Object[] params) {
            // This cast relies on onCreate calling execute with a String array.
            return requestRule((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * Returns null when building the JSON fails; handleResult then parses null.
         */
        protected String requestRule(String... msg) {
            String result = null;
            try {
                JSONObject request = new JSONObject();
                request.put("ActivityAction", "seller_getrule_largeentries");
                request.put("seller_id", userEntity.getSeller_id());
                // Type 6 asks for its rule by the step's no field instead of its type id, for
                // example no 2 instead of 6.
                request.put("type_id", entity.type_id == 6 ? entity.no : entity.type_id);

                SoapClient client = new SoapClient();
                // The request is posted to the activity service, the same endpoint StateUpdateTask
                // uses.
                result = client.postSoap(request.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            try {
                parseRule(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The progress dialog is hidden first, so it closes whether the reply is good, bad or
         * unparsable.
         */
        private void parseRule(String result) {
            hideProgressDialog();
            TaskDetailResponse response = JsonUtil.fromJson3(result, TaskDetailResponse.class);
            if (response != null) {
                // Only Code "0000" counts as success; any other code shows the server message, if
                // one is present, as a toast.
                if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                    if (response.Data != null) {
                        ((TextView) findViewById(R.id.activity_task_detail_task_desc)).setText(response.Data.desc);
                        ((TextView) findViewById(R.id.activity_task_detail_rule_desc)).setText(response.Data.guides);
                    }
                } else {
                    if (!TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    }
                }
            }
        }
    }

    ;

    /**
     * Fetches the share link data for the seller; the result fills shareData for the type-4
     * button.
     */
    public class ShareUrlTask extends AsyncTask {

        private String result = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestShareUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestShareUrl(String... msg) {
            try {
                JSONObject request = new JSONObject();
                // Uses the address service and its addressAction key, unlike the other two tasks,
                // which call the activity service.
                request.put("addressAction", "get_share_url");
                request.put("seller_id", userEntity.getSeller_id());

                SoapClient client = new SoapClient();
                result = client.postSoap(request.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            try {
                parseShareData(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * shareData is assigned in onPostExecute, so onClick reads it on the same main thread. A
         * null or failed reply leaves it null.
         */
        private void parseShareData(String result) {
            ShareDataResponse response = JsonUtil.fromJson3(result, ShareDataResponse.class);
            if (response != null) {
                if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                    shareData = response.Data;
                } else {
                    if (!TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    }
                }
            }
        }
    }

    ;

    /**
     * 提交任务状态变更（跳过、放弃、下一步等）
     */
    public class StateUpdateTask extends AsyncTask {
        private String tag = getClass().getSimpleName();
        /**
         * state, showDialog and resultArg are set in doInBackground and read in onPostExecute;
         * AsyncTask makes writes made in the background visible to onPostExecute.
         */
        private int state;
        private boolean showDialog;
        private String resultArg;

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * Expects three arguments in order: an Integer state, a Boolean showDialog, and a String
         * resultArg that is read only when showDialog is true. States 3 and 4 are also posted, by
         * the type-7 button and by no-continue or the type-6 next button.
         */
        protected String doRequest(Object... objects) {
            String result = null;
            state = (Integer) objects[0];   //5:跳过, 9:放弃, 2:下一步
            showDialog = (Boolean) objects[1]; //是否显示结果对话框
            if (showDialog) {
                resultArg = (String) objects[2];
            }
            try {
                JSONObject request = new JSONObject();
                request.put("ActivityAction", "seller_dostate_largeentries");
                request.put("seller_id", userEntity.getSeller_id());
                // Only the seller id and the new state are sent; the step itself is not named in
                // the request.
                request.put("state", state);

                SoapClient client = new SoapClient();
                result = client.postSoap(request.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            try {
                handleResponse(result, state, showDialog, resultArg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The pair of type and state chooses the reply type: type 7 with state 3, or type 3 with
         * state 5, is parsed as a FoldResponse, and every other pair as a BaseResponse. For
         * example, giving up a type-7 step posts 9 and takes the BaseResponse path.
         */
        private void handleResponse(String result, int state, boolean showDialog, String resultArg) {
            hideProgressDialog();
            if ((entity.type_id == 7 && state == 3) || (entity.type_id == 3 && state == 5)) {
                FoldResponse response = JsonUtil.fromJson3(result, FoldResponse.class);
                if (response != null) {
                    if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        LuckCardDialog dialog = new LuckCardDialog();
                        dialog.setOnResponseListener(new LuckCardDialog.OnResponseListener() {
                            @Override
                            public void onResponse() {
                                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
                                finish();
                            }
                        });

                        Bundle bundle = new Bundle();
                        // The fold value reaches LuckCardDialog as the "fold" argument; that
                        // dialog's listener then broadcasts the refresh and closes this screen.
                        bundle.putDouble("fold", response.Data.fold);
                        dialog.setArguments(bundle);
                        dialog.show(ft, LuckCardDialog.class.getSimpleName());
                    } else {
                        if (!TextUtils.isEmpty(response.Message)) {
                            showToast(response.Message);
                        }
                    }
                }
            } else {
                BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
                if (response != null) {
                    if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        if (showDialog) {
                            // Type 6 uses the success text and every other type uses the give-up
                            // text; resultArg fills the %s slot, for example "3" for a give-up
                            // amount of 3.
                            String giveupResultMessage = String.format(getString(entity.type_id == 6 ? R.string.task_item_success_message : R.string.task_detail_giveup_result_message), resultArg);
                            new AlertDialog.Builder(TaskDetailActivity.this).setCancelable(false).setTitle(R.string.task_detail_giveup_result_title)
                                    .setMessage(giveupResultMessage)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
                                            finish();
                                        }
                                    }).show();
                        } else {
                            // Without a dialog, the list refresh and the close happen as soon as
                            // "0000" arrives.
                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
                            finish();
                        }
                    } else {
                        // On failure the screen stays open so the seller can retry.
                        if (!TextUtils.isEmpty(response.Message)) {
                            showToast(response.Message);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10103 go to the Tencent SDK with qqShareListener, but only
        // when the result is RESULT_OK.
        if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        } else if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null && data.getData() != null) {
                FileUtils2.getPathFromUri(this, data.getData());
            }
        }
    }

    /**
     * Receives the share results that onActivityResult forwards through Tencent.handleResultData.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onCancel() {
            if (shareType != 5) {
            }
        }

        @Override
        public void onError(UiError e) {
        }
    };
}
