/*
 * Reward task list tab with pull-to-refresh and paging by scroll. onCreateView and each pull call
 * load(true). Stopping at the bottom calls load(false), which asks for the rows after the last
 * loaded id. show parses the answer, replaces or appends rows, and sets noMore when a page comes
 * back empty. Subclasses change only sortType.
 */
package com.elvelin.framework.bountytask.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.adapter.BountyTaskAdapter;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 任务大厅“热门”页：悬赏任务列表（BountyTaskAdapter），下拉刷新，滑到底加载下一页。
 * NewFragment、BountyFragment 只换排序方式。
 */
public class HotFragment extends SuperFragment implements AbsListView.OnScrollListener {
    private PtrClassicFrameLayout mPtrFrame;
    private BountyTaskAdapter adapter;
    /**
     * True from sending a request until its answer is shown; it stops the scroll listener from
     * firing a second page request.
     */
    private boolean loading;
    /**
     * Set when a successful page is empty; any later non-empty page, a refresh included, clears
     * it.
     */
    private boolean noMore;

    /** 排序：1 热门，2 最新，3 高赏 */
    protected int sortType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bounty_task_list_fragment, container, false);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(true);
            }
        });
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new BountyTaskAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        load(true);
        return view;
    }

    /** refresh 为 true 时从头加载，否则从最后一条之后加载 */
    private void load(final boolean refresh) {
        List<RewardTaskEntity> list = adapter.getList();
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_task_list");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("sort_type", sortType());
            // Cursor paging by id: a refresh or an empty list sends 0, otherwise the last row's
            // id, so rows ending at id 57 send last_id 57.
            json.put("last_id", refresh || list.isEmpty() ? 0 : list.get(list.size() - 1).id);
            // Set only after the body is built, so a JSON failure doesn't leave it stuck at true.
            loading = true;
            new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl,
                    (status, text, error) -> show(refresh, text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show(boolean refresh, String text) {
        loading = false;
        mPtrFrame.refreshComplete();
        ListResponse<RewardTaskEntity> response = JsonUtil.fromJson(text, new TypeToken<ListResponse<RewardTaskEntity>>() {}.getType());
        // On failure the rows are kept as they are, and only a non-empty server Message is
        // toasted.
        if (response == null || !response.ok()) {
            if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);
            }
            return;
        }
        // A refresh clears the list only after a good answer, so a failed refresh keeps the old
        // rows on screen.
        if (refresh) {
            adapter.getList().clear();
        }
        noMore = response.Data.isEmpty();
        adapter.getList().addAll(response.Data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last item visible, nothing in
        // flight, noMore false and at least one row loaded; the first page is left to load(true).
        if (scrollState == SCROLL_STATE_IDLE && !loading && !noMore && !adapter.getList().isEmpty()
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            load(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
