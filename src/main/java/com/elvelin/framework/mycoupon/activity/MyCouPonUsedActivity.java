/*
 * A pager fragment that lists used coupons for the seller in the host activity's UserEntity extra.
 * The first load waits until setMenuVisibility reports the page visible after its views exist.
 * Pull-to-refresh reloads from the start, and the footer loads the next page. UsedCouponsTask
 * posts get_coupons with is_use 1 and a cursor taken from the last coupon's Id. On the UI thread
 * it then replaces or appends rows, updates the footer and toggles the empty view.
 */
package com.elvelin.framework.mycoupon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.mycoupon.adapter.MyCouponUnUsedAdapter;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyCouponEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

/**
 * 已使用（我的优惠券第三页）：ActivityAction get_coupons，is_use "1"，cid 为上一页最后一张的 Id；
 * 下拉刷新，底部“加载更多”。第一次显示时才加载。
 */
public class MyCouPonUsedActivity extends SuperFragment implements View.OnClickListener {
    private UserEntity userEntity;
    private MyCouponUnUsedAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private TextView moreText;
    /**
     * Set when the first visible load starts, so later visibility changes do not reload.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_red, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // UserEntity comes only from the host intent; the task reads its seller id.
        userEntity = (UserEntity) getActivity().getIntent().getSerializableExtra("UserEntity");
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh passes false, so the list is cleared when the reply arrives.
                new UsedCouponsTask().execute(false);
            }
        });
        // Hides the layout's own footer widgets; the list uses the inflated footer added below
        // instead.
        view.findViewById(R.id.more_progressbar).setVisibility(View.GONE);
        view.findViewById(R.id.more_text).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.myfriend_listView);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
        footer.findViewById(R.id.more_progressbar).setVisibility(View.GONE);
        moreText = (TextView) footer.findViewById(R.id.more_text);
        moreText.setOnClickListener(this);
        // The footer is not selectable as a list item; taps reach it only through moreText's
        // listener.
        listView.addFooterView(footer, null, false);
        adapter = new MyCouponUnUsedAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // adapter != null means the views are built. setMenuVisibility can fire before
        // onViewCreated, and then the first load waits for a later visible call.
        if (menuVisible && !loaded && adapter != null) {
            loaded = true;
            showProgressDialog(R.string.loading);
            new UsedCouponsTask().execute(false);
        }
    }

    @Override
    public void onClick(View v) {
        showProgressDialog(R.string.loading);
        // A footer tap asks for the next page; with an empty list, the task falls back to a fresh
        // load.
        new UsedCouponsTask().execute(true);
    }

    /** 参数 true 为加载下一页，false 从头加载 */
    private class UsedCouponsTask extends AsyncTask<Boolean, Void, String> {
        private boolean more;

        @Override
        protected String doInBackground(Boolean... params) {
            // A next-page request with no rows becomes a fresh load with cursor 0.
            more = params[0] && adapter.getList().size() > 0;
            try {
                JSONObject json = new JSONObject();
                json.put("ActivityAction", "get_coupons");
                json.put("user_id", userEntity.getSeller_id());
                json.put("user_type", "0");
                json.put("is_use", "1");
                // Cursor paging: if the shown rows end at Id 57, the request sends cid 57, while
                // "0" starts from the top.
                json.put("cid", more ? adapter.getList().get(adapter.getList().size() - 1).Id : "0");
                return new SoapClient().postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // Both the progress dialog and the pull header are closed, whichever of them started
            // the task.
            ptrFrame.refreshComplete();
            if (result == null) {
                showToast(R.string.dataerr);
                return;
            }
            MyCouponEntityResponse response = JsonUtil.fromJson3(result, MyCouponEntityResponse.class);
            // Fresh loads clear the list only after a reply arrives, so a failed post keeps the
            // old rows.
            if (!more) {
                adapter.getList().clear();
            }
            // A reply that does not parse, null Data and an empty page all count as no more data.
            boolean none = response == null || response.Data == null || response.Data.isEmpty();
            if (!none) {
                adapter.getList().addAll(response.Data);
            }
            adapter.notifyDataSetChanged();
            // Any non-empty page keeps the more text, even a page of a single row.
            moreText.setText(none ? R.string.footerview_nomore : R.string.footerview_more);
            // getView may be null once the fragment's view is gone, so both branches check for it.
            if (adapter.getList().isEmpty() && getView() != null) {
                getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.emptyview_text)).setText("暂无已使用优惠券哦～");
            } else if (getView() != null) {
                getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
            }
        }
    }
}
