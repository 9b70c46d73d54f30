/*
 * Shows a paged product list for the seller loaded from UserEntityStore, narrowed by a brand id or
 * keyword taken from the launching Intent, with sort tabs, a filter drawer and a switch between a
 * single-column list and a two-column grid. onCreate wires the views, requests the filter options
 * and loads the first page; every later reload goes through loadListData, which sets offset and
 * picks the progress dialog, footer spinner or pull-to-refresh indicator before getGoodsListAll
 * posts the query. The response callback clears isLoading, appends rows to the adapter and rolls
 * offset back when a next-page request brings nothing. Filter choices are staged in selectMap and
 * copied to the FilterEntity checked flags only when confirm is pressed.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.GoodsListGridAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.FilterEntity;
import com.elvelin.framework.pickshopping.ui.v2.response.FilterResponse;
import com.elvelin.framework.pickshopping.ui.v2.response.GoodsResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every click on the toolbar, sort tabs and filter drawer goes through the single onClick switch
 * on the view id.
 */
public class GoodsListActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Filter panel opening from the end edge; back press and the close button shut it before
     * anything else.
     */
    private DrawerLayout drawer;

    //grid
    private GridLayout filter_grid;
    /**
     * Price bounds typed in the drawer; they are read into min_price and max_price only on
     * confirm, and refilled from those fields each time the drawer opens or closes.
     */
    private EditText filter_min;
    private EditText filter_max;

    /**
     * Filter options from get_screen_list; null until that request succeeds with at least one
     * entry, so every loop over it checks for null. Each entry's checked flag is the committed
     * choice sent as screen_id.
     */
    private List<FilterEntity> filterList;
    /**
     * Pending checkbox state keyed by FilterEntity.Id, edited by the checkboxes and by reset;
     * created together with filterList, so it exists whenever filterList does.
     */
    private Map<String, Boolean> selectMap;

    /**
     * Sort popup created by the complex tab; kept so back press can dismiss it and a second tap
     * does not open another while it is showing.
     */
    private PopupWindow popupWindow;

    //head
    private LinearLayout header_complex;
    /**
     * The complex, sales and price layouts carry a Boolean tag marking the active tab, and each
     * tab switch sets exactly one of the three to true.
     */
    private LinearLayout header_sales;
    private LinearLayout header_price;
    private LinearLayout header_filter;

    private TextView header_complex_txt;
    private TextView header_sales_txt;
    private TextView header_price_txt;
    private TextView header_filter_txt;

    private ImageView header_complex_icon;
    private ImageView header_sales_icon;
    private ImageView header_price_icon;
    private ImageView header_filter_icon;

    /**
     * Pull-to-refresh container; a pull runs loadListData(1), and its top padding shrinks as the
     * list scrolls so it follows the collapsing top bar.
     */
    private PtrClassicFrameLayout mPtrFrame;

    //listView
    private RecyclerView mRecyclerView;
    private GoodsListGridAdapter adapter;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Positions last seen by the scroll listener from whichever layout manager is active;
     * lastVisibleItem triggers the next-page load and firstVisibleItem is restored after a
     * list/grid switch.
     */
    private int lastVisibleItem;
    private int firstVisibleItem;

    //request
    private int sort = 0;
    /**
     * Page number sent to the server, starting at 1; next-page loads increment it before the
     * request, and the response rolls it back when that page is empty or fails, so the next scroll
     * asks for the same page again.
     */
    private int offset = 1;
    /**
     * Set just before a goods request is posted and cleared in its callback or when building the
     * request throws; while set, loadListData only ends the pull-to-refresh animation and sends
     * nothing.
     */
    private boolean isLoading;
    /**
     * Committed price bounds as trimmed text; an empty or null bound is left out of the request.
     */
    private String min_price;
    private String max_price;
    private UserEntity userEntity;
    /**
     * When non-empty it is sent as brand_id and name is not sent; otherwise name goes out as
     * keyword.
     */
    private String brand_id;
    /**
     * Also replaces the toolbar title when the Intent carries it.
     */
    private String name;


    /**
     * Height in pixels of the collapsible top bar, 82 density units; at density 2.0 that is 164.
     * Scroll totals up to this value drive the list padding and the hide/show animation.
     */
    private int topHeight;
    /**
     * Its Boolean tag is true while the bar is shown or animating in; the tag is flipped before an
     * animation starts, so each crossing of topHeight starts at most one animation.
     */
    private LinearLayout layout_top;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        //actionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The inflated custom view fills the bar and replaces the default title, so
        // DISPLAY_SHOW_CUSTOM is the only display option set.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_view_base, null);
        customNav.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(customNav, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //title
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.search_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.option_search)).setText(R.string.goods_list_title);
        // This icon toggles list and grid through change(); it starts with the grid icon because
        // the list manager is installed first.
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.icon_net);
        findViewById(R.id.option_icon).setOnClickListener(this);

        //filter
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both opening and closing rebuild the checkboxes from the committed flags, so edits made
        // without pressing confirm are dropped when the drawer closes.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                showFilterData();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                showFilterData();
            }
        });

        findViewById(R.id.filter_close).setOnClickListener(this);
        findViewById(R.id.filter_title).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        filter_grid = (GridLayout) findViewById(R.id.filter_grid);
        filter_min = (EditText) findViewById(R.id.filter_min);
        filter_max = (EditText) findViewById(R.id.filter_max);

        layout_top = (LinearLayout) findViewById(R.id.layout_top);
        layout_top.setTag(true);
        // Converts 82 density units to pixels; the scroll listener compares its running total
        // against this.
        topHeight = (int) (82.0F * NetworkUtil.getDensity());

        //head
        header_complex = (LinearLayout) findViewById(R.id.header_complex);
        header_sales = (LinearLayout) findViewById(R.id.header_sales);
        header_price = (LinearLayout) findViewById(R.id.header_price);
        header_filter = (LinearLayout) findViewById(R.id.header_filter);

        header_complex_txt = (TextView) findViewById(R.id.header_complex_txt);
        header_sales_txt = (TextView) findViewById(R.id.header_sales_txt);
        header_price_txt = (TextView) findViewById(R.id.header_price_txt);
        header_filter_txt = (TextView) findViewById(R.id.header_filter_txt);

        header_complex_icon = (ImageView) findViewById(R.id.header_complex_icon);
        header_sales_icon = (ImageView) findViewById(R.id.header_sales_icon);
        header_price_icon = (ImageView) findViewById(R.id.header_price_icon);
        header_filter_icon = (ImageView) findViewById(R.id.header_filter_icon);

        // header_filter gets no listener here; getScreenList attaches it only after filter options
        // arrive, so that tab cannot open an empty drawer.
        header_complex.setOnClickListener(this);
        header_sales.setOnClickListener(this);
        header_price.setOnClickListener(this);

        // The complex tab starts active with popup position 0, matching the initial sort of 0.
        header_complex.setTag(true);
        header_sales.setTag(false);
        header_price.setTag(false);
        header_filter.setTag(false);

        header_complex_txt.setTag(0);

        //listView
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        // Tracks visible positions, starts next-page loads and collapses or restores the top bar
        // as the list moves.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running sum of dy since the listener was added; it is not reset by a reload or a
            // layout switch.
            int scrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging fires when scrolling stops with the last adapter position in view; with
                // getItemCount() of 11, lastVisibleItem must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadListData(2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                // The two managers report positions independently, so the one currently installed
                // is queried.
                if (adapter.isGrid()) {
                    firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = mGridLayoutManager.findLastVisibleItemPosition();
                } else {
                    firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                }
                // Padding equals the part of the top bar still in view: with topHeight 164 and
                // scrollY 64 it is 100, and from 164 onward it stays 0.
                if (scrollY <= topHeight) {
                    mPtrFrame.setPadding(0, topHeight - scrollY, 0, 0);
                } else {
                    mPtrFrame.setPadding(0, 0, 0, 0);
                }
                // Once scrolled past the bar it slides out, and the view becomes GONE only when
                // that animation ends.
                if (scrollY >= topHeight && (Boolean) layout_top.getTag()) {
                    layout_top.setTag(false);
                    Animation animation = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.translate_top_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layout_top.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layout_top.setAnimation(animation);
                } else if (scrollY < topHeight && !(Boolean) layout_top.getTag()) {
                    layout_top.setTag(true);
                    Animation animation = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.translate_top_in);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layout_top.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layout_top.setVisibility(View.VISIBLE);
                    layout_top.startAnimation(animation);
                }
            }
        });
        // Both managers are built before the adapter exists; the grid span lookup reads adapter
        // only when it lays out items.
        initLayoutManager();

        // 使用此设置可提高性能。如果已知 RecyclerView 的内容更改不会改变其布局的大小，则使用此功能。
        mRecyclerView.setHasFixedSize(true);

        // 使用可动画化 RecyclerView 项目 ItemAnimator 的启用默认动画。
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // RecyclerView 使用布局管理器定位其项目视图
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        adapter = new GoodsListGridAdapter(this);

        //footer
        View footerView = getLayoutInflater().inflate(R.layout.footerview_new, null);
        // The footer starts with the no-more text; a next-page load swaps it for the progress bar
        // and the response swaps it back.
        TextView more_text = (TextView) footerView.findViewById(R.id.more_text);
        more_text.setText(R.string.footerview_nomore);
        adapter.addFooterView(footerView);

        mRecyclerView.setAdapter(adapter);


        // Its seller id is put into both requests below.
        userEntity = UserEntityStore.loadUserEntity();
        Intent intent = getIntent();
        brand_id = intent.hasExtra("brand_id") ? getIntent().getStringExtra("brand_id") : null;
        name = intent.hasExtra("name") ? intent.getStringExtra("name") : null;
        if (name != null)
            ((TextView) findViewById(R.id.option_search)).setText(name);

        // Filter options and the first page are requested back to back; the first page goes out
        // without screen_id because no option has been confirmed yet.
        getScreenList();//获取赛选条件
        loadListData(0);
    }


    /**
     * 初始化布局管理器
     */
    private void initLayoutManager() {

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        // Two columns, with header and footer rows stretched across both through the span lookup
        // below.
        mGridLayoutManager = new GridLayoutManager(this, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // 返回1表示占用1个GridView宫格
                // 返回2表示占用2个GridView宫格

                // headerView != null(不能没有) AND position为0(必须在第一个）------------------------------------------ 占一行
                // headerView == null(不能有) AND footerView != null(不能没有) AND position+1为adapter的总条数 ------- 占一行
                // headerView != null(不能没有) AND footerView == null(不能有) AND position+1为adapter的总条数 ------- 占一行
                // headerView != null(不能没有) AND footerView != null(不能没有) AND position+1为adapter的总条数 ---- 占一行

                boolean allSpan = (adapter.getHeaderView() == null ? false : true) && (position == 0)
                        || (adapter.getHeaderView() == null ? true : false) && (adapter.getFooterView() == null ? false : true) && (position + 1 == adapter.getItemCount())
                        || (adapter.getHeaderView() == null ? false : true) && (adapter.getFooterView() == null ? true : false) && (position + 1 == adapter.getItemCount())
                        || (adapter.getHeaderView() == null ? false : true) && (adapter.getFooterView() == null ? false : true) && (position + 1 == adapter.getItemCount());

                // Position 0 spans both columns when a header exists, and the last position spans
                // both when a header or footer exists; with no header, a footer and 11 items,
                // position 10 returns 2 and positions 0 to 9 return 1.
                return allSpan ? 2 : 1;
            }
        });
    }

    /**
     * 获取筛选列表
     */
    private void getScreenList() {
        try {

            JSONObject object = new JSONObject();
            object.put("goodAction", "get_screen_list");
            // The filter request identifies the user by the stored seller id.
            object.put("user_id", userEntity.getSeller_id());

            AsyncHttpUtils http = new AsyncHttpUtils();
            http.post(object.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    FilterResponse result = JsonUtil.fromJson3(response, FilterResponse.class);
                    // Only a parsed result with Code "0000" is used; any other outcome leaves
                    // filterList null and the filter tab inert.
                    if (result != null && !TextUtils.isEmpty(result.Code) && result.Code.equals("0000")) {
                        if (result.Data != null && result.Data.size() != 0) {
                            header_filter.setOnClickListener(GoodsListActivity.this);
                            filterList = result.Data;
                            // Fresh pending map with every option unchecked, so later lookups by
                            // Id find an entry for each option.
                            selectMap = new HashMap<String, Boolean>();
                            for (FilterEntity model : filterList) {
                                selectMap.put(model.Id, false);
                            }
                        }
                    } else if (result != null && TextUtils.isEmpty(result.Message)) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载商品列表
     */
    private void loadListData(int type) {
        // Types are 0 for the first load, 1 for a reload and 2 for the next page; a call while a
        // request is outstanding is dropped, and refreshComplete ends any pull that triggered it.
        if (isLoading) {
            mPtrFrame.refreshComplete();
        } else {
            if (type == 0) {
                showProgressDialog(R.string.loading);
                offset = 1;
            }
            if (type == 1) {
                // A reload empties the rows first, so the response replaces the list instead of
                // appending to it.
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
                showProgressDialog(R.string.loading);
                offset = 1;
            }
            if (type == 2) {
                adapter.getFooterView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
                adapter.getFooterView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
                // Advances to the next page; the response undoes this if the page is empty or the
                // request fails.
                offset = offset + 1;
            }
            getGoodsListAll(type);
        }
    }

    private void getGoodsListAll(final int type) {
        try {
            isLoading = true;

            JSONObject object = new JSONObject();
            object.put("goodAction", "get_goods_list_all");
            object.put("seller_id", userEntity.getSeller_id());
            object.put("sort", sort);
            object.put("offset", offset);
            // Fixed page size of 10 rows per request.
            object.put("rows", 10);

            if (!TextUtils.isEmpty(brand_id)) {
                object.put("brand_id", brand_id);
            } else {
                object.put("keyword", name);
            }

            // Joins the Ids of committed options with commas and drops the trailing comma; checked
            // Ids 3 and 7 give "3,7". No checked option means no screen_id key.
            if (filterList != null && filterList.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (FilterEntity model : filterList) {
                    if (model.checked) {
                        buffer.append(model.Id).append(",");
                    }
                }
                if (buffer.length() > 0) {
                    buffer.replace(buffer.length() - 1, buffer.length(), "");
                    object.put("screen_id", buffer.toString());
                }
            }
            if (!TextUtils.isEmpty(min_price))
                object.put("min_price", min_price);
            if (!TextUtils.isEmpty(max_price))
                object.put("max_price", max_price);

            AsyncHttpUtils http = new AsyncHttpUtils();
            http.post(object.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    // Indicators are reset for the request type before parsing, so the dialog,
                    // refresh header and footer spinner stop even when the response is unusable.
                    isLoading = false;
                    if (type == 0)
                        hideProgressDialog();
                    if (type == 1) {
                        hideProgressDialog();
                        mPtrFrame.refreshComplete();
                    }
                    if (type == 2) {
                        adapter.getFooterView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
                        adapter.getFooterView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
                    }
                    GoodsResponse result = JsonUtil.fromJson3(response, GoodsResponse.class);
                    // Rows are always appended; types 0 and 1 start from an empty adapter list, so
                    // only type 2 grows an existing list.
                    if (result != null && !TextUtils.isEmpty(result.Code) && result.Code.equals("0000")) {
                        if (result.Data != null && result.Data.size() != 0) {
                            adapter.getList().addAll(result.Data);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page or reload shows the empty-data toast; an empty
                            // next page undoes the offset bump and shows the no-more toast.
                            if (type == 0 || type == 1) {
                                GoodsListActivity.this.showToast(R.string.data_null);
                            }
                            if (type == 2) {
                                offset = offset - 1;
                                GoodsListActivity.this.showToast(R.string.footerview_nomore);
                            }
                        }
                    } else if (result != null && !TextUtils.isEmpty(result.Message)) {
                        if (type == 2)
                            offset = offset - 1;
                    } else {
                        if (type == 2)
                            offset = offset - 1;
                    }

                }
            });
        } catch (Exception e) {

            // Reached when building the request throws; no callback will run, so the flag is
            // cleared here.
            isLoading = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Close the drawer if it's a back press
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_icon:
                change();
                break;
            case R.id.search_layout:
                // Search opens only when the preference "produbasecturl" holds a non-empty value,
                // which is passed on together with the user.
                String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
                if (!TextUtils.isEmpty(producturl))
                    startActivity(new Intent(GoodsListActivity.this, SearchActivity.class)
                            .putExtra("UserEntity", userEntity).putExtra("producturl", producturl));
                break;

            case R.id.filter_close:
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                }
                break;
            case R.id.reset:
                // Reset clears the price fields and the pending boxes but not the committed flags,
                // and requests nothing; the list changes only after confirm.
                filter_min.setText(null);
                filter_max.setText(null);

                for (int i = 0; filterList != null && i < filterList.size(); i++) {
                    selectMap.put(filterList.get(i).Id, false);
                    // Grid child i is the box for filterList entry i because showFilterData adds
                    // them in list order.
                    CheckBox box = (CheckBox) filter_grid.getChildAt(i);
                    box.setChecked(false);
                }
                break;
            case R.id.confirm:
                //赛选参数
                for (int i = 0; filterList != null && i < filterList.size(); i++) {
                    filterList.get(i).checked = false;
                    // Commits each pending value; selectMap holds every Id put in by
                    // getScreenList, so each lookup finds an entry.
                    filterList.get(i).checked = selectMap.get(filterList.get(i).Id);
                }
                // Trimmed text; an empty bound is then left out of the goods request.
                min_price = filter_min.getText().toString().trim();
                max_price = filter_max.getText().toString().trim();

                // Closing the drawer rebuilds the boxes from the just-committed flags, then the
                // list reloads with the new filters.
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                }
                //刷新列表
                loadListData(1);
                break;
            case R.id.header_complex:
                // Tapping the active complex tab opens the sort popup; tapping it while another
                // tab is active restores it with its default sort.
                if ((Boolean) header_complex.getTag()) {
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        // The saved popup position is passed in so the popup opens with the
                        // current choice.
                        popupWindow = new SelectSortPopupWindow(this, (Integer) header_complex_txt.getTag());
                        ((SelectSortPopupWindow) popupWindow).setOnSelectListener(new SelectSortPopupWindow.OnSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // Positions 0, 1 and 2 send sort 0, 7 and 8 and set the matching
                                // label; the position is saved in the tag for the next popup.
                                header_complex_txt.setTag(position);
                                switch (position) {
                                    case 0:
                                        sort = 0;
                                        header_complex_txt.setText(R.string.goods_list_head_complex);
                                        break;
                                    case 1:
                                        sort = 7;
                                        header_complex_txt.setText(R.string.goods_list_head_new);
                                        break;
                                    case 2:
                                        sort = 8;
                                        header_complex_txt.setText(R.string.goods_list_head_special);
                                        break;

                                }
                                loadListData(1);
                            }
                        });
                        popupWindow.showAsDropDown(findViewById(R.id.header));
                    }
                } else {
                    // Activating the complex tab restyles all three tabs, resets the price arrow
                    // and the popup position, and reloads with sort 0.
                    header_complex.setBackgroundResource(R.drawable.dot_red);
                    header_complex_txt.setTextColor(getResources().getColor(R.color.orange_red));
                    header_complex_icon.setImageResource(R.drawable.ico_all_pressed);

                    header_sales.setBackgroundResource(R.drawable.dot_white);
                    header_sales_txt.setTextColor(getResources().getColor(R.color.black_custom4));
                    header_price.setBackgroundResource(R.drawable.dot_white);
                    header_price_txt.setTextColor(getResources().getColor(R.color.black_custom4));

                    header_price_icon.setImageResource(R.drawable.ico_up_down_normal);

                    header_complex.setTag(true);
                    header_sales.setTag(false);
                    header_price.setTag(false);

                    header_complex_txt.setTag(0);
                    header_complex_txt.setText(R.string.goods_list_head_complex);
                    sort = 0;
                    loadListData(1);
                }
                break;
            case R.id.header_sales:
                // The sales tab acts only when it is not already active; a repeat tap does
                // nothing.
                if (!(Boolean) header_sales.getTag()) {
                    header_complex.setBackgroundResource(R.drawable.dot_white);
                    header_complex_txt.setText(R.string.goods_list_head_complex);
                    header_complex_txt.setTextColor(getResources().getColor(R.color.black_custom4));
                    header_complex_icon.setImageResource(R.drawable.ico_all_normal);

                    header_sales.setBackgroundResource(R.drawable.dot_red);
                    header_sales_txt.setTextColor(getResources().getColor(R.color.orange_red));
                    header_price.setBackgroundResource(R.drawable.dot_white);
                    header_price_txt.setTextColor(getResources().getColor(R.color.black_custom4));

                    header_price_icon.setImageResource(R.drawable.ico_up_down_normal);

                    header_complex.setTag(false);
                    header_sales.setTag(true);
                    header_price.setTag(false);

                    sort = 1;
                    loadListData(1);
                }
                break;
            case R.id.header_price:
                // On the active price tab each tap flips direction through the icon tag: true
                // switches to sort 3 with the down icon, false to sort 4 with the up icon.
                if ((Boolean) header_price.getTag()) {
                    if ((Boolean) header_price_icon.getTag()) {
                        header_price_icon.setImageResource(R.drawable.ico_down_pressed);
                        header_price_icon.setTag(false);
                        sort = 3;
                        loadListData(1);
                    } else {
                        header_price_icon.setImageResource(R.drawable.ico_up_pressed);
                        header_price_icon.setTag(true);
                        sort = 4;
                        loadListData(1);
                    }
                } else {
                    // Activating the price tab starts at sort 4 with the icon tag true, so the
                    // next tap on it switches to sort 3.
                    header_complex.setBackgroundResource(R.drawable.dot_white);
                    header_complex_txt.setText(R.string.goods_list_head_complex);
                    header_complex_txt.setTextColor(getResources().getColor(R.color.black_custom4));
                    header_complex_icon.setImageResource(R.drawable.ico_all_normal);

                    header_sales.setBackgroundResource(R.drawable.dot_white);
                    header_sales_txt.setTextColor(getResources().getColor(R.color.black_custom4));
                    header_price.setBackgroundResource(R.drawable.dot_red);
                    header_price_txt.setTextColor(getResources().getColor(R.color.orange_red));

                    header_price_icon.setImageResource(R.drawable.ico_up_pressed);

                    header_complex.setTag(false);
                    header_sales.setTag(false);
                    header_price.setTag(true);

                    header_price_icon.setTag(true);

                    sort = 4;
                    loadListData(1);
                }

                break;
            case R.id.header_filter:
                // Opening the drawer triggers onDrawerOpened, which builds the checkboxes.
                if (!drawer.isDrawerOpen(Gravity.END)) {
                    drawer.openDrawer(Gravity.END);
                }
                break;
        }
    }

    private void showFilterData() {

        // Refills the drawer from the committed bounds, discarding text typed but not confirmed.
        filter_min.setText(min_price);
        filter_max.setText(max_price);

        //清除所有checkBox
        filter_grid.removeAllViews();

        //根据数据生成checkBox
        for (int i = 0; filterList != null && i < filterList.size(); i++) {

            // Boxes are inflated anew on each call since the grid was emptied just before.
            CheckBox box = (CheckBox) LayoutInflater.from(this).inflate(R.layout.activity_goods_list_filter_grid_item, null);
            // 290 density units split across three columns; at density 3.0 the total is 870
            // pixels, giving each box 290.
            int width = (int) (290.0F * NetworkUtil.getDensity());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width / 3;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.setGravity(Gravity.CENTER);
            // Option i goes to row i/3+1 and column i%3, so i=4 lands in row 2, column 1; row 0 is
            // left to content above the boxes.
            params.rowSpec = GridLayout.spec(i / 3 + 1);
            params.columnSpec = GridLayout.spec(i % 3);
            box.setLayoutParams(params);
            final FilterEntity entity = filterList.get(i);
            // The committed checked state is written into selectMap, so each rebuilt box starts
            // from it and any uncommitted pending state is dropped.
            selectMap.put(entity.Id, entity.checked);
            // The listener is attached before setChecked, so the initial check fires it and writes
            // the same committed value back into selectMap.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectMap.put(entity.Id, isChecked);
                }
            });
            box.setChecked(entity.checked);
            box.setText(entity.name);
            filter_grid.addView(box);
        }

    }


    private void change() {
        // Flips the adapter between list and grid and installs the matching manager and toolbar
        // icon.
        boolean isGrid = !adapter.isGrid();
        adapter.setGrid(isGrid);
        if (isGrid) {
            ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.icon_list);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        } else {
            ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.icon_net);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
        }
        // Setting the adapter again rebinds every visible item under the new manager, then the
        // scroll returns to the first item seen before the switch.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.scrollToPosition(firstVisibleItem);
    }

}
