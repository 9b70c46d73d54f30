/*
 * Lists the current user's recharge orders in a RecyclerView with pull-to-refresh. getUpdateTask
 * posts the list request, replaces the adapter's list with the response and shows the no-data view
 * when the result is empty. It runs on first load, on a pull, and on an ACTION_RECHARGE_RECORD
 * broadcast, such as the one the order detail sends after a successful cancel. An
 * ACTION_CLOSE_RECHARGERECORD broadcast finishes the screen. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.elvelin.framework.recharge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.recharge.adapter.RechargeRecorkAdapter;
import com.elvelin.framework.recharge.response.RechargeRecordResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

import com.elvelin.framework.api.ApiConfig;

public class RechargeRecordActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Replaced from UserEntityStore in initView and on every reload broadcast. The adapter keeps
     * the object it was created with.
     */
    private UserEntity userEntity = new UserEntity();
    private RecyclerView mRecyclerView;
    private LinearLayout linear_nodata_show;
    private PtrClassicFrameLayout mPtrFrame;// 下拉刷新
    private RechargeRecorkAdapter adapter;

    /**
     * Active only between registerReceiver in onCreate and unregisterReceiver in onDestroy. Both
     * actions must stay in the filter for these branches to be reached.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
				if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_RECHARGE_RECORD")) {
                    // Reloaded before the request, so the seller id is the stored user's at the
                    // time of the broadcast.
                    userEntity = UserEntityStore.loadUserEntity();
                    showProgressDialog(R.string.loading);
                    getUpdateTask();
				}else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD")) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_recork);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.recharge_record);
		  IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_RECHARGE_RECORD");
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD");
        // Paired with unregisterReceiver in onDestroy. The two must stay matched one to one.
        registerReceiver(receiver, intentFilter);
		initView();
    }

    private void initView() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts the same request without the progress dialog. refreshComplete in
                // the callback ends the pull.
                getUpdateTask();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content can be pulled down, that is, when it is
                // scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        userEntity = UserEntityStore.loadUserEntity();
        showProgressDialog(R.string.loading);
        // The request is sent before the RecyclerView, no-data view and adapter are assigned. Its
        // callback uses them, so it relies on the response arriving after initView returns.
        getUpdateTask();
        mRecyclerView = (RecyclerView) this.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        linear_nodata_show = (LinearLayout) this.findViewById(R.id.linear_nodata_show);
        adapter = new RechargeRecorkAdapter(this,userEntity);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * 充值记录
     *
     */
    private void getUpdateTask() {
        try {
            JSONObject object = new JSONObject();
            object.put("UyouRechargeAction", "get_uyourecharge_orders");
            object.put("seller_id",userEntity.getSeller_id());
            object.put("dataFrom", 1);
            String rb = object.toString();
            final AsyncHttpUtils http = new AsyncHttpUtils();
            http.post(rb, ApiConfig.uyouRechargeMainMethod, ApiConfig.uyouRechargeServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int entity, String response, Throwable t) {
                    try {
                        hideProgressDialog();
                        // Called on every response, including the first load, where no pull is
                        // active.
                        mPtrFrame.refreshComplete();
                        RechargeRecordResponse rr = JsonUtil.fromJson3(response,RechargeRecordResponse.class);
                        // The list is cleared before the null check. A failed or empty response
                        // therefore empties the list, and resetListView then shows the no-data
                        // view.
                        adapter.getList().clear();
                        if (rr != null && rr.Data.size() != 0){
                            adapter.getList().addAll(rr.Data);
                            // The no-data view is hidden only here and shown only in
                            // resetListView, so it follows the latest response.
                            linear_nodata_show.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        resetListView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override  
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 重置ListView
     */
    private void resetListView() {
        if (adapter.getList().size() == 0) {
            linear_nodata_show.setVisibility(View.VISIBLE);
        }
    }
}
