/*
 * Lists the users who joined one reward task. load posts get_join_user_list with the seller id and
 * the task id from the "HotFragmentEntity" extra. postList parses a ListResponse of
 * BountyPartUserEntity and hands its rows to the callback. The callback replaces the adapter
 * contents, so each load shows a fresh list rather than appending.
 */
package com.elvelin.framework.bountytask.activity;

import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperListActivity;
import com.elvelin.framework.bountytask.adapter.BountyPartUsetAdapter;
import com.elvelin.framework.bountytask.entity.BountyPartUserEntity;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个悬赏任务的参与用户列表。extra "HotFragmentEntity"：任务 id（字符串）。
 */
public class BountyPartUserActivity extends SuperListActivity {
    private BountyPartUsetAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BountyPartUsetAdapter(this);
        initList(R.string.s3_part_user_title, adapter);
    }

    @Override
    protected void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_join_user_list");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            // The extra holds the task id as a string and is sent as t_id.
            json.put("t_id", getIntent().getStringExtra("HotFragmentEntity"));
            postList(json, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl,
                    new TypeToken<ListResponse<BountyPartUserEntity>>() {}.getType(), (OnData<BountyPartUserEntity>) data -> {
                        adapter.getList().clear();
                        adapter.getList().addAll(data);
                        adapter.notifyDataSetChanged();
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
