/*
 * Shows the seller's on-sale goods in a pull-to-refresh list that can be drag-sorted, and lets the
 * seller edit, take down, delete, recommend, pin and share them. Pages are fetched by
 * GoodsListTask through loadListData, whose mode picks first load (0), refresh or reload (1) or
 * next page (2). The adapter holds two lists, getList and getItems, and inserts and removals here
 * change both. The activity sends its own broadcasts and handles them in its receiver, so edit
 * mode, sort saving and single-item removals all pass through onReceive. Background tasks post
 * JSON with SoapClient and apply the reply on the UI thread. GoodsStateTask and SharePriceTask
 * read the shared merchandiseEntity field that the row actions set just before starting them.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.ShopManagerSellingGoodsAdapter;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 店铺管理—>在售商品  activity_list_refresh_shopping_manager
 */
public class ShoppingManageActivity extends SuperActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ShopManagerSellingGoodsAdapter.OnOperationListener, OnItemMovedListener {
    /**
     * Loaded in onCreate before any request runs. Every task below puts its seller id into the
     * request, so it must be set before loadListData is first called.
     */
    private UserEntity userEntity;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Holds getList, which the rows show and which is read by position, and getItems, which is
     * kept in step by the inserts and removals here. onItemMoved reorders only getList, and
     * SortSaveTask reads getList.
     */
    public ShopManagerSellingGoodsAdapter adapter;
    private DynamicListView mListView;
    /**
     * Index one past the last visible row. onScroll refreshes it, and onScrollStateChanged
     * compares it with the row count plus the footer to detect the end of the list.
     */
    private int lastVisibleItem;

    /**
     * Goods row last acted on by edit, soldOut, delete or share. GoodsStateTask broadcasts it
     * after success and SharePriceTask builds its share title from it, so whichever action
     * assigned it last is what those tasks see when they finish.
     */
    GlobalEnty merchandiseEntity;
    private IWXAPI api;
    /**
     * Passed to SharePanel as its share type. Nothing in this class changes it from 1.
     */
    private int shareType = 1;
    /**
     * Rows per page. It is sent as dataLength, and loadListData uses it to turn the current row
     * count into the next page index.
     */
    private int pageSize = 10;

    /**
     * Goods id of the item being shared. SharePriceTask sets it in the background, sends it in the
     * price request and then uses it in the share link.
     */
    String shareId;

    /* QQ 分享回调 */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (shareType != 5) {
            }
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh_shopping_manager);
        // The custom action bar view replaces the normal title. setDisplayOptions with only
        // DISPLAY_SHOW_CUSTOM switches off the default title and home items and leaves the
        // inflated actionbar_view as the bar content.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        /* 设置自定义视图 */
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        /* 返回按钮点击事件 */
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        /* 搜索按钮点击 */
        findViewById(R.id.option_icon_left).setOnClickListener(this);
        /* 编辑按钮点击 */
        findViewById(R.id.option_text).setOnClickListener(this);
        /* 取消按钮     */
        findViewById(R.id.option_text_left).setOnClickListener(this);

        // The search icon and edit label are shown at start. The label text itself is the
        // edit-mode flag that onClick compares against the edit and complete strings, and showEdit
        // flips it.
        findViewById(R.id.option_icon_left).setVisibility(View.VISIBLE);
        findViewById(R.id.option_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.edit);

        ((TextView) findViewById(R.id.actionbar_title)).setText("店铺商品");
        ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
        /* 搜索按钮图标 */
        ((ImageView) findViewById(R.id.option_icon_left)).setImageResource(R.drawable.order_manager_title_search);

        // Must happen before initView and the first load, because every request built later reads
        // the seller id from this entity.
        userEntity = UserEntityStore.loadUserEntity();

        // The share API object is kept for SharePanel. The Tencent instance and its UserInfo are
        // stored on the application object, not in this activity.
        api = WXAPIFactory.createWXAPI(ShoppingManageActivity.this, "YOUR_WX_APP_ID", false);
        //注册mTencent
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                ShoppingManageActivity.this);
        //注册mInfo
        MaisidiApplication.getInstance().mInfo = new UserInfo(ShoppingManageActivity.this, MaisidiApplication.getInstance().mTencent.getQQToken());

        // initView must run before loadListData, because loading touches mPtrFrame, the footer's
        // progress bar and text, and the adapter that initView creates.
        initView();

        // The receiver handles these actions, including the sort and edit actions that this
        // activity broadcasts itself from onClick and showEdit. It is registered before the first
        // load starts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_TAB_UNSELECT_ALL");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_ONSELL_EDIT");
        BroadcastActions.registerInApp(this, receiver, filter);

        // Mode 0 is the first load: page index 1, with the centre progress bar shown until the
        // reply is applied.
        loadListData(0);
    }

    private void initView() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads page 1 in mode 1. checkCanDoRefresh uses the library's default
        // check, so a pull starts only when the list content is already scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mListView = (DynamicListView) findViewById(android.R.id.list);
        // The activity listens to scrolling to detect the footer for load-more, and to clicks to
        // open the editor. The long-click listener is added only when sorting starts.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.shopping_manager_recommend).setOnClickListener(this);
        findViewById(R.id.shopping_manager_totop).setOnClickListener(this);
        findViewById(R.id.shopping_manager_undercarriage).setOnClickListener(this);
        findViewById(R.id.shopping_manager_delete).setOnClickListener(this);
        findViewById(R.id.shopping_manager_soldout).setOnClickListener(this);

        // The footer row holds the more text and its progress bar, and tapping the text loads the
        // next page in mode 2. It is added as not selectable, so onItemClick never reports a
        // footer position.
        View footerview = LayoutInflater.from(ShoppingManageActivity.this).inflate(R.layout.footerview_new, null);
        footerview.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadListData(2);
            }
        });
        mListView.setFooterDividersEnabled(false);
        mListView.addFooterView(footerview, null, false);

        // Select-all box. The state is stored on the adapter so rows from later pages start with
        // the same checked flag (applyGoods copies adapter.selectAll). Every row already loaded is
        // set to match, then the rows are redrawn.
        findViewById(R.id.shopping_manager_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) findViewById(R.id.shopping_manager_check)).isChecked();
                adapter.setSelectAll(isChecked);

                /* 实现全选与反选 */
                for (int i = 0; i < adapter.getList().size(); i++) {
                    adapter.getList().get(i).checked = isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter reports each row's edit, soldOut, delete and share buttons back to this
        // activity through OnOperationListener.
        adapter = new ShopManagerSellingGoodsAdapter(ShoppingManageActivity.this);
        adapter.setOperationListener(this);
        mListView.setAdapter(adapter);
    }

    /**
     * Hides the centre progress bar, the footer progress bar and the more text. Each load calls it
     * before showing the indicator for its own mode, and applyGoods calls it again when data
     * arrives; resetListView then decides whether the more text reappears.
     */
    private void resetView() {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a new GoodsListTask for mode 0 (first load), 1 (refresh, from a pull or after a
     * change) or 2 (next page). Only the latest task is kept, and an earlier one is cancelled. The
     * pull header is closed first unless this call is itself a refresh, so a pull keeps its header
     * open while the new request runs.
     */
    private void loadListData(int mode) {
        if (task != null) {
            if(mode != 1) {
                mPtrFrame.refreshComplete();
            }
            task.cancel(true);
        }
        resetView();
        if (mode == 0) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
        // Modes 0 and 1 always ask for page index 1.
        int index = 1;
        if (mode == 2) {
            findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);

            // Works out the next dataFrom from the row count. With pageSize 10, 20 rows give
            // 20/10+1 = 3. 25 rows leave a partial page, so 25/10+1+1 = 4.
            int listsize = adapter.getList().size();
            if (listsize % pageSize > 0) {
                index = (listsize / pageSize) + 1 + 1;
            } else {
                index = (listsize / pageSize) + 1;
            }
        }
        task = new GoodsListTask();
        task.execute(mode, index);
    }

    /**
     * Latest list load. loadListData cancels it before starting another. It is not cleared when it
     * finishes, so a later call also cancels a finished task, which AsyncTask answers with false
     * and no effect.
     */
    private GoodsListTask task;

    /**
     * Fetches one page of on-sale goods (state 0, empty keyword) in the background and applies it
     * on the UI thread. The params are the mode followed by the page index.
     */
    class GoodsListTask extends AsyncTask<Integer, Object, String> {
        private int mode;

        @Override
        protected String doInBackground(Integer... params) {
            // The mode is kept on the task because onPostExecute receives only the result string.
            mode = params[0];
            try {
                // If both network checks fail, it asks for a toast and falls through to return
                // null, which applyGoods treats like any unparsable reply.
                boolean networkOK = NetworkUtil.isConnected();
                boolean wifi = NetworkUtil.isAvailable();
                if (!networkOK && !wifi) {
                    showToast("亲，没网络哦");
                } else {
                    // Request body: the action name, seller id, on-sale state 0, page index as
                    // dataFrom, pageSize as dataLength and an empty keyword.
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "getgood_seller");
                    json.put("seller_id", userEntity.getSeller_id());
                    json.put("state", "0");
                    json.put("dataFrom", params[1]);
                    json.put("dataLength", pageSize);
                    json.put("keyword", "");
                    String str = json.toString();
                    SoapClient client = new SoapClient();
                    // Posts the JSON text to the alternate goods method at the B service URL and
                    // returns the raw reply string. Any exception in this block yields null.
                    String soapStr = client.postSoap(str, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
                    return soapStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Exceptions from applying the reply are printed and dropped, so a failure here
                // leaves the screen as applyGoods left it.
                applyGoods(mode, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the whole reply into a new list before touching the adapter, so a failed parse
         * leaves the current rows alone. On a parsed reply, modes 0 and 1 replace the rows and
         * mode 2 appends them.
         */
        private void applyGoods(int mode, String result) {
            resetView();
            // Closes the pull header for every finished load, whatever its mode, including loads
            // that did not start from a pull.
            mPtrFrame.refreshComplete();
            List<GlobalEnty> list = new ArrayList<GlobalEnty>();
            try {
                // new JSONObject throws on a null or malformed reply, which lands in the catch
                // below and leaves the rows unchanged.
                JSONObject obj = new JSONObject(result);
                // Only a Message of 成功 produces rows. Any other Message is shown as a toast with
                // an empty page, which still clears the old rows in modes 0 and 1.
                if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                    String data = obj.getString("Data");
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        GlobalEnty entity = new GlobalEnty();
                        // getString throws when a key is absent, so one item missing any of these
                        // fields abandons the whole page through the catch. copy_good_id, is_xg
                        // and is_virtual are the optional ones.
                        entity.setGoods_id(item.getString("id"));
                        entity.setPath(item.getString("img"));
                        entity.setProfitMoney(item.getString("profit"));
                        entity.setMarketPrice(item.getString("market_price"));
                        entity.setSellingPrice(item.getString("sell_price"));
                        entity.setShopTitle(item.getString("name"));
                        entity.setStore(item.getString("store_nums"));
                        entity.setSku_nums(item.getString("sku"));
                        entity.setMin_sell(item.getString("min_sell"));
                        entity.setMin_profit(item.getString("min_profit"));
                        entity.setSell_person(item.getString("sellnum"));
                        entity.setCopy_good_id(item.has("copy_good_id") ? item.getString("copy_good_id") : null);
                        entity.setCommend_id(item.getString("commend_id"));
                        entity.setPrice_type(item.getString("price_type"));
                        entity.setZis_special_price(item.getString("zis_special_price"));
                        // Special-price dates are read and formatted only when zis_special_price
                        // is 1 or 2. For any other value they stay unset on the entity.
                        if (entity.getZis_special_price().equals("1") || entity.getZis_special_price().equals("2")) {
                            entity.setZbegin_date(DateUtil.formatDate(item.getString("zbegin_date")));
                            entity.setZend_date(DateUtil.formatDate(item.getString("zend_date")));
                        }
                        // is_xg is optional and counts as 0 when absent. Its begin and end dates
                        // are read only when it is 1.
                        if (item.has("is_xg")) {
                            String is_xg = item.getString("is_xg");
                            entity.setIs_xg(is_xg);
                            if (is_xg.equals("1")) {
                                entity.setXg_begindate(DateUtil.formatDate(item.getString("xg_begindate")));
                                entity.setXg_enddate(DateUtil.formatDate(item.getString("xg_enddate")));
                            }
                        } else {
                            entity.setIs_xg("0");
                        }
                        entity.setIs_virtual(item.has("is_virtual") ? item.getString("is_virtual") : "");
                        // New rows copy the select-all state, so a page loaded while the box is
                        // ticked arrives already checked.
                        entity.checked = adapter.selectAll;
                        list.add(entity);
                    }
                } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                    showToast(obj.getString("Message"));
                } else {
                    showToast(obj.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure only the empty view and footer text visibility are refreshed. The
                // adapter keeps its previous rows and the footer label is not changed.
                resetListView();
                return;
            }
            // Modes 0 and 1 clear both lists before adding. Mode 2 keeps what is there and appends
            // the new page.
            if (mode == 0 || mode == 1) {
                adapter.getList().clear();
                adapter.getItems().clear();
            }
            // An empty page switches the footer to the no-more text, and any rows switch it back
            // to the more text. For mode 2 this means the footer says no more once a page comes
            // back empty.
            if (list == null || list.size() == 0) {
                ((TextView) findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
            } else {
                ((TextView) findViewById(R.id.more_text)).setText(R.string.footerview_more);
            }
            adapter.getList().addAll(list);
            adapter.getItems().addAll(list);
            adapter.notifyDataSetChanged();
            resetListView();
        }
    }

    /**
     * With no rows it shows the empty view and hides the footer text. Otherwise it does the
     * reverse, so the more text reappears after resetView hid it.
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

    /**
     * Handles the adapter's edit button with the same routing as onItemClick. Positions past the
     * end are ignored. An item whose store text contains 无 gets a message through the application
     * handler instead. Otherwise an sku count above 1 opens GoodsEdtMoreActivity and any other
     * count opens NewGoodsEdtOneActivity. A non-numeric sku count makes parseInt throw
     * NumberFormatException out of this method.
     */
    @Override
    public void edit(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            merchandiseEntity = adapter.getList().get(position);
            String sku_nums = merchandiseEntity.getSku_nums();
            Intent intent = new Intent();
            // The editor receives the goods row, the user and state 0 as extras.
            intent.putExtra("MerchandiseEntity", merchandiseEntity);
            intent.putExtra("UserEntity", userEntity);
            intent.putExtra("state", "0");
            if (merchandiseEntity.getStore().contains("无")) {
                MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦")
                        .sendToTarget();
            } else {
                if (Integer.parseInt(sku_nums) > 1) {
                    intent.setClass(ShoppingManageActivity.this, GoodsEdtMoreActivity.class);
                } else {
                    intent.setClass(ShoppingManageActivity.this, NewGoodsEdtOneActivity.class);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation, then sends state 2 for this single item through GoodsStateTask with
     * its goods id and commend id. The row is read again when the user confirms. It leaves the
     * list only when GoodsStateTask's success broadcast reaches the receiver.
     */
    @Override
    public void soldOut(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    merchandiseEntity = adapter.getList().get(position);
                    new GoodsStateTask().execute(merchandiseEntity.getGoods_id(), "2", merchandiseEntity.getCommend_id());
                }
            };
            new AlertDialog.Builder(ShoppingManageActivity.this).setTitle("亲，您确定下架该商品吗").setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * Same flow as soldOut with state 1: confirm, send the item through GoodsStateTask, and remove
     * the row only through the success broadcast.
     */
    @Override
    public void delete(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    merchandiseEntity = adapter.getList().get(position);
                    new GoodsStateTask().execute(merchandiseEntity.getGoods_id(), "1", merchandiseEntity.getCommend_id());
                }
            };
            new AlertDialog.Builder(ShoppingManageActivity.this).setTitle("亲，您确定删除该商品吗").setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * Records the row and fetches its share price. The share panel opens only after SharePriceTask
     * gets a successful reply and a product URL is stored in preferences.
     */
    @Override
    public void share(final int position) {
        if (position + 1 <= adapter.getList().size()) {
            merchandiseEntity = adapter.getList().get(position);
            new SharePriceTask().execute(merchandiseEntity.getGoods_id());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before the activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Turns this screen's broadcasts into list changes. Add puts a row at the top. Take-down and
     * delete remove rows by goods id. Modification reloads. The two sort actions switch drag and
     * drop on and off. The last two clear the select-all box and toggle the bottom edit bar.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // An added goods row goes to index 0 of both adapter lists. A missing or null
                // entity extra is ignored.
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
                    if (intent.hasExtra("entity")) {
                        GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");
                        if (entity != null) {
                            adapter.getList().add(0, entity);
                            adapter.getItems().add(0, entity);
                            adapter.notifyDataSetChanged();
                            resetListView();
                        }
                    }
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
                        || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
                    if (intent.hasExtra("entity")) {
                        GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");
                        if (entity != null) {
                            // Rows whose goods id equals the broadcast entity's id are removed
                            // from both lists at the same index, keeping getList and getItems
                            // aligned.
                            for (int i = 0; i < adapter.getList().size(); i++) {
                                if (entity.getGoods_id().equals(adapter.getList().get(i).getGoods_id())) {
                                    adapter.getList().remove(i);
                                    adapter.getItems().remove(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            resetListView();
                            // With fewer than 10 rows left (one page at the default size), page 1
                            // is reloaded in mode 1 to refill the screen.
                            if (adapter.getList().size() < 10) {
                                loadListData(1);
                            }
                        }
                    }
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION")) {
                    // After an item is modified, the list is reloaded from page 1 in mode 1.
                    loadListData(1);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT")) {

                    /* 开始拖拽 */
                    adapter.setSortable(true);
                    // Enters sorting. The adapter redraws its rows as sortable, drag and drop is
                    // enabled, and the activity becomes the move listener and the long-click
                    // listener, so a long press starts a drag.
                    adapter.notifyDataSetChanged();

                    mListView.enableDragAndDrop();
                    mListView.setOnItemMovedListener(ShoppingManageActivity.this);
                    mListView.setOnItemLongClickListener(ShoppingManageActivity.this);

                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH")) {
                    // Ending a sort always turns dragging off. Only save=true, sent when the
                    // complete dialog is confirmed, shows progress and uploads the current order
                    // with SortSaveTask.
                    adapter.setSortable(false);
                    adapter.notifyDataSetChanged();
                    mListView.disableDragAndDrop();
                    if (intent.getBooleanExtra("save", false)) {
                        showProgressDialog(R.string.loading);
                        new SortSaveTask().execute();
                    }
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_TAB_UNSELECT_ALL")) {
                    ((CheckBox) findViewById(R.id.shopping_manager_check)).setChecked(false);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_ONSELL_EDIT")) {
                    // The bottom edit bar follows the show extra and is hidden when the extra is
                    // missing.
                    findViewById(R.id.shopping_manager_bottom_edit).setVisibility(intent.getBooleanExtra("show", false) ? View.VISIBLE : View.INVISIBLE);

                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // Cancel leaves edit mode without saving. The labels reset, sort-finish is broadcast
            // with save=false so dragging stops, and the bottom bar is hidden.
            case R.id.option_text_left:
                showEdit(false);
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH").putExtra("save", false));
                findViewById(R.id.shopping_manager_bottom).setVisibility(View.GONE);
                break;
            case R.id.option_icon_left: /* 搜索事件 */
                startActivity(new Intent(this, ShoppingManageSearchActivity.class).putExtra("UserEntity", userEntity));
                break;
            // The label text is the mode flag. The edit label enters edit mode: bottom bar,
            // labels, and a sort broadcast that enables dragging. The complete label asks whether
            // to save the order. Either answer leaves edit mode and sends sort-finish with save
            // set to true or false.
            case R.id.option_text:
                if (((TextView) findViewById(R.id.option_text)).getText().toString().equals(getString(R.string.edit))) {/* 编辑 */
                    findViewById(R.id.shopping_manager_bottom).setVisibility(View.VISIBLE);
                    showEdit(true);
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT"));
                } else if (((TextView) findViewById(R.id.option_text)).getText().toString().equals(getString(R.string.complete))) {/* 完成 */
                    // The dialog cannot be cancelled, so the user must pick one of the two buttons
                    // to leave edit mode this way.
                    new AlertDialog.Builder(this).setCancelable(false).setTitle("亲，您确定保存当前顺序吗").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showEdit(false);
                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH").putExtra("save", true));
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showEdit(false);
                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH").putExtra("save", false));
                        }
                    }).show();
                    // The bottom bar is hidden as soon as the dialog is shown, before the user
                    // answers.
                    findViewById(R.id.shopping_manager_bottom).setVisibility(View.GONE);
                }
                break;
            // With rows loaded, asks for confirmation and runs BatchStateTask with the select-all
            // state and state 99. On success the list reloads from page 1.
            case R.id.shopping_manager_recommend: /* 推荐 */
                if (adapter.getList().size() <= 0) {
                    showToast(R.string.emptyview_no_data);
                    break;
                }

                new AlertDialog.Builder(ShoppingManageActivity.this).setCancelable(false).setTitle("亲，您确定推荐所选商品吗").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(R.string.loading);
                        boolean isChecked = ((CheckBox) findViewById(R.id.shopping_manager_check)).isChecked();
                        new BatchStateTask().execute(isChecked, 99);/* 99 推荐 */
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.shopping_manager_totop: /* 置顶 */
                if (adapter.getList().size() <= 0) {
                    showToast(R.string.emptyview_no_data);
                    break;
                }

                // Pins checked rows to the top. For example, with [A,B,C,D] and B, D checked, the
                // back-to-front scan collects [D,B] and leaves [A,C]. Inserting D then B at index
                // 0 gives [B,D,A,C]. Checked flags are cleared on the moved rows.
                List<GlobalEnty> items = new ArrayList<GlobalEnty>();
                /* 循环适配器中遍历具体数据，保留实例，依次添加到0位 */
                for (int i = adapter.getList().size() - 1; i >= 0; i--) {
                    GlobalEnty item = adapter.getList().get(i);
                    if (item.checked) {
                        item.checked = false;
                        items.add(item);
                        adapter.getItems().remove(i);
                        adapter.getList().remove(i);
                    }
                }
                // If nothing was checked, nothing was removed, so the lists are unchanged and only
                // the select-none message is shown.
                if (items.size() <= 0) {
                    showToast(R.string.select_none);
                    break;
                }

                // Inserting each collected item at 0 undoes the reverse order of the scan, so
                // pinned rows keep their relative order. Only the adapter lists change here, and
                // no request is sent.
                for (int i = 0; i < items.size(); i++) {
                    adapter.getItems().add(0, items.get(i));
                    adapter.getList().add(0, items.get(i));
                }

                /* 更新数据 */
                adapter.notifyDataSetChanged();
                break;
            // Bulk take-down: after confirmation, runs BatchStateTask with state 2, and on success
            // checked rows leave the list.
            case R.id.shopping_manager_undercarriage: /* 下架 */
                if (adapter.getList().size() <= 0) {
                    showToast(R.string.emptyview_no_data);
                    break;
                }
                new AlertDialog.Builder(ShoppingManageActivity.this).setCancelable(false).setTitle("亲，您确定下架所选商品吗").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(R.string.loading);
                        boolean isChecked = ((CheckBox) findViewById(R.id.shopping_manager_check)).isChecked();
                        new BatchStateTask().execute(isChecked, 2);/* 2 下架 */
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            // Bulk delete: after confirmation, runs BatchStateTask with state 1, and on success
            // checked rows leave the list.
            case R.id.shopping_manager_delete: /* 删除 */
                if (adapter.getList().size() <= 0) {
                    showToast(R.string.emptyview_no_data);
                    break;
                }
                new AlertDialog.Builder(ShoppingManageActivity.this).setCancelable(false).setTitle("亲，您确定删除所选商品吗").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(R.string.loading);
                        boolean isChecked = ((CheckBox) findViewById(R.id.shopping_manager_check)).isChecked();
                        new BatchStateTask().execute(isChecked, 1);/* 1 删除 */
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.shopping_manager_soldout: /* 已下架 */
                // Opens the taken-down goods screen with the current user.
                startActivity(new Intent(this, SoldoutGoodsActivity.class).putExtra("UserEntity", userEntity));
                break;
            // Broadcasts a tab switch with item 0 and closes this screen.
            case R.id.shopping_manager_bottom_addbtn:  /* 添加商品 显示上架页面 */
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0));
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the footer in view. For example, with 10
        // rows plus the footer, showing rows 3 to 10 gives lastVisibleItem 3 + 8 = 11, which
        // equals 10 + 1.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == adapter.getList().size() + 1) {
            loadListData(2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // first + count is one past the last visible row, and counts the footer as a row.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the row index. No header views are added to this list
        // and the footer is not selectable, so every reported position falls inside getList.
        GlobalEnty entity = adapter.getList().get(position);
        String sku_nums = entity.getSku_nums();
        Intent intent = new Intent();
        intent.putExtra("MerchandiseEntity", entity);
        intent.putExtra("UserEntity", userEntity);
        intent.putExtra("state", "0");
        if (entity.getStore().contains("无")) {
            MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦")
                    .sendToTarget();
        } else {
            if (Integer.parseInt(sku_nums) > 1) {
                intent.setClass(ShoppingManageActivity.this, GoodsEdtMoreActivity.class);
            } else {
                intent.setClass(ShoppingManageActivity.this, NewGoodsEdtOneActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request code of 10103 with RESULT_OK passes the data to Tencent.handleResultData with
        // qqShareListener. Request code 0 with a returned Uri passes that Uri to
        // FileUtils2.getPathFromUri.
        if (requestCode == 10103) {/* QQ 分享回调 */
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        } else if (resultCode == RESULT_OK && requestCode == 0 && data != null && data.getData() != null) {/* 处理返回的 Uri */
            Uri selectedImage = data.getData();
            FileUtils2.getPathFromUri(this, selectedImage);
        }
    }

    @Override
    public void onItemMoved(int originalPosition, int newPosition) {
        // A drag has ended, so pull-to-refresh, which onItemLongClick disabled, is turned back on.
        mPtrFrame.setEnabled(true);
        GlobalEnty item = adapter.getList().get(originalPosition);
        // Moving down inserts after the target before removing the original. For example,
        // [A,B,C,D] moving 0 to 2 becomes [A,B,C,A,D], then [B,C,A,D]. Moving up removes first, so
        // 3 to 1 gives [A,B,C] and then [A,D,B,C].
        if (originalPosition < newPosition) {
            adapter.getList().add(newPosition + 1, item);
            adapter.getList().remove(originalPosition);
        }
        if (originalPosition > newPosition) {
            adapter.getList().remove(originalPosition);
            adapter.getList().add(newPosition, item);
        }
        // SortSaveTask later sends the goods ids in this getList order.
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-enables pull-to-refresh, the same way onItemMoved does.
     */
    public void onItemMoveCancel(int originalPosition) {
        mPtrFrame.setEnabled(true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Pull-to-refresh is disabled while dragging so the vertical drag gesture is not taken by
        // the refresh frame. The drag index excludes header views. Returning true consumes the
        // long press.
        mPtrFrame.setEnabled(false);
        if (mListView != null) {
            mListView.startDragging(position - mListView.getHeaderViewsCount());
        }
        return true;
    }

    /**
     * Switches the action bar between normal and edit layouts. Edit shows the cancel text in place
     * of the search icon and turns the right label into complete. It also broadcasts the edit
     * action so the receiver shows or hides the bottom edit bar.
     */
    private void showEdit(boolean isSortShowing) {
        findViewById(R.id.option_icon_left).setVisibility(isSortShowing ? View.GONE : View.VISIBLE);
        findViewById(R.id.option_text_left).setVisibility(isSortShowing ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(isSortShowing ? R.string.complete : R.string.edit);
        ((TextView) findViewById(R.id.option_text_left)).setText(isSortShowing ? getString(R.string.cancel) : "");
        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_ONSELL_EDIT").putExtra("show", isSortShowing));
    }

    /**
     * Uploads the current row order as the goods sort for this seller after the user confirms
     * saving. The receiver starts it after opening a progress dialog, and it reports success or
     * failure with a toast.
     */
    public class SortSaveTask extends AsyncTask<Object, String, String> {
        private String tag = getClass().getSimpleName();

        @Override
        protected String doInBackground(Object... params) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < adapter.getList().size(); i++) {
                    // Goods ids are sent as integers in the current row order. A non-numeric id
                    // throws, is caught below, and the task returns null.
                    array.put(Integer.parseInt(adapter.getList().get(i).getGoods_id()));
                }
                // Only isAvailable is checked here. If it is false, the no-network message goes
                // through the application handler and null is returned.
                boolean wifi = NetworkUtil.isAvailable();
                if (!wifi) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦")
                            .sendToTarget();
                } else {
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "goods_sort");
                    json.put("seller_id", userEntity.getSeller_id());
                    json.put("goods", array);
                    String str = json.toString();
                    SoapClient client = new SoapClient();
                    String soapStr = client.postSoap(str, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrlB);
                    return soapStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog opened by the receiver is hidden first, whatever the result.
                hideProgressDialog();
                showSortResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showSortResult(String result) {
            BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
            // Any result that does not parse into a response whose Code is 0000 shows the failure
            // toast.
            if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                showToast(R.string.myshop_shoppingManage_goods_sort_success);
            } else {
                showToast(R.string.myshop_shoppingManage_goods_sort_fail);
            }
        }
    }

    /**
     * Applies one bulk state to the selected goods. The params are the select-all flag and the
     * state code: 1, 2 or 99 from onClick. The state is kept on the task because onPostExecute
     * needs it.
     */
    class BatchStateTask extends AsyncTask<Object, String, String> {
        private String tag = getClass().getSimpleName();
        JSONObject selection = new JSONObject();
        int state = 0;

        @Override
        protected String doInBackground(Object... params) {
            try {
                boolean isSelectAll = (Boolean) params[0];
                state = (Integer) params[1];
                boolean wifi = NetworkUtil.isAvailable();
                if (!wifi) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦")
                            .sendToTarget();
                } else {
                    JSONArray array = new JSONArray();
                    // With select-all off, ids of checked rows are collected as longs. If none are
                    // checked, it posts the select-none message and returns null without a
                    // request. With select-all on, the goods array is sent empty.
                    if (!isSelectAll) {
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (adapter.getList().get(i).checked) {
                                selection.put(String.valueOf(i), true);
                                array.put(Long.parseLong(adapter.getList().get(i).getGoods_id()));
                            }
                        }
                        if (array.length() == 0) {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.select_none)
                                    .sendToTarget();
                            return null;
                        }
                    }
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "one_key");
                    json.put("seller_id", userEntity.getSeller_id());
                    json.put("goods", array);
                    json.put("state", state);
                    String str = json.toString();
                    SoapClient client = new SoapClient();
                    // Posts to the main goods method at goodsWebServiceUrl.
                    String soapStr = client.postSoap(str, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                    return soapStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result, state);
        }

        private void applyResult(String result, int state) {
            // The progress dialog opened by onClick is hidden whatever the outcome. Only a
            // response with Code 0000 changes the list.
            hideProgressDialog();
            BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
            if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                // For delete and take-down, checked rows are removed from both lists. The rows
                // removed are broadcast as a Serializable list under the multi-delete or
                // multi-take-down action.
                if (state == 1 || state == 2 /* 1删除商品 , 2下架商品 */) {
                    List<GlobalEnty> list = new ArrayList<GlobalEnty>();
                    if (adapter.getList().size() > 0) {
                        // The scan runs back to front so removing index i does not shift the
                        // indexes still to be visited.
                        for (int i = adapter.getList().size() - 1; i >= 0; i--) {
                            GlobalEnty entity = adapter.getList().get(i);
                            if (entity.checked) {
                                entity.checked = false;
                                list.add(entity);
                                adapter.getItems().remove(i);
                                adapter.getList().remove(i);
                            }
                        }
                    }
                    if (state == 1 /* 1删除商品 */) {
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI").putExtra("list", (Serializable) list));
                    } else if (state == 2 /* 2下架商品 */) {
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI").putExtra("list", (Serializable) list));
                    }
                    adapter.notifyDataSetChanged();
                    // With fewer than 10 rows left, page 1 is reloaded to refill the screen.
                    if (adapter.getList().size() < 10) {
                        loadListData(1);
                    }
                } else if (state == 99) {
                    // Recommend changes no rows locally and reloads the list from page 1.
                    loadListData(1);
                }
            }
        }
    }

    /**
     * Sets one item's state, 1 to delete or 2 to take down, with params goods id, state and
     * commend id. The state is kept on the task for the result step.
     */
    class GoodsStateTask extends AsyncTask<String, String, String> {
        String state;

        @Override
        protected String doInBackground(String... params) {
            try {
                boolean networkOK = NetworkUtil.isConnected();
                boolean wifi = NetworkUtil.isAvailable();
                // If both network checks fail, it asks for a toast and returns null, which
                // applyStateResult's parse then rejects inside its catch.
                if (!networkOK && !wifi) {
                    showToast("亲，没网络哦");
                } else {
                    String goods_id = params[0];
                    state = params[1];
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "setgood_pricestate");
                    json.put("goods_id", goods_id);
                    json.put("state", state);
                    json.put("seller_id", userEntity.getSeller_id());
                    // com_id carries the row's commend id, and products is sent as an empty array.
                    json.put("com_id", params[2]);
                    json.put("products", new JSONArray());
                    String str = json.toString();
                    SoapClient client = new SoapClient();
                    String soapStr = client.postSoap(str, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
                    return soapStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                applyStateResult(result, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On 成功, it broadcasts the single-item take-down or delete carrying merchandiseEntity, and
         * the receiver removes rows with that goods id. It then posts a success message through
         * the application handler. Any other Message is shown as a toast, and a null or malformed
         * reply is caught with no change.
         */
        private void applyStateResult(String result, String state) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                    if (state == "2") {
                        ShoppingManageActivity.this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE").putExtra("entity",
                                merchandiseEntity));
                    } else if (state == "1") {
                        ShoppingManageActivity.this.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE").putExtra("entity", merchandiseEntity));
                    }
                    if (state.equals("2")) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "下架成功")
                                .sendToTarget();
                    } else if (state.equals("1")) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "删除成功")
                                .sendToTarget();
                    }
                } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                    showToast(obj.getString("Message"));
                } else {
                    showToast(obj.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the share price for one goods id, then opens SharePanel with a title, link and
     * description built from merchandiseEntity, the user's shop name and stored preferences.
     */
    public class SharePriceTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                /* 赋值分享id */
                shareId = params[0];

                boolean networkOK = NetworkUtil.isConnected();
                boolean wifi = NetworkUtil.isAvailable();
                if (!networkOK && !wifi) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "get_share_price");
                    json.put("goods_id", shareId);
                    json.put("seller_id", userEntity.getSeller_id());
                    String str = json.toString();
                    SoapClient client = new SoapClient();
                    String soapStr = client.postSoap(str, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrl);
                    return soapStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, from no network or an exception, makes shareWithPrice do nothing.
            shareWithPrice(result);
        }

        private void shareWithPrice(String result) {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Message is read before the has check, so a reply without Message throws here
                    // and is caught, and nothing is shown.
                    String message = json.getString("Message");
                    if (json.has("Message") && json.getString("Message").equals("成功")) {
                        String price = json.getString("Data");
                        String product_title = null;
                        String shareUrl = PreferenceHelper.getInstance().getPreferences().getString("shop_producturl", null);
                        // Nothing is shared when the shop_producturl preference is empty or
                        // missing.
                        if (!TextUtils.isEmpty(shareUrl)) {
                            // An empty price, or the text null, gives a title of just the goods
                            // name. Otherwise the formatted price is appended on a new line, with
                            // a 特价 prefix when zis_special_price is 1. A non-numeric price makes
                            // parseDouble throw, which the catch absorbs.
                            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
                                String tempPrice = ClipboardUtil.formatPrice(Double.parseDouble(price));
                                if(merchandiseEntity.getZis_special_price().equals("1")) {
                                    product_title = merchandiseEntity.getShopTitle() + "\n特价：￥" + tempPrice;
                                } else {
                                    product_title = merchandiseEntity.getShopTitle() + "\n￥" + tempPrice;
                                }
                            } else {
                                product_title = merchandiseEntity.getShopTitle();
                            }
                            // The description is the shop name, falling back to the app name when
                            // it is empty or the text null.
                            String desc = userEntity.getShop_name();
                            if (TextUtils.isEmpty(desc) || "null".equals(desc)) {
                                desc = getString(R.string.app_name);
                            }
                            // The link is the stored URL, followed directly by the goods id, then
                            // &sellerId= and the seller id from preferences, which is 0 when
                            // unset.
                            int seller_id = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
                            SharePanel panel = new SharePanel(ShoppingManageActivity.this, merchandiseEntity.getPath(), api,
                                    shareUrl + shareId + "&sellerId=" + seller_id, desc, product_title, shareType, shareId, "1");
                            panel.show(findViewById(R.id.shopping_manager_grounding_main_rl));
                        }
                    } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                        showToast(message);
                    } else {
                        showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
