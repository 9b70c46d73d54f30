/*
 * Shows three tabs of gold tickets in a ViewPager. Each page is a GoldBindFragment whose
 * goldStamp_type argument equals its position. A RadioGroup and the pager keep each other in sync
 * through the TABS array, whose order is the page order. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, updates the ticket count text.
 */
package com.elvelin.framework.goldticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.u3c4u.b2bapp.R;

import java.util.Map;

/**
 * 我的金票：三页 GoldBindFragment（goldStamp_type 0 可用、1 交易中、2 已失效，GoldTicketAdapter 按类型显示），
 * 并显示它随 goldTicketNumRefreshAction 发来的张数（类型 "0"）。
 */
public class GoldTicketActivity extends SuperActivity {
    /**
     * The index in this array is the page position. Reordering it changes which tab opens which
     * ticket type.
     */
    private static final int[] TABS = { R.id.left, R.id.center, R.id.right };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is expected to be a Map. Only the value under key "0" is shown, and a
            // missing map or key leaves the text unchanged.
            Map<?, ?> num = (Map<?, ?>) intent.getSerializableExtra("entity");
            Object count = num == null ? null : num.get("0");
            if (count != null) {
                ((TextView) findViewById(R.id.s3_info)).setText(getString(R.string.s3_gold_ticket_num, count));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_ticket);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_gold_ticket_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        // This registration is paired with unregisterReceiver in onDestroy. Moving either call
        // breaks the pairing.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.goldTicketNumRefreshAction));
        final ViewPager pager = (ViewPager) findViewById(R.id.s3_pager);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.radiogroup);
        // 三页都留着：交易、付款、取消后发来的刷新广播（goldTicketRefreshAction + 类型）各页自己收
        pager.setOffscreenPageLimit(TABS.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when it has no existing fragment for the position.
                // Position 0, 1 or 2 becomes the fragment's ticket type.
                Fragment f = new GoldBindFragment();
                Bundle args = new Bundle();
                args.putInt("goldStamp_type", position);
                f.setArguments(args);
                return f;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        // The tapped radio id is mapped back to its page index.
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TABS.length; i++) {
                if (TABS[i] == checkedId) {
                    pager.setCurrentItem(i);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Neither listener causes an endless loop. Checking a radio that is already
                // checked, or selecting the page already shown, triggers no further callback.
                tabs.check(TABS[position]);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no broadcast reaches a destroyed
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
