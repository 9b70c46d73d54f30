/*
 * Builds the coupon exchange list on SuperListActivity. onCreate loads the stored user and wires
 * up the adapter and the list. load posts a get_exchangecouponslist request keyed by the seller
 * id, then replaces the adapter's contents with the coupons that come back. A tapped row opens the
 * exchange screen under request code 1, and only a result of 1 for that request triggers load
 * again.
 */
package com.elvelin.framework.scoreshop.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperListActivity;
import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.scoreshop.adapter.ScoreShopGuidViewAdapter;
import com.elvelin.framework.scoreshop.entry.ScoreShopCouponEntry;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑券：可兑换的优惠券列表（ScoreShopGuidViewAdapter），点一张进 ExchangeCouponActivity 兑换；
 * 兑换成功（结果码 1）后刷新列表。
 */
public class ScoreShopExchangeCouponActivity extends SuperListActivity {
    private ScoreShopGuidViewAdapter adapter;
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before the adapter and list are set up, because load reads the seller id from
        // this field.
        userEntity = UserEntityStore.loadUserEntity();
        adapter = new ScoreShopGuidViewAdapter(userEntity, this);
        initList(R.string.s3_exchange_coupon_title, adapter);
        // The chosen coupon goes to ExchangeCouponActivity whole, as a Serializable extra taken
        // from the adapter's list at the tapped position.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, ExchangeCouponActivity.class).putExtra("ScoreShopCouponEntry", adapter.getList().get(position)), 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1; a cancel or any other result leaves the list as it is.
        if (requestCode == 1 && resultCode == 1) {
            load();
        }
    }

    @Override
    protected void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("CouponsAction", "get_exchangecouponslist");
            json.put("seller_id", userEntity.getSeller_id());
            // CouponsExchageMain is sent as the method name. The TypeToken tells the parser to
            // read Data as a list of ScoreShopCouponEntry.
            postList(json, "CouponsExchageMain", ApiConfig.couponsServiceUrl,
                    new TypeToken<ListResponse<ScoreShopCouponEntry>>() {}.getType(), (OnData<ScoreShopCouponEntry>) data -> {
                        // Clearing before adding makes each load a full replacement, so reloading
                        // after an exchange does not duplicate rows.
                        adapter.getList().clear();
                        adapter.getList().addAll(data);
                        adapter.notifyDataSetChanged();
                    });
        } catch (JSONException e) {
            // When the JSON body cannot be built, the error is only logged and no request is sent.
            e.printStackTrace();
        }
    }
}
