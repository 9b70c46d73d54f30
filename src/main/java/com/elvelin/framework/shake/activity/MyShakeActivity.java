/*
 * The shake listener exists only between onResume and onPause: a new one is made on each resume
 * and unregistered on pause. A busy flag allows one request at a time. A shake sets it, and it
 * clears only when the result dialog is dismissed or the request body cannot be built, so shakes
 * during a request or while the dialog is open are ignored. The bounty id and type are saved to
 * preferences on creation, then sent with each request together with the stored user's seller id.
 */
package com.elvelin.framework.shake.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.shake.ShakeListener;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇（悬赏任务）：摇动手机向 BountyService 抽一次（BountyAction shake_bounty），弹窗显示结果，关掉后可再摇。
 * extras "Bountyid"（广告入口为 "bountyid"）、"Bountytype_id"、"Bountytask_name"；id、类型存入 bounty_id、bounty_typeid。
 */
public class MyShakeActivity extends SuperActivity {
    private ShakeListener shakeListener;
    private String bountyId;
    private String typeId;
    private boolean busy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shake);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("Bountytask_name"));
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        // Prefers "Bountyid"; when that is absent it reads the lower-case key, which may also be
        // absent and leave null.
        bountyId = getIntent().hasExtra("Bountyid") ? getIntent().getStringExtra("Bountyid") : getIntent().getStringExtra("bountyid");
        typeId = getIntent().getStringExtra("Bountytype_id");
        PreferenceHelper.getInstance().putString("bounty_id", bountyId);
        PreferenceHelper.getInstance().putString("bounty_typeid", typeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeListener = new ShakeListener(this);
        shakeListener.setOnShakeListener(() -> {
            if (!busy) {
                busy = true;
                shake();
            }
        });
    }

    @Override
    public void onPause() {
        shakeListener.unregister();
        super.onPause();
    }

    private void shake() {
        try {
            JSONObject json = new JSONObject();
            json.put("BountyAction", "shake_bounty");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("bounty_id", bountyId);
            json.put("type_id", typeId);
            new AsyncHttpUtils().post(json.toString(), ApiConfig.bountyMainInfoMethod, ApiConfig.bountyServiceUrl, (status, text, error) -> {
                StringResponse response = JsonUtil.fromJson3(text, StringResponse.class);
                // Trace: a null parse shows the dataerr text; Code "0000" with non-empty Data
                // shows Data; anything else, including "0000" with empty Data, shows Message.
                String msg = response == null ? getString(R.string.dataerr)
                        : "0000".equals(response.Code) && !TextUtils.isEmpty(response.Data) ? response.Data : response.Message;
                // Once a request has been sent, this dialog is the only thing that clears busy;
                // dismissing it in any way allows shaking again.
                new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.confirm, null)
                        .setOnDismissListener(d -> busy = false).show();
            });
        } catch (JSONException e) {
            // Cleared here because no callback will arrive to clear it.
            busy = false;
            e.printStackTrace();
        }
    }
}
