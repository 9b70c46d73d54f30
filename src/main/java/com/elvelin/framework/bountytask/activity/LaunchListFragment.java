/*
 * Lists the tasks the seller has published. load posts get_reward_task_list and, on a good answer,
 * replaces the adapter rows with the result. It runs when the view is created, on pull-to-refresh
 * and whenever the ACTION_NEWTASK_LIST_REFRESH broadcast arrives. The receiver is registered in
 * onCreateView and removed in onDestroyView, so it lives as long as the view, and the two calls
 * must stay paired.
 */
package com.elvelin.framework.bountytask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.adapter.BountyTaskNewLaunthAdapter;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 悬赏任务页右栏“我发布的”：我发布的任务（BountyTaskNewLaunthAdapter），下拉或收到 ACTION_NEWTASK_LIST_REFRESH 时重载。
 */
public class LaunchListFragment extends SuperFragment {
    private PtrClassicFrameLayout mPtrFrame;
    private BountyTaskNewLaunthAdapter adapter;
    /**
     * Kept in a final field so the same instance reaches both registerReceiver and
     * unregisterReceiver; unregistering an instance that was never registered throws.
     */
    private final BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bounty_task_list_fragment, container, false);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
        adapter = new BountyTaskNewLaunthAdapter(getActivity(), UserEntityStore.loadUserEntity());
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
        // Registered before the first load, so a broadcast that arrives during that load triggers
        // another one.
        getActivity().registerReceiver(refresh, new IntentFilter("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, through the same activity it was registered on.
        getActivity().unregisterReceiver(refresh);
        super.onDestroyView();
    }

    private void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_reward_task_list");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, (status, text, error) -> {
                // Ends the pull animation on every answer, failures included.
                mPtrFrame.refreshComplete();
                ListResponse<RewardTaskEntity> response = JsonUtil.fromJson(text, new TypeToken<ListResponse<RewardTaskEntity>>() {}.getType());
                // Failures leave the current rows. No paging is used, so each success replaces the
                // whole list.
                if (response != null && response.ok()) {
                    adapter.getList().clear();
                    adapter.getList().addAll(response.Data);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
