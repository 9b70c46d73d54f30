/*
 * Friend-plan variant of the novice task screen. It keeps the description page and the preference
 * handling, reads the id from "bountyid" and relabels the button. The bottom button then loads
 * share data and shows the share panel instead of applying for the task.
 */
package com.elvelin.framework.bounty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.tencent.tauth.Tencent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

/**
 * 好友计划：与新手任务同样显示任务说明，按钮改为“邀请好友”弹出推广分享面板；
 * 分享完成后 ApplyNewerTaskTask 按本页类名和 bounty_id 申请任务。extras "bountyid"、"Bountytask_name"。
 */
public class BountyFriendPlanActivity extends BountyNoviceTaskActivity {

    @Override
    protected String idKey() {
        return "bountyid";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.s3_submit)).setText(R.string.s3_friend_plan_btn);
        // Runs after super.onCreate and replaces any Tencent instance already stored on the
        // application object.
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 分享回调
        if (requestCode == 10103 && resultCode == RESULT_OK) {
            // Hands the share result to ToMakeMoneyActivity's shared listener.
            Tencent.handleResultData(data, ToMakeMoneyActivity.qqShareListener);
        }
    }

    @Override
    protected void onAction() {
        // The share panel is shown from loadShareData's callback, using the data that callback
        // supplies.
        ToMakeMoneyActivity.loadShareData(this, data -> ToMakeMoneyActivity.showSharePanel(this, data));
    }
}
