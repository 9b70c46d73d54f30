/*
 * Lists the user's usable coupons (is_use "0") in a pull-to-refresh list with a load-more footer,
 * and copies a coupon's promo code to the clipboard when its row is tapped. The first load starts
 * as soon as the view is created. loadListData cancels any running LoadUsableCouponsTask and
 * starts a new one in mode 0 (progress dialog), 1 (pull-to-refresh) or 2 (next page). The task
 * posts a JSON request built from the host activity's UserEntity. getData then fills
 * MyCouponUsedAdapter, and resetListView chooses between the empty view and the no-more footer.
 */
package com.elvelin.framework.mycoupon.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.mycoupon.adapter.MyCouponUsedAdapter;
import com.elvelin.framework.mycoupon.entiy.MyCouponEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyCouponEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

/**
 * 可使用
 */
public class MyCouPonUsableActivity extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Replaced in initView by the host activity's "UserEntity" extra; only its seller id is used,
     * as user_id in each request.
     */
    UserEntity userEntity = new UserEntity();
    ListView listView;
    /**
     * Holds first visible position plus visible row count, which is one past the last visible row,
     * with the footer included.
     */
    private int lastVisibleItem;
    MyCouponUsedAdapter mUsedAdapter;
    Drawable topDrawable;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadUsableCouponsTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_red, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        // Bounds are required because the empty view uses setCompoundDrawables, which does not
        // apply the intrinsic size.
        topDrawable = getResources().getDrawable(R.drawable.ico_coupon_none);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        // The load runs last because loadListData and getData need the refresh frame, footer and
        // adapter that initView creates, and the empty view needs the bounded drawable.
        loadListData(0);
    }

    private void initView(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The frame may be pulled only when the library's default test finds the content
                // can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        userEntity = (UserEntity) getActivity().getIntent().getSerializableExtra("UserEntity");
        listView = (ListView) view.findViewById(R.id.myfriend_listView);
        View footerview = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
        footerview.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListData(2);
            }
        });
        listView.setFooterDividersEnabled(false);
        // Added before setAdapter and not selectable, so the footer is the last row and never
        // reaches the item click listener.
        listView.addFooterView(footerview, null, false);
        listView.setOnScrollListener(this);
        mUsedAdapter = new MyCouponUsedAdapter(getActivity());
        listView.setAdapter(mUsedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Because the footer is not selectable, any position arriving here is a coupon row
                // and indexes the adapter directly.
                MyCouponEntity entity = (MyCouponEntity) mUsedAdapter.getItem(i);
                ClipboardManager clipboardManager=(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the android.text ClipboardManager, which stores the promo code as plain
                // text.
                clipboardManager.setText(entity.promo_code);
                Toast.makeText(getActivity(),R.string.copycoupon,Toast.LENGTH_SHORT).show() ;
            }
        });
    }


    private void resetView() {
        View view = getView();
        // Both footer widgets start each load hidden, and the caller or getData shows the right
        // one afterwards.
        view.findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    private void loadListData(int mode) {
        // A running task is cancelled so its onPostExecute is skipped and cannot overwrite the
        // list with an older reply. The field is never reset to null, so every load after the
        // first passes through here. For modes other than 1, any refresh header still showing is
        // closed first.
        if (task != null) {
            if (mode != 1) {
                mPtrFrame.refreshComplete();
            }
            task.cancel(true);
        }
        resetView();
        if (mode == 0) {
            showProgressDialog(R.string.loading);
        }
        if (mode == 2) {
            getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
        }
        task = new LoadUsableCouponsTask();
        // The mode travels as the task's single parameter and is recovered in fetchCoupons.
        task.execute(new Integer[]{mode});
    }

    public class LoadUsableCouponsTask extends AsyncTask {
        private int loadMode;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCoupons((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            processResult((String) o);
        }

        protected String fetchCoupons(Integer... integers) {
            // Kept on the task so processResult can pass the same mode to getData on the main
            // thread.
            loadMode = integers[0];
            String json = null;
            try {
                JSONObject entity = new JSONObject();
                entity.put("ActivityAction", "get_coupons");
                entity.put("user_id", userEntity.getSeller_id());
                entity.put("user_type", "0");
                entity.put("is_use", "0"); //是否使用:0=可使用，2=已过期

                // Mode 2 asks for coupons after the last one shown, sending that coupon's Id as
                // cid; modes 0 and 1 send "0". With 20 items, the Id at index 19 is sent. On an
                // empty list, get(-1) throws, the catch logs it, and no request is made, so null
                // is returned.
                if (loadMode == 2) {
                    int lastPos = mUsedAdapter.getList().size();
                    entity.put("cid", mUsedAdapter.getList().get(lastPos - 1).Id);
                } else {
                    entity.put("cid", "0");
                }
                String requestString = entity.toString();
                SoapClient client = new SoapClient();
                // This runs on the background thread, and any exception while building or sending
                // the request leaves json null.
                json = client.postSoap(requestString, ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void processResult(String json) {
            try {
                // Errors while applying the reply are logged and otherwise ignored.
                getData(loadMode, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getData(int mode, String json) {
        hideProgressDialog();
        // Whatever the reply, the dialog and footer widgets are cleared. The pull-to-refresh
        // header is closed only for mode 1, because only mode 1 opened it.
        resetView();
        if (mode == 1) {
            mPtrFrame.refreshComplete();
        }
        MyCouponEntityResponse response = JsonUtil.fromJson3(json, MyCouponEntityResponse.class);
        // Modes 0 and 1 replace the list and mode 2 appends. A failed load (no reply) keeps the
        // current items; a null response or empty Data shows the no-more footer.
        if (json != null && (mode == 0 || mode == 1)) {
            mUsedAdapter.getList().clear();
        }
        if (response == null || response.Data == null || response.Data.size() == 0) {
            getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        } else {
            mUsedAdapter.getList().addAll(response.Data);
        }
        mUsedAdapter.notifyDataSetChanged();
        resetListView();
    }

    private void resetListView() {
        // An empty adapter shows the empty view and hides the footer. 1 to 9 items are treated as
        // the last page and show the no-more footer. 10 or more leave the footer as getData set
        // it, so it stays invisible after a non-empty page and scrolling onto it asks for more.
        if (mUsedAdapter.getList().size() == 0) {
            getView().findViewById(R.id.more_text).setVisibility(View.GONE);
            getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.emptyview_text)).setCompoundDrawables(null, topDrawable, null, null);
            ((TextView) getView().findViewById(R.id.emptyview_text)).setText("暂无可使用优惠券哦～");
        } else if (mUsedAdapter.getList().size() < 10) {
            getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
            getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        }
    }

    @Override
    public void onRefresh() {
        // Triggers the same reload as pulling the refresh frame.
        loadListData(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // The footer adds one row, so the footer being the last visible row means lastVisibleItem
        // - 1 equals the item count. With 10 items and rows 2 to 10 visible (first 2, 9 rows),
        // lastVisibleItem is 11 and 11 - 1 = 10, so mode 2 starts once the list comes to rest.
        if ((lastVisibleItem - 1) == mUsedAdapter.getList().size() && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadListData(2);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        lastVisibleItem = i + i1;
    }
}
