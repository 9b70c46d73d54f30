/*
 * Lets the user pick usable gold tickets for an order. load() requests type 0 tickets for the
 * logged-in seller. Tickets whose id matches a gid in the incoming "list" extra are pre-checked,
 * and then the adapter's rows are replaced. The adapter toggles each ticket's checked flag. The
 * confirm button turns every checked ticket into a GoldTicketParamEntity and returns them with
 * RESULT_OK.
 */
package com.elvelin.framework.goldticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperListActivity;
import com.elvelin.framework.goldticket.activity.adapter.GoldTicketAdapter;
import com.elvelin.framework.goldticket.activity.entity.GoldStampEntity;
import com.elvelin.framework.goldticket.activity.entity.GoldTicketParamEntity;
import com.elvelin.framework.goldticket.activity.response.GoldTicketResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单时选金票：勾选列表（GoldTicketAdapter 选择模式），上次选的预先勾上。
 * extra "list"：已选的 List&lt;GoldTicketParamEntity&gt;（可为空）；点“确定”以 RESULT_OK 返回新的 "list"（gid、amount）。
 */
public class PickGoldTicketActivity extends SuperListActivity {
    private GoldTicketAdapter adapter;
    /**
     * The user is loaded once in onCreate and reused as the seller id for load().
     */
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userEntity = UserEntityStore.loadUserEntity();
        adapter = new GoldTicketAdapter(this, userEntity, 3);
        initList(R.string.s3_pick_gold_title, adapter);
        TextView confirm = (TextView) findViewById(R.id.option_text);
        confirm.setText(R.string.confirm);
        confirm.setVisibility(TextView.VISIBLE);
        confirm.setOnClickListener(v -> {
            ArrayList<GoldTicketParamEntity> picked = new ArrayList<GoldTicketParamEntity>();
            for (GoldStampEntity stamp : adapter.getList()) {
                if (stamp.checked) {
                    GoldTicketParamEntity param = new GoldTicketParamEntity();
                    // The id is stored as a string so it compares with gid in the same form that
                    // load() uses when pre-checking.
                    param.gid = String.valueOf(stamp.goldSpId);
                    // The ticket's available amount is copied, not its face value.
                    param.amount = stamp.amount;
                    picked.add(param);
                }
            }
            // RESULT_OK is returned even when nothing is checked. The caller then receives an
            // empty list, not a missing extra.
            setResult(RESULT_OK, new Intent().putExtra("list", picked));
            finish();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("GoldStampAction", "get_goldstamp");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("goldStampId", 0);
            // Type 0 is the same value GoldTicketActivity passes for its first page.
            json.put("goldStamp_type", 0);
            new AsyncHttpUtils().post(json.toString(), "GoldStempMain", ApiConfig.couponsServiceUrl, (status, text, error) -> {
                // The list's loading state ends before the response is inspected, so it also ends
                // on failure.
                loadDone();
                GoldTicketResponse response = JsonUtil.fromJson3(text, GoldTicketResponse.class);
                if (response == null || !"0000".equals(response.Code) || response.Data == null || response.Data.goldstamps == null) {
                    showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : getString(R.string.dataerr));
                    // On failure the current rows are kept and only a toast is shown.
                    return;
                }
                List<GoldTicketParamEntity> old = (List<GoldTicketParamEntity>) getIntent().getSerializableExtra("list");
                for (GoldStampEntity stamp : response.Data.goldstamps) {
                    // The null check sits in the loop condition, so a missing extra skips
                    // pre-checking entirely.
                    for (int i = 0; old != null && i < old.size(); i++) {
                        // The |= means that once one previous gid matches, later non-matches
                        // cannot uncheck the ticket. For example, goldSpId 12 matches gid "12".
                        stamp.checked |= String.valueOf(stamp.goldSpId).equals(old.get(i).gid);
                    }
                }
                adapter.getList().clear();
                adapter.getList().addAll(response.Data.goldstamps);
                adapter.notifyDataSetChanged();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
