/*
 * Loads denominations, carrier text and banners for a phone number, then opens the submit screen
 * with the chosen denomination. A valid mobile number in the edit box triggers load, including the
 * saved number pre-filled in onCreate. load rebuilds goods and the grid labels together so grid
 * positions index goods. style keeps the latest carrier text for submit.
 */
package com.elvelin.framework.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.recharge.adapter.RechargePagerAdapter;
import com.elvelin.framework.recharge.entity.RechargeEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值首页：轮播图（RechargePagerAdapter）、手机号、运营商、可选面额；选一个面额进 RechargeSubmitActivity
 * （phone、style、amount、real_amount、product_Id、max_virtual_amount、goldDouble，均为字符串）。
 */
public class RechargesActivity extends SuperActivity {
    private EditText phoneEdit;
    /**
     * Its list is filled once, by the first reply that carries banners.
     */
    private RechargePagerAdapter bannerAdapter;
    /**
     * Holds only the display labels; the matching entities stay in goods, in the same order.
     */
    private ArrayAdapter<String> goodsAdapter;
    private final List<RechargeEntity> goods = new ArrayList<RechargeEntity>();
    /**
     * Starts empty and is overwritten by each successful load, with null from the server stored as
     * empty.
     */
    private String style = "";

    /** get_uyourecharge_goods 的应答 */
    static class GoodsResponse extends BaseResponse {
        GoodsData Data;
    }

    static class GoodsData {
        String mobileservice;
        List<RechargeEntity> goods;
        List<MainPageEntity> banner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharges);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_recharge_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        bannerAdapter = new RechargePagerAdapter(this);
        ((ViewPager) findViewById(R.id.s3_pager)).setAdapter(bannerAdapter);
        // The built-in one-line layout shows plain strings, so no custom getView is needed.
        goodsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        GridView grid = (GridView) findViewById(R.id.s3_grid);
        grid.setAdapter(goodsAdapter);
        // position maps straight into goods because load rebuilds both lists together.
        grid.setOnItemClickListener((parent, view, position, id) -> submit(goods.get(position)));
        phoneEdit = (EditText) findViewById(R.id.s3_input);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves a valid mobile number starts a load, including the
                // setText below.
                if (NetworkUtil.isMobileNo(s.toString())) {
                    load(s.toString());
                }
            }
        });
        String mobile = UserEntityStore.loadUserEntity().getMobile();
        phoneEdit.setText(mobile);
        // setText fires afterTextChanged, so a valid saved number already loaded through the
        // watcher; otherwise load runs once here with an empty mobile.
        if (!NetworkUtil.isMobileNo(mobile)) {
            load("");
        }
    }

    /** 按手机号取运营商、面额和轮播图 */
    private void load(String mobile) {
        try {
            JSONObject json = new JSONObject();
            json.put("UyouRechargeAction", "get_uyourecharge_goods");
            json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
            json.put("mobile", mobile);
            showProgressDialog(R.string.loading);
            // The reply lambda hides the dialog first on every path.
            new AsyncHttpUtils().post(json.toString(), ApiConfig.uyouRechargeMainMethod, ApiConfig.uyouRechargeServiceUrl, (status, text, error) -> {
                hideProgressDialog();
                GoodsResponse response = JsonUtil.fromJson3(text, GoodsResponse.class);
                // Only code "0000" with a Data object counts; otherwise the server Message, or the
                // generic data error, is toasted and the old goods and carrier text stay.
                if (response == null || !"0000".equals(response.Code) || response.Data == null) {
                    showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message : getString(R.string.dataerr));
                    return;
                }
                // The carrier text is shown here and also stored for submit.
                style = response.Data.mobileservice == null ? "" : response.Data.mobileservice;
                ((TextView) findViewById(R.id.s3_info)).setText(style);
                // Both lists are cleared even when the new goods list is null, keeping them in
                // step.
                goods.clear();
                goodsAdapter.clear();
                if (response.Data.goods != null) {
                    goods.addAll(response.Data.goods);
                    for (RechargeEntity e : goods) {
                        // Each label is formatted from text_value and real_amount.
                        goodsAdapter.add(getString(R.string.s3_recharge_item, e.text_value, e.real_amount));
                    }
                }
                // Banners are added only while the pager list is empty, so later loads for other
                // numbers never duplicate them.
                if (response.Data.banner != null && bannerAdapter.getList().isEmpty()) {
                    bannerAdapter.getList().addAll(response.Data.banner);
                    bannerAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submit(RechargeEntity e) {
        String phone = phoneEdit.getText().toString().trim();
        // The number is checked again because the grid may come from a load for an empty or
        // earlier number.
        if (!NetworkUtil.isMobileNo(phone)) {
            showToast(R.string.s3_recharge_phone_err);
            return;
        }
        // Four values go through String.valueOf, so the submit screen must read every extra here
        // as a string.
        startActivity(new Intent(this, RechargeSubmitActivity.class)
                .putExtra("phone", phone)
                .putExtra("style", style)
                .putExtra("amount", String.valueOf(e.total_amount))
                .putExtra("real_amount", String.valueOf(e.real_amount))
                .putExtra("product_Id", e.product_Id)
                .putExtra("max_virtual_amount", String.valueOf(e.max_virtual_amount))
                .putExtra("goldDouble", String.valueOf(e.max_goldstamp_amount)));
    }
}
