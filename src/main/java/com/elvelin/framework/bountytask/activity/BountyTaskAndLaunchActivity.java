/*
 * Switches between two panels, bountytask and bountylaunch, with a two-button RadioGroup. Each
 * switch also changes the label of option_txt. Tapping option_txt opens BountyTaskRecordActivity
 * or NewTaskServiceActivity, chosen by comparing that label's current text. A boolean "right"
 * extra selects the right panel at start.
 */
package com.elvelin.framework.bountytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskServiceActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

/**
 * 悬赏任务投标-任务发布
 */
public class BountyTaskAndLaunchActivity extends SuperActivity implements View.OnClickListener {
    RadioButton[] btnArray = new RadioButton[2];
    int fragmentIndex = 0;
    UserEntity userEntity = new UserEntity();
    private TextView option_txt;
    private ImageView actionbar_back;
    /**
     * Read from the "right" intent extra, false when absent.
     */
    private boolean right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_tabfind);
        right = getIntent().getBooleanExtra("right",false);
        initView();
        initEvent();
    }

    private void initEvent() {
        actionbar_back.setOnClickListener(this);
    }

    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();
        option_txt = (TextView) findViewById(R.id.option_txt);
        option_txt.setOnClickListener(this);
        actionbar_back = (ImageView) findViewById(R.id.actionbar_back);
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Checked before the listener is attached, so no callback fires here; the visibility calls
        // below set the starting panels by hand.
        mRadioGroup.check(R.id.left);
        findViewById(R.id.bountytask).setVisibility(View.VISIBLE);
        findViewById(R.id.bountylaunch).setVisibility(View.GONE);
        ((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.left:
                        option_txt.setText(getString(R.string.bountytask_record));
                        findViewById(R.id.bountytask).setVisibility(View.VISIBLE);
                        findViewById(R.id.bountylaunch).setVisibility(View.GONE);
                        break;
                    case R.id.right:
                        option_txt.setText(getString(R.string.bountytask_new_service_title_me));
                        findViewById(R.id.bountytask).setVisibility(View.GONE);
                        findViewById(R.id.bountylaunch).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs after the listener is registered, so checking the right button fires it, which
        // swaps the panels and sets the matching label.
        if(right)
        ((RadioGroup) findViewById(R.id.radiogroup)).check(R.id.right);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.option_txt:
                // The destination depends only on the displayed text. A label other than the
                // bountytask_record string, including the layout's initial text, opens
                // NewTaskServiceActivity.
                if (getString(R.string.bountytask_record).equals(option_txt.getText().toString())) {
                    startActivity(new Intent(BountyTaskAndLaunchActivity.this, BountyTaskRecordActivity.class));
                } else {
                    startActivity(new Intent(BountyTaskAndLaunchActivity.this, NewTaskServiceActivity.class));
                }
                break;
            default:
                break;
        }
    }

}
