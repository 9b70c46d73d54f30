/*
 * Paged goods list for one category. Each request posts the category, sort and page, and its reply
 * either replaces the list (refresh) or appends to it. The first view, pull-to-refresh and the
 * sort broadcast all reload page one, and the footer text loads the next page. A second broadcast
 * swaps between list and grid layouts. The receiver lives from onCreateView to onDestroyView.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.scoreshop.adapter.ScoreAdapter;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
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
 * 积分商城一个分类的商品（ScoreAdapter），参数 "parentid" 为分类 id。下拉刷新、底部“加载更多”；
 * 随 ACTION_PICKSHOPPING_CURRENT_SORT 换排序重载，随 "ACTION_SCORE_SWITCH"+分类 id 在列表和两列网格间切换。
 * 第一个分类用本类，其余用 ScoreShopSingleFragment（同一实现）。
 */
public class ScoreShopAllFragment extends SuperFragment {
    private static final int PAGE_SIZE = 10;
    private String parentId;
    private int sort;
    private ScoreAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout mPtrFrame;
    private TextView moreText;
    /**
     * True while a request is out, which blocks footer clicks from sending a second one.
     */
    private boolean loading;
    /**
     * Set when the last reply returned less than a full page.
     */
    private boolean noMore;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only two actions, so anything else is this category's layout
            // switch.
            if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT")) {
                sort = intent.getIntExtra("sort", 0);
                load(true);
            } else {
                setGrid(intent.getBooleanExtra("isGrid", false));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentId = getArguments() == null ? null : getArguments().getString("parentid");
        View view = inflater.inflate(R.layout.scoreshop_goods_fragment, container, false);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(true);
            }
        });
        View footer = inflater.inflate(R.layout.footerview_new, container, false);
        moreText = (TextView) footer.findViewById(R.id.more_text);
        moreText.setText(R.string.footerview_more);
        // Footer taps load the next page only when no request is pending and more pages may exist.
        moreText.setOnClickListener(v -> {
            if (!loading && !noMore) {
                load(false);
            }
        });
        // A blank View is passed as the header, so row 0 is the header and the footer is last.
        adapter = new ScoreAdapter(getActivity(), UserEntityStore.loadUserEntity(), new View(getActivity()), footer);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        setGrid(false);
        IntentFilter filter = new IntentFilter("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SCORE_SWITCH" + parentId);
        // Registered here and unregistered in onDestroyView, so a view recreated by the pager
        // registers again.
        getActivity().registerReceiver(receiver, filter);
        load(true);
        return view;
    }

    /** 网格时表头、表尾占满两列；重设适配器让已建的行按新样式重建 */
    private void setGrid(boolean isGrid) {
        adapter.setGrid(isGrid);
        if (isGrid) {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 || position == adapter.getItemCount() - 1 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(manager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(adapter);
    }

    /** refresh 为 true 时从第 1 页重载，否则加载下一页 */
    private void load(final boolean refresh) {
        try {
            JSONObject json = new JSONObject();
            json.put("goodAction", "get_integralgoods");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("parentid", parentId);
            json.put("sort", sort);
            // The next page is derived from the count already shown: 20 items at page size 10
            // gives offset 3.
            json.put("offset", refresh ? 1 : adapter.getList().size() / PAGE_SIZE + 1);
            json.put("rows", String.valueOf(PAGE_SIZE));
            loading = true;
            new AsyncHttpUtils().post(json.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, (status, text, error) -> {
                // Clears loading and stops the pull header on every reply, errors included.
                loading = false;
                mPtrFrame.refreshComplete();
                ListResponse<ScoreShopGoodsEntry> response = JsonUtil.fromJson(text, new TypeToken<ListResponse<ScoreShopGoodsEntry>>() {}.getType());
                // A missing reply or missing Data leaves the current list untouched; a server
                // message is shown if present.
                if (response == null || response.Data == null) {
                    if (response != null && !TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    }
                    return;
                }
                // Old items are cleared only after a good reply, so a failed refresh keeps them
                // visible.
                if (refresh) {
                    adapter.getList().clear();
                }
                adapter.getList().addAll(response.Data);
                // A short page ends paging; a last page of exactly 10 needs one more, empty
                // request to find the end.
                noMore = response.Data.size() < PAGE_SIZE;
                moreText.setText(noMore ? R.string.footerview_nomore : R.string.footerview_more);
                adapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            // A JSON building error is logged and no request is sent; loading is set only after
            // the body is complete.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
