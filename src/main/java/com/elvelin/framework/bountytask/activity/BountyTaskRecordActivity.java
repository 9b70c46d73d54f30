/*
 * Shows the current seller's reward participation record. load posts get_join_record_list with
 * only the seller id, and the postList callback replaces the adapter rows with the parsed
 * BountyPartUserRecordEntity list. No paging parameters are sent.
 */
package com.elvelin.framework.bountytask.activity;

import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperListActivity;
import com.elvelin.framework.bountytask.adapter.BountyPartUserRecordAdapter;
import com.elvelin.framework.bountytask.entity.BountyPartUserRecordEntity;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的悬赏参与记录（任务大厅右上“参与记录”），点一条进入任务详情。
 */
public class BountyTaskRecordActivity extends SuperListActivity {
    private BountyPartUserRecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BountyPartUserRecordAdapter(this);
        initList(R.string.bountytask_record, adapter);
    }

    @Override
    protected void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_join_record_list");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            postList(json, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl,
                    new TypeToken<ListResponse<BountyPartUserRecordEntity>>() {}.getType(), (OnData<BountyPartUserRecordEntity>) data -> {
                        // Clearing before addAll makes a reload replace the rows instead of
                        // doubling them.
                        adapter.getList().clear();
                        adapter.getList().addAll(data);
                        adapter.notifyDataSetChanged();
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
