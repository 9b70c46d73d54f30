/*
 * Shows a score-shop screen with one swipeable tab per product category fetched from a SOAP
 * service, plus an action bar and a row of sort headers above the tabs. Nothing loads when the
 * view is created: an ACTION_GET_SCORE_DATA broadcast starts CategoryLoadTask, whose reply goes to
 * getData, which replaces the category list, saves it as JSON in preferences and calls initView to
 * build the tabs and click handlers. The fragment reaches the page for a category by sending and
 * receiving broadcasts whose action names end with that category's id, and currentId() picks that
 * id from the pager's current page. list, mViewPager and currentID are static, so every instance
 * of this fragment shares them.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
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

public class ScoreshoppingFragment extends SuperFragment {
    /**
     * Categories from the last usable reply, in tab order; static, so currentId() and the
     * receivers read the same list. initView must only run after it holds at least one entry,
     * since it reads list.get(0).
     */
    static List<ShoppingClassifyEntity> list;
    ImageView sliding_tabs_imgBtn;
    /**
     * Root view, inflated once and reused across onCreateView calls; initView and the receivers
     * look up child views through it.
     */
    View view;
    LinearLayout comprehensive_main_ll;
    LinearLayout comprehensive_name_ll;
    LinearLayout price_name_ll;
    LinearLayout price_profit_ll;
    LinearLayout price_sales_ll;
    TextView comprehensive_name_tv;
    TextView price_nameTv;
    TextView price_profitTv;
    TextView price_salesTv;
    /**
     * Static pager set in initView; onDestroy clears it only when it still belongs to the
     * destroyed instance.
     */
    private static ViewPager mViewPager;
    UserEntity userEntity;
    public TabsAdapter mTabsAdapter;
    /**
     * Direction toggle for the price header: 0 means the next tap sends sort 3, 1 means it sends
     * sort 4.
     */
    int sortState = 0;
    /**
     * Id of the selected category, set in initView and onPageSelected; currentId() falls back to
     * it when list or the pager is null.
     */
    static String currentID;
    private SlidingTabLayout mSlidingTabLayout;
    int itemCount = 0;
    /**
     * Last sort code broadcast: 0 for the comprehensive header, 3 or 4 for price, 5 for profit, 1
     * for sales.
     */
    int sort = 0;

    /**
     * Registered in onCreateView. A tourist-login broadcast reloads userEntity so the next request
     * carries its seller id; ACTION_GET_SCORE_DATA starts a new category load.
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
                    userEntity = UserEntityStore.loadUserEntity();
                }
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_SCORE_DATA")) {
                    new CategoryLoadTask().execute();
                }
            }
        }
    };
    /**
     * Registered in initView for four actions per category id. Each incoming action is compared
     * against every id in list, so a broadcast takes effect only when its suffix matches a current
     * category; SELECTABLE and SELECTABLE_MAIN both switch the action bar through showAdd.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                for (int i = 0; i < list.size(); i++) {
                    String id = list.get(i).getId();
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + id)) {
                        // A missing extra counts as false, which restores the normal action bar.
                        boolean selectable = intent.getBooleanExtra("selectable", false);
                        showAdd(selectable);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE" + id)) {
                        ((TextView) view.findViewById(R.id.option_text)).setEnabled(false);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE" + id)) {
                        ((TextView) view.findViewById(R.id.option_text)).setEnabled(true);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + id)) {
                        boolean selectable = intent.getBooleanExtra("selectable", false);
                        showAdd(selectable);
                    }
                    if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_TAB" + id)) {
                        currentID = intent.getStringExtra("parentid");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userEntity = UserEntityStore.loadUserEntity();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call; later calls return the same tree, so tabs and
        // listeners set by initView remain when the view is recreated.
        if (view == null)
            view = inflater.inflate(R.layout.new_pickshopping, null);
        // A view can have only one parent, and the framework throws when it adds a view that is
        // still attached, so the reused view is detached from its old container first.
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }

      // Categories are not requested here; loading starts only when an ACTION_GET_SCORE_DATA
      // broadcast reaches loadReceiver.
      IntentFilter filter = new IntentFilter();
      filter.addAction(BroadcastActions.touristLoginAction);
      filter.addAction("com.u3c4u.b2bapp.ACTION_GET_SCORE_DATA");
      getActivity().registerReceiver(loadReceiver, filter);
        return view;
    }

    /**
     * Called from getData once list holds at least one category. Puts the action bar in normal
     * mode (back and search icons shown, selection controls hidden), builds one tab per category,
     * registers receiver for those ids, and wires each header click to a broadcast addressed with
     * currentId().
     */
    private void initView(final View view) {
        view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        view.findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.multi_select20150714);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.main_info);
        view.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.option_text).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.option_text)).setText("");
        ((ImageView) view.findViewById(R.id.option_icon)).setImageResource(R.drawable.ico_search);
        view.findViewById(R.id.actionbar_check).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_check_text).setVisibility(View.GONE);
        view.findViewById(R.id.option_text).setVisibility(View.GONE);
        view.findViewById(R.id.option_text_left).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.option_text)).setText("");
        ((TextView) view.findViewById(R.id.option_text_left)).setText("");




        sliding_tabs_imgBtn= (ImageView) view.findViewById(R.id.sliding_tabs_imgBtn);
        sliding_tabs_imgBtn.setVisibility(View.VISIBLE);
        sliding_tabs_imgBtn.setImageResource(R.drawable.iconfont_liebiao);
        comprehensive_main_ll= (LinearLayout) view.findViewById(R.id.new_pickshopping_comprehensive_name_ll);
        comprehensive_name_ll= (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_comprehensive_name_ll);
        price_name_ll= (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_price_name_ll);
        price_profit_ll= (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_profit_name_ll);
        price_sales_ll= (LinearLayout) view.findViewById(R.id.pickshopping_rank_item_sales_name_ll);
        comprehensive_name_tv= (TextView) view.findViewById(R.id.pickshopping_rank_item_comprehensive_name);
        price_nameTv= (TextView) view.findViewById(R.id.pickshopping_rank_item_price_name);
        price_profitTv= (TextView) view.findViewById(R.id.pickshopping_rank_item_profit_name);
        price_salesTv= (TextView) view.findViewById(R.id.pickshopping_rank_item_sales_name);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setClipChildren(false);
        mSlidingTabLayout.setClipToPadding(false);
        // Keeps 48 dp free at the right end of the tab strip, converted to pixels; at density 2.0
        // that is 96 px.
        mSlidingTabLayout.setPadding(0, 0, (int) (NetworkUtil.getDensity() * 48), 0);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps every category page alive instead of destroying off-screen ones; with 5 categories
        // the limit is 5.
        mViewPager.setOffscreenPageLimit(list.size());

        mTabsAdapter = new TabsAdapter((AppCompatActivity) getActivity(), mViewPager);
        // The first category gets ScoreShopAllFragment and every later one
        // ScoreShopSingleFragment, each receiving its id as parentid. An empty name stops building
        // with a toast, keeping the tabs added so far.
        String name = list.get(0).getName();
        if (TextUtils.isEmpty(name)) {
            showToast("数据错误");
            return;
        }
        Bundle args = new Bundle();
        currentID = list.get(0).getId();
        args.putCharSequence("parentid", currentID);
        mTabsAdapter.addTab(name, ScoreShopAllFragment.class, args, 0);

        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                continue;
            }
            String name1 = list.get(i).getName();
            if (TextUtils.isEmpty(name1)) {
                showToast("数据错误");
                return;
            }
            Bundle args1 = new Bundle();
            args1.putCharSequence("parentid", list.get(i).getId());
            // Tab i is added at index i, so tab positions line up with list indices, which
            // currentId() and onPageSelected depend on.
            mTabsAdapter.addTab(name1, ScoreShopSingleFragment.class, args1, i);
        }
        // Only the four action-bar actions are added for each id; with 3 categories the filter
        // holds 12 actions.
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getId();
            filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + id);
            filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_FALSE" + id);
            filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_TRUE" + id);
            filter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + id);
        }
        getActivity().registerReceiver(receiver, filter);

        mSlidingTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // On each page change the grid toggle is reset while currentID still holds the old
            // page's id, so the page being left is told to go back to list mode; only then does
            // currentID move to list.get(position). Example: swiping from tab 0 to tab 2 sends the
            // switch to tab 0's id, then stores list.get(2).getId().
            @Override
            public void onPageSelected(int position) {
                //切换tab时关闭网格模式
                setGrid(false, currentID);
                currentID = list.get(position).getId();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Opaque red indicator for every tab; a divider colour of 0 is fully transparent.
                return 0xffff0000;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends SELECTABLE_MAIN for the current id; receiver listens for that same action,
                // so this fragment itself switches to selection mode through showAdd(true).
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE_MAIN" + currentId()).putExtra("selectable", true));
            }
        });
        ((CheckBox) view.findViewById(R.id.actionbar_check)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read after the click has toggled it, and its new state is sent
                // as selectAll to the current category.
                boolean isChecked = ((CheckBox) view.findViewById(R.id.actionbar_check)).isChecked();
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK" + currentId()).putExtra("selectAll", isChecked));
            }
        });
        view.findViewById(R.id.option_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SEARCH_MAIN" + currentId()));
            }
        });

        view.findViewById(R.id.option_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) view.findViewById(R.id.actionbar_check)).isChecked();
                // Sends the checkbox state as isChecked along with the OPTION_TEXT action for the
                // current category.
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT" + currentId()).putExtra("isChecked", isChecked));
            }
        });
        view.findViewById(R.id.option_text_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries selectable false to the current category; this fragment does not listen
                // for OPTION_TEXT_LEFT itself.
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT" + currentId()).putExtra("selectable", false));
            }
        });

        sliding_tabs_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = currentId();
                // The button's tag holds the grid state; a null tag counts as list mode, so the
                // first tap gives true and the next gives false.
                boolean bo = !(sliding_tabs_imgBtn.getTag() != null && (Boolean)sliding_tabs_imgBtn.getTag());
                setGrid(bo, s);
            }
        });
        comprehensive_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprehensive_name_tv.setTextColor(getActivity().getResources().getColor(R.color.orange_red));
                price_nameTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_profitTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                price_salesTv.setTextColor(getActivity().getResources().getColor(R.color.order_item_textSize));
                ((ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                // This broadcast carries no category-id suffix, unlike the action-bar broadcasts;
                // the sort code travels in the sort extra.
                sort = 0;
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

                // Price taps alternate: from sortState 0 a tap sends 3 with image price3 and sets
                // the state to 1; the next sends 4 with price2 and resets it to 0. Tapping another
                // header leaves sortState as it is, so the direction continues from the last price
                // tap.
                switch (sortState) {
                    case 0:
                        sortState = 1;
                        ((ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price3);
                        sort=3;
                        getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
                        break;
                    case 1:
                        sortState = 0;
                        ((ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price2);
                        sort=4;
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
                ((ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                sort=5;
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
                ((ImageView) view.findViewById(R.id.pickshopping_rank_item_price_name_img)).setImageResource(R.drawable.price1);
                sort=1;
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_SORT").putExtra("sort", sort));
            }
        });

    }

    /**
     * Stores the mode in the button's tag for the next toggle, shows the matching icon, and
     * broadcasts ACTION_SCORE_SWITCH with isGrid to the category whose id is s.
     */
    private void setGrid(boolean bo, String s) {
       sliding_tabs_imgBtn.setTag(bo);
        sliding_tabs_imgBtn.setImageResource(bo?R.drawable.iconfont_qiehuan:R.drawable.iconfont_liebiao);
        getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SCORE_SWITCH" + s).putExtra("isGrid", bo));
    }

    /**
     * Switches the action bar between normal and selection mode. With selectable true the back and
     * search icons hide and the select-all checkbox, its label and the two text buttons appear
     * with their strings; false reverses this and blanks the texts. It reads getView(), so the
     * view must already exist.
     */
    private void showAdd(boolean selectable) {
        getView().findViewById(R.id.actionbar_back).setVisibility(selectable ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.option_icon).setVisibility(selectable ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.actionbar_check).setVisibility(selectable ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.actionbar_check_text).setVisibility(selectable ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.option_text).setVisibility(selectable ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.option_text_left).setVisibility(selectable ? View.VISIBLE : View.GONE);
        ((TextView) getView().findViewById(R.id.actionbar_check_text)).setText(selectable ? getString(R.string.selectall) : "");
        ((TextView) getView().findViewById(R.id.option_text)).setText(selectable ? getString(R.string.pickshopping_addshop) : "");
        ((TextView) getView().findViewById(R.id.option_text_left)).setText(selectable ? getString(R.string.cancel) : "");
    }

    public static String currentId() {
        // Tab positions equal list indices because initView adds tab i at index i, so the pager's
        // current item picks the matching category. With list or the pager null it falls back to
        // the stored currentID, and an empty id becomes "0". Example: pager on item 2 gives
        // list.get(2).getId().
        String classifyChildEntities = list == null || mViewPager == null ? ScoreshoppingFragment.currentID : list.get(mViewPager.getCurrentItem()).getId();
        return TextUtils.isEmpty(classifyChildEntities) ? "0" : classifyChildEntities;
    }


    /**
     * Keeps titles and page classes in two lists and creates each page lazily through the child
     * fragment manager, so the pages are nested inside this fragment.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private List<String> mTitles = new ArrayList<>();
        private List<TabInfo> mTabs = new ArrayList<>();
        private Context mContext;
        private ViewPager mViewPager;

        /**
         * Page class, its arguments, and the fragment once it has been created.
         */
        class TabInfo {
            private Class<?> tabClass;
            private Bundle arguments;
            private android.support.v4.app.Fragment fragment;

            TabInfo(Class<?> _class, Bundle _args) {
                tabClass = _class;
                arguments = _args;
            }
        }

        public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
            super(ScoreshoppingFragment.this.getChildFragmentManager());
            mContext = activity;
            mViewPager = pager;
            // The adapter attaches itself to the pager as soon as it is built;
            // notifyDataSetChanged in addTab then refreshes the pager after each added tab.
            mViewPager.setAdapter(this);

        }

        public void addTab(String title, Class<?> clss, Bundle args, int j) {
            mTitles.add(title);
            TabInfo info = new TabInfo(clss, args);
            // Tabs are inserted at index j while titles are appended, so the two lists stay
            // aligned only when j equals the current count, as initView passes 0, 1, 2 in order.
            mTabs.add(j, info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tab = mTabs.get(position);
            // The created fragment is kept in TabInfo, so later calls for the same position return
            // the same instance.
            if (tab.fragment == null) {
                tab.fragment = Fragment.instantiate(mContext, tab.tabClass.getName(), tab.arguments);
            }
            return tab.fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // receiver is registered only once initView has run; unregistering a receiver that is
            // not registered throws IllegalArgumentException, which the catch below absorbs.
            getActivity().unregisterReceiver(loadReceiver);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only this instance's pager; a newer instance may already have set its own.
        if (view != null && mViewPager == view.findViewById(R.id.pager)) {
            mViewPager = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread from onPostExecute. A null reply shows a toast; a Message of 成功 with
     * a non-empty Data array becomes the new list; any other Message is shown as a toast; parse
     * errors are caught and shown as a data-error toast.
     */
    private void getData(String result) {
        try {

            if (result == null) {
                showToast("数据为空");
                return;
            } else {
                // Categories are parsed into a new list that replaces list only after a usable
                // reply, so a failed or empty reply leaves the previous one.
                List<ShoppingClassifyEntity> parsed = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
                    String data = jsonObject.getString("Data");
                    // Data is a string holding a JSON array; an empty or literal "null" value is
                    // reported through the application's handler instead of a toast.
                    if (data.isEmpty() || "".equals(data) || "null".equals(data)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
                        return;
                    } else {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            ShoppingClassifyEntity classifyEntity = new ShoppingClassifyEntity();
                            // A missing id or name throws into the catch, so one bad entry
                            // discards the whole reply.
                            classifyEntity.setId(jsonObject1.getString("id"));
                            classifyEntity.setName(jsonObject1.getString("name"));
                            parsed.add(classifyEntity);
                        }
                        if (parsed.isEmpty()) {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
                            return;
                        }
                        list = parsed;
                        String json = ShoppingClassifyUtil.toJson(list);
                        // The new list is also saved as JSON under the key "list" before the tabs
                        // are built.
                        PreferenceHelper.getInstance().putString("list", json);
                        // Receives the cached root view; each usable reply calls initView again.
                        initView(view);

                    }
                } else {
                    if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                        showToast(jsonObject.getString("Message"));
                    }else{
                        showToast(jsonObject.getString("Message"));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据错误");
        }
    }

    /**
     * Sends the category request off the main thread and passes the raw reply to getData on the
     * main thread. Arguments given to execute are not used in the request.
     */
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... prarms) {
            return requestCategories(prarms);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String  requestCategories(String ... ids){
            String result=null;
            try {
                boolean isWifiConnected = NetworkUtil.isWifiConnected();
                boolean isMobileConnected = NetworkUtil.isMobileConnected();
                // Without Wi-Fi or mobile data the request is skipped and null is returned, which
                // getData reports as empty.
                if (!isWifiConnected && !isMobileConnected) {
                    showToast("亲，没网络哦");
                    return  result;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goodAction", "get_category");
                // userEntity must already be loaded, either in onCreate or by a later
                // tourist-login broadcast.
                jsonObject.put("seller_id", userEntity.getSeller_id());
                jsonObject.put("is_choose", 47);
                String json = jsonObject.toString();
                // Any exception while building or sending the request leaves result null.
                result = new SoapClient().postSoap(json, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  result;
        }

        protected void handleResult(String result){
            try {
                getData(result);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
