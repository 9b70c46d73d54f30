/*
 * Implements a goods-search screen with three panels that swap visibility: a category and price
 * filter panel, a list of saved keyword records, and a pull-to-refresh result list. Typing filters
 * the saved records from the local database, and the search icon saves the keyword and pages
 * results from a SOAP goods service, ten rows per page. Each SearchTask is kept in the task field
 * so a newer load can cancel it. Applying the filter broadcasts the checked category ids and price
 * bounds, then closes the activity. An in-app receiver updates the on-sale flag of listed goods
 * when other screens add, withdraw or delete them.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.elvelin.framework.adapter.ClassifyAdapter;
import com.elvelin.framework.adapter.RecordAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.DbHelper;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.NewPickShoppingAdapter;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pickshopping.response.ClassifyResponse.ClassifyEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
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

public class PickshoppingSearchActivity2 extends SuperActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Logging tag; CategoryTask declares its own tag, which hides this one inside that class.
     */
    private String tag = getClass().getSimpleName();
    EditText keyEdt;
    private ListView shoppingListView;
    private ListView recordListView;
    NewPickShoppingAdapter shoppingAdapter;

    private RecordAdapter recordAdapter;
    /**
     * Rows requested per page; loadListData uses the same value to turn the loaded count into the
     * next page number, so the two must stay equal.
     */
    private int pageSize = 10;

    String producturl;
    UserEntity userEntity;
    /**
     * Holds the most recently started search. It is never set back to null, so every load after
     * the first cancels it; cancel on a finished task has no effect.
     */
    SearchTask task;
    private ClassifyAdapter adapter;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the toolbar with a custom search view, then restores any filter state passed in
        // the launching intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search2);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mActionBarView, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        this.findViewById(R.id.option_del).setOnClickListener(this);
        this.findViewById(R.id.option_search_icon).setOnClickListener(this);

        this.findViewById(R.id.actionbar_title).setVisibility(View.GONE);
        this.findViewById(R.id.actionbar_option).setVisibility(
                View.GONE);
        this.findViewById(R.id.actionbar_search).setVisibility(
                View.VISIBLE);

        // getData must run before initView, because the result adapter is built there from
        // userEntity and producturl.
        getData();
        initView();
        addlistener();

        // Reassigns mListView, which initView pointed at the result list, to the category list in
        // the filter panel.
        mListView = (ListView) this.findViewById(R.id.classify_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long arg3) {
                // The row's ViewHolder is read from the view tag, so a tap anywhere on the row
                // flips its checkbox.
                ClassifyAdapter.ViewHolder holder = (ClassifyAdapter.ViewHolder) v.getTag();
                holder.checkBox.toggle();
            }
        });

        adapter = new ClassifyAdapter(this);
        mListView.setAdapter(adapter);

        // Price fields are refilled from extras with the same keys the filter broadcast sends, so
        // reopening the screen can show the previous filter.
        if (getIntent().hasExtra("price_min")) {
            ((EditText) this.findViewById(R.id.price_min)).setText(getIntent().getStringExtra("price_min"));
        }

        if (getIntent().hasExtra("price_max")) {
            ((EditText) this.findViewById(R.id.price_max)).setText(getIntent().getStringExtra("price_max"));
        }

        if (getIntent().hasExtra("price_profit")) {
            ((EditText) this.findViewById(R.id.price_profit)).setText(getIntent().getStringExtra("price_profit"));
        }

        // A category list passed in as a serializable extra is reused; only when it is absent are
        // categories fetched from the server.
        List<ClassifyEntity> list = null;
        if (getIntent().hasExtra("list")) {
            list = (List<ClassifyEntity>) getIntent().getSerializableExtra("list");
        }

        if (list == null) {
            new CategoryTask().execute();
        } else {
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }

        // Listens for the three goods-change actions so the on-sale flags in the result list stay
        // current while this screen is open.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
        filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
        BroadcastActions.registerInApp(this, receiver, filter);
    }

    /**
     * For each matching action, the id is the copy id when it is non-empty, otherwise the goods
     * id. Adding marks it "true", while withdrawing or deleting marks it "false". An intent
     * without an "entity" extra is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
                    if (!intent.hasExtra("entity")) {
                        return;
                    }

                    GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");
                    String comid = entity.getCopy_good_id();
                    new GoodsStatusTask().execute(TextUtils.isEmpty(comid) ? entity.getGoods_id() : comid, "true");
                }

                // A separate if rather than else-if; since the action strings differ, at most one
                // branch runs for a given intent.
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE") || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
                    if (!intent.hasExtra("entity")) {
                        return;
                    }

                    GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");

                    String comid = entity.getCopy_good_id();
                    new GoodsStatusTask().execute(TextUtils.isEmpty(comid) ? entity.getGoods_id() : comid, "false");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Does no background work: doInBackground only stores the id and flag, so the list update
     * happens in onPostExecute on the UI thread. Each row whose goods id equals args[0] gets
     * onseller set to args[1]. With no match the list is left unchanged, but the footer is still
     * re-checked.
     */
    class GoodsStatusTask extends AsyncTask<String, Void, String> {
        private String[] args;

        @Override
        protected String doInBackground(String... params) {
            args = params;

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // update list data
            for (int i = 0; i < shoppingAdapter.getList().size(); i++) {
                if (args[0].equals(((GlobalEnty) shoppingAdapter.getList().get(i)).getGoods_id())) {
                    ((GlobalEnty) shoppingAdapter.getList().get(i)).setOnseller(args[1]);
                }
            }
            shoppingAdapter.notifyDataSetChanged();
            resetListView();
        }
    }

    /**
     * Expects the launching intent to carry extras with the logged-in user and the product URL,
     * which the adapter and the search request both need.
     */
    private void getData() {
        Intent intent = this.getIntent();

        Bundle mBundle = intent.getExtras();
        userEntity = (UserEntity) mBundle.getSerializable("UserEntity");// 登陆
        producturl = mBundle.getString("producturl");
    }

    /**
     * Wires the pull-to-refresh header, the result list with its load-more footer, and the record
     * list.
     */
    private void initView() {
        keyEdt = (EditText) findViewById(R.id.option_search);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        // header
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads page one in refresh mode. The pull is allowed only when the content
        // is scrolled to the top, which the default handler check decides.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        // Looks up the same android.R.id.list view as the line above, so the scroll and click
        // listeners end up on one list.
        shoppingListView = (ListView) this.findViewById(android.R.id.list);
        shoppingListView.setOnScrollListener(this);
        shoppingListView.setOnItemClickListener(this);

        View v = LayoutInflater.from(this)
                .inflate(R.layout.footerview_new, null);
        // Tapping the footer text loads the next page, as scrolling to the footer does.
        v.findViewById(R.id.more_text).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadListData(2);
                    }
                });

        shoppingListView.setFooterDividersEnabled(false);
        // Added as not selectable, so footer taps don't reach onItemClick and every position there
        // is a valid data index.
        shoppingListView.addFooterView(v, null, false);

        // 记录
        recordListView = (ListView) this.findViewById(R.id.record);
        // A position equal to the record count, one past the last record, is handled as a
        // clear-all row. It empties the list on screen at once and deletes the stored records in
        // the background. Any other row copies its record into the search box and moves the cursor
        // to the end.
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == recordAdapter.getList().size()) {
                    recordAdapter.getList().clear();
                    recordAdapter.notifyDataSetChanged();
                    new RecordClearTask().execute();
                } else {
                    String record = ((RecordEntity) recordAdapter.getList().get(position)).record;
                    if (!TextUtils.isEmpty(record)) {
                        keyEdt.setText(record);
                        keyEdt.setSelection(record.length());
                    }
                }
            }
        });

        recordAdapter = new RecordAdapter(this);
        recordListView.setAdapter(recordAdapter);
        shoppingAdapter = new NewPickShoppingAdapter(userEntity, this);
        // The product URL is handed to the adapter and also sent to the detail screen in
        // onItemClick.
        shoppingAdapter.producturl = producturl;

        shoppingListView.setAdapter(shoppingAdapter);
    }

    private void addlistener() {
        keyEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable data) {
                shoppingAdapter.getList().clear();
                shoppingAdapter.notifyDataSetChanged();

                String key = data.toString();
                if (!TextUtils.isEmpty(key.trim())) {
                    findViewById(R.id.classify_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.swipe_refresh_widget).setVisibility(View.INVISIBLE);

                    findViewById(R.id.record).setVisibility(View.VISIBLE);
                    new RecordLoadTask().execute(key);
                } else {
                    findViewById(R.id.classify_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.swipe_refresh_widget).setVisibility(View.INVISIBLE);

                    findViewById(R.id.record).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Hides the footer's spinner and text; the load and result paths reshow them as needed.
     */
    private void resetView() {
        findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    /**
     * 加载也页面
     *
     * @param loadMode 0:首次加载 1:下拉刷新 2:更多加载
     */
    public void loadListData(int loadMode) {
        // Any load switches to the result list and hides the filter panel and record list.
        findViewById(R.id.classify_layout).setVisibility(View.GONE);
        findViewById(R.id.swipe_refresh_widget).setVisibility(View.VISIBLE);
        findViewById(R.id.record).setVisibility(View.GONE);

        // search
        if (task != null) {
            // Ends an active pull-refresh unless this call is itself a refresh, whose header must
            // keep spinning until its own result arrives. Cancelling the old task keeps its result
            // from reaching getSearchData after the new one starts.
            if (loadMode != 1) {
                mPtrFrame.refreshComplete();
            }

            task.cancel(true);
        }

        resetView();

        if (loadMode == 0) {
            showProgressDialog(R.string.loading);
        }

        // Refresh empties the list at once, so old rows don't stay visible while page one is
        // fetched.
        if (loadMode == 1) {
            shoppingAdapter.getList().clear();
            shoppingAdapter.notifyDataSetChanged();
        }

        // Pages are numbered from 1, so first load and refresh ask for page 1.
        int offset = 1;
        if (loadMode == 2) {
            findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            offset = shoppingAdapter.getList().size();
            // Next page number from the loaded count: 20 rows gives 20 % 10 = 0, so page 20 / 10 +
            // 1 = 3. 25 rows gives a remainder of 5, so page 25 / 10 + 2 = 4, which goes past the
            // partly filled page 3.
            offset = (offset % pageSize > 0) ? offset / pageSize + 2 : offset / pageSize + 1;
        }

        task = new SearchTask();
        // Arguments go in the order SearchTask.doSearch reads them: mode, trimmed keyword, page
        // number.
        task.execute(loadMode, keyEdt.getText().toString().trim(), offset);
    }

    /**
     * Parses one page of results and merges it into the list according to the load mode; called on
     * the UI thread from SearchTask.
     */
    private void getSearchData(int loadMode, String result) {
        hideProgressDialog();// 关闭进度框
        resetView();
        if (loadMode == 1) {
            mPtrFrame.refreshComplete();
        }

        List<GlobalEnty> mylist = new ArrayList<>();
        try {
            // If the response can't be parsed, or a row lacks a required key, the exception is
            // caught below. Rows parsed before the failure stay in mylist and are still shown.
            JSONObject object = new JSONObject(result);
            // Rows are read only when Message equals the success text. A Message equal to the
            // data-error text is shown as a toast, and any other response yields an empty page.
            if (object.has("Message") && object.getString("Message").equals("成功")) {
                String dataString = object.getString("Data");
                JSONArray array = new JSONArray(dataString);
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    GlobalEnty enty = new GlobalEnty();
                    // Every row is stamped with the current user's seller id, since the response
                    // rows don't carry it.
                    enty.setSeller_id(userEntity.getSeller_id());
                    enty.setGoods_id(object.getString("good_id"));// 公共商品库id
                    enty.setCommodity_code(object.getString("good_no"));// 商品编码
                    enty.setPath(object.getString("img_url"));// img
                    enty.setProfitMoney(object.getString("avg_profits"));// 利润
                    enty.setMarketPrice(object.getString("market_price"));// 市场价格
                    enty.setIs_gold(object.getString("is_gold"));// 是否金币商品
                    enty.setSellingPrice(object.getString("sell_price"));// 售价
                    enty.setShopTitle(object.getString("good_name"));// 商品名称
                    enty.setStore(object.getString("good_store"));// 库存
                    enty.setSku_nums(object.getString("sku_nums"));
                    enty.setSell_person(object.getString("sell_num"));// 销量
                    enty.setOnseller(object.getString("onseller"));// 判断是否上架中/上架
                    enty.setBGooods_id(object.getString("goods_bid"));// 加入货郎id
                    // 新增加是否是特价商品
                    enty.setZis_special_price(object.getString("zis_special_price"));// 是否使用特价
                    // zis_special_price must be present in every row. The start and end dates are
                    // read only when it is "1", so they may be absent otherwise.
                    if (object.getString("zis_special_price").equals("1")) {
                        enty.setZbegin_date(object.getString("zbegin_date"));// 开始时间
                        enty.setZend_date(object.getString("zend_date"));// 结束时间
                    }
                    // 新增加是否有限购
                    if (object.has("is_xg")) {
                        String is_xg = object.getString("is_xg");
                        enty.setIs_xg(is_xg);// 是否有限购1:有0:无
                        if (is_xg.equals("1")) {
                            enty.setXg_begindate(object.getString("xg_begindate"));// 开始时间
                            enty.setXg_enddate(object.getString("xg_enddate"));// 结束时间
                        }
                    } else {
                        enty.setIs_xg("0");
                    }
                    // 是否虚拟商品
                    String is_virtual = object.has("is_virtual") ? object.getString("is_virtual") : "";
                    enty.setIs_virtual(is_virtual);
                    enty.is_addcart = object.has("is_addcart") ? object.getInt("is_addcart") : 0;
                    mylist.add(enty);
                }
            } else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
                showToast(object.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First load and refresh replace the list, while load-more (mode 2) appends to what is
        // there.
        if (loadMode == 0 || loadMode == 1) {
            shoppingAdapter.getList().clear();
        }

        // An empty page sets the footer to the no-more text and makes it visible. A non-empty page
        // only sets the more text and leaves the footer visibility as resetView left it.
        if (mylist == null || mylist.size() == 0) {
            this.findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        } else {
            ((TextView) this.findViewById(R.id.more_text)).setText(R.string.footerview_more);
        }

        shoppingAdapter.getList().addAll(mylist);
        shoppingAdapter.notifyDataSetChanged();
        resetListView();
    }

    /**
     * Shows the no-more footer whenever the list is empty, whatever the last page held.
     */
    private void resetListView() {
        if (shoppingAdapter.getList().size() == 0) {
            this.findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;

            // Clearing the text fires afterTextChanged, which empties the results and shows the
            // filter panel.
            case R.id.option_del:
                keyEdt.getText().clear();
                break;

            // Hides the keyboard and record list, then searches. A blank keyword just empties the
            // results and hides the footer. Otherwise the keyword is saved to history and page one
            // is loaded in refresh mode.
            case R.id.option_search_icon:
                NetworkUtil.hideKeyboard(this);// 隐藏键盘

                recordAdapter.getList().clear();
                recordAdapter.notifyDataSetChanged();
                this.findViewById(R.id.record).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.swipe_refresh_widget).setVisibility(View.VISIBLE);

                String keyword = keyEdt.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    shoppingAdapter.getList().clear();
                    shoppingAdapter.notifyDataSetChanged();
                    this.findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
                } else {
                    saveRecord(keyword);
                    loadListData(1);
                }
                break;

            // Resets the filter panel: empties the three price fields and unchecks every category.
            case R.id.clear:
                ((EditText) this.findViewById(R.id.price_min)).setText(null);
                ((EditText) this.findViewById(R.id.price_max)).setText(null);
                ((EditText) this.findViewById(R.id.price_profit)).setText(null);

                for (int i = 0; i < adapter.getList().size(); i++) {
                    ((ClassifyEntity) adapter.getList().get(i)).checked = false;
                }
                adapter.notifyDataSetChanged();

                break;

            // Builds the filter from the panel and returns it by broadcast.
            case R.id.classify:

                String min = ((EditText) this.findViewById(R.id.price_min)).getText().toString();
                String max = ((EditText) this.findViewById(R.id.price_max)).getText().toString();
                String profit = ((EditText) this.findViewById(R.id.price_profit)).getText().toString();
                //invalid
                if (!TextUtils.isEmpty(max) && TextUtils.equals(max.trim(), "0")) {
                    showToast("价格最大值不能为零");
                    break;
                }

                // Collects the ids of checked categories in list order and copies them into an int
                // array for the intent extra.
                List<Integer> mlist = new ArrayList<>();
                List<ClassifyEntity> clist = adapter.getList();
                for (int i = 0; i < clist.size(); i++) {
                    ClassifyEntity entity = clist.get(i);
                    if (entity.checked) {
                        mlist.add(entity.id);
                    }
                }

                int[] array = new int[mlist.size()];
                for (int i = 0; i < mlist.size(); i++) {
                    array[i] = mlist.get(i);
                }

                Intent intent = new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER");
                intent.putExtra("comid", array);
                // The full category list, with its checked flags, is sent along so onCreate can
                // restore it when the screen is opened again.
                intent.putExtra("list", (Serializable) clist);

                intent.putExtra("price_min", min);
                intent.putExtra("price_max", max);
                intent.putExtra("price_profit", profit);
                sendBroadcast(intent);
                finish();

                break;
        }
    }

    /**
     * Inserts the keyword into the "record_pickshopping" history on a plain background thread,
     * without waiting for it to finish or reporting failures.
     */
    private void saveRecord(final String record) {
        new Thread() {
            @Override
            public void run() {
                DbHelper.getInstance().insertRecord("record_pickshopping", record);
            }
        }.start();
    }

    /**
     * Fetches the category list for the filter panel. The request is posted only when the network
     * is available. A null or empty reply, a Code other than "0000", or empty Data leaves the
     * current categories untouched.
     */
    public class CategoryTask extends AsyncTask<String, Void, String> {

        private String tag = getClass().getSimpleName();

        @Override
        protected String doInBackground(String... params) {
            String responseValue = null;

            try {
                if (NetworkUtil.isNetworkAvailable()) {
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "get_category");// 接口名
                    json.put("seller_id", userEntity.getSeller_id());
                    String jsons = json.toString();

                    responseValue = new SoapClient().postSoap(jsons, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseValue;
        }

        @Override
        protected void onPostExecute(String result) {

            if (!TextUtils.isEmpty(result)) {
                ClassifyResponse response = JsonUtil.fromJson3(result, ClassifyResponse.class);

                if (response == null || TextUtils.isEmpty(response.Code) || !response.Code.equals("0000")) {
                    return;
                }

                if (null == response.Data || response.Data.size() == 0) {
                    return;
                }

                // Replaces rather than appends, so running this again never duplicates categories.
                adapter.getList().clear();
                adapter.addAll(response.Data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs one keyword search: the SOAP call runs in the background, and the result is passed to
     * getSearchData on the UI thread.
     */
    public class SearchTask extends AsyncTask<Object, Void, String> {
        /**
         * 加载数据模式
         */
        private int loadMode;

        @Override
        protected String doInBackground(Object... params) {
            return doSearch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSearchResult(result);
        }

        protected String doSearch(Object... params) {
            // Expects params as (Integer loadMode, String keyword, Integer page). A different type
            // in the first slot makes this cast throw outside the try.
            loadMode = (Integer) params[0];

            String responeString = null;
            try {
                boolean hasNetworkWiFi = NetworkUtil.isWifiAvailable();
                boolean hasNetWork = NetworkUtil.isNetworkAvailable();

                // 有网操作,没网状态提示
                if (hasNetworkWiFi || hasNetWork) {
                    JSONObject json = new JSONObject();
                    json.put("goodAction", "get_AllClassGoods");// 接口名
                    json.put("keyword", params[1]);// 搜索关键字
                    json.put("seller_id", userEntity.getSeller_id());// 卖家id
                    json.put("offset", params[2]);// 页码
                    // Rows are sent as a string, while the page number keeps the type it was
                    // passed with.
                    json.put("rows", String.valueOf(pageSize));// 页大小
                    String jsons = json.toString();

                    responeString = new SoapClient().postSoap(jsons, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responeString;
        }

        protected void showSearchResult(String result) {
            try {
                // Exceptions from applying the result are caught and printed, so a bad response
                // can't crash the UI thread here.
                getSearchData(loadMode, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up saved records matching the typed text in the background and shows them. The keyword
     * is stored in the task, so the UI step gives the adapter the same text the query used.
     */
    class RecordLoadTask extends AsyncTask<String, Void, List<RecordEntity>> {

        private String keyword;

        @Override
        protected List<RecordEntity> doInBackground(String... params) {
            return loadRecords(params);
        }

        @Override
        protected void onPostExecute(List<RecordEntity> result) {
            showRecords(result);
        }

        protected List<RecordEntity> loadRecords(String... params) {
            keyword = params[0];
            return DbHelper.getInstance().queryRecords("record_pickshopping", keyword);
        }

        protected void showRecords(List<RecordEntity> result) {
            recordAdapter.setKeyword(keyword);
            // The list is cleared on every result, so a null or empty result leaves it empty, and
            // the record view is then hidden.
            recordAdapter.getList().clear();
            if (result != null && result.size() > 0) {
                recordAdapter.getList().addAll(result);
            }
            recordAdapter.notifyDataSetChanged();

            if (recordAdapter.getList().size() == 0) {
                recordListView.setVisibility(View.INVISIBLE);
            } else {
                recordListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes all stored search records; the on-screen list is cleared by the caller before this
     * runs.
     */
    class RecordClearTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return clearRecords(params);
        }

        protected String clearRecords(String[] params) {
            DbHelper.getInstance().deleteRecords("record_pickshopping");
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because the footer is not selectable, the position indexes straight into the adapter
        // list.
        GlobalEnty enty = (GlobalEnty) shoppingAdapter.getList().get(position);

        // Opens the goods detail screen, passing the user, product URL and the tapped goods row.
        Intent intent = new Intent(this, PickShoppingPutawayDetailActivity.class);
        intent.putExtra("UserEntity", userEntity);
        intent.putExtra("producturl", producturl);
        intent.putExtra("MerchandiseEntity", enty);
        startActivity(intent);
    }

    /**
     * Pull-to-refresh callback; reloads from page one, as the pull header does.
     */
    @Override
    public void onRefresh() {
        loadListData(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the footer row in view. With 10 goods plus
        // the footer, first visible 3 and 8 rows visible give 3 + 8 = 11 = 10 + 1, so a load
        // starts.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisibleItem == shoppingAdapter.getList().size() + 1) {
                loadListData(2);
            }
        }
    }

    /**
     * Count of rows up to and including the last visible one, updated on every scroll event and
     * read when scrolling settles.
     */
    private int lastVisibleItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }
}
