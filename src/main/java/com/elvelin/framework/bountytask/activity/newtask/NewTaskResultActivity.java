/*
 * Shows the outcome of paying for a reward task. It reads a pay state, an order id and a
 * RewardTaskEntity from the launching intent and sets an icon, a message and the retry-pay button
 * to match. Clicks then lead to paying again, viewing the task in NewTaskCommitActivity, or
 * closing the flow.
 */
package com.elvelin.framework.bountytask.activity.newtask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.u3c4u.b2bapp.R;

public class NewTaskResultActivity extends SuperActivity implements View.OnClickListener {

    private ImageView img;
    private TextView txt;
    private TextView price;
    private TextView look;
    private TextView back;
    private TextView pay;

    /**
     * Compared against the success, fail and cancel action strings of BroadcastActions to choose
     * what the screen shows; orderId and rewardTaskEntity are only passed on to the next screen.
     */
    private String payState;
    private String orderId;
    private RewardTaskEntity rewardTaskEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_result);

        initActionBar();
        initLayout();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.show();

        // MATCH_PARENT with CENTER makes the inflated bar view fill the toolbar.
        // DISPLAY_SHOW_CUSTOM then shows only this custom view in place of the default title and
        // home items.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // 载入自定义的actionbar layout
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        mActionBarView.setBackgroundResource(R.drawable.dot_line_bottom);
        actionbar.setCustomView(mActionBarView, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // These lookups run after setCustomView, so they find the back button and title inside the
        // inflated bar view.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.bountytask_new_result_title);
    }

    private void initLayout() {
        img = (ImageView) findViewById(R.id.img);
        txt = (TextView) findViewById(R.id.txt);
        price = (TextView) findViewById(R.id.price);
        look = (TextView) findViewById(R.id.look);
        back = (TextView) findViewById(R.id.back);
        pay = (TextView) findViewById(R.id.pay);

        payState = getIntent().getStringExtra("payState");
        orderId = getIntent().getStringExtra("orderId");
        rewardTaskEntity = getIntent().hasExtra("rewardTaskEntity") ? (RewardTaskEntity) getIntent().getSerializableExtra("rewardTaskEntity") : null;

        // On success the entity's task_state and pay_status are updated before any click. This way
        // the look path hands NewTaskCommitActivity the updated states, and the retry-pay button
        // is hidden.
        if (payState.equals(BroadcastActions.successAction)) {
            rewardTaskEntity.task_state = 0;
            rewardTaskEntity.pay_status = 1;

            img.setImageResource(R.drawable.order_ok_big_icon);
            txt.setText(R.string.bountytask_new_result_success);
            pay.setVisibility(View.GONE);
        } else if (payState.equals(BroadcastActions.failAction)) {
            img.setImageResource(R.drawable.order_error_big_icon);
            txt.setText(R.string.bountytask_new_result_fail);
            pay.setVisibility(View.VISIBLE);
        } else if (payState.equals(BroadcastActions.cancelAction)) {
            img.setImageResource(R.drawable.order_error_big_icon);
            txt.setText(R.string.bountytask_new_result_cancel);
            pay.setVisibility(View.VISIBLE);
        }

        price.setText(ClipboardUtil.formatPrice(rewardTaskEntity.task_amount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.pay:
                // Payment restarts with the same order id and the entity, and this screen finishes
                // so back does not return to a stale result.
                startActivity(new Intent(this, GoldTicketPayActivity.class)
                        .putExtra("orderId", orderId)
                        .putExtra("ordertype", 3) // 悬赏任务
                        .putExtra("rewardTaskEntity", rewardTaskEntity)
                );
                finish();
                break;
            case R.id.look:
                startActivity(new Intent(this, NewTaskCommitActivity.class).putExtra("entity", rewardTaskEntity));
                finish();
                break;
            case R.id.back:
                // Broadcasts the FINISH_NEWTASK_COMMIT action before finishing, so any receiver
                // registered for it can close its screen as well.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.FINISH_NEWTASK_COMMIT"));
                finish();
                break;
        }
    }
}
