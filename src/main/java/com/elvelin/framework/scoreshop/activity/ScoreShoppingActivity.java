/*
 * Shows a points-shop screen: a background request fetches product categories, and the result
 * builds one swipeable tab per category plus a row of sort buttons. The order is fixed: onCreate
 * starts CategoryLoadTask, its result goes through getData, and only a non-empty parsed list
 * reaches initView, which builds the tabs and wires the listeners. The screen tells the tab
 * fragments what to do only through broadcasts: a global sort code, and a per-category grid/list
 * switch whose action ends with the category ID. The category list, the pager and the current ID
 * are static so that the static currentId() can answer fragments. onDestroy cancels the load and
 * releases the pager and the receiver.
 */
package com.elvelin.framework.scoreshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.ScoreShopAllFragment;
import com.elvelin.framework.activity.ScoreShopSingleFragment;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.entity.ShoppingClassifyEntity;
import com.elvelin.framework.pickshopping.util.ClassifyJsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.example.android.common.view.SlidingTabLayout;
import com.example.android.common.view.SlidingTabLayout.TabColorizer;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the action-bar back button and the exchange-coupon text itself; the tab,
 * layout and sort controls get their own anonymous listeners in initView.
 */
public class ScoreShoppingActivity extends SuperActivity implements OnClickListener {
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * mViewPager, list and currentID are static so the static currentId() can reach them. The
     * values of list and currentID outlive this activity instance; mViewPager is cleared at destroy.
     */
    private static ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    /**
     * Categories in the order the server returned them; getData replaces it with a new empty list
     * at the start of every non-null response, before parsing.
     */
    private static List<ShoppingClassifyEntity> list;
    private ImageView sliding_tabs_imgBtn;

    /** 综合名称LinearLayout */
    private LinearLayout comprehensive_main_ll;
    /** 综合名称 */
    private TextView comprehensive_name_tv;
    /**
     * Clickable row for the default sort; its label is comprehensive_name_tv.
     */
    private LinearLayout comprehensive_name_ll;
    /** 名称(价格、销量、利润均为) */
    private TextView price_nameTv;
    /** 利润 */
    private TextView price_profitTv;
    /** 销量 */
    private TextView price_salesTv;
    /** 利润LinearLayor */
    private LinearLayout price_profit_ll;
    /** 销量LinearLayout */
    private LinearLayout price_sales_ll;
    /** 名称LinearLayout */
    private LinearLayout price_name_ll;
    /** 用户 */
    private UserEntity userEntity;
    /** 价格点击次数 */
    int priceToggle = 0;
    int counter = 0;
    /**
     * ID of the selected tab's category: set to the first category in initView, then replaced in
     * onPageSelected after the tab being left has been sent a list-mode reset.
     */
    private static String currentID;
    /**
     * Kept so onDestroy can cancel the request if the screen closes while it is still running.
     */
    private CategoryLoadTask loadTask;
    /** 默认按综合名称排序 */
    int sort = 0;

    /**
     * Registered in initView for four actions per category ID; onReceive is empty, so those
     * broadcasts cause no change in this activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_shopping);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Replaces the standard title with the custom actionbar_view, which supplies the back
        // button, the title and the option text found below.
        getSupportActionBar().show();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        this.getSupportActionBar().setCustomView(v, lp);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView tv_actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        tv_actionbar_title.setText("积分商城");
        // 积分兑券：可兑换的优惠券（ScoreShopExchangeCouponActivity）
        ((TextView) findViewById(R.id.option_text)).setText(R.string.s3_exchange_coupon_title);
        findViewById(R.id.option_text).setOnClickListener(this);

        // Loaded here because requestCategories reads the seller ID from it on the background
        // thread.
        userEntity = UserEntityStore.loadUserEntity();
        // The dialog stays up until getData hides it, whatever the response is.
        showProgressDialog(R.string.loading);
        loadTask = new CategoryLoadTask();
        loadTask.execute();
    }

    private void initView() {
        sliding_tabs_imgBtn = (ImageView) findViewById(R.id.sliding_tabs_imgBtn);
        sliding_tabs_imgBtn.setVisibility(View.VISIBLE);
        sliding_tabs_imgBtn.setImageResource(R.drawable.iconfont_liebiao);

        comprehensive_main_ll = (LinearLayout) findViewById(R.id.new_pickshopping_comprehensive_name_ll);
        comprehensive_name_ll = (LinearLayout) findViewById(R.id.pickshopping_rank_item_comprehensive_name_ll);
        price_name_ll = (LinearLayout) findViewById(R.id.pickshopping_rank_item_price_name_ll);
        price_profit_ll = (LinearLayout) findViewById(R.id.pickshopping_rank_item_profit_name_ll);
        price_sales_ll = (LinearLayout) findViewById(R.id.pickshopping_rank_item_sales_name_ll);

        comprehensive_name_tv = (TextView) findViewById(R.id.pickshopping_rank_item_comprehensive_name);
        price_nameTv = (TextView) findViewById(R.id.pickshopping_rank_item_price_name);
        price_profitTv = (TextView) findViewById(R.id.pickshopping_rank_item_profit_name);
        price_salesTv = (TextView) findViewById(R.id.pickshopping_rank_item_sales_name);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setClipChildren(false);
        mSlidingTabLayout.setClipToPadding(false);
        // Leaves 48 dp of right padding, scaled by screen density; with clipping turned off, tab
        // content can still be drawn into that padding.
        mSlidingTabLayout.setPadding(0, 0, (int) (48.0F * NetworkUtil.getDensity()), 0);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps every category page alive, so swiping back does not rebuild a fragment or lose its
        // state.
        mViewPager.setOffscreenPageLimit(list.size());
        mTabsAdapter = new TabsAdapter(this, mViewPager);
        // getData calls this method only when the list is non-empty, so index 0 exists.
        String title = list.get(0).getName();
        // If the first category has no name, no tabs are added, no receiver is registered and no
        // listener is attached, so the screen stays empty.
        if (!TextUtils.isEmpty(title))//标签title
        {
            Bundle bundle = new Bundle();
            currentID = list.get(0).getId();
            bundle.putString("parentid", currentID);//父级分类ID
            mTabsAdapter.addTab(title, ScoreShopAllFragment.class, bundle, 0);
            // Index 0 was already added as the "all" tab; the other categories each get a
            // single-category fragment, and any with an empty name are skipped.
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    String title1 = list.get(i).getName();
                    if (!TextUtils.isEmpty(title1)) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("parentid", list.get(i).getId());//父级分类ID
                        // Passing the current count as the index makes addTab append, so titles
                        // and tabs stay aligned.
                        mTabsAdapter.addTab(title1, ScoreShopSingleFragment.class, bundle1, mTabsAdapter.getCount());
                    }
                }
            }

            // Each category gets its own copy of each action, because the suffix is that
            // category's ID.
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).getId();
                filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + id);//全部

                filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE" + id);//筛选图片false
                filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE" + id);//筛选图片true

                filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + id);//返回选择的筛选通道
            }
            // Registered only on this path, which is why onDestroy guards the unregister call.
            registerReceiver(receiver, filter);
            mSlidingTabLayout.setViewPager(mViewPager);
            mViewPager.setCurrentItem(0);
            mSlidingTabLayout.setOnPageChangeListener(new OnPageChangeListener() {
                public void onPageSelected(int position) {
                    // The order matters: currentID still holds the tab being left, so that tab is
                    // told to go back to list mode before currentID moves to the new position.
                    setGrid(false, currentID);
                    currentID = list.get(position).getId();
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
            mSlidingTabLayout.setCustomTabColorizer(new TabColorizer() {
                public int getIndicatorColor(int position) {
                    return Color.RED;
                }

                public int getDividerColor(int position) {
                    return Color.TRANSPARENT;
                }
            });

            sliding_tabs_imgBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    String id = currentId();
                    // The tag holds the current mode, and a missing tag counts as list mode. So
                    // the first click sends true (grid), the next sends false, and so on.
                    setGrid(sliding_tabs_imgBtn.getTag() == null || !(Boolean) sliding_tabs_imgBtn.getTag(), id);
                }
            });

            comprehensive_name_ll.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.orange_red));
                    price_nameTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_profitTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_salesTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    ((ImageView) findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                    // Picking the default sort also resets the price arrow, so a price direction
                    // is never shown while another sort is active.
                    sort = 0;
                    //0默认 1销量高 2销量低 3价格高 4价格低 5利润高 6利润低
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                }
            });
            price_name_ll.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_nameTv.setTextColor(getResources().getColor(R.color.orange_red));
                    price_profitTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_salesTv.setTextColor(getResources().getColor(R.color.order_item_textSize));

                    // Alternates on each click: the first click sends 3 (price high) and sets the
                    // toggle to 1, the second sends 4 (price low) and sets it back to 0. Choosing
                    // another sort does not reset the toggle, so after price, sales, price, the
                    // price click continues from where it stopped.
                    switch (priceToggle) {
                        case 0:
                            priceToggle = 1;
                            ((ImageView) findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price3);
                            sort = 3;
                            //0默认 1销量高 2销量低 3价格高 4价格低 5利润高 6利润低
                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                            break;
                        case 1:
                            priceToggle = 0;
                            ((ImageView) findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price2);
                            sort = 4;
                            //0默认 1销量高 2销量低 3价格高 4价格低 5利润高 6利润低
                            sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                            break;
                    }
                }
            });
            //利润的逻辑关系
            price_profit_ll.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_nameTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_profitTv.setTextColor(getResources().getColor(R.color.orange_red));
                    price_salesTv.setTextColor(getResources().getColor(R.color.order_item_textSize));

                    ((ImageView) findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                    // Profit has only the "high" order (5); the profit-low code 6 from the legend
                    // is never sent here.
                    sort = 5;
                    //0默认 1销量高 2销量低 3价格高 4价格低 5利润高 6利润低
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                }
            });
            //销量逻辑关系
            price_sales_ll.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_nameTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_profitTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    price_salesTv.setTextColor(getResources().getColor(R.color.orange_red));

                    ((ImageView) findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                    // Sales has only the "high" order (1); the sales-low code 2 is never sent
                    // here.
                    sort = 1;
                    //0默认 1销量高 2销量低 3价格高 4价格低 5利润高 6利润低
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                }
            });
        }
    }

    private void setGrid(boolean useGrid, String id) {
        // Stores the mode on the button so the button's click listener can flip it.
        sliding_tabs_imgBtn.setTag(useGrid);
        sliding_tabs_imgBtn.setImageResource(useGrid ? R.drawable.iconfont_qiehuan : R.drawable.iconfont_liebiao);
        // Sent only to the fragment whose category ID matches, not to every tab.
        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SCORE_SWITCH" + id).putExtra("isGrid", useGrid));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text:
                startActivity(new Intent(this, ScoreShopExchangeCouponActivity.class));
                break;
        }
    }

    public static String currentId() {
        // Static so fragments can ask for the current tab without holding the activity. Before the
        // first successful load the list is null, and after destroy the pager is null, so it falls
        // back to the last ID stored. An empty ID is reported as "0".
        String str = list == null || mViewPager == null ? currentID : list.get(mViewPager.getCurrentItem()).getId();
        return TextUtils.isEmpty(str) ? "0" : str;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // cancel(false) does not interrupt a running request, but a cancelled AsyncTask never
            // calls onPostExecute, so getData cannot run on a destroyed screen.
            loadTask.cancel(false);
        }
        // Clears the static pager only if it still belongs to this instance, so a newer instance
        // that has already stored its own pager keeps it.
        if (mTabsAdapter != null && mViewPager == mTabsAdapter.mViewPager) {
            mViewPager = null;
        }
        try {
            // unregisterReceiver throws if initView never registered the receiver (failed load or
            // unnamed first category); the catch covers that case.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /** 获取分类数据 */
    private void getData(String result) {
        // Done first so the dialog closes on every outcome, including the error toasts below.
        hideProgressDialog();
        try {
            // A null result comes from requestCategories when there is no network or the request
            // threw.
            if (result == null) {
                showToast("数据为空");
            } else {
                list = new ArrayList<>();
                JSONObject json = new JSONObject(result);
                // Only the exact message "成功" counts as success; any other message is shown to the
                // user as a toast.
                if (json.has("Message") && json.getString("Message").equals("成功")) {
                    String obj = json.getString("Data");
                    // getString turns a JSON null into the text "null", so a null Data field is
                    // caught here just like an empty one.
                    if (obj.isEmpty() || "".equals(obj) || "null".equals(obj)) {
                        // The notice goes to the application's handler instead of a toast, and no
                        // tabs are built.
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
                    } else {
                        JSONArray array = new JSONArray(obj);
                        int index = 0;
                        // Each array element must have string-readable "id" and "name" fields; if
                        // either is missing, getJSONObject or getString throws and the catch below
                        // shows "数据错误".
                        while (index < array.length()) {
                            JSONObject object = array.getJSONObject(index);
                            ShoppingClassifyEntity entity = new ShoppingClassifyEntity();
                            entity.setId(object.getString("id"));
                            entity.setName(object.getString("name"));
                            list.add(entity);
                            index++;
                        }
                        String groups = ClassifyJsonUtil.toJson(list);
                        // Saves the parsed categories, as JSON, under the "list" key, before the
                        // tabs are built.
                        PreferenceHelper.getInstance().putString("list", groups);
                        // An empty array is stored but builds no tabs, because initView reads
                        // element 0.
                        if (!list.isEmpty()) {
                            initView();
                        }
                    }
                } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                    showToast(json.getString("Message"));
                } else {
                    showToast(json.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据错误");
        }
    }

    /** 分类数据获取AsyncTask */
    private class CategoryLoadTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the main thread, which is why the parsing and view building in getData can touch
         * views.
         */
        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCategories(params);
        }

        /**
         * Returns the raw response text, or null when neither Wi-Fi nor mobile data is connected
         * or when building or sending the request throws.
         */
        protected String requestCategories(String... values) {
            String json = null;
            try {
                boolean hasWifi = NetworkUtil.isWifiConnected();
                boolean hasMobile = NetworkUtil.isMobileConnected();
                if (hasWifi || hasMobile) {
                    JSONObject object = new JSONObject();
                    object.put("goodAction", "get_category");
                    // The seller ID comes from the user loaded in onCreate; a failure here is
                    // caught below and ends as a null result.
                    object.put("seller_id", userEntity.getSeller_id());
                    object.put("is_choose", 47);
                    String str = object.toString();
                    json = new SoapClient().postSoap(str, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Any exception from getData is logged here, so it does not propagate out of
         * onPostExecute.
         */
        protected void onResult(String result) {
            try {
                getData(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one title and one fragment description per tab. The two lists stay index-aligned only
     * while addTab is given the current count as its index.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private Context mContext;
        private List<String> mTitles = new ArrayList<>();
        private List<TabItem> mTabs = new ArrayList<>();
        /**
         * Also read by onDestroy to check whether the static pager still belongs to this adapter.
         */
        private ViewPager mViewPager;

        public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
            // Uses the activity's support fragment manager, so the tab fragments are tied to this
            // activity.
            super(getSupportFragmentManager());
            mContext = activity;
            mViewPager = pager;
            // Attaches itself to the pager here, so tabs added later appear through
            // notifyDataSetChanged.
            mViewPager.setAdapter(this);
        }

        /**
         * Appends the title but inserts the tab at index i, so any i other than the current count
         * would pair titles with the wrong fragments.
         */
        public void addTab(String title, Class<?> clss, Bundle args, int i) {
            mTitles.add(title);
            TabItem tabItem = new TabItem(clss, args);
            mTabs.add(i, tabItem);
            // Called once per tab, so the pager refreshes as each tab is added.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        /**
         * FragmentPagerAdapter calls this only when its fragment manager has no fragment for the
         * position; the instance is cached in the TabItem.
         */
        @Override
        public Fragment getItem(int position) {
            TabItem item = mTabs.get(position);
            // fragments are created lazily on first request
            if (item.fragment == null) {
                // The saved Bundle becomes the fragment's arguments, which is how each fragment
                // receives its "parentid".
                item.fragment = Fragment.instantiate(mContext, item.fragmentClass.getName(), item.args);
            }
            return item.fragment;
        }

        /**
         * Pairs a fragment class and its arguments with the instance created from them; fragment
         * stays null until getItem first asks for that position.
         */
        class TabItem {
            private Class<?> fragmentClass;
            private Bundle args;
            private Fragment fragment;

            TabItem(Class<?> _class, Bundle _args) {
                fragmentClass = _class;
                args = _args;
            }
        }
    }
}
