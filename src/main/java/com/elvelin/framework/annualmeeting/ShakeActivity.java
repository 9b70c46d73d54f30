/*
 * Runs a shake-to-draw screen for the meeting session given by the meeting_id extra. On start it
 * loads sounds, fetches the session list through MeetingInfoTask and the prize grid through
 * RewardListTask. The broadcast sent after the session list is stored triggers a server-time
 * check, which installs the shake listener if the session is running. Each shake repeats the time
 * check and then either posts a server draw request or schedules a no-win result. Both results
 * arrive through handler after a 3000 ms delay and are shown in a popup. The isRequest flag blocks
 * overlapping draws until that popup is dismissed or an error path resets it.
 */
package com.elvelin.framework.annualmeeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.annualmeeting.Entity.RewardEntity;
import com.elvelin.framework.annualmeeting.Entity.RewardResponse;
import com.elvelin.framework.annualmeeting.Entity.ShakeEntity;
import com.elvelin.framework.annualmeeting.Entity.ShakeResponse;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.GsonStringRequest;
import com.elvelin.framework.http.response.DataResponse;
import com.elvelin.framework.http.response.MeetingResponse;
import com.elvelin.framework.http.response.entity.MeetingEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.shake.ShakeListener;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.RandomUtil;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShakeActivity extends SuperActivity implements View.OnClickListener {

    private GridLayout annualmeeting_shake_grid;
    private ContentLoadingProgressBar progressbar;
    UserEntity userEntity;

    // 场次ID
    private int meeting_id;

    /**
     * Chooses which key range the play methods draw their sound keys from.
     */
    private boolean isDefault;
    /**
     * This is true from an accepted shake until the draw finishes, and onShake ignores shakes
     * while it is set. Every server-time response clears it briefly before startShake sets it
     * again.
     */
    private boolean isRequest;
    /**
     * Set when the time check finds the session not started, ended or missing. Nothing clears it,
     * so every later shake in this activity is ignored.
     */
    private boolean isOutOfTime;


    private PopupWindow popupWindow;

    /**
     * A separate pool and map used only by playWinMoney for meeting 110.
     */
    private SoundPool sndPool_110;
    private HashMap<Integer, Integer> soundPoolMap_110;

    private SoundPool sndPool;
    private HashMap<Integer, Integer> soundPoolMap;

    Vibrator mVibrator;
    ShakeListener mShakeListener = null;


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires once MeetingInfoTask has stored the session data, and starts the first time
            // check.
            if (intent != null && intent.getAction().equals(BroadcastActions.annualMeetingShakeStartAction)) {
                getServerTime(true);
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_annualmeeting_shake);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().show();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarLayout = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarLayout, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View back = findViewById(R.id.actionbar_back);
        back.setOnClickListener(this);

        TextView actionbar_title = findViewById(R.id.actionbar_title);
        actionbar_title.setText("摇奖");

        annualmeeting_shake_grid = findViewById(R.id.annualmeeting_shake_grid);
        progressbar = findViewById(R.id.progressbar);

        init();

    }

    private void init() {

        userEntity = UserEntityStore.loadUserEntity();
        // Defaults to 0 when the extra is absent, and is compared against each session's id in
        // getServerTime.
        meeting_id = getIntent().getIntExtra("meeting_id", 0);

        isDefault = meeting_id >= 1000; // 1000及以上为默认场次。

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.annualMeetingShakeStartAction);
        // The receiver is registered before MeetingInfoTask starts, so the task's completion
        // broadcast cannot arrive unheard. It is unregistered in onDestroy.
        registerReceiver(receiver, filter);

        new SoundLoadTask().execute();

        // This dialog is hidden in the server-time response, which only follows MeetingInfoTask's
        // broadcast.
        showProgressDialog(R.string.loading);
        new MeetingInfoTask().execute();

        // 加载奖励列表。
        new RewardListTask().execute();

    }

    @SuppressLint("StaticFieldLeak")
    private void getServerTime(final boolean isFirst) {

        GsonStringRequest request = new GsonStringRequest<DataResponse>(Request.Method.GET, "http://www.b2b-shop.example/m/json/GetServiceDate.ashx?type=GetDate", DataResponse.class, new GsonStringRequest.onResponseListener<DataResponse>() {

            @Override
            public void onResponse(DataResponse json, VolleyError error) {

                // Cleared on every response, including the early failure returns below, so a
                // failed check never blocks the next shake.
                isRequest = false;

                hideProgressDialog();

                if (json == null || TextUtils.isEmpty(json.Date)) {
                    showToast(R.string.annualmeeting_meeting_server_time_error);
                    return;
                }

                // 服务器时间
                long serverTime = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", json.Date);

                // A non-positive parse result is treated as an unparseable date string.
                if (serverTime <= 0) { // 时间转换有误
                    showToast(R.string.annualmeeting_meeting_server_time_format_error);
                    return;
                }

                // 比较时间之前，确认这个场次正确否。
                int meetingProgress = 0; // 0：未找到该场次

                // Written by MeetingInfoTask.handlerJson just before its broadcast.
                String json_annualmeeting_info = SellerPrefs.getInstance().getPrefs().getString("annualmeeting_info", null);
                MeetingResponse info = JsonUtil.fromJson3(json_annualmeeting_info, MeetingResponse.class);

                if (info == null || info.yj == null || info.yj.size() == 0) {
                    showToast(R.string.annualmeeting_meeting_info_data_error);
                    return;
                }

                // 判断是否包含这个场次。
                for (int i = 0; i < info.yj.size(); i++) {
                    MeetingEntity entity = info.yj.get(i);
                    if (meeting_id == entity.id) {

                        long begin = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", entity.begin);
                        long end = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", entity.end);

                        // Both boundaries count as outside the window. With begin 10:00 and end
                        // 10:30, a server time of 10:00 gives -2, 10:30 gives -1 and 10:15 gives
                        // 1.
                        if (serverTime <= begin)
                            meetingProgress = -2;// 未开始
                        else if (serverTime >= end)
                            meetingProgress = -1;// 已结束
                        else
                            meetingProgress = 1;// 正在进行中
                        break;
                    }
                }

                switch (meetingProgress) {
                    case -2:
                        isOutOfTime = true;
                        showToast(R.string.annualmeeting_meeting_not_begin);
                        break;
                    case -1:
                        isOutOfTime = true;
                        showToast(R.string.annualmeeting_meeting_is_end);
                        break;
                    case 0:
                        isOutOfTime = true;
                        showToast(R.string.annualmeeting_meeting_info_not_match);
                        break;
                    case 1:
                        // The first check only builds the listener, and the draw itself waits for
                        // a shake.
                        if (isFirst)
                            initShake();
                        else
                            startShake();
                        break;
                }

            }
        });
        MaisidiApplication.getInstance().addToRequestQueue(request);

    }


    private void initShake() {

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The listener is only created after a successful first check, so mShakeListener stays
        // null when the session is not running.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                // isRequest is set before the time check, so a second shake during that request is
                // dropped.
                if (isOutOfTime || isRequest) { // 正在请求。
                    return;
                }
                isRequest = true;

                getServerTime(false);

            }
        });

    }


    /**
     * 第一步摇一摇：准备。
     */
    private void startShake() {

        isRequest = true;

        // The listener stays off until resetShake restarts it.
        mShakeListener.unregister();
        sndPool.play((int) soundPoolMap.get(0), 1, 1, 0, 0, 1.2f); // 摇一摇声音提示

        startVibrate(); // 开始 震动
        dismiss();

        progressbar.setVisibility(View.VISIBLE);

        // A random value of 0 asks the server for a draw. Any other value skips the request and
        // shows a no-win popup after the same delay.
        int random = RandomUtil.randomInt(0, 2);
        LogUtil.log(tag, "Random: " + random);
        if (random == 0)
            new RobRequestTask().execute();
        else
            handler.sendEmptyMessageDelayed(0, getRandom()); // 延迟显示未中奖。

    }


    private void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed delay in ms used by both the no-win path and the server result. The progress bar
     * shows for 3 s on the no-win path and for at least 3 s after a server draw.
     */
    private int getRandom() {
        return 3000;
    }

    /**
     * The only place isRequest is cleared after a draw. It is called when the popup is dismissed
     * and from handler error paths.
     */
    private void resetShake() {
        isRequest = false;
        mShakeListener.start(); // 重新注册摇一摇监听器
    }

    private void startVibrate() {

        mVibrator.vibrate(500);
    }

    /**
     * Builds and shows a full-screen, focusable result popup. Null data, which comes from the
     * no-win path, plays the fail sound. Otherwise RewardType picks the sound and whether data.msg
     * replaces the layout's text: types 1, 2, 3 and 15 set the text, and the other listed types
     * only play a win sound. Exceptions propagate to handler, which resets the shake.
     */
    private void shakeRank(ShakeEntity data) throws Exception {

        // Closing an earlier popup runs that popup's dismiss listener.
        dismiss();

        View rankV = getLayoutInflater().inflate(R.layout.popup_annualmeeting_shake, null);
        popupWindow = new PopupWindow(rankV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        RelativeLayout popup_annualmeeting_shake_parent = (RelativeLayout) rankV.findViewById(R.id.popup_annualmeeting_shake_parent);
        ImageView popup_annualmeeting_shake_image = (ImageView) rankV.findViewById(R.id.popup_annualmeeting_shake_image);
        TextView popup_annualmeeting_shake_txt = (TextView) rankV.findViewById(R.id.popup_annualmeeting_shake_txt);

        // 关闭按钮
        popup_annualmeeting_shake_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Any dismissal, by the close button, back key or an outside tap, re-arms the shake.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetShake();
            }
        });


        if (data != null) {

            switch (data.RewardType) {
                case 0:
                    playFail();
                    break;

                case 1:
                    playWinMoney();
                    popup_annualmeeting_shake_txt.setText(data.msg);
                    break;

                case 2:
                    playWin();
                    popup_annualmeeting_shake_txt.setText(data.msg);
                    break;

                case 3:
                    playWin();
                    popup_annualmeeting_shake_txt.setText(data.msg);
                    break;

                case 4:
                    playWin();
                    break;

                case 5:
                    playWin();
                    break;

                case 6:
                    playWin();
                    break;

                case 7:
                    playWin();
                    break;

                case 8:
                    playWin();
                    break;

                case 9:
                    playWin();
                    break;

                case 10:
                    playWin();
                    break;

                case 11:
                    playWin();
                    break;

                case 12:
                    playWin();
                    break;

                case 13:
                    playWin();
                    break;

                case 14:
                    playWin();
                    break;

                case 15:
                    playWin();
                    popup_annualmeeting_shake_txt.setText(data.msg);
                    break;

            }

            // Type 0 plays the fail sound and is not saved. Positive types get the meeting id and
            // local time attached before being appended to the day's file.
            if (data.RewardType > 0) {
                // 把摇奖记录保存到本地。
                data.meeting_id = meeting_id;
                data.time = TimeUtil.formatTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());// 摇奖时间
                new RobRecordSaveTask().execute(JsonUtil.toJson2(data));
            }

        } else {

            playFail();

        }

        // Anchored at the centre of the activity's root view. Because the popup matches the parent
        // size, it covers the window.
        popupWindow.showAtLocation((View) findViewById(R.id.annualmeeting_shake_parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Meeting 110 plays key 0 from its own pool. Other meetings play a key drawn from a range that
     * depends on isDefault.
     */
    private void playWinMoney() {

        // 中奖音效。
        if (meeting_id == 110)
            playSound(sndPool_110, soundPoolMap_110, 0);
        else
            playSound(sndPool, soundPoolMap, isDefault ? RandomUtil.randomInt(17, 24) : RandomUtil.randomInt(10, 13));
    }

    private void playWin() {
        playSound(sndPool, soundPoolMap, isDefault ? RandomUtil.randomInt(32, 38) : RandomUtil.randomInt(14, 15));
    }

    private void playFail() {
        // 未中奖音效。
        playSound(sndPool, soundPoolMap, isDefault ? RandomUtil.randomInt(25, 31) : RandomUtil.randomInt(1, 9));
    }

    private void playSound(SoundPool pool, HashMap<Integer, Integer> map, int key) {
        // A key with no loaded sound plays nothing instead of failing.
        Integer soundId = map.get(key);
        if (soundId != null)
            pool.play(soundId, 1, 1, 0, 0, 1);
    }


    @Override
    public void onResume() {
        // Null until the first time check finds the session running.
        if (mShakeListener != null)
            mShakeListener.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mShakeListener != null)
            mShakeListener.unregister();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Releases both sound pools and drops the receiver registered in init.
        unregisterReceiver(receiver);
        if (sndPool != null)
            sndPool.release();
        if (sndPool_110 != null)
            sndPool_110.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    /**
     * 加载音效。
     *
     */
    @SuppressLint("StaticFieldLeak")
    private class SoundLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                loadSounds();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds both pools and maps on a background thread and loads the shake sound under key 0.
         * A missing asset is logged, and key 0 is then absent.
         */
        private void loadSounds() throws Exception {
            AssetManager mgr = getAssets();
            soundPoolMap = new HashMap<>();
            sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            soundPoolMap_110 = new HashMap<>();
            sndPool_110 = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

            try {
                soundPoolMap.put(0, sndPool.load(mgr.openFd("sound/shake_sound_male.mp3"), 1)); // 摇一摇
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @SuppressLint("StaticFieldLeak")
    private class RobRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestRob(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRobResult(result);
        }

        /**
         * Posts the draw request as a JSON string through SoapClient with rob_type "1". It returns
         * null if building or posting throws.
         */
        protected String requestRob(String... params) {

            String result = null;

            try {
                JSONObject paramsMap = new JSONObject();
                paramsMap.put("AnnualMeetingAction", "rob_annualmeeting");
                paramsMap.put("seller_id", userEntity.getSeller_id());
                paramsMap.put("meeting_id", meeting_id);
                paramsMap.put("rob_type", "1");

                String jsonParams = paramsMap.toString();
                result = new SoapClient().postSoap(jsonParams, ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleRobResult(String result) {

            try {
                sendRobResultToHandler(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void sendRobResultToHandler(String result) {

            Message msg = new Message();
            msg.what = 1;
            // A null result becomes an empty string, so the handler's String cast always receives
            // a String.
            msg.obj = TextUtils.isEmpty(result) ? "" : result;
            // Message what 1 goes to handleRobMessage after the fixed delay.
            handler.sendMessageDelayed(msg, getRandom());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RewardListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestRewardList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRewardResult(result);
        }

        protected String requestRewardList(String... params) {

            String result = null;

            try {
                JSONObject paramsMap = new JSONObject();

                paramsMap.put("AnnualMeetingAction", "get_annualmeeting_rewardlist");
                paramsMap.put("seller_id", userEntity.getSeller_id());
                paramsMap.put("meeting_id", meeting_id);

                String jsonParams = paramsMap.toString();
                result = new SoapClient().postSoap(jsonParams, ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleRewardResult(String result) {

            try {
                showRewardGrid(result);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Accepts the response only when Code is "0000". Data.rewardlist is itself a JSON string
         * that is parsed into the list. Otherwise it shows the server's Message, or a generic
         * error when there is none.
         */
        private void showRewardGrid(String result) {

            RewardResponse response = JsonUtil.fromJson3(result, RewardResponse.class);

            if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                if (!TextUtils.isEmpty(response.Data.rewardlist)) {

                    List<RewardEntity> list = (List<RewardEntity>) JsonUtil.fromJson2(response.Data.rewardlist, new TypeToken<List<RewardEntity>>() {
                    }.getType());

                    if (list != null && list.size() != 0) {

                        annualmeeting_shake_grid.setVisibility(View.VISIBLE);

                        for (int i = 0; i < list.size(); i++) {

                            @SuppressLint("InflateParams")
                            LinearLayout gridItem = (LinearLayout) LayoutInflater.from(ShakeActivity.this).inflate(R.layout.activity_annualmeeting_shake_grid_item, null);

                            // 设置Item高宽一致。
                            int width = NetworkUtil.getScreenSize()[0] - 120;
                            // Cells are square, and the screen width minus 120 px is split over
                            // three per row. A 1080 px screen gives 960 / 3 = 320 px cells.
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                            lp.height = width / 3;
                            lp.width = width / 3;
                            lp.setGravity(Gravity.CENTER);
                            // Item 4 lands at row 2 (4 / 3 + 1) and column 1 (4 % 3). Grid rows
                            // start at 1, so row 0 stays free.
                            lp.rowSpec = GridLayout.spec(i / 3 + 1);
                            lp.columnSpec = GridLayout.spec(i % 3);
                            gridItem.setLayoutParams(lp);

                            TextView rob_item_txtName = gridItem.findViewById(R.id.annualmeeting_yyl_list_item_name);
                            TextView rob_item_txtCount = gridItem.findViewById(R.id.annualmeeting_yyl_list_item_count);

                            RewardEntity data = list.get(i);
                            rob_item_txtName.setText(data.name);
                            // A negative count shows the alternate string instead of a number.
                            if (data.count >= 0)
                                rob_item_txtCount.setText(String.format(getString(R.string.annualmeeting_meeting_rob_count), data.count));
                            else
                                rob_item_txtCount.setText(R.string.annualmeeting_meeting_rob_count_large);
                            annualmeeting_shake_grid.addView(gridItem);
                        }
                    }
                }

            } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);

            } else {
                showToast(R.string.requesterror);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    progressbar.setVisibility(View.INVISIBLE);
                    mVibrator.cancel();
                    try {
                        shakeRank(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetShake();
                    }
                    break;

                case 1:
                    String data = (String) msg.obj;

                    try {
                        handleRobMessage(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetShake();
                    }
                    break;
            }

        }


        // On success the popup is shown and isRequest stays true until it is dismissed.
        // Failures reset at once.
        private void handleRobMessage(String data) throws Exception {

            progressbar.setVisibility(View.INVISIBLE);
            mVibrator.cancel();

            // Only Code "0000" reaches shakeRank. Data may be null there, and shakeRank then shows
            // the no-win popup.
            ShakeResponse response = JsonUtil.fromJson3(data, ShakeResponse.class);
            if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000"))
                shakeRank(response.Data);
            else if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);
                resetShake();
            } else {
                showToast(R.string.requesterror);
                resetShake();
            }
        }

    };


}
