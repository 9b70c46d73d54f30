/*
 * Shows a seller's goods of state "2" from a SOAP goods service, one page at a time, with
 * pull-to-refresh, load-more by footer tap or by scrolling, and per-row edit, put-on-sale and
 * delete actions. loadListData cancels any running LoadGoodsTask, sets the progress views, works
 * out the page number and starts a new task. getData turns the task's JSON reply into GlobalEnty
 * rows; modes 0 and 1 replace the adapter list, and mode 2 appends to it. addgoods and delete run
 * SetGoodStateTask, which on success broadcasts the chosen entity; this fragment's own receiver
 * then removes rows with that goods id and refetches if fewer than ten remain. onAttach must set
 * iUserData before onCreate reads the user, and the view must exist before any load, since the UI
 * helpers use getView().
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.SoldoutGoodsAdapter;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingSampleFragment2 extends SuperFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SoldoutGoodsAdapter.OnOperationListener {
    private String tag = this.getClass().getSimpleName();
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * The load in flight, or the last one started; loadListData cancels it before starting
     * another, so only the newest request's reply is shown.
     */
    private LoadGoodsTask task;
    /**
     * Rows asked for per request, and the divisor loadListData uses to turn the adapter size into
     * the next page number.
     */
    private int pageSize = 10; // 页大小
    /**
     * Set by onScroll to first visible position plus visible count, one past the last visible row;
     * onScrollStateChanged compares it with the goods count plus the footer.
     */
    private int lastVisibleItem;
    public SoldoutGoodsAdapter adapter;
    IUserData iUserData;
    UserEntity userEntity;
    /**
     * Row picked by the last edit, addgoods or delete call; getUndercarriageTask broadcasts it
     * when a state change succeeds, so it is read at completion time, not when the request was
     * sent.
     */
    GlobalEnty merchandiseEntity;

    // 商品链接
    String Shareurl;
    String produbasecturl;

    /**
     * Keeps the list in step with goods changes announced elsewhere in the app: single or batched
     * arrivals go to the top, and added or deleted goods are taken out by goods id.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")) {
                if (intent.hasExtra("entity")) {
                    GlobalEnty temp = (GlobalEnty) intent.getSerializableExtra("entity");
                    if (temp != null) {
                        // The newest arrival goes first; resetListView then sets the empty view
                        // and footer text to match the new size.
                        adapter.getList().add(0, temp);
                        adapter.notifyDataSetChanged();
                        resetListView();
                    }
                }
            } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS") ||
                    intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE2")) {
                if (intent.hasExtra("entity")) {
                    GlobalEnty temp = (GlobalEnty) intent.getSerializableExtra("entity");
                    if (temp != null) {
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (temp.getGoods_id().equals(((GlobalEnty) adapter.getList().get(i)).getGoods_id())) {
                                adapter.getList().remove(i);
                                // Stepping i back after a removal re-checks the row that slid into
                                // slot i, so every copy of the id goes, e.g. ids [A, A, B] with A
                                // removed leaves [B].
                                i--;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        resetListView();
                        // 删除后把遗漏的添加上来
                        if (adapter.getList().size() < 10) {
                            // Mode 1 refetches page 1 and replaces the list; the literal 10 equals
                            // pageSize's initial value, so a list left with 9 rows after a removal
                            // triggers it.
                            loadListData(1);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
                if (intent.hasExtra("list")) {
                    List<GlobalEnty> temp_list = (List<GlobalEnty>) intent.getSerializableExtra("list");
                    for (int i = 0; i < temp_list.size(); i++) {
                        // Each item is inserted at index 0, so the batch ends up reversed at the
                        // top: [A, B] arriving before [X] gives [B, A, X].
                        adapter.getList().add(0, temp_list.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    resetListView();
                }
            }
        }
    };
    View view = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iUserData is the host activity stored by onAttach, which the fragment lifecycle runs
        // before onCreate.
        userEntity = iUserData.getUserData();


    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // With a null parent the layout root is inflated on its own; any failure in this block
            // is only printed, and the method then returns null.
            view = inflater.inflate(R.layout.fragment_list_refresh_shopping_manager, null);
            initView(view);
            addlistener();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE2");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI");
            // The receiver gets callbacks only while the view exists; onDestroyView unregisters
            // it.
            BroadcastActions.registerInApp(getActivity(), receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it reloads page 1 with the centre progress bar; the
        // load is skipped until onCreateView has set view, since the loaders need getView().
        if (isVisibleToUser) {
            if (view != null) {
                loadListData(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // Stops broadcast callbacks once the view they update is being torn down.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IUserData; any other host fails here with a
        // ClassCastException.
        iUserData = (IUserData) activity;
    }

    @SuppressLint("InflateParams")
    private void initView(View root) {
        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.swipe_refresh_widget);
        // Ties the pull header's last-updated time to this fragment instance.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            // A pull gesture reloads page 1 in mode 1, which leaves the header spinning until
            // getData calls refreshComplete.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新啦
                loadListData(1);
            }

            // Pulling is allowed only when the list content can be pulled down, that is when it is
            // scrolled to its top.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mListView = (ListView) root.findViewById(android.R.id.list);
        // Scroll events drive the automatic load-more in onScrollStateChanged.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        // 底部加载更多View
        @SuppressLint("InflateParams")
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
        // Tapping the footer text loads the next page in mode 2.
        footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListData(2);
            }
        });

        mListView.setFooterDividersEnabled(false);
        // The footer is not selectable, so it gets no item clicks and onItemClick positions index
        // the adapter list directly; it is added before setAdapter, which older ListView versions
        // require.
        mListView.addFooterView(footerView, null, false);
        adapter = new SoldoutGoodsAdapter(getActivity());
        mListView.setAdapter(adapter);
        SharedPreferences share = PreferenceHelper.getInstance().getPreferences();
        // Product link base from shared preferences, null if never stored.
        Shareurl = share.getString("producturl", null);
    }

    /**
     * Hides both spinners and the footer text; resetListView shows the footer text again when
     * there are rows.
     */
    private void resetView() {
        getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    /**
     * Modes 0 and 1 always ask for page 1; only mode 2 computes a later page.
     */
    private void loadListData(final int mode) { // 0:初始;1:下拉刷新;2:点击加载更多;
        if (task != null) {
            // A running pull refresh is closed when a non-refresh load takes over; in mode 1 the
            // header is left running because this call is that refresh.
            if (mode != 1) {
                mPtrFrame.refreshComplete();
            }
            // A cancelled AsyncTask never reaches onPostExecute, so the stale request's reply is
            // dropped.
            task.cancel(true);
        }
        resetView();
        int dataFrom = 1;
        if (mode == 0) {
            getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
        if (mode == 2) {
            getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            int adapterSize = adapter.getList().size();
            // Pages are 1-based counts of pageSize rows: 20 rows gives 20 / 10 + 1 = 3, while 23
            // rows, with 23 % 10 = 3 left over, gives 23 / 10 + 2 = 4.
            dataFrom = adapterSize % pageSize > 0 ? (adapterSize / pageSize + 2) : (adapterSize / pageSize + 1);
        }

        task = new LoadGoodsTask();
        // The array itself is passed as the varargs, so doInBackground can cast it back to
        // Integer[]; index 0 is the mode, 1 the page.
        task.execute(new Integer[]{mode, dataFrom});
    }

    /**
     * Fetches one page on a background thread and hands the raw reply string to getData on the
     * main thread.
     */
    class LoadGoodsTask extends AsyncTask {

        /**
         * Written in sendListRequest on the worker thread and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns.
         */
        private int mode;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendListRequest((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleListResult((String) result);
        }

        protected String sendListRequest(Integer... params) {
            String result = null;
            mode = params[0];
            try {
                boolean isWiFiOpen = NetworkUtil.isWifiConnected();
                boolean mobileDataOpen = NetworkUtil.isMobileConnected();
                // With neither Wi-Fi nor mobile data, no request is sent and a null result goes on
                // to getData.
                if (!isWiFiOpen && !mobileDataOpen) {
                    showToast("亲，没网络哦");
                    return null;
                }

                JSONObject VarJson = new JSONObject();
                VarJson.put("goodAction", "getgood_seller");
                VarJson.put("seller_id", userEntity.getSeller_id());
                VarJson.put("state", "2");
                // dataFrom carries the page number from loadListData, and dataLength the page
                // size.
                VarJson.put("dataFrom", params[1]);
                VarJson.put("dataLength", pageSize);
                VarJson.put("keyword", "");
                String js = VarJson.toString();
                SoapClient service = new SoapClient();
                // Any exception while building or sending is printed, and the result stays null.
                result = service.postSoap(js, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleListResult(String result) {
            try {
                getData(mode, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getData(int mode, String result) {
        // Progress views and the pull header are cleared first, whatever the reply holds.
        resetView();
        mPtrFrame.refreshComplete();
        List<GlobalEnty> list = new ArrayList<GlobalEnty>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Rows are parsed only when Message equals the success text; any other Message is
            // shown as a toast and the page stays empty.
            if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
                String Data = jsonObject.getString("Data");
                JSONArray array = new JSONArray(Data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp_obj = array.getJSONObject(i);
                    GlobalEnty entity = new GlobalEnty();
                    // getString throws when a key is missing, so one incomplete item sends the
                    // whole reply to the catch block and leaves the adapter untouched.
                    entity.setGoods_id(temp_obj.getString("id"));
                    entity.setPath(temp_obj.getString("img"));           // 照片网址
                    entity.setProfitMoney(temp_obj.getString("profit"));             // 获利
                    entity.setMarketPrice(temp_obj.getString("market_price"));       // 市价
                    entity.setSellingPrice(temp_obj.getString("sell_price"));        // 售价
                    entity.setShopTitle(temp_obj.getString("name"));                 // name
                    entity.setStore(temp_obj.getString("store_nums"));               // 库存
                    entity.setSku_nums(temp_obj.getString("sku"));
                    entity.setMin_sell(temp_obj.getString("min_sell"));
                    entity.setMin_profit(temp_obj.getString("min_profit"));

                    entity.setCommend_id(temp_obj.getString("commend_id"));

                    // 特价
                    entity.setPrice_type(temp_obj.getString("price_type"));
                    entity.setZis_special_price(temp_obj.getString("zis_special_price"));
                    // Special-price dates are read only for flags 1 and 2; other values leave them
                    // unset.
                    if (entity.getZis_special_price().equals("1") || entity.getZis_special_price().equals("2")) {
                        entity.setZbegin_date(DateUtil.parseDate(temp_obj.getString("zbegin_date")));
                        entity.setZend_date(DateUtil.parseDate(temp_obj.getString("zend_date")));
                    }
                    // 限购
                    if (temp_obj.has("is_xg")) {
                        // A missing is_xg counts as 0, and its begin and end dates are read only
                        // when it is 1.
                        String is_xg = temp_obj.getString("is_xg");
                        entity.setIs_xg(is_xg);
                        if (is_xg.equals("1")) {
                            entity.setXg_begindate(DateUtil.parseDate(temp_obj.getString("xg_begindate")));
                            entity.setXg_enddate(DateUtil.parseDate(temp_obj.getString("xg_enddate")));
                        }
                    } else {
                        entity.setIs_xg("0");
                    }
                    // 是否虚拟商品
                    entity.setIs_virtual(temp_obj.has("is_virtual") ? temp_obj.getString("is_virtual") : "");
                    // 买家数
                    entity.setSell_person(temp_obj.getString("sellnum"));
                    // copy_good_id stays null when absent, while is_virtual falls back to an empty
                    // string.
                    entity.setCopy_good_id(temp_obj.has("copy_good_id") ? temp_obj.getString("copy_good_id") : null);
                    list.add(entity);
                }

            } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                String Message = jsonObject.getString("Message");
                showToast(Message);
            } else {
                String Mes = jsonObject.getString("Message");
                showToast(Mes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure only the empty-view state is refreshed; the list keeps its old
            // rows.
            resetListView();
            return;
        }

        // Fresh and refresh loads replace the list; load-more appends.
        if (mode == 0 || mode == 1) {
            adapter.getList().clear();
        }
        // An empty page, including one from a non-success reply, switches the footer to its
        // no-more text.
        if (list == null || list.size() == 0) {
            ((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        } else {
            ((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_more);
        }
        adapter.getList().addAll(list);
        adapter.notifyDataSetChanged();
        resetListView();

    }

    /**
     * Shows the empty view and hides the footer text when the adapter list is empty, and the
     * reverse otherwise.
     */
    private void resetListView() {
        if (adapter.getList().size() == 0) {
            getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
        }
    }


    private void addlistener() {
        // Routes the adapter's row buttons to edit, addgoods and delete below.
        adapter.setOperationListener(this);

    }

    /**
     * Sends a state change for one good; its params are goods id, target state and commend id, and
     * the state is kept for the result handler.
     */
    class SetGoodStateTask extends AsyncTask {
        String state;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendStateRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleStateResult((String) result);
        }

        protected String sendStateRequest(String... params) {
            String result = null;
            try {
                boolean isWiFiOpen = NetworkUtil.isWifiConnected();
                boolean mobileDataOpen = NetworkUtil.isMobileConnected();
                if (!isWiFiOpen && !mobileDataOpen) {
                    showToast("亲，没网络哦");
                    return null;
                }

                String goods_id = params[0];
                // Kept so getUndercarriageTask can tell which action succeeded.
                state = params[1];

                JSONObject varJson = new JSONObject();
                varJson.put("goodAction", "setgood_pricestate");
                varJson.put("goods_id", goods_id);
                varJson.put("state", state);
                varJson.put("seller_id", userEntity.getSeller_id());
                varJson.put("com_id", params[2]);
                // An empty products array is sent with every state change.
                varJson.put("products", new JSONArray());

                String js = varJson.toString();
                SoapClient service = new SoapClient();

                result = service.postSoap(js, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleStateResult(String result) {
            try {
                getUndercarriageTask(result, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getUndercarriageTask(String result, String state) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
                // State 0, from addgoods, announces ADDGOODS and state 1, from delete, announces
                // DELETE2; this fragment's receiver handles both by removing the good from its
                // list.
                if (state == "0") {
                    getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS").putExtra("entity", merchandiseEntity));
                } else if (state == "1") {
                    getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE2").putExtra("entity", merchandiseEntity));
                }
                // The success text goes through the application's handler as message 0, with the
                // text as its object.
                if (state.equals("0")) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "上架成功").sendToTarget();
                } else if (state.equals("1")) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "删除成功").sendToTarget();
                } else {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "操作成功").sendToTarget();
                }
            } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                showToast(jsonObject.getString("Message"));
            } else {
                showToast(jsonObject.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void edit(final int position) {
        // Positions past the end of the list are ignored, since position + 1 > size means position
        // >= size.
        if (position + 1 > adapter.getList().size()) return;
        //  编辑
        merchandiseEntity = (GlobalEnty) adapter.getList().get(position);
        String sku_nums = merchandiseEntity.getSku_nums();
        final Intent intent = new Intent();
        intent.putExtra("MerchandiseEntity", merchandiseEntity);
        intent.putExtra("UserEntity", userEntity);
        intent.putExtra("state", "2");
        // A stock value containing 无 is treated as out of stock, and only a message is shown.
        if (merchandiseEntity.getStore().contains("无")) {
            MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦").sendToTarget();
        } else if (Integer.parseInt(sku_nums) > 1) {
            intent.setClass(getActivity(), GoodsEdtMoreActivity.class);

            getActivity().startActivity(intent);
        } else {
            intent.setClass(getActivity(), NewGoodsEdtOneActivity.class);

            getActivity().startActivity(intent);
        }
    }

    @Override
    public void addgoods(final int position) {
        if (position + 1 > adapter.getList().size()) return;
        merchandiseEntity = (GlobalEnty) adapter.getList().get(position);

        // Requests state 0 for this row without asking for confirmation.
        new SetGoodStateTask().execute(new String[]{merchandiseEntity.getGoods_id(), "0", merchandiseEntity.getCommend_id()});
    }

    @Override
    public void delete(final int position) {
        if (position + 1 > adapter.getList().size()) return;
        // 删除
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is looked up again on confirm, so if the list changed while the dialog
                // was open, this picks whatever now sits at position.
                merchandiseEntity = (GlobalEnty) adapter.getList().get(position);
                new SetGoodStateTask().execute(new String[]{merchandiseEntity.getGoods_id(),
                        "1", merchandiseEntity.getCommend_id()});
            }
        };

        new AlertDialog.Builder(getActivity()).setTitle("亲，您确定删除该商品吗").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // One footer row follows the goods, so the end is reached when lastVisibleItem equals the
        // goods count + 1: with 10 goods, rows 0 to 10 exist, and showing through row 10 gives 11.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == adapter.getList().size() + 1) {
            loadListData(2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is unselectable, so position indexes a goods row.
        GlobalEnty entity = (GlobalEnty) adapter.getList().get(position);
        Intent intent = new Intent(getActivity(), SoldoutGoodsDetailActivity.class);
        intent.putExtra("MerchandiseEntity", entity);
        intent.putExtra("UserEntity", userEntity);
        intent.putExtra("state", "2");
        startActivity(intent);
    }
}
