/*
 * Shows the detail screen of one bounty task. onCreate reads the id, restart and stateType extras
 * and starts LoadTaskInfoTask, which fills the header, reward text, participant strip, description
 * and action buttons from the JSON reply. Each AsyncTask builds a JSON request, sends it with
 * SoapClient in the background, and applies the reply on the main thread, where any exception is
 * caught and printed. Fields filled while applying the reply (title, d_id, item_id, task_state)
 * drive onClick, which opens the submit, participant or appeal screens or starts TaskDetailTask.
 * Both tasks write the reply's Data under the preference key BountySubmitDesc.
 */
package com.elvelin.framework.bountytask.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.adapter.UserAdapter;
import com.elvelin.framework.bountytask.response.JoinDetailResponse;
import com.elvelin.framework.listener.RecyclerViewDisableOnItemTouchListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BountyItemActivity extends SuperActivity implements View.OnClickListener {

    private LinearLayout partuser;
    private ImageView hotimg;
    private TextView hottitle;
    private TextView overplus_num;
    private TextView hot_bountytask;
    private TextView hot_playuser;
    private TextView hot_alltask;
    private ImageView hot_receivestate;
    private TextView bounty_content;
    private TextView item_but;
    private TextView jx_but;
    private TextView bountytask_style;
    private LinearLayout linearvis;
    private LinearLayout linearrw;
    private RecyclerView mRecyclerView;
    private UserAdapter userAdapter;
    UserEntity userEntity = new UserEntity();
    private TextView hot_one;
    private TextView hot_three;
    /**
     * Both stay 0 until LoadTaskInfoTask succeeds. So a tap on item_but before then takes the
     * non-8 branch of onClick and runs TaskDetailTask with a null d_id.
     */
    private int t_type, task_state;
    private String d_id;
    private String id;
    private WebView webView;
    private String last_did = "";
    /**
     * The empty default is replaced in initView by the "restart" extra. That value decides whether
     * the request sends id as detail_id or as t_id, and whether later screens get item_id or id.
     */
    private String restart = "";
    /**
     * Holds the reply's own "id". onClick sends it as the task id when restart is "5", because id
     * then holds a detail id rather than a task id.
     */
    private String item_id;
    private int join_state;
    private String stateType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bountytask_desc_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom actionbar_view is inflated and made the only displayed content, so back,
        // title and option text come from that layout rather than the default toolbar title.
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mTitleView, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.bountytask);
        ((TextView) findViewById(R.id.option_text)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.bounty_shensu);
        ((TextView) findViewById(R.id.option_text)).setOnClickListener(this);
        initView();
        initEvent();

    }

    private void initEvent() {
        partuser.setOnClickListener(this);
        item_but.setOnClickListener(this);
        jx_but.setOnClickListener(this);
    }

    /**
     * Binds the views, reads the intent extras and starts the load. The two containers are hidden
     * until a reply has been applied in full.
     */
    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();
        mRecyclerView = (RecyclerView) findViewById(R.id.bountytask_users);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A horizontal, non-reversed list for participant avatars. The touch listener added next
        // receives the list's item touches.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(BountyItemActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addOnItemTouchListener(new RecyclerViewDisableOnItemTouchListener());
        partuser = (LinearLayout) findViewById(R.id.partuser);
        hotimg = (ImageView) findViewById(R.id.hotimg);
        hottitle = (TextView) findViewById(R.id.hottitle);
        overplus_num = (TextView) findViewById(R.id.overplus_num);
        hot_bountytask = (TextView) findViewById(R.id.hot_bountytask);
        hot_playuser = (TextView) findViewById(R.id.hot_playuser);
        hot_alltask = (TextView) findViewById(R.id.hot_alltask);
        hot_receivestate = (ImageView) findViewById(R.id.hot_receivestate);
        bounty_content = (TextView) findViewById(R.id.bounty_content);
        item_but = (TextView) findViewById(R.id.item_but);
        jx_but = (TextView) findViewById(R.id.jx_but);
        linearvis = (LinearLayout) findViewById(R.id.linearvis);
        // These containers are shown again only at the end of applyTaskInfo. If parsing throws
        // partway through, they stay GONE and no partly filled screen appears.
        linearvis.setVisibility(View.GONE);
        linearrw = (LinearLayout) findViewById(R.id.linearrw);
        linearrw.setVisibility(View.GONE);
        bountytask_style = (TextView) findViewById(R.id.bountytask_style);//任务种类
        hot_one = (TextView) findViewById(R.id.hot_one);
        hot_three = (TextView) findViewById(R.id.hot_three);
        id = this.getIntent().getStringExtra("id");
        restart = this.getIntent().getStringExtra("restart");
        // restart and stateType are later compared with equals on the string itself, so each call
        // needs these extras to be present.
        stateType = this.getIntent().getStringExtra("stateType");
        // restart 为 5 时按 detail_id 查询，否则按 t_id 查询
        if (restart.equals("5")) {
            showProgressDialog(R.string.loading);
            // Example: restart "5" and id "42" send detail_id "42" with an empty t_id. Any other
            // restart value sends detail_id "" and t_id "42".
            new LoadTaskInfoTask().execute(id, "");
        } else {
            showProgressDialog(R.string.loading);
            new LoadTaskInfoTask().execute("", id);
        }
        // webView is assigned after the task starts. This still works because onPostExecute runs
        // on the main thread only after onCreate has returned.
        webView = (WebView) findViewById(R.id.webview);
    }

    /**
     * Filled from the reply's "title" and passed as an extra to every submit screen opened from
     * onClick.
     */
    private String title;

    /**
     * Takes two string params in a fixed order: params[0] is the detail_id and params[1] is the
     * t_id. Both must be given, even if one is empty.
     */
    public class LoadTaskInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchTaskInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showTaskInfoResult(result);
        }

        /**
         * Runs off the main thread. It returns the raw reply string, or null when the network is
         * down or the request throws. applyTaskInfo shows the dataerr toast for a null result.
         */
        protected String fetchTaskInfo(String... params) {
            String result = null;
            try {
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject obj = new JSONObject();
                    obj.put("RewardTaskAction", "get_task_Info");
                    // The seller id is the stored "userid" preference, or an empty string if none
                    // was saved.
                    obj.put("seller_id", PreferenceHelper.getInstance().getPreferences().getString("userid", ""));
                    obj.put("detail_id", params[0]);
                    obj.put("t_id", params[1]);
                    String xml = obj.toString();
                    SoapClient soapClient = new SoapClient();
                    result = soapClient.request(xml, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl);
                } else {
                    // With no network this posts networkerr to the application handler and returns
                    // null. The user then also sees the dataerr toast from applyTaskInfo.
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Catches every exception from applyTaskInfo, including JSONException,
         * NumberFormatException and index errors. A bad field stops the rest of the screen update
         * without crashing the activity.
         */
        protected void showTaskInfoResult(String result) {
            try {
                applyTaskInfo(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void applyTaskInfo(String jsonStr) throws JSONException {

            // The dialog is closed before any parsing, so it goes away even when the reply is
            // null, an error code, or fails to parse.
            hideProgressDialog();
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // "0000" is the only code treated as success. Any other code shows the server's
                // Message text.
                if (jsonObject.getString("Code").equals("0000")) {
                    JSONObject data = new JSONObject(jsonObject.getString("Data"));
                    // Stores the raw Data JSON under BountySubmitDesc. TaskDetailTask overwrites
                    // the same key when it succeeds.
                    PreferenceHelper.getInstance().putString("BountySubmitDesc", jsonObject.getString("Data").toString());
                    JoinDetailResponse jdresponse = JsonUtil.fromJson3(jsonObject.getString("Data"), JoinDetailResponse.class);
                    // With no participant details, the count comes from join_count and the flag is
                    // 1. Otherwise the count is the list size and the flag is 0. Example:
                    // join_count "3" with an empty list builds UserAdapter(this, 3, [], 1).
                    if (jdresponse.join_detail.size() == 0) {
                        int num = Integer.parseInt(data.getString("join_count"));
                        userAdapter = new UserAdapter(BountyItemActivity.this, num, jdresponse.join_detail, 1);
                        mRecyclerView.setAdapter(userAdapter);
                    } else {
                        userAdapter = new UserAdapter(BountyItemActivity.this, jdresponse.join_detail.size(), jdresponse.join_detail, 0);
                        mRecyclerView.setAdapter(userAdapter);
                    }
                    RatingBar rating = (RatingBar) findViewById(R.id.hot_rat);
                    title = data.getString("title");
                    hottitle.setText(title);
                    hot_playuser.setText(data.getString("join_count"));
                    // The "left times" label text is joined directly with the surplus_number
                    // string.
                    overplus_num.setText(getString(R.string.bountytask_item_left_times) + data.getString("surplus_number"));
                    ImageLoaderUtil.displayRoundedImage(BountyItemActivity.this, data.getString("icon"), hotimg, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, 0);
                    String reward_str = data.getString("reward_str");
                    // reward_str 按 '<' 或 '>' 拆成三段
                    String[] str = reward_str.split("<|>", -1);
                    hot_one.setText("" + str[0]);
                    hot_three.setText("" + str[2]);
                    // The middle piece is passed to formatDecimal with 2 before it is displayed as
                    // the score.
                    hot_bountytask.setText(NetworkUtil.formatDecimal("" + str[1], 2));//设置积分
                    // hots goes through formatDecimal with 1 and then Float.valueOf, so the
                    // formatted text must parse as a float or the update stops here.
                    rating.setRating(Float.valueOf(NetworkUtil.formatDecimal("" + data.getString("hots"), 1)));
                    t_type = Integer.parseInt(data.getString("t_type"));//类型：0单任务1多任务
                    join_state = Integer.parseInt(data.getString("join_state"));
                    last_did = data.getString("last_did");
                    d_id = data.getString("d_id");
                    item_id = data.getString("id");
                    // t_type 0 hides the total-task label. It makes the style badge INVISIBLE,
                    // which keeps its space. t_type 1 fills the badge with the p_count
                    // times-per-person text. Other values leave both views as they were.
                    if (t_type == 0) {
                        hot_alltask.setVisibility(View.GONE);
                        bountytask_style.setVisibility(View.INVISIBLE);
                    } else if (t_type == 1) {
                        bountytask_style.setBackgroundResource(R.drawable.bountytask_round_conner_orange);
                        bountytask_style.setTextColor(getResources().getColor(R.color.bountytask_more));
                        bountytask_style.setText(getString(R.string.bountytask_item_multi_task) + data.getString("p_count") + getString(R.string.ci) + "/" + getString(R.string.person));//多任务
                        bountytask_style.setVisibility(View.VISIBLE);
                    }
                    // state 0 with join_state 0 shows the new icon. state 0 with join_state above
                    // 0 hides the icon unless receive_state is above 0, which brings back the
                    // reward icon. state 1 shows the end icon. Any other state leaves the icon
                    // unchanged.
                    int state = Integer.parseInt(data.getString("state"));
                    if (state == 0) {//0：进行中；1：已结束
                        if (join_state == 0) {//0：未参加过该任务  1：参加过
                            hot_receivestate.setImageResource(R.drawable.image_bountymissions_newmissions);
                        } else if (join_state > 0) {
                            hot_receivestate.setVisibility(View.INVISIBLE);
                            if (Integer.parseInt(data.getString("receive_state")) > 0) {
                                hot_receivestate.setVisibility(View.VISIBLE);
                                hot_receivestate.setImageResource(R.drawable.image_bountymissions_reward);
                            }
                        }
                    } else if (state == 1) {//展示已结束
                        hot_receivestate.setImageResource(R.drawable.image_bountymissions_end);
                    }

                    // CRLF must be replaced before a lone CR. Example: "a\r\nb" becomes "a\nb".
                    // Replacing "\r" first would give "a\n\nb", an extra blank line.
                    bounty_content.setText(data.getString("content").replace("\r\n", "\n").replace("\r", "\n"));
                    // The HTML is always loaded. Only visibility decides which view shows: the
                    // WebView when content_img is non-empty, the plain text otherwise.
                    NetworkUtil.loadHtml(webView, data.getString("content_img"));
                    //如果富文本的内容为空
                    if (TextUtils.isEmpty(data.getString("content_img"))) {
                        webView.setVisibility(View.GONE);
                        bounty_content.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        bounty_content.setVisibility(View.GONE);
                    }
                    task_state = Integer.parseInt(data.getString("task_state"));
                    // Only for stateType "1" do multi-tasks use jx_but and hide item_but. jx_but's
                    // text depends on task_state 7, 8, 9 or 10. Any other task_state shows the
                    // join count. Example: join_state 2 appends "（X2)".
                    if (stateType.equals("1")) {
                        if (t_type == 1) {
                            jx_but.setVisibility(View.VISIBLE);
                            item_but.setVisibility(View.GONE);
                            if (task_state == 7) {
                                jx_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
                                jx_but.setBackgroundResource(R.color.gray);
                                jx_but.setEnabled(false);
                            } else if (task_state == 8) {
                                jx_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
                                jx_but.setBackgroundResource(R.color.red);
                            } else if (task_state == 9) {
                                jx_but.setText(getApplicationContext().getString(R.string.bountytask_more));
                                jx_but.setBackgroundResource(R.color.red);
                                jx_but.setEnabled(false);
                                jx_but.setVisibility(View.VISIBLE);
                            } else if (task_state == 10) {
                                jx_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
                                jx_but.setBackgroundResource(R.color.gray);
                                jx_but.setEnabled(false);
                                jx_but.setVisibility(View.VISIBLE);
                            } else {
                                jx_but.setText(getString(R.string.bountytask_new_more) + "（X" + join_state + ")");
                                jx_but.setBackgroundResource(R.color.red);
                            }
                        } else {
                            // Single tasks under stateType "1" set item_but by task_state. States
                            // not listed keep the text from the layout, and no branch here
                            // re-enables a button.
                            if (task_state == 2) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_record_shenhe));
                                item_but.setBackgroundResource(R.color.bountytask_shenhe_color);
                            } else if (task_state == 3 || task_state == 5) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_record_success));
                                item_but.setBackgroundResource(R.color.red);
                            } else if (task_state == 4) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_submit_bohui));
                                item_but.setBackgroundResource(R.color.bountytask_single_bh);
                            } else if (task_state == 7) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
                                item_but.setBackgroundResource(R.color.gray);
                                item_but.setEnabled(false);
                            } else if (task_state == 8) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
                                item_but.setBackgroundResource(R.color.red);
                            } else if (task_state == 10) {
                                item_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
                                item_but.setBackgroundResource(R.color.gray);
                                item_but.setEnabled(false);
                            }
                            // A surplus of 0 overrides the text set just above. task_state 0, 4 or
                            // 6 get the continue text. Every other state becomes the disabled end
                            // button. Example: task_state 2 with surplus 0 ends disabled, not in
                            // the review colour.
                            if (Integer.parseInt(data.getString("surplus_number")) == 0) {
                                if (task_state == 0 || task_state == 4 || task_state == 6) {
                                    item_but.setText(getApplicationContext().getString(R.string.bountytask_record_jixu));
                                    item_but.setBackgroundResource(R.color.bountytask_shenhe_color);
                                } else {
                                    item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
                                    item_but.setBackgroundResource(R.color.gray);
                                    item_but.setEnabled(false);
                                }
                            }
                        }

                    } else {
                        // For any stateType other than "1", only item_but is set. There is no case
                        // for state 3 or 9, and no surplus_number override.
                        if (task_state == 2) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_record_shenhe));
                            item_but.setBackgroundResource(R.color.bountytask_shenhe_color);
                        } else if (task_state == 4) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_submit_bohui));
                            item_but.setBackgroundResource(R.color.bountytask_single_bh);
                        } else if (task_state == 5) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_record_success));
                            item_but.setBackgroundResource(R.color.red);
                        } else if (task_state == 7) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
                            item_but.setBackgroundResource(R.color.gray);
                            item_but.setEnabled(false);
                        } else if (task_state == 8) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
                            item_but.setBackgroundResource(R.color.red);
                        } else if (task_state == 10) {
                            item_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
                            item_but.setBackgroundResource(R.color.gray);
                            item_but.setEnabled(false);
                        }
                    }

                    // A type of 2 replaces the badge's background, text and colour set by the
                    // t_type branch, but not its visibility. So with t_type 0 the badge stays
                    // INVISIBLE.
                    if (Integer.parseInt(data.getString("type")) == 2) {
                        bountytask_style.setBackgroundResource(R.drawable.box_conner_light_red_background);
                        bountytask_style.setText(getString(R.string.bountytask_new_cuxy));
                        bountytask_style.setTextColor(getResources().getColor(R.color.white));
                        hottitle.setTextColor(getResources().getColor(R.color.bountytask_more));
                    } else {
                        hottitle.setTextColor(getResources().getColor(R.color.material_deep_orange_A700));
                    }
                    // Reached only if every field above parsed. This is the point where the filled
                    // screen is first shown.
                    linearvis.setVisibility(View.VISIBLE);
                    linearrw.setVisibility(View.VISIBLE);
                } else {
                    showToast(jsonObject.getString("Message"));
                }
            } else {
                showToast(R.string.dataerr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.partuser:
                // The participant screen gets item_id when restart is "5" and the intent id
                // otherwise, so it always receives a task id.
                startActivity(new Intent(BountyItemActivity.this, BountyPartUserActivity.class).putExtra("HotFragmentEntity", restart.equals("5") ? item_id : id));
                break;
            case R.id.option_text:
                startActivity(new Intent(BountyItemActivity.this, BountyAppealActivity.class));
                break;
            case R.id.item_but:
                // task_state 8 opens the submit screen directly. Any other state first fetches the
                // detail record by d_id through TaskDetailTask, which then opens the success
                // screen.
                if (task_state == 8) {
                    startActivity(new Intent(BountyItemActivity.this, BountySubmitActivity.class).putExtra("title", title).putExtra("t_id", restart.equals("5") ? item_id : id).putExtra("stateType", stateType));
                } else {
                    new TaskDetailTask().execute(d_id);
                    showProgressDialog(R.string.loading);
                }
                break;
            case R.id.jx_but:
                // jx_but always passes stateType "5" instead of the screen's own stateType. It
                // only becomes visible for multi-tasks under stateType "1".
                startActivity(new Intent(BountyItemActivity.this, BountySubmitActivity.class).putExtra("title", title).putExtra("t_id", restart.equals("5") ? item_id : id).putExtra("stateType", "5"));
                break;

        }
    }

    /**
     * Takes one param, the detail id, and fetches that single record with get_task_detail_Info. It
     * shares the request, error and null handling of LoadTaskInfoTask.
     */
    public class TaskDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchTaskDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showTaskDetailResult(result);
        }

        protected String fetchTaskDetail(String... params) {
            String result = null;
            try {
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject obj = new JSONObject();
                    obj.put("RewardTaskAction", "get_task_detail_Info");
                    obj.put("seller_id", PreferenceHelper.getInstance().getPreferences().getString("userid", ""));
                    obj.put("detail_id", params[0]);
                    String xml = obj.toString();
                    SoapClient soapClient = new SoapClient();
                    result = soapClient.request(xml, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl);
                } else {
                    // Offline, this posts networkerr and returns null, which leads to the dataerr
                    // toast in applyTaskDetail.
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void showTaskDetailResult(String result) {
            try {
                applyTaskDetail(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void applyTaskDetail(String jsonStr) throws JSONException {
            hideProgressDialog();
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.getString("Code").equals("0000")) {
                    // Both preferences are written before Data is parsed on the next lines. If
                    // Data is not a JSON object, they are already saved but no screen opens.
                    PreferenceHelper.getInstance().putString("BountySubmit_shfaile", "true");
                    PreferenceHelper.getInstance().putString("BountySubmitDesc", jsonObject.getString("Data").toString());
                    JSONObject data = new JSONObject(jsonObject.getString("Data"));
                    // Unlike the submit launches in onClick, this passes the intent id as t_id
                    // whatever the restart value, together with the title loaded earlier.
                    startActivity(new Intent(BountyItemActivity.this, BountySubmitSuccessActivity.class).putExtra("title", title).putExtra("t_id", id).putExtra("stateType", stateType));
                } else {
                    // A non-"0000" code shows the server Message and opens nothing, so the user
                    // stays on this screen.
                    showToast(jsonObject.getString("Message"));
                }
            } else {
                showToast(R.string.dataerr);
            }
        }
    }

}
