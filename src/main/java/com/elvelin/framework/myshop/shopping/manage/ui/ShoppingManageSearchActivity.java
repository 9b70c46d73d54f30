/*
 * Searches one seller's goods by keyword and lets the seller edit, take down, delete or share each
 * result. Typing in the action-bar field lists matching saved searches from the local database.
 * Tapping the search icon saves the keyword and runs SearchTask, whose SOAP reply getSearchData
 * parses into the result adapter, either replacing the list or appending a page. Take-down and
 * delete go through a confirm dialog and UpdateStateTask, and a successful change is broadcast so
 * the receiver can drop that goods id from the list. Share fetches a price with SharePriceTask and
 * then opens a share panel. Every request takes its seller id from the UserEntity passed in the
 * starting intent.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.adapter.RecordAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.DbHelper;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.ShopManagerSellingGoodsSearchAdapter;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click, scroll and row-click listener, and also handles the adapter's per-row
 * operation callbacks (edit, take down, delete, share).
 */
public class ShoppingManageSearchActivity extends SuperActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ShopManagerSellingGoodsSearchAdapter.OnOperationListener {

    private String tag = this.getClass().getSimpleName();
    private ShopManagerSellingGoodsSearchAdapter adapter;
    /**
     * Index one past the last visible row, updated in onScroll and read in onScrollStateChanged to
     * spot when the footer has scrolled into view.
     */
    private int lastVisibleItem;
    private RecordAdapter recordAdapter;
    /**
     * Holds the footer's original label so it can be put back after a "no more" text has replaced
     * it.
     */
    private CharSequence moreText;

    private EditText keyEdt;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    private ListView recordListView;

    /**
     * Used both as the requested page length and as the divisor when working out the next page
     * number in loadListData.
     */
    private int pageSize = 10;
    private UserEntity userEntity;
    /**
     * The single search in flight. loadListData cancels it before starting another, so at most one
     * search result is applied at a time.
     */
    private SearchTask task;
    /**
     * Row chosen by share(). It is read again when the share price arrives, to build the title and
     * image.
     */
    GlobalEnty merchandiseEntity;
    /**
     * Goods id of the current share. SharePriceTask sets it on its background thread, and
     * getPriceTaskData reads it afterwards.
     */
    String shareId;
    /**
     * Passed unchanged to SharePanel as its share type.
     */
    private int shareType = 1;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // Installs the layout's toolbar as the support action bar. The calls below rely on
        // getSupportActionBar() returning it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customActionBarView = getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        // Replaces the action bar content with the custom view. The back, delete and search ids
        // looked up next live in this inflated view.
        getSupportActionBar().setCustomView(customActionBarView, params);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);

        findViewById(R.id.option_del).setOnClickListener(this);
        findViewById(R.id.option_search_icon).setOnClickListener(this);
        // Hides the title and option areas and shows the search field, turning the bar into a
        // search box.
        findViewById(R.id.actionbar_title).setVisibility(View.GONE);
        findViewById(R.id.actionbar_option).setVisibility(View.GONE);
        findViewById(R.id.actionbar_search).setVisibility(View.VISIBLE);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // QQ分享
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // Builds the user-info helper from the token of the instance created on the previous line,
        // so the two lines must stay in this order.
        MaisidiApplication.getInstance().mInfo = new UserInfo(this, MaisidiApplication.getInstance().mTencent.getQQToken());

        // userEntity is loaded before any request can run, and the views are built before
        // listeners and the receiver that use them.
        getData();
        initView();
        addlistener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
        // Registered last because onReceive touches the adapter, which initView creates.
        BroadcastActions.registerInApp(this, receiver, filter);
    }

    private void getData() {
        Bundle extras = this.getIntent().getExtras();
        // Reads the seller carried in the starting intent. If the intent has no extras, getExtras
        // returns null and this line throws.
        userEntity = (UserEntity) extras.getSerializable("UserEntity");
    }

    private void initView() {
        keyEdt = (EditText) findViewById(R.id.option_search);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        // The layout shows its last-update time under this activity's key.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always reloads from page 1, in mode 1.
                loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        View moreView = LayoutInflater.from(this).inflate(
                R.layout.footerview_new, null);
        // Keeps the footer's initial text in moreText before getSearchData can change it.
        moreText = ((TextView) moreView.findViewById(R.id.more_text)).getText();
        moreView.findViewById(R.id.more_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the footer loads the next page, in mode 2.
                        loadListData(2);
                    }
                });
        mListView.setFooterDividersEnabled(false);
        // The footer is added as not selectable, so onItemClick never gets its position.
        mListView.addFooterView(moreView, null, false);

        recordListView = (ListView) findViewById(R.id.record);
        recordListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A position equal to the record count is the extra row after the last
                        // record. It clears the list on screen at once, then deletes the stored
                        // records on a background task.
                        if (position == recordAdapter.getList().size()) {
                            recordAdapter.getList().clear();
                            recordAdapter.notifyDataSetChanged();
                            new ClearRecordTask().execute();
                        } else {
                            String record = recordAdapter.getList()
                                    .get(position).record;
                            if (!TextUtils.isEmpty(record)) {
                                // Picking a saved record copies it into the field and moves the
                                // cursor to the end. That fires afterTextChanged, which filters
                                // the records again with this text.
                                keyEdt.setText(record);
                                keyEdt.setSelection(record.length());
                            }
                        }
                    }
                });
        recordAdapter = new RecordAdapter(this);
        recordListView.setAdapter(recordAdapter);
        // The empty keyword loads the stored records for the initial history list.
        new RecordLoadTask().execute("");

        adapter = new ShopManagerSellingGoodsSearchAdapter(this);
        // Row buttons in the result list call back into edit, soldOut, delete and share below.
        adapter.setOperationListener(this);
        mListView.setAdapter(adapter);
    }

    private void addlistener() {
        keyEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit drops the current results and swaps the result area for the history
                // list. The results come back only when the search icon is tapped.
                adapter.getList().clear();
                adapter.notifyDataSetChanged();

                findViewById(R.id.swipe_refresh_widget).setVisibility(View.INVISIBLE);
                findViewById(R.id.record).setVisibility(View.VISIBLE);

                String key = s.toString();
                // Reloads the history filtered by the new text. Because one task starts per
                // keystroke, replies can land in any order.
                new RecordLoadTask().execute(key);
            }
        });

    }

    /**
     * Hides the full-screen spinner, the footer spinner and the footer text. Each load mode then
     * shows only what it needs.
     */
    private void resetView() {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    /**
     * Mode 0 shows the full-screen spinner, mode 1 clears the list for a fresh first page, and
     * mode 2 asks for the next page. A running search is cancelled first. For any mode other than
     * 1, an open refresh header is also closed; in mode 1 the new request belongs to that refresh,
     * so the header stays open.
     */
    public void loadListData(int mode) {
        int currentPage = 1;
        if (task != null) {
            if (mode != 1) {
                mPtrFrame.refreshComplete();
            }
            task.cancel(true);
        }
        resetView();
        switch (mode) {
            case 0:
                findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                break;
            case 1:
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
                break;
            case 2:
                findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
                int size = adapter.getList().size();

                // Works out the page to ask for from the rows already held. Example: 10 rows gives
                // 10 % 10 = 0, so page 10/10+1 = 2; 15 rows gives a remainder of 5, so page
                // 15/10+2 = 3.
                if (size % pageSize > 0) {
                    currentPage = size / pageSize + 2;
                } else {
                    currentPage = size / pageSize + 1;
                }
                break;

            default:
                break;
        }
        // 请求网络
        task = new SearchTask();
        // The order of the parameters matters: requestSearch reads mode from index 0, the keyword
        // from index 1 and the page from index 2.
        task.execute(mode, keyEdt.getText().toString().trim(), currentPage);
    }

    class SearchTask extends AsyncTask<Object, Void, String> {

        /**
         * Set on the background thread and read in onPostExecute, so getSearchData knows whether
         * to replace or append.
         */
        private int mode;

        @Override
        protected String doInBackground(Object... params) {

            return requestSearch(params);
        }

        @Override
        protected void onPostExecute(String result) {

            onSearchResult(result);
        }

        /**
         * 后台请求网络数据
         */
        protected String requestSearch(Object... params) {
            mode = (Integer) params[0];
            String result = null;
            try {
                boolean isGprs = NetworkUtil.isMobileConnected();
                boolean isWifi = NetworkUtil.isWifiConnected();
                if (isGprs || isWifi) {
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("goodAction", "getgood_seller");
                    mainObj.put("seller_id", userEntity.getSeller_id());
                    // Asks for the seller's goods in state "0" whose names match the keyword.
                    // dataFrom carries the page number and dataLength the page size.
                    mainObj.put("state", "0");
                    mainObj.put("dataFrom", params[2]);
                    mainObj.put("dataLength", pageSize);
                    mainObj.put("keyword", params[1]); // 关键字

                    String soapAction = ApiConfig.mainShowGoodsAltMethod;
                    String urlStr = ApiConfig.goodsWebServiceUrlB;
                    result = new SoapClient().postSoap(mainObj.toString(),
                            soapAction, urlStr);
                } else {
                    // With no mobile or wifi link the result stays null, and getSearchData then
                    // parses nothing.
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while building or posting the request also returns null.
            return result;
        }

        /**
         * 分析网络结果
         */
        protected void onSearchResult(String result) {
            try {
                getSearchData(mode, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getSearchData(int mode, String result) {
        // Closes both spinners and the refresh header whatever the outcome, before the reply is
        // parsed.
        resetView();
        mPtrFrame.refreshComplete();

        List<GlobalEnty> entities = new ArrayList<GlobalEnty>();

        try {
            // A null or non-JSON result throws here. The exception is caught below, entities stays
            // empty, and the list update still runs.
            JSONObject object = new JSONObject(result);
            if (object.has("Message")
                    && object.getString("Message").equals("成功")) {
                String str_array = object.getString("Data");
                JSONArray array = new JSONArray(str_array);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject mainObject = array.getJSONObject(i);
                    GlobalEnty entity = new GlobalEnty();
                    entity.setGoods_id(mainObject.getString("id"));
                    entity.setPath(mainObject.getString("img"));
                    entity.setProfitMoney(mainObject.getString("profit"));
                    entity.setMarketPrice(mainObject.getString("market_price"));
                    entity.setSellingPrice(mainObject.getString("sell_price"));
                    entity.setShopTitle(mainObject.getString("name"));
                    entity.setStore(mainObject.getString("store_nums"));
                    entity.setSku_nums(mainObject.getString("sku"));// 商品属性的规格个数
                    entity.setMin_sell(mainObject.getString("min_sell"));// 售价最小值
                    entity.setMin_profit(mainObject.getString("min_profit"));// 利润最小值
                    entity.setSell_person(mainObject.getString("sellnum"));// 几个人已购买
                    // copy_good_id and is_virtual are optional and default to null and "" when
                    // absent. The other fields are required, and a missing one throws, which drops
                    // every row parsed so far.
                    entity.setCopy_good_id(mainObject.has("copy_good_id") ? mainObject
                            .getString("copy_good_id") : null);// 复制的ID
                    entity.setCommend_id(mainObject.getString("commend_id"));
                    entity.setPrice_type(mainObject.getString("price_type"));

                    entity.setZis_special_price(mainObject
                            .getString("zis_special_price"));
                    // Special-price dates are read and formatted only for flags "1" and "2". Other
                    // values leave those dates unset.
                    if (entity.getZis_special_price().equals("1")
                            || entity.getZis_special_price().equals("2")) { // 特价商品
                        entity.setZbegin_date(DateUtil.formatDate(mainObject.getString("zbegin_date")));
                        entity.setZend_date(DateUtil.formatDate(mainObject.getString("zend_date")));
                    }
                    // When the reply has no is_xg field, it is stored as "0". Its begin and end
                    // dates are read only when is_xg is "1".
                    if (mainObject.has("is_xg")) {
                        String is_xg = mainObject.getString("is_xg");
                        entity.setIs_xg(is_xg);
                        if (is_xg.equals("1")) {
                            entity.setXg_begindate(DateUtil.formatDate(mainObject.getString("xg_begindate")));
                            entity.setXg_enddate(DateUtil.formatDate(mainObject .getString("xg_enddate")));
                        }
                    } else {
                        entity.setIs_xg("0");
                    }
                    entity.setIs_virtual(mainObject.has("is_virtual") ? mainObject.getString("is_virtual") : "");
                    // New rows take the adapter's current select-all state, so rows appended while
                    // everything is selected also show as checked.
                    entity.checked = adapter.selectAll;

                    entities.add(entity);
                }
            } else if (object.has("Message")
                    && object.getString("Message").equals("数据错误")) {
                showToast(object.getString("Message"));
            } else {
                showToast(object.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Modes 0 and 1 replace the list. Mode 2 keeps the existing rows and appends the new page
        // after them.
        if (mode == 0 || mode == 1) {
            adapter.getList().clear();
        }
        // An empty page switches the footer to its "no more" text. A non-empty page puts back the
        // label saved in moreText.
        if (entities == null || entities.size() == 0) {
            ((TextView) findViewById(R.id.more_text))
                    .setText(R.string.footerview_nomore);
        } else {
            ((TextView) findViewById(R.id.more_text)).setText(moreText);
        }
        adapter.getList().addAll(entities);
        adapter.notifyDataSetChanged();
        resetListView();
    }

    /**
     * Shows the empty view and hides the footer text when the list has no rows, and the reverse
     * when it has rows.
     */
    private void resetListView() {
        if (adapter.getList().size() == 0) {
            findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void edit(int id) {
        // Ignores positions past the end of the list, for example after rows were removed while a
        // row callback was still pending.
        if (id + 1 <= adapter.getList().size()) {
            GlobalEnty entity = adapter.getList().get(id);
            String sku_nums = entity.getSku_nums();

            Intent intent = new Intent();
            intent.putExtra("MerchandiseEntity", entity);
            intent.putExtra("UserEntity", userEntity);
            intent.putExtra("state", "0");

            // A stock value containing that character counts as having no stock. A message goes to
            // the application's handler and no edit screen opens.
            if (entity.getStore().contains("无")) {
                MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦").sendToTarget();
            } else {
                // More than one SKU opens the multi-spec editor, otherwise the single-item editor.
                // A sku value that is not a number makes parseInt throw.
                if (Integer.parseInt(sku_nums) > 1) {
                    intent.setClass(this, GoodsEdtMoreActivity.class);
                } else {
                    intent.setClass(this, NewGoodsEdtOneActivity.class);
                }
                startActivity(intent);
            }

        }
    }

    @Override
    public void soldOut(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            // 跳出对话框确定操作
            // The row is read when the dialog opens, so later list changes do not alter the
            // chosen product.
            final GlobalEnty temp = adapter.getList().get(position);
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The arguments are the row, the new state and the commend id, which
                    // requestStateChange reads as params[0], params[1] and params[2].
                    new UpdateStateTask().execute(temp, "2", temp.getCommend_id());//下架
                }
            };
            new AlertDialog.Builder(this).setTitle("亲，您确定下架该商品吗")
                    .setPositiveButton("确定", l).setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void delete(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            final GlobalEnty temp = adapter.getList().get(position);
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same request as take-down, but with state "1".
                    new UpdateStateTask().execute(temp, "1", temp.getCommend_id());//删除
                }
            };
            new AlertDialog.Builder(this).setTitle("亲，您确定删除该商品吗")
                    .setPositiveButton("确定", l).setNegativeButton("取消", null)
                    .show();
        }
    }

    class UpdateStateTask extends AsyncTask<Object, Void, String> {

        /**
         * entity and state are filled on the background thread, then passed on in onPostExecute to
         * build the follow-up broadcast and message.
         */
        GlobalEnty entity;
        String state;

        @Override
        protected String doInBackground(Object... params) {

            return requestStateChange(params);
        }

        @Override
        protected void onPostExecute(String result) {

            onStateChangeResult(result);
        }

        /**
         * 后台请求网络数据
         */
        protected String requestStateChange(Object... params) {
            String result = null;
            try {
                entity = (GlobalEnty) params[0];
                boolean isGprs = NetworkUtil.isMobileConnected();
                boolean isWifi = NetworkUtil.isWifiConnected();

                if (isGprs || isWifi) {
                    String goodsId = entity.getGoods_id();
                    state = (String) params[1];
                    JSONObject mainObj = new JSONObject();
                    // Sends the goods id, the target state, the seller, the commend id as com_id
                    // and an empty products array.
                    mainObj.put("goodAction", "setgood_pricestate");
                    mainObj.put("goods_id", goodsId);
                    mainObj.put("state", state);
                    mainObj.put("seller_id", userEntity.getSeller_id());
                    mainObj.put("com_id",params[2]);
                    mainObj.put("products", new JSONArray());

                    String soapAction = ApiConfig.mainShowGoodsAltMethod;
                    result = new SoapClient().postSoap(mainObj.toString(), soapAction, ApiConfig.goodsWebServiceUrlB);
                } else {
                    // When offline, result and state stay null. The later parse then throws and is
                    // caught, so no broadcast is sent.
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 分析网络结果
         */
        protected void onStateChangeResult(String result) {
            try {
                getUndercarriageTask(result, entity, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When the reply reports success, sends the broadcast that matches the state and posts a done
     * message through the application's handler. Any other message is shown as a toast.
     */
    private void getUndercarriageTask(String result, GlobalEnty entity, String state) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("Message")
                    && object.getString("Message").equals("成功")) {
                if (state == "2") {
                    sendBroadcast(new Intent(
                            "com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
                            .putExtra("entity", entity));
                } else if (state == "1") {
                    sendBroadcast(new Intent(
                            "com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")
                            .putExtra("entity", entity));
                }
                if (state.equals("2"))
                    MaisidiApplication.getInstance().handler
                            .obtainMessage(0, "下架成功").sendToTarget();
                else if (state.equals("1"))
                    MaisidiApplication.getInstance().handler
                            .obtainMessage(0, "删除成功").sendToTarget();
            } else if (object.has("Message")
                    && object.getString("Message").equals("数据错误")) {
                showToast(object.getString("Message"));
            } else {
                showToast(object.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            // The chosen row is kept in merchandiseEntity, because the share panel built after the
            // price arrives needs its title, image and special-price flag.
            merchandiseEntity = adapter.getList().get(position);
            new SharePriceTask().execute(merchandiseEntity.getGoods_id());
        }
    }

    public class SharePriceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return requestSharePrice(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSharePrice(result);
        }

        protected String requestSharePrice(String... params) {
            shareId = params[0];
            String result = null;
            try {
                boolean isGprs = NetworkUtil.isMobileConnected();
                boolean isWifi = NetworkUtil.isWifiConnected();
                if (isGprs || isWifi) {
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("goodAction", "get_share_price");
                    mainObj.put("goods_id", shareId);
                    mainObj.put("seller_id", userEntity.getSeller_id());

                    String soapAction = ApiConfig.mainShowGoodsAltMethod;
                    // Unlike the search and state requests, this one posts to goodsWebServiceUrl
                    // rather than goodsWebServiceUrlB.
                    String urlStr = ApiConfig.goodsWebServiceUrl;
                    result = new SoapClient().postSoap(mainObj.toString(), soapAction, urlStr);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 分析网络结果
         */
        protected void showSharePrice(String result) {
            getPriceTaskData(result);
        }
    }

    private void getPriceTaskData(String result) {
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                // Reading Message before the has check throws when the key is missing. The catch
                // below handles it, and no panel is shown.
                String msg = object.getString("Message");
                if (object.has("Message")
                        && object.getString("Message").equals("成功")) {
                    String price = object.getString("Data");
                    // Without a product URL saved in preferences, no share panel opens even when
                    // the price request succeeded.
                    String shareUrl = PreferenceHelper.getInstance().getPreferences().getString("shop_producturl", null);
                    if (!TextUtils.isEmpty(shareUrl)) {

                        String title;
                        // An empty or literal "null" price leaves only the goods title. Otherwise
                        // the formatted price goes on a second line, with a special-price label
                        // when the flag is "1".
                        if (TextUtils.isEmpty(price) || "null".equals(price)) {
                            title = merchandiseEntity.getShopTitle();
                        } else {
                            String Str_price = ClipboardUtil.formatPrice(Double.parseDouble(price));
                            if (merchandiseEntity.getZis_special_price().equals("1")) {//特价品显示特价
                                title = merchandiseEntity.getShopTitle() + "\n特价：￥" + Str_price;
                            } else {//普通品显示售价
                                title = merchandiseEntity.getShopTitle() + "\n￥" + Str_price;
                            }
                        }

                        String sellerName = userEntity.getShop_name();
                        if (TextUtils.isEmpty(sellerName) || "null".equals(sellerName)) {
                            // A shop name that is empty or the literal "null" is replaced by the
                            // app name.
                            sellerName = getString(R.string.app_name);
                        }
                        int uid = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
                        // The link is the saved URL followed by the goods id and the seller id
                        // from preferences. Example: with shareId 42 and uid 7, the link ends in
                        // "42&sellerId=7".
                        new SharePanel(
                                ShoppingManageSearchActivity.this,
                                merchandiseEntity.getPath(),
                                api,
                                shareUrl + shareId + "&sellerId=" +uid,//产品详情
                                sellerName,
                                title,
                                shareType,
                                shareId, "1")
                                .show(findViewById(R.id.parent));
                    }
                } else if (object.has("Message")
                        && object.getString("Message").equals("数据错误")) {
                    showToast(msg);
                } else {
                    showToast(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the take-down and delete broadcasts. It removes rows whose goods id equals the one
     * in the broadcast entity, then refreshes the empty view.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && (intent.getAction().equals(
                    "com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
                    || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE"))) {
                if (intent.hasExtra("entity")) {
                    GlobalEnty entity = (GlobalEnty) intent
                            .getSerializableExtra("entity");
                    if (entity != null) {
                        // The list shrinks while this loop walks it by index.
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (entity
                                    .getGoods_id()
                                    .equals(adapter.getList().get(i)
                                            .getGoods_id())) {
                                adapter.getList().remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        resetListView();
                        // When the last visible row has gone, a fresh first page is requested so
                        // that further matches, if any, appear.
                        if (adapter.getList().size() == 0) {
                            loadListData(1);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {

        unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_del:
                // Clearing the field fires afterTextChanged, which empties the results and shows
                // the full history list.
                keyEdt.getText().clear();
                break;
            case R.id.option_search_icon:
                NetworkUtil.hideSoftInput(this);
                // Hides the history list and shows the result area before the request starts.
                recordAdapter.getList().clear();
                recordAdapter.notifyDataSetChanged();
                findViewById(R.id.record).setVisibility(View.INVISIBLE);

                findViewById(R.id.swipe_refresh_widget).setVisibility(View.VISIBLE);
                String key = keyEdt.getText().toString().trim();

                // A blank keyword sends no request and shows the empty view instead.
                if (TextUtils.isEmpty(key)) {
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();

                    findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
                    findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
                } else {
                    // The keyword is saved off the main thread, then the search runs as a fresh
                    // first page in mode 1.
                    saveRecord(key);
                    loadListData(1);
                }
                break;
            default:
                break;
        }
    }

    private void saveRecord(final String key) {
        new Thread() {

            @Override
            public void run() {
                DbHelper.getInstance().insertRecord("record_pickshopping", key);
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes the adapter list directly. The footer is not selectable, so it
        // never reaches this method.
        GlobalEnty entity = adapter.getList().get(position);
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("MerchandiseEntity", entity);
        intent.putExtra("UserEntity", userEntity);
        intent.putExtra("state", "0");
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page once scrolling stops with the footer row in view. Example: 10 rows
        // plus the footer, with first visible 5 and 6 visible, gives 11 = 10 + 1, so it triggers.
        if (scrollState == SCROLL_STATE_IDLE
                && lastVisibleItem == adapter.getList().size() + 1) { //+1footerview
            loadListData(2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    class ClearRecordTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return clearRecords(params);
        }

        /**
         * 清空本地搜索记录
         */
        protected String clearRecords(String... params) {
            // Removes every stored record in the search-history table. The list on screen was
            // already cleared by the caller.
            DbHelper.getInstance().clearRecords("record_pickshopping");
            return null;
        }
    }

    public class RecordLoadTask extends AsyncTask<String, Void, List<RecordEntity>> {

        /**
         * Saved in the background step so onRecordsLoaded can hand the same keyword to the
         * adapter.
         */
        private String keyword;

        @Override
        protected List<RecordEntity> doInBackground(String... params) {

            return loadRecords(params);
        }

        @Override
        protected void onPostExecute(List<RecordEntity> entities) {

            onRecordsLoaded(entities);
        }

        protected List<RecordEntity> loadRecords(String... params) {

            keyword = params[0];

            // Returns the stored records for this keyword, where the empty keyword is used on
            // start-up.
            return DbHelper.getInstance().queryRecords("record_pickshopping", keyword);
        }

        protected void onRecordsLoaded(List<RecordEntity> entities) {

            recordAdapter.setKeyword(keyword);
            // The new records replace the old ones. A null or empty result leaves the list empty
            // and hides it.
            recordAdapter.getList().clear();
            if (entities != null && entities.size() > 0) {
                recordAdapter.getList().addAll(entities);
            }
            recordAdapter.notifyDataSetChanged();
            if (recordAdapter.getList().size() == 0) {
                recordListView.setVisibility(View.INVISIBLE);
            } else {
                recordListView.setVisibility(View.VISIBLE);
            }
        }
    }

}
