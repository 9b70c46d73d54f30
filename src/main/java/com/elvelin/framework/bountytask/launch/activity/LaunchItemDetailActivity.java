/*
 * Shows the participants of one task the seller published. onCreate builds a header from the task
 * passed in the intent and sets up the list with LaunchPartMXAdapter. load() posts a
 * get_join_detail_list request and replaces the adapter's rows with the result. The task id comes
 * from the launch_mx_tid preference, not from the intent entity. The started flag makes every
 * resume after the first one reload the list.
 */
package com.elvelin.framework.bountytask.launch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperListActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.adapter.LaunchPartMXAdapter;
import com.elvelin.framework.bountytask.entity.LaunchPartMXEntity;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的任务的参与明细：任务概要 + 参与者列表（LaunchPartMXAdapter，点一条进审核页）。
 * extra "RewardTaskEntity" 任务，"showType" "1" 全部明细 / "2" 查看审核；任务 id 取 launch_mx_tid。
 * 审核回来（onResume）重新加载。
 */
public class LaunchItemDetailActivity extends SuperListActivity {
    private LaunchPartMXAdapter adapter;
    /**
     * Stays false until the first onResume finishes. After that, each resume triggers a reload.
     */
    private boolean started;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardTaskEntity task = (RewardTaskEntity) getIntent().getSerializableExtra("RewardTaskEntity");
        adapter = new LaunchPartMXAdapter(this);
        TextView head = new TextView(this);
        head.setPadding(24, 24, 24, 24);
        // The header text is formatted from the task title, its join count and its task number.
        // The padding above is in pixels.
        head.setText(getString(R.string.s3_launch_detail_head, task.title, task.join_count, task.task_number));
        initList(R.string.s3_launch_detail_title, adapter);
        // Passing false makes the header row unselectable, so taps on it never reach the adapter's
        // click handling.
        listView.addHeaderView(head, null, false);
        // 旧版 ListView 只认 setAdapter 之前加的表头，所以再设一次
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set after this check. The onResume that follows onCreate therefore skips
        // load(), and each later return to this screen fetches fresh rows.
        if (started) {
            load();
        }
        started = true;
    }

    @Override
    protected void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_join_detail_list");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            // The server filters by this id. If the preference was never written, an empty string
            // is sent.
            json.put("t_id", PreferenceHelper.getInstance().getPreferences().getString("launch_mx_tid", ""));
            // The raw extra is forwarded as is: "1" for all rows, "2" for the review view. A
            // missing extra puts null in the JSON.
            json.put("show_type", getIntent().getStringExtra("showType"));
            postList(json, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl,
                    new TypeToken<ListResponse<LaunchPartMXEntity>>() {}.getType(), (OnData<LaunchPartMXEntity>) data -> {
                        // The callback replaces the rows instead of appending to them, so repeated
                        // reloads never duplicate entries.
                        adapter.getList().clear();
                        adapter.getList().addAll(data);
                        adapter.notifyDataSetChanged();
                    });
        } catch (JSONException e) {
            // Only the put calls can throw here. If one fails, no request is sent and the list
            // keeps its current rows.
            e.printStackTrace();
        }
    }
}
