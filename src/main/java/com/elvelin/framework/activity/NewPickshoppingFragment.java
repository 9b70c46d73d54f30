/*
 * Shows a tabbed purchasing screen whose tabs come from a category list fetched over SOAP. Loading
 * starts only when an ACTION_GET_PICK_DATA broadcast reaches loadReceiver: CategoryLoadTask
 * fetches the reply off the main thread, getData parses it into the static list and saves it in
 * preferences, and initView then builds one pager tab per category, registers the per-category
 * receiver and wires the sort panel. Sort choices live in the sort field, are saved under the
 * "sort" preference and are broadcast to the tab pages. The static list and pager let currentId()
 * report the visible category without an instance.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.ShoppingClassifyEntity;
import com.elvelin.framework.pickshopping.util.ShoppingClassifyUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.example.android.common.view.SlidingTabLayout;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 采购模块
 */
public class NewPickshoppingFragment extends SuperFragment {
    /**
     * Root of the inflated layout, kept for the fragment's lifetime; the receivers and sort
     * listeners look up their views through it.
     */
    View view;
    LinearLayout comprehensive_main_ll;
    LinearLayout comprehensive_name_ll, price_name_ll, price_sales_ll, price_profit_ll;
    TextView comprehensive_name_tv, price_nameTv, price_salesTv, price_profitTv;
    ImageView sliding_tabs_imgBtn;
    UserEntity userEntity;
    /**
     * State the image button toggles: 0 means the sort panel is hidden, 1 means it is shown.
     */
    int panelExpanded = 0;// 0 关闭 1开启
    /**
     * Decides what the next price click picks: 0 picks sort 4, 1 picks sort 3. Opening the panel
     * resets it to 0 when sort is 0, 1 or 5, and leaves it as the last price click set it for 3
     * and 4.
     */
    int priceSortState = 0;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Static so currentId() can read the visible page; onDestroy clears it only while it still
     * belongs to this instance.
     */
    private static ViewPager mViewPager;
    public TabsAdapter mTabsAdapter;
    /**
     * Fallback for currentId() when there is no list or pager; only receiver writes it.
     */
    static String currentID;
    /**
     * Read from the "sort" preference in onCreate and rewritten by each sort click, which also
     * saves and broadcasts it.
     */
    int sort;// 0综合 1销量 3、4价格 5利润
    /**
     * Static, so the category list outlives this instance and is shared with currentId(); the
     * pager is shared too until onDestroy. getData replaces the list on every load that returns data.
     */
    static List<ShoppingClassifyEntity> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userEntity supplies the seller_id sent with the category request; loadReceiver reloads
        // it after a tourist login.
        userEntity = UserEntityStore.loadUserEntity();
        sort = PreferenceHelper.getInstance().getPreferences().getInt("sort", 0);// 默认为0
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls return the same tree, including
        // any tabs initView already built.
        if (view == null) {
            view = inflater.inflate(R.layout.new_pickshopping, null);
        }
        // A reused view may still be attached to the container of an earlier pass, and Android
        // rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // loadReceiver is registered on every view creation and unregistered in onDestroyView,
        // keeping the pair balanced across view rebuilds.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BroadcastActions.touristLoginAction);
        intent.addAction("com.u3c4u.b2bapp.ACTION_GET_PICK_DATA");
        getActivity().registerReceiver(loadReceiver, intent);
        return view;
    }

    /**
     * Builds the tab pager from list and wires the sort panel. It reads list.get(0) unchecked, so
     * list must hold at least one entry; getData calls it only after filling list.
     */
    private void initView(final View view) {
        sliding_tabs_imgBtn = (ImageView) view.findViewById(R.id.sliding_tabs_imgBtn);
        sliding_tabs_imgBtn.setVisibility(View.VISIBLE);
        comprehensive_main_ll = (LinearLayout) view.findViewById(R.id.new_pickshopping_comprehensive_name_ll);
        comprehensive_name_ll = (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_comprehensive_name_ll);
        price_name_ll = (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_price_name_ll);
        price_profit_ll = (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_profit_name_ll);
        price_sales_ll = (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_sales_name_ll);
        comprehensive_name_tv = (TextView) view.findViewById(R.id.pickshopping_rank_item_comprehensive_name);
        price_nameTv = (TextView) view.findViewById(R.id.pickshopping_rank_item_price_name);
        price_profitTv = (TextView) view.findViewById(R.id.pickshopping_rank_item_profit_name);
        price_salesTv = (TextView) view.findViewById(R.id.pickshopping_rank_item_sales_name);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setClipChildren(false);
        mSlidingTabLayout.setClipToPadding(false);
        // Right padding of 48dp converted to pixels, e.g. 144px at density 3.0; with clipping off,
        // tab content may draw into that padding.
        mSlidingTabLayout.setPadding(0, 0, (int) (48.0f * NetworkUtil.getScreenDensity()), 0);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps every page alive: with 5 categories the limit is 5, so swiping never destroys a
        // tab's fragment.
        mViewPager.setOffscreenPageLimit(list.size());
        // The adapter attaches itself to the pager in its constructor.
        mTabsAdapter = new TabsAdapter((AppCompatActivity) getActivity(), mViewPager);
        IntentFilter intent = new IntentFilter();
        // The first category gets MajorBusinessPickShoppingFragment with parentid 0. An empty name
        // shows a toast and returns before any tab, receiver or listener is set up.
        String name = list.get(0).getName();
        if (TextUtils.isEmpty(name)) {
            showToast("数据错误");
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("parentid", 0);
            mTabsAdapter.addTab(name, MajorBusinessPickShoppingFragment.class, bundle);
        }
        // Every other category gets SubPickshoppingFragment with its list index, not its id, as
        // parentid; e.g. the third category gets parentid 2. An empty name returns here, keeping
        // only the tabs added so far and registering no receiver.
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                String names = list.get(i).getName();
                if (TextUtils.isEmpty(names)) {
                    showToast("数据错误");
                    return;
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("parentid", i);
                    mTabsAdapter.addTab(names, SubPickshoppingFragment.class, bundle1);
                }
            }
        }
        // Registers four actions per category id, so a sender addresses this fragment by appending
        // a category id to the action name.
        for (int i = 0; i < list.size(); i++) {
            String ID = list.get(i).getId();
            intent.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + ID);
            intent.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE" + ID);
            intent.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE" + ID);
            intent.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + ID);
        }
        getActivity().registerReceiver(receiver, intent);
        // SlidingTabLayout builds its strip from the adapter when given the pager, so this comes
        // after all addTab calls.
        mSlidingTabLayout.setViewPager(mViewPager);
        // 默认显示第一个页面
        mViewPager.setCurrentItem(0);
        // 页面切换时广播当前分类id
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Sends the selected category's id, not its index, as parentid; e.g. selecting
                // page 2 sends list.get(2).getId().
                MaisidiApplication.getInstance().sendBroadcast(
                        new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_TAB").putExtra("parentid", list.get(i).getId()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Red indicator under the selected tab; divider color 0 is fully transparent, so no
        // dividers show.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        sliding_tabs_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening re-highlights the option that matches sort: 0 comprehensive, 1 sales, 5
                // profit, 3 or 4 price. The price arrow shows price3 for 3, price2 for 4 and
                // price1 otherwise. A sort outside these values leaves the styles as they were.
                switch (panelExpanded) {
                case 0:// 打开面板
                    panelExpanded = 1;
                    comprehensive_main_ll.setVisibility(View.VISIBLE);
                    sliding_tabs_imgBtn.setImageResource(R.drawable.p_up);
                    switch (sort) {
                    case 0:
                        priceSortState = 0;
                        comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                        price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        ImageView image = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                        image.setImageResource(R.drawable.price1);
                        break;
                    case 3:
                        comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                        price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        ImageView image3 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                        image3.setImageResource(R.drawable.price3);
                        break;
                    case 4:
                        comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                        price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        ImageView image4 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                        image4.setImageResource(R.drawable.price2);
                        break;
                    case 5:
                        priceSortState = 0;
                        comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                        price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        ImageView image5 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                        image5.setImageResource(R.drawable.price1);
                        break;
                    case 1:
                        priceSortState = 0;
                        comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                        price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                        ImageView image6 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                        image6.setImageResource(R.drawable.price1);
                        break;
                    }
                    break;
                case 1:// 关闭面板
                    // Closing only hides the panel; the chosen sort stays in effect.
                    panelExpanded = 0;
                    comprehensive_main_ll.setVisibility(View.GONE);
                    sliding_tabs_imgBtn.setImageResource(R.drawable.p_down);
                    break;
                }
            }
        });
        // Each sort option highlights itself, greys the others, resets the price arrow, then saves
        // the new sort and broadcasts it as the "sort" extra of ACTION_PICKSHOPPING_CURRENT_SORT.
        comprehensive_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                ImageView image7 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                image7.setImageResource(R.drawable.price1);
                sort = 0;
                PreferenceHelper.getInstance().putInt("sort", sort);
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
            }
        });
        price_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                // Price alternates between two sorts. From state 0 it picks sort 4 with the price2
                // arrow and moves to 1; from state 1 it picks sort 3 with the price3 arrow and
                // returns to 0. Starting at 0, clicks give 4, 3, 4, and so on.
                switch (priceSortState) {
                case 0:
                    priceSortState = 1;
                    ImageView image8 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                    image8.setImageResource(R.drawable.price2);
                    sort = 4;
                    PreferenceHelper.getInstance().putInt("sort", sort);
                    getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                    break;
                case 1:
                    priceSortState = 0;
                    ImageView image9 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                    image9.setImageResource(R.drawable.price3);
                    sort = 3;
                    PreferenceHelper.getInstance().putInt("sort", sort);
                    getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                    break;
                }
            }
        });
        price_profit_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                ImageView image9 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                image9.setImageResource(R.drawable.price1);
                sort = 5;
                PreferenceHelper.getInstance().putInt("sort", sort);
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
            }
        });
        price_sales_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                ImageView image10 = (ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img);
                image10.setImageResource(R.drawable.price1);
                sort = 1;
                PreferenceHelper.getInstance().putInt("sort", sort);
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
            }
        });
    }

    /**
     * Pager adapter over a growing set of tabs; each title sits in mTitles at the same index as
     * its TabInfo in mTabs.
     */
    class TabsAdapter extends FragmentStatePagerAdapter {
        private final Context mContext;
        private final ViewPager mViewPager;
        private List<String> mTitles = new ArrayList<String>();
        private List<TabInfo> mTabs = new ArrayList<TabInfo>();

        public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
            // Uses the child fragment manager, so tab pages are nested under this fragment.
            super(getChildFragmentManager());
            mContext = activity;
            mViewPager = pager;
            mViewPager.setAdapter(this);
        }

        /**
         * Holds what is needed to create a tab page lazily, plus the page itself once getItem has
         * made it.
         */
        class TabInfo {
            private Class<?> fragmentClass;
            private Bundle arguments;
            private Fragment fragment;

            TabInfo(Class<?> _fragmentClass, Bundle _arguments) {
                fragmentClass = _fragmentClass;
                arguments = _arguments;
            }
        }

        public void addTab(String s, Class<?> clz, Bundle args) {
            mTitles.add(s);
            TabInfo info = new TabInfo(clz, args);
            mTabs.add(info);
            // Tells the pager the count changed after each tab, so tabs added after the adapter
            // was set still appear.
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

        @Override
        public Fragment getItem(int position) {
            // Creates the page once from its class name and arguments and caches it in TabInfo, so
            // later calls for the same position return that instance.
            TabInfo info = mTabs.get(position);
            if (info.fragment == null) {
                info.fragment = Fragment.instantiate(mContext, info.fragmentClass.getName(), info.arguments);
            }
            return info.fragment;
        }
    }

    /**
     * Handles the two actions registered in onCreateView. A tourist login refreshes userEntity,
     * and ACTION_GET_PICK_DATA shows a progress dialog and starts CategoryLoadTask, the only path
     * in this class that loads categories.
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
                    userEntity = UserEntityStore.loadUserEntity();
                }
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_PICK_DATA")) {
                    showProgressDialog(R.string.loading);
                    new CategoryLoadTask().execute();
                }
            }
        };
    };
    /**
     * Compares the action with each category's suffixed names, five checks per id in list.
     * SELECTABLE matches switch the action bar via showAdd, OPTION_TEXT matches enable or disable
     * option_text, and a CURRENT_TAB match stores its parentid in currentID.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (intent != null) {
                for (int i = 0; i < list.size(); i++) {
                    final String ID = list.get(i).getId();
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + ID)) {// 多选
                        boolean selectable = intent.getBooleanExtra("selectable", false);
                        showAdd(selectable);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE" + ID)) {// 不选中
                        TextView tv_option = (TextView) view.findViewById(R.id.option_text);
                        tv_option.setEnabled(false);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE" + ID)) {// 选中
                        TextView tv_option = (TextView) view.findViewById(R.id.option_text);
                        tv_option.setEnabled(true);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + ID)) {// 多选
                        boolean selectable = intent.getBooleanExtra("selectable", false);
                        showAdd(selectable);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_TAB" + ID)) {// 当前页
                        String current_id = intent.getStringExtra("parentid");
                        currentID = current_id;
                    }
                }
            }
        };
    };

    /**
     * Switches the action bar between normal mode (back and option icon) and selection mode
     * (select all, add shop, cancel). Leaving selection mode also blanks the three texts. It reads
     * getView(), so the fragment's view must exist.
     */
    private void showAdd(boolean selectable) {
        getView().findViewById(R.id.actionbar_back).setVisibility(selectable ? View.GONE : View.VISIBLE);// 返回
        getView().findViewById(R.id.option_icon).setVisibility(selectable ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.actionbar_check).setVisibility(selectable ? View.VISIBLE : View.GONE);// 全选
        getView().findViewById(R.id.actionbar_check_text).setVisibility(selectable ? View.VISIBLE : View.GONE);// 全选
        getView().findViewById(R.id.option_text).setVisibility(selectable ? View.VISIBLE : View.GONE);// 添加店铺
        getView().findViewById(R.id.option_text_left).setVisibility(selectable ? View.VISIBLE : View.GONE);// 取消
        ((TextView) getView().findViewById(R.id.actionbar_check_text)).setText(selectable ? getString(R.string.selectall) : "");
        ((TextView) getView().findViewById(R.id.option_text)).setText(selectable ? getString(R.string.pickshopping_addshop) : "");
        ((TextView) getView().findViewById(R.id.option_text_left)).setText(selectable ? getString(R.string.cancel) : "");
    }

    // 获取当前页的分类id
    public static String currentId() {
        // Static, so callers need no instance. With no list, an empty list or no pager it returns
        // the last stored currentID;
        // otherwise it returns the id at the pager's current position. A null or empty id becomes
        // "0".
        String id;
        if (list == null || list.isEmpty() || mViewPager == null) {
            id = currentID;
        } else {
            id = list.get(mViewPager.getCurrentItem()).getId();
        }
        if (TextUtils.isEmpty(id)) {
            id = "0";
        }
        return id;
    }

    @Override
    public void onDestroyView() {
        // receiver is registered only when initView reaches its registration, so unregistering it
        // can throw. loadReceiver goes first because it is always registered, and the catch logs
        // the failure.
        try {
            getActivity().unregisterReceiver(loadReceiver);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only this instance's pager; a newer instance may already have set its own.
        if (view != null && mViewPager == view.findViewById(R.id.pager)) {
            mViewPager = null;
        }
        super.onDestroy();
    }

    // 获取并解析接口
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays null with no network or on any exception; getData turns null into the
            // empty-data toast.
            String r = null;
            try {
                boolean isWifi = NetworkUtil.isWifiConnected();
                boolean isGprs = NetworkUtil.isMobileConnected();
                // Either Wi-Fi or mobile data is enough; with neither, no request is made.
                if (isWifi || isGprs) {
                    // The body is a JSON string naming the get_category action and userEntity's
                    // seller id, posted through SoapClient to the goods service.
                    JSONObject object = new JSONObject();
                    object.put("goodAction", "get_category");
                    object.put("seller_id", userEntity.getSeller_id());
                    object.put("is_choose", 43);
                    String request = object.toString();
                    SoapClient soapClient = new SoapClient();
                    String notifyString = soapClient.postSoap(request, ApiConfig.mainShowGoodsAltMethod,
                            ApiConfig.goodsWebServiceUrlB);
                    r = notifyString;
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so getData can touch views and call initView.
            applyResult(s);
        }

        protected void applyResult(String soapResult2) {
            try {
                getData(soapResult2);// 解析json
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the category reply and, on success, builds the tabs. It dismisses both dialogs first,
     * whatever the result.
     */
    private void getData(String Result) {
        hideProgressDialog();
        try {
            LoadingDialogUtil.dismiss();
            if (Result == null) {
                showToast("数据为空");
            } else {
                // list is replaced before the Message check, so a failed or empty reply leaves it
                // empty, and receiver and currentId then see no categories.
                list = new ArrayList<ShoppingClassifyEntity>();
                JSONObject obj = new JSONObject(Result);
                // Success needs a Message of 成功. Data is itself a JSON array string; a Data
                // holding two objects with id and name yields two entities.
                if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                    String act = obj.getString("Data");
                    // An empty or "null" Data posts message 0 to the application handler instead
                    // of building tabs.
                    if (act.isEmpty() || "".equals(act) || "null".equals(act)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
                    } else {
                        JSONArray array = new JSONArray(act);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            ShoppingClassifyEntity classIfyEntity = new ShoppingClassifyEntity();
                            classIfyEntity.setId(json.getString("id"));
                            classIfyEntity.setName(json.getString("name"));
                            list.add(classIfyEntity);
                        }
                        // The parsed list is also saved as JSON under the "list" preference before
                        // the tabs are built.
                        String json = ShoppingClassifyUtil.toJson(list);
                        PreferenceHelper.getInstance().putString("list", json);
                        initView(view);
                    }
                } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                    showToast(obj.getString("Message"));
                } else {
                    showToast(obj.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
