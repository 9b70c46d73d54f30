/*
 * Shows one participant's submission for a published bounty task and lets the publisher answer it
 * with state 3 through a confirm dialog or state 4 through LaunchMXPopupWindow. The
 * LaunchPartMXEntity arrives as an intent extra. initView fills the header and adds one row per
 * review_list entry, each with the submission, any review note and an image grid. Both answers
 * call UpdateTask with the text stored under the preference key launch_mx_txt. A response Code of
 * 0000 clears that text and closes the screen.
 */
package com.elvelin.framework.bountytask.launch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.ImageDetailActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.adapter.BountyGuidViewAdapter;
import com.elvelin.framework.bountytask.entity.LaunchPartMXEntity;
import com.elvelin.framework.bountytask.photo.activity.NoScrollGridView;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 已发布-审核赏金任务信息
 */
public class LaunchAuditTaskActivity extends SuperActivity implements View.OnClickListener {
    private ImageView partuser_img;
    private TextView partuser_name;
    private TextView partuser_time;
    private ImageView partuser_state;
    private TextView partuser_num;
    private LinearLayout mx_parent;
    /**
     * Holds a fresh UserEntity until initView replaces it with the stored one; UpdateTask reads
     * its seller id.
     */
    private UserEntity userEntity;
    private LaunchPartMXEntity mxEntity;
    private TextView mx_detail_btn1;
    private TextView mx_detail_btn2;
    // 复审内容
    private LinearLayout linear_mxdetail_review;
    // 提交的内容
    private LinearLayout linear_mxdetail_submit;
    private BountyGuidViewAdapter guidViewAdapter;
    /**
     * A new popup is created each time the first button is tapped, and itemsOnClick dismisses the
     * latest one.
     */
    private LaunchMXPopupWindow launchMXPopupWindow;


    public LaunchAuditTaskActivity() {
        this.userEntity = new UserEntity();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.bountytask_new_launth_partmx);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // -1 for both width and height is MATCH_PARENT, so the custom title view fills the action
        // bar and is centered.
        ActionBar.LayoutParams localLayoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER);
        View localView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(localView, localLayoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The back arrow lives in the custom action bar view and is handled by onClick, like the
        // two buttons.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.bountytask_launch_sh_task);
        // initView must run before initEvent, since it assigns the two buttons that initEvent
        // attaches listeners to.
        initView();
        initEvent();
    }

    private void initEvent() {
        mx_detail_btn1.setOnClickListener(this);
        mx_detail_btn2.setOnClickListener(this);
    }

    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();
        // The extra must be present, because every later step dereferences mxEntity without a null
        // check.
        mxEntity = (LaunchPartMXEntity) getIntent().getSerializableExtra("LaunchPartMXEntity");
        partuser_img = (ImageView) findViewById(R.id.mximg);
        partuser_name = (TextView) findViewById(R.id.mx_name);
        partuser_time = (TextView) findViewById(R.id.mx_time);
        partuser_state = (ImageView) findViewById(R.id.mx_state);
        partuser_num = (TextView) findViewById(R.id.mx_num);
        mx_parent = (LinearLayout) findViewById(R.id.mx_parent);
        mx_detail_btn1 = (TextView) findViewById(R.id.mx_detail_btn1);
        mx_detail_btn2 = (TextView) findViewById(R.id.mx_detail_btn2);
        AvatarLoader.loadRoundedThumbnail(this, mxEntity.logo_url, partuser_img, 60, R.drawable.ico_my_head);
        partuser_name.setText(mxEntity.nick_name);
        partuser_time.setText(getString(R.string.bountytask_part_time) + mxEntity.open_date);
        // Unlike the list row, a join count of 1 still shows the badge here; only 0 hides it.
        if (mxEntity.join_count != 0) {
            partuser_num.setText(getString(R.string.bountytask_launch_mx_task) + "X" + mxEntity.join_count);
            partuser_num.setVisibility(View.VISIBLE);
        } else {
            partuser_num.setVisibility(View.GONE);
        }
        // Only state 2 shows the two action buttons. States 4, 5 and 12 hide them, and any other
        // state leaves the icon and buttons as the layout defines them.
        if (mxEntity.state == 2) {// 待审核
            partuser_state.setImageResource(R.drawable.pic_daishenhe);
            mx_detail_btn1.setVisibility(View.VISIBLE);
            mx_detail_btn2.setVisibility(View.VISIBLE);
            mx_detail_btn1.setText(getString(R.string.bountytask_new_bh_txt));
            mx_detail_btn1.setBackgroundResource(R.color.bountytask_single_bh);
            mx_detail_btn2.setText(getString(R.string.bountytask_record_submit_true));
            mx_detail_btn2.setBackgroundResource(R.color.bountytask_more);
        } else if (mxEntity.state == 4) {// 已驳回
            partuser_state.setImageResource(R.drawable.pic_bohui);
            mx_detail_btn1.setVisibility(View.GONE);
            mx_detail_btn2.setVisibility(View.GONE);
            mx_detail_btn1.setText(getString(R.string.bountytask_new_bh_txt));
            mx_detail_btn1.setBackgroundResource(R.color.bountytask_single_bh);
            mx_detail_btn2.setText(getString(R.string.bountytask_record_submit_true));
            mx_detail_btn2.setBackgroundResource(R.color.bountytask_more);
        } else if (mxEntity.state == 5) {// 已完成
            partuser_state.setImageResource(R.drawable.pic_yiwancheng);
            mx_detail_btn1.setVisibility(View.GONE);
            mx_detail_btn2.setVisibility(View.GONE);
            mx_detail_btn1.setText(getString(R.string.bountytask_new_bh_txt));
            mx_detail_btn2.setText(getString(R.string.bountytask_record_submit_true));
        } else if (mxEntity.state == 12) {// 任务异常
            partuser_state.setImageResource(R.drawable.pic_yichang);
            mx_detail_btn1.setVisibility(View.GONE);
            mx_detail_btn2.setVisibility(View.GONE);
            mx_detail_btn1.setText(getString(R.string.bountytask_new_bh_txt));
            mx_detail_btn2.setText(getString(R.string.bountytask_record_submit_true));
        }

        linear_mxdetail_submit = (LinearLayout) findViewById(R.id.linear_mxdetail_submit);
        linear_mxdetail_review = (LinearLayout) findViewById(R.id.linear_mxdetail_review);
        // Each review entry becomes its own inflated row, appended to linear_mxdetail_submit in
        // list order.
        if (mxEntity.review_list != null) {
            if (mxEntity.review_list.size() != 0) {
                for (int i = 0; i < mxEntity.review_list.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.bountytask_new_launth_partmx_cen, null);
                    TextView mxdetail_submit_txt = (TextView) view.findViewById(R.id.mxdetail_submit_txt);// 提交时间
                    TextView mx_content = (TextView) view.findViewById(R.id.mx_content);// 提交内容
                    LinearLayout bh_parent = (LinearLayout) view.findViewById(R.id.bh_parent);// 复审层
                    // An empty review_date hides the note block for that entry; otherwise its date
                    // and content are shown.
                    if (TextUtils.isEmpty(mxEntity.review_list.get(i).review_date)) {
                        bh_parent.setVisibility(View.GONE);
                    } else {
                        TextView mxdetail_review_txt = (TextView) view.findViewById(R.id.mxdetail_review_txt);// 驳回时间
                        TextView mx_review_content = (TextView) view.findViewById(R.id.mx_review_content);// 驳回内容
                        mxdetail_review_txt.setText(mxEntity.review_list.get(i).review_date + " " + getString(R.string.bountytask_new_shbh_txt));
                        mx_review_content.setText(mxEntity.review_list.get(i).review_content);
                        bh_parent.setVisibility(View.VISIBLE);
                    }
                    NoScrollGridView noScrollgridview = (NoScrollGridView) view.findViewById(R.id.noScrollgridview);
                    // Each row gets its own adapter; the field is overwritten on every iteration
                    // and ends up holding the last row's adapter.
                    guidViewAdapter = new BountyGuidViewAdapter(LaunchAuditTaskActivity.this);
                    noScrollgridview.setAdapter(guidViewAdapter);
                    mxdetail_submit_txt.setText(mxEntity.review_list.get(i).submit_date + " " + getString(R.string.advicesubmit));
                    mx_content.setText(mxEntity.review_list.get(i).submit_content);
                    // Images are added only when img_str is non-null and non-empty; otherwise the
                    // grid stays empty.
                    if (mxEntity.review_list.get(i).img_str != null) {
                        if (mxEntity.review_list.get(i).img_str.size() != 0) {
                            guidViewAdapter.getList().addAll(mxEntity.review_list.get(i).img_str);
                            guidViewAdapter.notifyDataSetChanged();
                        }
                    }
                    // A final copy of the loop index lets the click listener open the images of
                    // the row it belongs to, starting at the tapped position.
                    final int reviewIndex = i;
                    noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            LaunchAuditTaskActivity.this.startActivity(new Intent(LaunchAuditTaskActivity.this, ImageDetailActivity.class).putExtra("list", (Serializable) mxEntity.review_list.get(reviewIndex).img_str).putExtra("position", position));
                        }
                    });
                    linear_mxdetail_submit.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes the screen without sending anything.
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.mx_detail_btn1:
                // The popup's buttons route to itemsOnClick, and it is shown at the bottom of the
                // mxpart_parent view.
                launchMXPopupWindow = new LaunchMXPopupWindow(this, itemsOnClick);
                launchMXPopupWindow.showAtLocation((View) findViewById(R.id.mxpart_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Sets the window to full opacity, so the screen behind the popup is not dimmed.
                backgroundAlpha(1f);
                break;
            case R.id.mx_detail_btn2://审核
                // The message joins the reward name, amount and currency label; confirming sends
                // state 3.
                AlertDialog dialod_sh = new AlertDialog.Builder(this).setMessage(getString(R.string.bountytask_launch_shenhe) + mxEntity.reward_name + mxEntity.amount + getString(R.string.bountytask_part_yuan)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The progress dialog stays up until the response handler hides it.
                        showProgressDialog(R.string.loading);
                        UpdateTask(PreferenceHelper.getInstance().getPreferences().getString("launch_mx_txt", ""), mxEntity.Id, "3");
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
                dialod_sh.show();
                break;
        }
    }

    /**
     * Handles the popup. Its first button clears the saved text and closes the popup. Its second
     * sends state 4 with the text saved under launch_mx_txt.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mx_popup_btn1:// 驳回 返回
                    // Clearing the key means a later request sends an empty review text unless the
                    // key is written again.
                    PreferenceHelper.getInstance().putString("launch_mx_txt", "");
                    launchMXPopupWindow.dismiss();
                    break;
                case R.id.mx_popup_btn2:// 发送
                    // Unlike the first button, this one does not dismiss the popup; on success the
                    // activity finishes.
                    showProgressDialog(R.string.loading);
                    UpdateTask(PreferenceHelper.getInstance().getPreferences().getString("launch_mx_txt", ""), mxEntity.Id, "4");
                    break;
                default:
                    break;
            }
        }
    };

    // 审核任务
    private void UpdateTask(String review_content, int id, final String state) {
        // Posts one review_task request with the seller id, the new state as a string and the
        // submission id. The review text is URL-encoded as UTF-8 before it goes into the JSON
        // body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RewardTaskAction", "review_task");
            jsonObject.put("seller_id", userEntity.getSeller_id());
            jsonObject.put("state", state);
            jsonObject.put("d_id", id);
            jsonObject.put("review_content", URLEncoder.encode(review_content, "utf-8"));
            jsonObject.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.post(jsonObject.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int paramInt, String response, Throwable error) {
                    try {
                        // Exceptions from parsing, such as a missing Code or Message key, are
                        // printed and shown as a data error. The progress dialog is hidden before
                        // parsing starts.
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.dataerr);
                    }
                }

                private void handleResponse(String dataStr) throws Exception {
                    hideProgressDialog();
                    // A null body shows the data error toast and leaves the screen open.
                    if (dataStr == null) {
                        showToast(R.string.dataerr);
                    } else {
                        JSONObject jsonObject = new JSONObject(dataStr);
                        String Message = jsonObject.getString("Message");
                        // Only Code 0000 counts as success, which clears the saved text and
                        // finishes the screen. The server's Message is shown as a toast in either
                        // case.
                        if (jsonObject.getString("Code").equals("0000")) {
                            PreferenceHelper.getInstance().putString("launch_mx_txt", "");
                            finish();
                        }
                        showToast(Message);

                    }
                }
            });
        } catch (Exception e) {
            // If building the request fails, nothing is sent and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Sets the whole window's alpha: 1f is fully opaque, and lower values make the window
     * see-through.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
