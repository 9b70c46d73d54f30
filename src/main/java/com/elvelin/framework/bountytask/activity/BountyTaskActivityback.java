/*
 * Shows three tabs, HotFragment, NewFragment and BountyFragment, in a TabHost kept in step with a
 * ViewPager through TabsAdapter. Each tab's tag is its fragment's simple class name, and its
 * indicator is a label inflated from tabwidget_text.
 */
package com.elvelin.framework.bountytask.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

/**
 * 悬赏任务-任务大厅
 */
public class BountyTaskActivityback extends SuperActivity implements View.OnClickListener {
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private View tab1;
    private View tab2;
    private View tab3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_tab_pager);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost outside a TabActivity must be set up before any tab is added.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps all three fragments alive, whichever page is
        // showing.
        mViewPager.setOffscreenPageLimit(2);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        tab1 = getIndicatorView(getString(R.string.bountytask_hot));
        tab2 = getIndicatorView(getString(R.string.bountytask_new));
        tab3 = getIndicatorView(getString(R.string.bountytask_bounty));

        mTabsAdapter.addTab(mTabHost.newTabSpec(HotFragment.class.getSimpleName()).setIndicator(tab1), HotFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(NewFragment.class.getSimpleName()).setIndicator(tab2), NewFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(BountyFragment.class.getSimpleName()).setIndicator(tab3), BountyFragment.class, null);
    }

    /**
     * Inflates a fresh indicator for each tab, because one view cannot serve as the indicator of
     * two tabs.
     */
    private View getIndicatorView(String text) {
        View indicatorview = LayoutInflater.from(this).inflate(R.layout.tabwidget_text, null);
        TextView tab_text = ((TextView) indicatorview.findViewById(R.id.tab_text));
        tab_text.setText(text);
        return indicatorview;
    }


    @Override
    public void onClick(View v) {

    }


}
