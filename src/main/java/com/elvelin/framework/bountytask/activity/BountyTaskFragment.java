/*
 * Fragment form of the three-tab task hall. It inflates bounty_tab_pager and links its TabHost and
 * ViewPager through the inner TabsAdapterLeft. The adapter serves the ViewPager's pages and
 * listens to both widgets. A tab change moves the pager, and a page swipe selects the tab. Tabs
 * get empty placeholder content, because the visible content is the fragments the pager creates
 * through the child fragment manager.
 */
package com.elvelin.framework.bountytask.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvelin.framework.base.SuperFragment;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class BountyTaskFragment extends SuperFragment {
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapterLeft mTabsAdapter;
    private View tab1;
    private View tab2;
    private View tab3;
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery, not to container.
        view = inflater.inflate(R.layout.bounty_tab_pager, container, false);
        initEvent(view);
        return view;
    }

    private void initEvent(View contentView) {
        mTabHost = (TabHost) contentView.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // A null drawable removes the dividers between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);
        mViewPager = (ViewPager) contentView.findViewById(R.id.pager);

        mViewPager.setOffscreenPageLimit(2);
        // The constructor registers the listeners and sets itself as the pager's adapter, so it
        // must run after setup() and before any addTab call.
        mTabsAdapter = new TabsAdapterLeft(getActivity(), mTabHost, mViewPager);

        tab1 = getIndicatorView(getString(R.string.bountytask_hot));
        tab2 = getIndicatorView(getString(R.string.bountytask_new));
        tab3 = getIndicatorView(getString(R.string.bountytask_bounty));

        mTabsAdapter.addTab(mTabHost.newTabSpec(HotFragment.class.getSimpleName()).setIndicator(tab1), HotFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(NewFragment.class.getSimpleName()).setIndicator(tab2), NewFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(BountyFragment.class.getSimpleName()).setIndicator(tab3), BountyFragment.class, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private View getIndicatorView(String text) {
        View indicatorview = LayoutInflater.from(getActivity()).inflate(R.layout.tabwidget_text, null);
        TextView tab_text = ((TextView) indicatorview.findViewById(R.id.tab_text));
        tab_text.setText(text);
        return indicatorview;
    }


    /**
     * An inner class, not a static one, so that it can use the enclosing fragment's child fragment
     * manager. The page fragments are therefore nested in this fragment and follow its lifecycle.
     */
    public class TabsAdapterLeft extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        /**
         * Order matters: a tab's index in the TabHost equals its page position and its index here.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        public TabsAdapterLeft(FragmentActivity e, TabHost tabHost, ViewPager pager) {
            super(BountyTaskFragment.this.getChildFragmentManager());
            this.mContext = e;
            this.mTabHost = tabHost;
            this.mViewPager = pager;
            this.mTabHost.setOnTabChangedListener(this);
            this.mViewPager.setAdapter(this);
            this.mViewPager.addOnPageChangeListener(this);
        }

        /**
         * The placeholder content meets TabHost's need for content per tab. The list grows before
         * the host receives the tab, so getCount already includes it if the host raises a tab
         * change. notifyDataSetChanged then lets the pager see the new page.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new TabsAdapterLeft.DummyTabFactory(this.mContext));
            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, clss, args);
            this.mTabs.add(info);
            this.mTabHost.addTab(tabSpec);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = this.mTabs.get(position);
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so the class and args stored per tab rebuild it each time. Here args is null for all
            // three tabs.
            return Fragment.instantiate(this.mContext, info.fragmentClass.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            // The tab index is used directly as the page index, which relies on mTabs and the host
            // sharing the same order.
            int position = this.mTabHost.getCurrentTab();
            this.mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TabWidget widget = this.mTabHost.getTabWidget();
            // The current setting is saved so it can be restored once the tab switch is done.
            int oldFocusability = widget.getDescendantFocusability();
            // block focus while switching tabs so the tab widget does not steal it
            widget.setDescendantFocusability(393216);
            this.mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Gives each tab a zero-sized empty view, since the real content is shown by the
         * ViewPager.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                this.mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(this.mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Holds what getItem needs to create a tab's fragment: the fragment class and its
         * arguments, along with the tab tag.
         */
        final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle args;
            private final String tag;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                this.tag = _tag;
                this.fragmentClass = _class;
                this.args = _args;
            }
        }
    }
}
