package com.elvelin.framework.goldticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.u3c4u.b2bapp.R;

import java.util.Map;

/**
 * 我的金票：放 GoldBindFragment（金票列表），并显示它随 goldTicketNumRefreshAction 发来的张数（类型 "0"）。
 */
public class GoldTicketActivity extends SuperActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
        registerReceiver(receiver, new IntentFilter(BroadcastActions.goldTicketNumRefreshAction));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.s3_content, new GoldBindFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
