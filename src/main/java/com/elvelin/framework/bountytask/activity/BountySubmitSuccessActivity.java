/*
 * Shows the result of a bounty task submission, built from a JSON string kept in preferences under
 * "BountySubmitDesc". initView reads the "state" field and handles three values, "5", "2" and "4".
 * Each sets the progress image and the button's text, colour and enabled state. Each then fills
 * bountytask_guidview with one inflated row per review_list entry, through SubmitContent or
 * ShenHe. Those two methods parse the same string again into a BountySuccessResponse. The button
 * opens BountySubmitActivity for the same task.
 */
package com.elvelin.framework.bountytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.ImageDetailActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.adapter.BountyGuidViewAdapter;
import com.elvelin.framework.bountytask.photo.activity.NoScrollGridView;
import com.elvelin.framework.bountytask.response.BountySuccessResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BountySubmitSuccessActivity extends SuperActivity implements View.OnClickListener {
    /**
     * Replaced in initView by the entity loaded from UserEntityStore.
     */
    UserEntity userEntity = new UserEntity();
    private ImageView record_liucheng;
    private TextView start_date, submit_date, shenh_date, bountytask_show;
    private TextView countdown, submit_but;
    private LinearLayout linear_bountytask_bohui;
    private LinearLayout lly_countdown;
    private LinearLayout bountytask_shenhe, bountytask_guidview;
    private TextView bountytask_success;
    /**
     * Raw JSON from preferences; both row builders parse it again rather than sharing the
     * JSONObject.
     */
    private String Data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bountytask_submit_sucess);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // The custom bar view fills the whole action bar and is centred.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v, layout);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so only
        // the inflated view is drawn.
        getSupportActionBar()
                .setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The back arrow and title live in the custom view, which is attached by now, so the
        // activity's findViewById can reach them.
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.actionbar_title))
                .setText(R.string.bountytask);
        // initView must run first, because initEvent uses submit_but, which initView assigns.
        initView();
        initEvent();
    }


    private void initEvent() {
        submit_but.setOnClickListener(this);
    }


    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();
        bountytask_show = (TextView) findViewById(R.id.bountytask_show);
        start_date = (TextView) findViewById(R.id.start_date);
        submit_date = (TextView) findViewById(R.id.submit_date);
        shenh_date = (TextView) findViewById(R.id.shenh_date);
        submit_but = (TextView) findViewById(R.id.bountytask_success_but);
        countdown = (TextView) findViewById(R.id.countdown);
        bountytask_success = (TextView) findViewById(R.id.bountytask_success);
        record_liucheng = (ImageView) findViewById(R.id.record_liucheng);
        lly_countdown = (LinearLayout) findViewById(R.id.lly_countdown);
        bountytask_guidview = (LinearLayout) findViewById(R.id.bountytask_guidview);
        bountytask_shenhe = (LinearLayout) findViewById(R.id.bountytask_shenhe);
        linear_bountytask_bohui = (LinearLayout) findViewById(R.id.linear_bountytask_bohui);

        // With the empty default nothing below runs, and every view keeps its layout state.
        Data = PreferenceHelper.getInstance().getPreferences().getString("BountySubmitDesc", "");
        if (!TextUtils.isEmpty(Data)) {
            try {
                JSONObject obj = new JSONObject(Data);
                obj.getString("state");
                // State "5" disables the button and shows the top-level "remark" above the history
                // rows.
                if (obj.getString("state").equals("5")) {
                    record_liucheng.setImageResource(R.drawable.bountytask_wancheng);
                    submit_but.setEnabled(false);
                    start_date.setVisibility(View.INVISIBLE);
                    submit_but.setText(getString(R.string.bountytask_record_success));
                    submit_but.setBackgroundResource(R.color.red);
                    bountytask_success.setText(obj.getString("remark"));
                    bountytask_success.setVisibility(View.VISIBLE);
                    SubmitContent(Data);
                } else if (obj.getString("state").equals("2")) {
                    record_liucheng.setImageResource(R.drawable.bountytask_shenhezhong);
                    submit_but.setText(getString(R.string.bountytask_record_shenhe));
                    submit_but.setBackgroundResource(R.color.bountytask_shenhe_color);
                    start_date.setVisibility(View.INVISIBLE);
                    bountytask_success.setVisibility(View.GONE);
                    submit_but.setEnabled(false);
                    bountytask_shenhe.setVisibility(View.GONE);
                    ShenHe(Data, obj.getString("submit_content"));
                } else if (obj.getString("state").equals("4")) {
                    record_liucheng.setImageResource(R.drawable.bountytask_shenhezhong);
                    submit_but.setEnabled(true);
                    start_date.setVisibility(View.INVISIBLE);
                    submit_but.setText(getString(R.string.bountytask_new_bh_btn));
                    submit_but.setBackgroundResource(R.color.red);
                    bountytask_success.setText(obj.getString("remark"));
                    bountytask_success.setVisibility(View.VISIBLE);
                    SubmitContent(Data);
                    showReleaseDialog(obj.getString("review_content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows review_content in a dialog whose single button closes it.
     */
    private void showReleaseDialog(String review_content) {
        // Declared final so the anonymous listener below can dismiss this dialog.
        final AppCompatDialog dialog = new AppCompatDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bountytask_new_launch_bhdialog, null);
        TextView review_content_tv = (TextView) view.findViewById(R.id.review_content);
        review_content_tv.setText(review_content);
        view.findViewById(R.id.i_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.bountytask_success_but:
                // Passes along the "title" and "t_id" extras this activity was started with, plus
                // stateType "3". This activity stays on the back stack.
                startActivity(new Intent(BountySubmitSuccessActivity.this, BountySubmitActivity.class).putExtra("title", getIntent().getStringExtra("title")).putExtra("t_id", getIntent().getStringExtra("t_id")).putExtra("stateType", "3"));
                break;

            default:
                break;
        }

    }


    /**
     * Builds one read-only row per review entry for the under-review state. The adapter gets
     * images only when the entry's img_str is non-null and non-empty. A null parse result adds no
     * rows.
     */
    private void ShenHe(final String data, final String submit_content) {
        final BountySuccessResponse response = JsonUtil.fromJson3(data, BountySuccessResponse.class);
        if (response != null) {
            for (int i = 0; i < response.review_list.size(); i++) {
                // The listener runs later, after the loop has moved on, so it needs a final copy
                // of i to reach its own entry's images.
                final int index = i;
                View view = LayoutInflater.from(this).inflate(R.layout.activity_selectimg, null);
                EditText bountytxt = (EditText) view.findViewById(R.id.bountytxt);
                NoScrollGridView noScrollgridview = (NoScrollGridView) view.findViewById(R.id.noScrollgridview);
                // Disabling the field and taking away its focus together keep the text from being
                // edited or selected for input.
                bountytxt.setEnabled(false);
                bountytxt.setFocusable(false);
                bountytxt.setText(submit_content);
                final BountyGuidViewAdapter adapter = new BountyGuidViewAdapter(this);
                noScrollgridview.setAdapter(adapter);
                if (response.review_list.get(i).img_str != null) {
                    if (response.review_list.get(i).img_str.size() != 0) {
                        adapter.getList().addAll(response.review_list.get(i).img_str);
                        adapter.notifyDataSetChanged();
                    }
                }
                noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast picks the Serializable overload of putExtra. The tapped
                        // position lets the detail screen open on that image.
                        startActivity(new Intent(BountySubmitSuccessActivity.this, ImageDetailActivity.class).putExtra("list", (Serializable) response.review_list.get(index).img_str).putExtra("position", position));
                    }
                });
                bountytask_guidview.addView(view);
            }
        }

    }


    /**
     * Adds a history row for each review entry. Each row has a submit part, always filled, and a
     * review part, filled only when the entry has a review_date.
     */
    private void SubmitContent(String data) {
        final BountySuccessResponse response = JsonUtil.fromJson3(data, BountySuccessResponse.class);
        if (response != null) {
            for (int i = 0; i < response.review_list.size(); i++) {
                final int index = i;
                View view2 = LayoutInflater.from(this).inflate(R.layout.bountytask_new_launth_partmx_cen, null);
                TextView mxdetail_review_txt = (TextView) view2.findViewById(R.id.mxdetail_review_txt);
                TextView mx_review_content = (TextView) view2.findViewById(R.id.mx_review_content);
                // An entry without a review date leaves the review header and content at their
                // layout defaults; only the submit half is set.
                if (!TextUtils.isEmpty(response.review_list.get(i).review_date)) {
                    mxdetail_review_txt.setText(response.review_list.get(i).review_date + getString(R.string.bountytask_new_bh_txt));
                    mx_review_content.setText(response.review_list.get(i).review_content);
                }

                TextView mxdetail_submit_txt = (TextView) view2.findViewById(R.id.mxdetail_submit_txt);
                TextView mx_content = (TextView) view2.findViewById(R.id.mx_content);
                NoScrollGridView noScrollgridview = (NoScrollGridView) view2.findViewById(R.id.noScrollgridview);
                final BountyGuidViewAdapter adapter = new BountyGuidViewAdapter(this);
                noScrollgridview.setAdapter(adapter);
                // The date is joined directly to the label text, e.g. a date followed by the
                // bountytask_record_submit string.
                mxdetail_submit_txt.setText(response.review_list.get(i).submit_date + getString(R.string.bountytask_record_submit));
                mx_content.setText(response.review_list.get(i).submit_content);
                if (response.review_list.get(i).img_str != null) {
                    if (response.review_list.get(i).img_str.size() != 0) {
                        // Images are copied into the adapter's own list, then notifyDataSetChanged
                        // redraws the grid.
                        adapter.getList().addAll(response.review_list.get(i).img_str);
                        adapter.notifyDataSetChanged();
                    }
                }
                noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startActivity(new Intent(BountySubmitSuccessActivity.this, ImageDetailActivity.class).putExtra("list", (Serializable) response.review_list.get(index).img_str).putExtra("position", position));
                    }
                });
                bountytask_guidview.addView(view2);
            }
        }
    }
}
