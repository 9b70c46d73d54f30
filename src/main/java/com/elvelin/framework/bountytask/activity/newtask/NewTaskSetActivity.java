/*
 * Lets the seller set up a reward task: task type, reward type, number of participants, amount,
 * end date, automatic mode and client platforms. All of these are written into the
 * RewardTaskEntity received in the intent. On start it posts a get_type_list request, and only
 * when the reply's Code is "0000" are the two radio groups built from the server lists and the
 * other inputs filled from the entity and wired with listeners that write each change back into
 * it. Next validates the entity and opens NewTaskCommitActivity, while back returns the edited
 * entity as the activity result. A cancel button, shown when task_state is 3, posts
 * cancel_reward_task, and a broadcast receiver can close the screen.
 */
package com.elvelin.framework.bountytask.activity.newtask;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTypeEntity;
import com.elvelin.framework.bountytask.activity.newtask.response.RewardTaskTypeResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 发布悬赏任务
 */
public class NewTaskSetActivity extends SuperActivity implements View.OnClickListener {

    private EditText task_number;
    private EditText amount;
    private TextView end_time;
    private RadioGroup rg_auto;
    private CheckBox client_type_ios;
    private CheckBox client_type_android;

    private NestedScrollView scrollView;
    private RadioGroup rg_task_type;
    private RadioGroup rg_reward_type;

    /**
     * The task being edited. Every input listener writes into this same object, and it is what
     * back() returns and what next and cancel pass on.
     */
    private RewardTaskEntity entity;
    /**
     * Loaded once in initLayout; its seller id goes into both the type-list and cancel requests.
     */
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_set);

        initActionBar();
        initLayout();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.show();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // 载入自定义的actionbar layout
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        mActionBarView.setBackgroundResource(R.drawable.dot_line_bottom);
        actionbar.setCustomView(mActionBarView, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.bountytask_new_title);
        // The question icon in the custom bar is shown only on this screen and opens the FAQ page
        // through onClick.
        View optionIcon = findViewById(R.id.option_icon);
        optionIcon.setVisibility(View.VISIBLE);
        ((ImageView)optionIcon).setImageResource(R.drawable.ioc_question);
        optionIcon.setOnClickListener(this);
    }

    private void initLayout() {
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        rg_task_type = (RadioGroup) findViewById(R.id.rg_task_type);
        rg_reward_type = (RadioGroup) findViewById(R.id.rg_reward_type);
        task_number = (EditText) findViewById(R.id.task_number);
        amount = (EditText) findViewById(R.id.amount);
        end_time = (TextView) findViewById(R.id.end_time);
        rg_auto = (RadioGroup) findViewById(R.id.rg_auto);
        client_type_ios = (CheckBox) findViewById(R.id.client_type_ios);
        client_type_android = (CheckBox) findViewById(R.id.client_type_android);

        // 禁用组件自动获取焦点
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Making the scroll view itself focusable, with FOCUS_BEFORE_DESCENDANTS, lets it take
        // focus ahead of the EditTexts when the screen opens.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the scroll view's listener pulls focus onto the scroll
                // view, away from any field. Returning false leaves the event to normal scrolling.
                v.requestFocusFromTouch();
                return false;
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_SET");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, intentFilter);

        userEntity = UserEntityStore.loadUserEntity();
        entity = getIntent().hasExtra("entity") ? (RewardTaskEntity) getIntent().getSerializableExtra("entity") : null;

        // The cancel button is revealed only for task_state 3; every other state keeps the
        // layout's default visibility for it.
        if (entity.task_state == 3) {
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        }

        // The dialog opened here is closed in the response callback of getTypeList, whatever the
        // outcome.
        showProgressDialog(R.string.loading);

        getTypeList();
    }

    private void getTypeList() {
        try {
            JSONObject object = new JSONObject();
            object.put("RewardTaskAction", "get_type_list");
            object.put("seller_id", userEntity.getSeller_id());

            // The request body is the JSON object as a string, naming the action and seller. The
            // callback runs once with the status, body text and any error.
            new AsyncHttpUtils().post(object.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String response, Throwable error) {
                    hideProgressDialog();

                    RewardTaskTypeResponse typeResponse = JsonUtil.fromJson3(response, RewardTaskTypeResponse.class);

                    // Success requires a parsed response whose Code is exactly "0000". Only then
                    // are the radio groups built and the other inputs filled and given listeners,
                    // so on failure every input stays unbound. Failure shows the server Message if
                    // there is one, otherwise the generic request error.
                    if (typeResponse != null && !TextUtils.isEmpty(typeResponse.Code) && typeResponse.Code.equals("0000")) {
                        initTaskType(typeResponse.Data.REWARD_TASK_TYPE);
                        initRewardType(typeResponse.Data.REWARD_TYPE);
                        initNumberAndAmount();
                        initEndTime();
                        initAuto();
                        initClientType();
                    } else {
                        if (typeResponse != null && !TextUtils.isEmpty(typeResponse.Message)) {
                            showToast(typeResponse.Message);
                        } else {
                            showToast(R.string.requesterror);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one radio button per server type, in list order, and pre-checks the one whose TYPE
     * equals the entity's t_type. An empty or null list adds nothing.
     */
    private void initTaskType(List<RewardTypeEntity> data) {
        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                // This local entity is the server type item and shadows the field, which is why
                // the task itself is reached through this.entity and
                // NewTaskSetActivity.this.entity below.
                final RewardTypeEntity entity = data.get(i);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.activity_newtask_radiobutton, null);

                if (!TextUtils.isEmpty(this.entity.t_type) && this.entity.t_type.equals(entity.TYPE)) {
                    radioButton.setChecked(true);
                    // Refreshes the stored display name from the server list for the type already
                    // chosen.
                    this.entity.task_type_name = entity.NAME;
                }

                radioButton.setText(entity.NAME);
                // A click listener rather than a check-change listener, so pre-checking above does
                // not fire it. Only a user tap changes t_type and its name.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewTaskSetActivity.this.entity.t_type = entity.TYPE;
                        NewTaskSetActivity.this.entity.task_type_name = entity.NAME;
                    }
                });

                rg_task_type.addView(radioButton);
            }
        }
    }

    /**
     * Same pattern as initTaskType, but for reward_type and reward_name in the second radio group.
     */
    private void initRewardType(List<RewardTypeEntity> data) {
        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                final RewardTypeEntity entity = data.get(i);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.activity_newtask_radiobutton, null);

                if (!TextUtils.isEmpty(this.entity.reward_type) && this.entity.reward_type.equals(entity.TYPE)) {
                    radioButton.setChecked(true);
                    this.entity.reward_name = entity.NAME;
                }

                radioButton.setText(entity.NAME);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewTaskSetActivity.this.entity.reward_type = entity.TYPE;
                        NewTaskSetActivity.this.entity.reward_name = entity.NAME;
                    }
                });

                rg_reward_type.addView(radioButton);
            }
        }
    }

    private void initNumberAndAmount() {
        // A count of 0 or less shows an empty field. The text is set before the watcher is
        // attached, so this initial fill does not write back into the entity.
        task_number.setText(entity.task_number > 0 ? String.valueOf(entity.task_number) : null);
        task_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String taskNumber = s.toString().trim();

                try {
                    // Text that does not parse resets task_number to 0. This covers empty
                    // text, "abc" and values beyond int range, so clearing the field clears the
                    // number.
                    entity.task_number = Integer.parseInt(taskNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    entity.task_number = 0;
                }
            }
        });
        // Same rule as the count: an amount of 0 or less shows empty, and filling happens before
        // the watcher is added.
        amount.setText(entity.amount > 0 ? String.valueOf(entity.amount) : null);
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String taskAmount = s.toString().trim();

                try {
                    // Parses decimals, for example "12.5" gives 12.5. Unparseable text resets the
                    // amount to 0.
                    entity.amount = Double.parseDouble(taskAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                    entity.amount = 0;
                }
            }
        });
    }

    private void initEndTime() {
        // end_time is kept as a yyyy-MM-dd string both in the entity and on screen.
        end_time.setText(entity.end_time);
        end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored end date when there is one, otherwise on today.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                if (!TextUtils.isEmpty(entity.end_time)) {
                    calendar.setTimeInMillis(TimeUtil.parseTime("yyyy-MM-dd", entity.end_time));
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(NewTaskSetActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The date is applied only while the picker view is shown, so a callback
                        // arriving when the view is no longer shown leaves end_time unchanged.
                        if (view.isShown()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            calendar.set(Calendar.YEAR, year);
                            // DatePicker months are zero-based, like Calendar.MONTH, so the value
                            // is passed through with no adjustment.
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // The formatted string keeps only the date part, so the current time
                            // of day left in the Calendar is dropped.
                            entity.end_time = TimeUtil.formatTime("yyyy-MM-dd", calendar.getTimeInMillis());
                            end_time.setText(entity.end_time);
                        }
                    }
                }
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
    }

    private void initAuto() {
        // Any is_auto other than 1 selects the unauto button. check() runs before the listener is
        // set, so it does not trigger it.
        rg_auto.check(entity.is_auto == 1 ? R.id.rbtn_auto : R.id.rbtn_unauto);
        rg_auto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                entity.is_auto = checkedId == R.id.rbtn_auto ? 1 : 0;
            }
        });
    }

    private void initClientType() {
        // Restores the checkboxes from the stored code: "10" checks both, "1" checks iOS only, "0"
        // checks Android only. Any other value, or none, leaves both unchecked.
        if (!TextUtils.isEmpty(entity.client_type)) {
            if (entity.client_type.equals("10")) {
                client_type_ios.setChecked(true);
                client_type_android.setChecked(true);
            } else if (entity.client_type.equals("1")) {
                client_type_ios.setChecked(true);
            } else if (entity.client_type.equals("0")) {
                client_type_android.setChecked(true);
            }
        }

        // Listeners are added after the restore above, so restoring does not rewrite client_type.
        client_type_ios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clientTypeCheckedChanged();
            }
        });
        client_type_android.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clientTypeCheckedChanged();
            }
        });
    }

    /**
     * Recomputes the code from both boxes on every change, using the same mapping as
     * initClientType. For example, unchecking Android while both are checked turns "10" into "1".
     * Unchecking both stores null, which the next check rejects.
     */
    private void clientTypeCheckedChanged() {
        if (client_type_ios.isChecked() && client_type_android.isChecked()) {
            entity.client_type = "10";
        } else if (client_type_ios.isChecked() && !client_type_android.isChecked()) {
            entity.client_type = "1";
        } else if (!client_type_ios.isChecked() && client_type_android.isChecked()) {
            entity.client_type = "0";
        } else {
            entity.client_type = null;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only this action finishes the screen; it matches the single action in the filter
                // registered in initLayout.
                if (action.equals("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_SET")) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both the system back key and the bar's back button come here, so the caller always receives
     * the entity with edits made so far, under RESULT_OK.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("entity", entity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            case R.id.option_icon:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.shangjinFaqUrl));
                break;
            case R.id.cancel:
                // Not cancelable by touching outside or pressing back, so the dialog closes only
                // through confirm or the negative button. Confirm starts the progress dialog and
                // the cancel request.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.bountytask_new_dialog_cancel_msg2)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showProgressDialog(R.string.loading);
                                cancelRewardTask();
                            }
                        })
                        .setNegativeButton(R.string.bountytask_new_dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.next:
                // Checks run in order and stop at the first failure with its own message: types,
                // then count, amount, end date, platform.
                if (TextUtils.isEmpty(entity.t_type)) {
                    showToast(R.string.bountytask_new_set_times_tip);
                    return;
                }
                if (TextUtils.isEmpty(entity.reward_type)) {
                    showToast(R.string.bountytask_new_set_reward_tip);
                    return;
                }
                // Count must be 1 to 10000. For example, 0 gets the first message and 10001 the
                // second.
                if (entity.task_number <= 0) {
                    showToast(R.string.bountytask_new_set_part_tip);
                    return;
                }
                if (entity.task_number > 10000) {
                    showToast(R.string.bountytask_new_set_part_tip2);
                    return;
                }
                // Amount must be 0.1 to 1000 inclusive. For example, 0 gets the first message,
                // 0.05 the second and 1000.01 the third.
                if (entity.amount <= 0) {
                    showToast(R.string.bountytask_new_set_money_tip);
                    return;
                }
                if (entity.amount < 0.1) {
                    showToast(R.string.bountytask_new_set_money_tip2);
                    return;
                }
                if (entity.amount > 1000) {
                    showToast(R.string.bountytask_new_set_money_tip3);
                    return;
                }
                if (TextUtils.isEmpty(entity.end_time)) {
                    showToast(R.string.bountytask_new_set_time_tip);
                    return;
                }
                // 72*60*60*1000 is 259,200,000 ms, so the parsed end date must be no earlier than
                // three days after the start of today.
                if (TimeUtil.parseTime("yyyy-MM-dd", entity.end_time) < (TimeUtil.getDayStart(System.currentTimeMillis()) + 72 * 60 * 60 * 1000)) {
                    showToast(R.string.bountytask_new_set_time_tip2);
                    return;
                }
                if (TextUtils.isEmpty(entity.client_type)) {
                    showToast(R.string.bountytask_new_set_platform_tip);
                    return;
                }

                // This screen is not finished here. It stays under the commit screen until back is
                // used or the finish broadcast arrives.
                startActivity(new Intent(this, NewTaskCommitActivity.class).putExtra("entity", entity));
                break;
        }
    }

    private void cancelRewardTask() {
        try {
            JSONObject object = new JSONObject();
            object.put("RewardTaskAction", "cancel_reward_task");
            object.put("seller_id", userEntity.getSeller_id());
            // Identifies the task to cancel by the entity's id.
            object.put("t_id", entity.id);

            new AsyncHttpUtils().post(object.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String response, Throwable error) {
                    hideProgressDialog();
                    StringResponse responseString = JsonUtil.fromJson3(response, StringResponse.class);
                    // Success needs Code "0000". The Data text, if any, is shown as a toast, and
                    // the entity is moved to task_state 6 before being handed to the commit
                    // screen. A failure shows the server Message or the generic error, and leaves
                    // the screen open.
                    if (responseString != null && !TextUtils.isEmpty(responseString.Code) && responseString.Code.equals("0000")) {
                        if (!TextUtils.isEmpty(responseString.Data)) {
                            showToast(responseString.Data);
                        }
                        entity.task_state = 6;
                        startActivity(new Intent(NewTaskSetActivity.this, NewTaskCommitActivity.class).putExtra("entity", entity));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_DESC")); // 发布一个广播关闭任务描述页面
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH")); // 发布一个广播刷新悬赏任务列表
                        // Finishing after the broadcasts removes this screen, so back from the
                        // commit screen skips it.
                        finish();
                    } else {
                        if (responseString != null && !TextUtils.isEmpty(responseString.Message)) {
                            showToast(responseString.Message);
                        } else {
                            showToast(R.string.requesterror);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
