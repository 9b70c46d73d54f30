/*
 * Shows the seller's orders (request state "1") in a pull-to-refresh ListView and fetches them
 * page by page with a SOAP call. A load starts when the fragment becomes visible (mode 0), when
 * the frame is pulled (mode 1), when the footer is tapped or scrolled into view (mode 2), or when
 * an ACTION_ORDER_REFRESH broadcast arrives while the view exists. loadListData cancels any
 * running OrderListTask, sets up the progress views and works out the page number. The task sends
 * the request off the UI thread and passes the raw response to getData, which replaces or extends
 * the adapter's list and switches the footer text or the empty view on.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderAdapter;
import com.elvelin.framework.myshop.response.OrderManagerDetailResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OrderSampleFragment2 extends SuperFragment implements AbsListView.OnScrollListener {

    private String tag = this.getClass().getSimpleName();
    private LinearLayout emptyview;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    private View footerView;
    /**
     * Holds the first visible position plus the visible count. onScroll writes it and
     * onScrollStateChanged compares it with the row count.
     */
    private int lastVisibleItem;
    /**
     * Number of rows asked for per request, sent as dataLength, and the divisor used to work out
     * the next page number.
     */
    private int pageSize = 10;
    /**
     * When false, loadListData skips resetView and, for mode 0, skips the inline progress bar.
     * setMenuVisibility clears it and a pull sets it.
     */
    private boolean is_refresh = true;
    IUserData iUserData;
    UserEntity userEntity;
    OrderManagerOrderAdapter adapter;
    View view = null;
    /**
     * 接收订单刷新广播，重新加载列表
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH")) {
                    // Reloads the stored user before the mode 0 load, so the request is built from
                    // the current seller id.
                    userEntity = UserEntityStore.loadUserEntity();
                    loadListData(0);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so iUserData is already set here. The host activity must
        // implement IUserData, or the cast in onAttach throws ClassCastException.
        userEntity = iUserData.getUserData();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
        initView(view);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_REFRESH");
        // Registered here and unregistered in onDestroyView, so broadcasts reach loadListData only
        // while getView() can return the hierarchy it reads.
        getActivity().registerReceiver(receiver, localIntentFilter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        iUserData = (IUserData) activity;
    }

    private void initView(View rootView) {
        emptyview = (LinearLayout) rootView.findViewById(R.id.emptyview);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData(1);
                // The flag is set after loadListData has read it, so this pull runs with whatever
                // value the previous load left.
                is_refresh = true;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
        footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListData(2);
            }
        });
        mListView.setFooterDividersEnabled(false);
        // Adding the footer makes the list's item count equal to the adapter rows plus one, which
        // is the +1 that onScrollStateChanged tests for.
        mListView.addFooterView(footerView, null, false);

        adapter = new OrderManagerOrderAdapter(getActivity(), userEntity);
        mListView.setAdapter(adapter);
    }

    private OrderListTask task;

    private void resetView() {
        // Hides both spinners and the footer text. resetListView later decides whether the footer
        // text or the empty view is shown.
        getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    // mode: 0 首次加载，1 下拉刷新，2 加载更多
    private void loadListData(int mode) {
        if (task != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so getData will not close the
            // pull header for it. The header is closed here unless this call is the pull itself
            // (mode 1), whose header stays open until its own result arrives.
            if (mode != 1) {
                mPtrFrame.refreshComplete();
            }
            task.cancel(true);
        }
        if (is_refresh)
            resetView();
        if (mode == 0) {
            if (is_refresh)
                getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            // Matched by the ACTION_HIDE_LOADING broadcast that getData sends for every delivered
            // result.
            MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOW_LOADING"));
        }

        int pageNum = 1;
        if (mode == 2) {
            getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            int count = adapter.getList().size();
            // With pageSize 10, 20 rows give 20 % 10 = 0, so pageNum = 2 + 1 = 3. 25 rows give a
            // remainder of 5, so pageNum = 2 + 2 = 4. Modes 0 and 1 always ask for page 1.
            if (count % pageSize > 0) {
                pageNum = (count / pageSize) + 2;
            } else {
                pageNum = (count / pageSize) + 1;
            }
        }

        task = new OrderListTask();
        // fetchOrders reads these back as stats[0] (the mode) and stats[1] (the page number).
        task.execute(mode, pageNum);
    }

    @SuppressLint("InflateParams")
    private void getData(int mode, String responseStr) {
        // Modes 0 and 1 replace the list and mode 2 appends to it. A failed load (null response)
        // keeps the rows; an empty one leaves the empty view showing.
        resetView();
        // The pull header is closed whatever the mode. The broadcast ends the loading indicator
        // that mode 0 turned on.
        mPtrFrame.refreshComplete();
        MaisidiApplication.getInstance().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_HIDE_LOADING"));
        OrderManagerDetailResponse response = JsonUtil.fromJson3(responseStr, OrderManagerDetailResponse.class);
        if (responseStr != null && ((mode == 0) || (mode == 1))) {
            adapter.getList().clear();
        }
        if (response != null && response.Data != null && response.Data.size() != 0) {
            adapter.getList().addAll(response.Data);
        }
        adapter.notifyDataSetChanged();
        resetListView();
    }

    private void resetListView() {
        // With no rows, the footer text is removed and the empty view is shown. Otherwise the
        // footer shows footerview_nomore, and tapping it still starts a mode 2 load.
        if (adapter.getList().size() == 0) {
            getView().findViewById(R.id.more_text).setVisibility(View.GONE);
            getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
            getView().findViewById(R.id.emptyview).setVisibility(View.GONE);
        }

    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String d) {
        // Reads the digits between the first '(' and the first ')' as epoch milliseconds, so
        // "x(1000)" gives 1000 ms. Without a ')', substring throws, and non-digit text makes
        // Long.valueOf throw NumberFormatException.
        long date = Long.valueOf(d.substring(d.indexOf("(") + 1, d.indexOf(")"))).longValue();
        Date dat = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dat.setTime(date);
        String time = sdf.format(dat);
        return time;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The footer is the last position, so first + visible equal to rows + 1 means the
            // footer is on screen. For example, 10 rows with first 4 and 7 visible give 11 = 10 +
            // 1, which loads more once scrolling stops.
            if (lastVisibleItem == adapter.getList().size() + 1) {
                loadListData(2);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Runs when the fragment is marked visible. Clearing the flag makes this load leave
            // the progress views as they are.
            is_refresh = false;
            loadListData(0);
        }
    }

    public class OrderListTask extends AsyncTask<Integer, Integer, String> {

        /**
         * fetchOrders stores the mode here so the result is applied with the mode of the request
         * that produced it. AsyncTask makes fields written in doInBackground visible in
         * onPostExecute.
         */
        private int mode;

        @Override
        protected String doInBackground(Integer... stats) {
            return fetchOrders(stats);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected void handleResult(String s) {
            try {
                // getView() returns null once the view is destroyed, so a late result throws
                // inside getData. The exception is caught and logged here.
                getData(mode, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String fetchOrders(Integer... stats) {
            String r = null;
            this.mode = stats[0];
            try {
                boolean isWifiConnected = NetworkUtil.isWifiConnected();
                boolean isMobileConnected = NetworkUtil.isMobileConnected();
                // With neither connection, nothing is sent and null is returned. getData treats
                // that as a failed load and keeps the current rows.
                if (isWifiConnected || isMobileConnected) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("seller_id", userEntity.getSeller_id());
                    jsonObject.put("state", "1");
                    jsonObject.put("order_no", "");
                    // dataFrom carries the page number computed in loadListData.
                    jsonObject.put("dataFrom", stats[1]);
                    jsonObject.put("dataLength", pageSize);

                    String param = jsonObject.toString();
                    SoapClient client = new SoapClient();
                    r = client.postSoap(param, ApiConfig.orderInfoMethod, ApiConfig.orderServiceUrlAlt);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                // Any failure while building or sending the request is logged and also yields
                // null.
                e.printStackTrace();
            }
            return r;
        }
    }

}
