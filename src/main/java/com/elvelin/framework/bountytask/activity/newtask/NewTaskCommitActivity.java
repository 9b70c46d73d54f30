/*
 * Shows one bounty task passed in as a serialized RewardTaskEntity, fills the screen from its
 * fields and computed total, then moves the task through server actions. initTaskState maps
 * entity.task_state to a status image and a set of visible buttons, and each successful network
 * callback changes task_state and calls it again, so the entity is the state shared between the UI
 * and the requests. Submitting runs AddRewardTaskTask to build the add_reward_task JSON off the
 * main thread, then addRewardTask posts it; on success, unless the state was 3,
 * addRewardTaskPayInfo fetches an order id and opens the payment screen. Cancel and release post
 * their own actions with the task id, and a FINISH_NEWTASK_COMMIT broadcast closes the screen.
 */
package com.elvelin.framework.bountytask.activity.newtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvelin.framework.activity.ImageDetailActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.adapter.ImgAdapter;
import com.elvelin.framework.http.response.LongResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.widget.FixedGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 悬赏任务发布页
 */
public class NewTaskCommitActivity extends SuperActivity implements View.OnClickListener {
    /**
     * initTaskState picks its drawable from task_state, and for state 6 also from pay_status and
     * review_status; the states share three images.
     */
    private ImageView state;// 状态icon
    /**
     * Filled either from the remote entity.icon URL or by decoding the first local path in
     * entity.iconList.
     */
    private ImageView icon;
    private TextView title;
    private TextView task_number;
    private RatingBar hot;
    private TextView amount;
    private TextView content;
    private TextView gridview_title;
    /**
     * Holds the task's images; it and its title are made visible only when img_str has entries.
     */
    private FixedGridView gridview;
    /**
     * Its list receives the img_str entries directly; the adapter is built in onCreate with a
     * limit argument of 6.
     */
    private ImgAdapter adapter;
    private TextView end_time;
    private TextView client_type;
    private TextView reward_detail;
    private TextView amount_total;
    private TextView pay_total;
    /**
     * initTaskState hides both operation layouts first, then shows the default one for states -1
     * and 1 to 6 and neither for unknown states.
     */
    private LinearLayout layout_operate_default;// 状态不为0时的操作布局
    private LinearLayout layout_operate_check;// 状态为0时的操作布局
    /**
     * Read from the "entity" extra, then changed in place: task_amount in onCreate, iconList after
     * a remote icon load, and id and task_state after server replies; it is also forwarded to the
     * payment screen.
     */
    private RewardTaskEntity entity;
    /**
     * Supplies seller_id for every request this screen sends.
     */
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the toolbar, binds views, registers the finish receiver, renders the entity,
        // computes the total, and only then applies state-specific buttons, so task_amount is set
        // before any button can send it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_commit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom view fills the whole action bar, and DISPLAY_SHOW_CUSTOM makes it replace the
        // default title display.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        view.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.bountytask_new_title);
        // The option icon becomes a help button; onClick opens the FAQ page in a WebViewActivity.
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.ioc_question);
        findViewById(R.id.option_icon).setOnClickListener(this);
        state = (ImageView) findViewById(R.id.state);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        task_number = (TextView) findViewById(R.id.task_number);
        hot = (RatingBar) findViewById(R.id.hot);
        amount = (TextView) findViewById(R.id.amount);
        content = (TextView) findViewById(R.id.content);
        gridview_title = (TextView) findViewById(R.id.gridview_title);
        gridview = (FixedGridView) findViewById(R.id.gridview);
        end_time = (TextView) findViewById(R.id.end_time);
        client_type = (TextView) findViewById(R.id.client_type);
        reward_detail = (TextView) findViewById(R.id.reward_detail);
        amount_total = (TextView) findViewById(R.id.amount_total);
        pay_total = (TextView) findViewById(R.id.pay_total);
        layout_operate_default = (LinearLayout) findViewById(R.id.layout_operate_default);
        layout_operate_check = (LinearLayout) findViewById(R.id.layout_operate_check);
        // A transparent selector removes the grid's pressed highlight.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Registered here and unregistered in onDestroy; any screen that broadcasts this action
        // closes this one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.u3c4u.b2bapp.FINISH_NEWTASK_COMMIT");
        registerReceiver(receiver, intentFilter);
        userEntity = UserEntityStore.loadUserEntity();
        // Every later line reads entity directly, so callers are expected to supply this extra.
        entity = getIntent().hasExtra("entity") ? (RewardTaskEntity) getIntent().getSerializableExtra("entity") : null;
        // Remote icon path: the loader shows the placeholder for the loading, empty and failed
        // cases, and a progress dialog covers the load.
        if (!TextUtils.isEmpty(entity.icon)) {
            ImageLoader.getInstance().displayImage(entity.icon, icon, ImageLoaderUtil.buildDisplayOptions(R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, 0), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Each terminal callback (complete, failed, cancelled) hides the dialog opened
                    // in onLoadingStarted.
                    hideProgressDialog();
                    // Copies the cached file's path into iconList, replacing any earlier list with
                    // one entry, so submission can encode a thumbnail from a local file; if the
                    // image was not written to the disk cache, iconList stays unchanged.
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (file != null && file.exists()) {
                        entity.iconList = new ArrayList<ImgEntity>();
                        ImgEntity imgEntity = new ImgEntity();
                        imgEntity.imgPath = file.getPath();
                        entity.iconList.add(imgEntity);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    showProgressDialog(R.string.loading);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    hideProgressDialog();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    hideProgressDialog();
                }
            });
        } else {
            // Local icon path: only the first entry is used, and it is decoded at full size
            // straight into the view.
            if (entity.iconList != null && entity.iconList.size() > 0) {
                String path = entity.iconList.get(0).imgPath;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file != null && file.exists()) {
                        icon.setImageBitmap(BitmapFactory.decodeFile(path));
                    }
                }
            }
        }
        title.setText(entity.title);
        task_number.setText(String.format(getString(R.string.bountytask_new_commit_times), entity.task_number));
        // hots is truncated to an int and used as the rating bar's progress.
        hot.setProgress((int) entity.hots);
        amount.setText(String.format(getString(R.string.bountytask_new_commit_reward), ClipboardUtil.formatPrice(entity.amount)));
        content.setText(entity.content);
        adapter = new ImgAdapter(this, false, false, 6);
        gridview.setAdapter(adapter);
        // With no images the grid and its title keep their layout visibility; the adapter is still
        // attached, just empty.
        if (entity.img_str != null && entity.img_str.size() > 0) {
            gridview_title.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.VISIBLE);
            adapter.getList().addAll(entity.img_str);
            adapter.notifyDataSetChanged();
        }
        // The end time is paired with the auto or manual label, chosen only by is_auto == 1; any
        // other value gives the manual label.
        end_time.setText(String.format(getString(R.string.bountytask_new_commit_end_time), entity.end_time, (entity.is_auto == 1) ? getString(R.string.bountytask_new_set_public_auto) : getString(R.string.bountytask_new_set_public_unauto)));
        // client_type codes: "10" shows iOS plus Android, "1" only iOS, "0" only Android; any
        // other non-empty value leaves the text as laid out.
        if (!TextUtils.isEmpty(entity.client_type)) {
            if (entity.client_type.equals("10")) {
                client_type.setText(String.format(getString(R.string.bountytask_new_commit_client_type), getString(R.string.ios) + getString(R.string.and) + getString(R.string.android)));
            } else if (entity.client_type.equals("1")) {
                client_type.setText(String.format(getString(R.string.bountytask_new_commit_client_type), getString(R.string.bountytask_new_commit_client_type_only) + getString(R.string.ios)));
            } else if (entity.client_type.equals("0")) {
                client_type.setText(String.format(getString(R.string.bountytask_new_commit_client_type), getString(R.string.bountytask_new_commit_client_type_only) + getString(R.string.android)));
            }
        }
        // Total reward is the count times the unit reward, for example 10 tasks at 2.5 give 25.
        // This value fills three views and is later sent as the amount in addRewardTaskPayInfo.
        entity.task_amount = entity.task_number * entity.amount;
        reward_detail.setText(String.format(getString(R.string.bountytask_new_commit_reward_detail), ClipboardUtil.formatPrice(entity.task_amount), entity.reward_name));
        amount_total.setText(ClipboardUtil.formatPrice(entity.task_amount) + getString(R.string.money_txt));
        pay_total.setText(getString(R.string.money) + ClipboardUtil.formatPrice(entity.task_amount));
        initTaskState();
    }

    /**
     * Called after onCreate and again after each successful submit or cancel. It resets every
     * operation view to GONE first, so buttons from an earlier state never stay visible after
     * task_state changes.
     */
    private void initTaskState() {
        layout_operate_default.setVisibility(View.GONE);
        layout_operate_check.setVisibility(View.GONE);
        findViewById(R.id.pay_info).setVisibility(View.GONE);
        findViewById(R.id.cancel).setVisibility(View.GONE);
        findViewById(R.id.commit).setVisibility(View.GONE);
        findViewById(R.id.approval).setVisibility(View.GONE);
        findViewById(R.id.finished).setVisibility(View.GONE);
        findViewById(R.id.canceled).setVisibility(View.GONE);
        findViewById(R.id.pay).setVisibility(View.GONE);
        findViewById(R.id.release).setVisibility(View.GONE);
        // -1 shows pay info and commit labelled as pay; 0 shows only the check layout; 1 pay info
        // and approval; 2 cancel and pay with no pay info; 3 pay info, cancel and commit labelled
        // as resubmit; 4 cancel and release; 5 pay info and finished; 6 pay info and canceled. Any
        // other value leaves all of them hidden and the status image unchanged.
        switch (entity.task_state) {
            case -1:
                state.setImageResource(R.drawable.pic_querenxuqiu);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.pay_info).setVisibility(View.VISIBLE);
                findViewById(R.id.commit).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.commit)).setText(R.string.bountytask_new_commit_btn_pay);
                break;
            case 0:
                state.setImageResource(R.drawable.pic_querenxuqiu);
                layout_operate_check.setVisibility(View.VISIBLE);
                break;
            case 1:
                state.setImageResource(R.drawable.pic_shenhewancheng);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.pay_info).setVisibility(View.VISIBLE);
                findViewById(R.id.approval).setVisibility(View.VISIBLE);
                break;
            case 2:
                state.setImageResource(R.drawable.pic_querenxuqiu);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.pay).setVisibility(View.VISIBLE);
                break;
            case 3:
                state.setImageResource(R.drawable.pic_querenxuqiu);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.pay_info).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.commit).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.commit)).setText(R.string.bountytask_new_commit_btn_recommit);
                break;
            case 4:
                state.setImageResource(R.drawable.pic_shenhewancheng);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.release).setVisibility(View.VISIBLE);
                break;
            case 5:
                state.setImageResource(R.drawable.pic_shenhewancheng);
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.pay_info).setVisibility(View.VISIBLE);
                findViewById(R.id.finished).setVisibility(View.VISIBLE);
                break;
            case 6:
                // pay_status 0 gives one image, pay_status 1 with review_status 2 another, and
                // pay_status 1 with review_status 1 a third; any other pair keeps whatever image
                // was already set.
                if (entity.pay_status == 0) {
                    state.setImageResource(R.drawable.pic_querenxuqiu);
                } else if (entity.pay_status == 1 && entity.review_status == 2) {
                    state.setImageResource(R.drawable.pic_faburenwubeibohui);
                } else if (entity.pay_status == 1 && entity.review_status == 1) {
                    state.setImageResource(R.drawable.pic_shenhewancheng);
                }
                layout_operate_default.setVisibility(View.VISIBLE);
                findViewById(R.id.pay_info).setVisibility(View.VISIBLE);
                findViewById(R.id.canceled).setVisibility(View.VISIBLE);
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored, and only the finish action closes the screen.
            if (intent != null) {
                if (intent.getAction().equals("com.u3c4u.b2bapp.FINISH_NEWTASK_COMMIT")) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example if onCreate stopped before registering it. Catching it keeps
        // super.onDestroy reachable.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds the request on a background thread because the icon thumbnail and every local image
     * are encoded there. onPostExecute runs on the main thread and hands the JSON to handleResult,
     * which starts the HTTP post. It is executed with no arguments, and params is unused.
     */
    private class AddRewardTaskTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return buildRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            handleResult(jsonObject);
        }

        protected JSONObject buildRequest(String... params) {
            JSONObject json = new JSONObject();
            try {
                // A task id of 0 is sent as an empty string and any other id as its number.
                // addRewardTask stores the id the server returns, so a later resubmit from the
                // same screen sends it.
                json.put("RewardTaskAction", "add_reward_task");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("t_id", entity.id == 0 ? "" : entity.id);
                // Only title and content are URL-encoded as UTF-8; the remaining strings are sent
                // as they are.
                json.put("title", URLEncoder.encode(entity.title, "utf-8"));
                List<ImgEntity> list = new ArrayList<ImgEntity>();
                // Only the first iconList entry is sent, as a thumbnail encoded with size argument
                // 128 and a generated file name ending in .png. The field holds toJson2 output, or
                // an empty string when there is no local icon.
                if (entity.iconList != null && entity.iconList.size() > 0) {
                    ImgEntity imgEntity = new ImgEntity();
                    String base64 = NetworkUtil.encodeThumbnail(entity.iconList.get(0).imgPath, 128);
                    String imgname = NetworkUtil.generateFileName() + ".png";
                    imgEntity.imgstr = base64;
                    imgEntity.imgname = imgname;
                    list.add(imgEntity);
                }
                json.put("icon", (list == null || list.size() == 0) ? "" : JsonUtil.toJson2(list));
                json.put("content", URLEncoder.encode(entity.content, "utf-8"));
                json.put("min_num_img", entity.min_num_img);
                json.put("img_count", entity.img_count);
                // Images that already have a URL send only their file name with an empty imgstr,
                // for example ".../img/b.jpg" gives "b.jpg". Local images send encoded data with
                // an empty name. Entries with neither value are dropped.
                List<ImgEntity> list1 = new ArrayList<ImgEntity>();
                if (entity.img_str != null && entity.img_str.size() > 0) {
                    for (int i = 0; i < entity.img_str.size(); i++) {
                        String url = entity.img_str.get(i).img_url;
                        String path = entity.img_str.get(i).imgPath;
                        if (!TextUtils.isEmpty(url)) {
                            ImgEntity imgEntity = new ImgEntity();
                            imgEntity.imgstr = "";
                            imgEntity.imgname = url.substring((url.lastIndexOf(File.separator) + 1), url.length());
                            list1.add(imgEntity);
                        } else if (!TextUtils.isEmpty(path)) {
                            ImgEntity imgEntity = new ImgEntity();
                            imgEntity.imgstr = NetworkUtil.encodeImage(path);
                            imgEntity.imgname = "";
                            list1.add(imgEntity);
                        }
                    }
                }
                // An empty string, not an empty JSON array, is sent when no image qualifies.
                json.put("img_str", (list1 == null || list1.size() == 0) ? "" : JsonUtil.toJson2(list1));
                json.put("task_number", entity.task_number);
                json.put("amount", entity.amount);
                json.put("end_time", entity.end_time);
                json.put("is_auto", entity.is_auto);
                json.put("client_type", entity.client_type);
                json.put("mobile", entity.mobile);
                json.put("task_type", entity.t_type);
                json.put("reward_type", entity.reward_type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return json;
        }

        /**
         * On a null result it closes the progress dialog opened in onClick. Otherwise that dialog
         * stays open until the HTTP response in addRewardTask hides it.
         */
        protected void handleResult(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                hideProgressDialog();
                showToast(R.string.requesterror);
                return;
            }
            addRewardTask(result);
        }
    }

    @Override
    public void onClick(View view) {
        // Back finishes the screen and the option icon opens the FAQ. The rest act on the task and
        // read entity.task_state or entity.id.
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_icon:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.shangjinFaqUrl));
                break;
            case R.id.cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // States 3 and 4 get the second cancel message; every other state gets the first.
                // The dialog can't be dismissed without choosing a button.
                builder.setCancelable(false)
                        .setMessage((entity.task_state != 4 && entity.task_state != 3) ? R.string.bountytask_new_dialog_cancel_msg : R.string.bountytask_new_dialog_cancel_msg2)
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
            case R.id.commit:
            // Commit and pay share one submission path; addRewardTask decides what happens
            // afterwards from task_state.
            case R.id.pay:
                showProgressDialog(R.string.loading);
                new AddRewardTaskTask().execute();
                break;
            case R.id.release:
                showReleaseDialog();
                break;
            case R.id.icon:
                // Builds a one-item list carrying the remote URL and/or the cached local path, and
                // opens the image viewer at position 0.
                List<ImgEntity> list = new ArrayList<ImgEntity>();
                ImgEntity imgEntity = new ImgEntity();
                if (!TextUtils.isEmpty(entity.icon)) {
                    imgEntity.img_url = entity.icon;
                }
                if (entity.iconList != null && entity.iconList.size() > 0) {
                    String path = entity.iconList.get(0).imgPath;
                    if (!TextUtils.isEmpty(path)) {
                        imgEntity.imgPath = path;
                    }
                }
                list.add(imgEntity);
                startActivity(new Intent(this, ImageDetailActivity.class).putExtra("list", (Serializable) list).putExtra("position", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Posts the built JSON. On code "0000" it tells the set and description screens to close and
     * the list to refresh, and stores the returned id. A task in state 3 moves to 0 and is not
     * paid again; any other state moves to 2 and chains the pay-info request.
     */
    private void addRewardTask(JSONObject json) {
        try {
            final AsyncHttpUtils utils = new AsyncHttpUtils();
            utils.post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, final String content, Throwable error) {
                    hideProgressDialog();
                    // Any reply without Code "0000" shows the server's Message if present,
                    // otherwise the generic error.
                    LongResponse resp = JsonUtil.fromJson3(content, LongResponse.class);
                    if (resp != null && !TextUtils.isEmpty(resp.Code) && resp.Code.equals("0000")) {
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_SET"));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_DESC"));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
                        entity.id = resp.Data;
                        if (entity.task_state == 3) {
                            entity.task_state = 0;
                        } else {
                            entity.task_state = 2;
                            // The dialog was hidden at the top of this callback, so it is reopened
                            // to cover the pay-info request.
                            showProgressDialog(R.string.loading);
                            addRewardTaskPayInfo();
                        }
                        // Redraws buttons for the new state. In state 2 cancel and pay are
                        // visible, so paying can be retried with the stored id if the payment
                        // screen is left.
                        initTaskState();
                    } else if (resp != null && !TextUtils.isEmpty(resp.Message)) {
                        showToast(resp.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the seller and task id. On success it shows the server's Data text when present,
     * moves the task to state 6, redraws, and notifies the same three screens as a submit.
     */
    private void cancelRewardTask() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "cancel_reward_task");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", entity.id);
            final AsyncHttpUtils utils = new AsyncHttpUtils();
            utils.post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, final String content, Throwable error) {
                    hideProgressDialog();
                    StringResponse resp = JsonUtil.fromJson3(content, StringResponse.class);
                    if (resp != null && !TextUtils.isEmpty(resp.Code) && resp.Code.equals("0000")) {
                        if (!TextUtils.isEmpty(resp.Data)) {
                            showToast(resp.Data);
                        }
                        // State 6's image depends on pay_status and review_status, which this
                        // reply doesn't change, so those fields decide the image shown.
                        entity.task_state = 6;
                        initTaskState();
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_SET"));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_DESC"));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
                    } else if (resp != null && !TextUtils.isEmpty(resp.Message)) {
                        showToast(resp.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the computed task_amount with the id just stored by addRewardTask. The reply's Data is
     * used as the order id for GoldTicketPayActivity, with order type 3 and the full entity.
     */
    private void addRewardTaskPayInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "add_reward_task_pay_info");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", entity.id);
            json.put("amount", entity.task_amount);
            final AsyncHttpUtils utils = new AsyncHttpUtils();
            utils.post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, final String content, Throwable error) {
                    hideProgressDialog();
                    StringResponse resp = JsonUtil.fromJson3(content, StringResponse.class);
                    if (resp != null && !TextUtils.isEmpty(resp.Code) && resp.Code.equals("0000")) {
                        startActivity(new Intent(NewTaskCommitActivity.this, GoldTicketPayActivity.class)
                                .putExtra("orderId", resp.Data)
                                .putExtra("ordertype", 3)
                                .putExtra("rewardTaskEntity", entity));
                    } else if (resp != null && !TextUtils.isEmpty(resp.Message)) {
                        showToast(resp.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reuses the task dialog layout with a release image; its confirm button is the only path from
     * here to releaseRewardTask.
     */
    private void showReleaseDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_newtask_dialog, null);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.pic_lijishangxian);
        ((TextView) view.findViewById(R.id.i_see)).setText(R.string.confirm);
        view.findViewById(R.id.i_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the progress dialog shown before the request, and
                // the response callback hides it.
                dialog.dismiss();
                showProgressDialog(R.string.loading);
                releaseRewardTask();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * On success only the list-refresh broadcast is sent before this screen finishes; failures
     * show the server message or the generic error and leave the screen open.
     */
    private void releaseRewardTask() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "release_reward_task");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", entity.id);
            final AsyncHttpUtils utils = new AsyncHttpUtils();
            utils.post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, final String content, Throwable error) {
                    hideProgressDialog();
                    StringResponse resp = JsonUtil.fromJson3(content, StringResponse.class);
                    if (resp != null && !TextUtils.isEmpty(resp.Code) && resp.Code.equals("0000")) {
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
                        finish();
                    } else if (resp != null && !TextUtils.isEmpty(resp.Message)) {
                        showToast(resp.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
}
