/*
 * Runs a recharge checkout screen. It reads the amounts, the product id and two caps from the
 * launching intent, then asks the order service for the account's coupon count, stored balance and
 * private coin. The user can stack a coupon, gold tickets, stored balance and private coin against
 * realamount. Coupon and gold results arrive in onActivityResult under request codes 601 and 801,
 * while switches and text watchers write balance and virtual; every change ends in onCount, which
 * trims the deductions and recomputes pay_price. Submitting posts the order with these shared
 * fields, and on success the screen opens PayActivity and finishes.
 */
package com.elvelin.framework.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.goldticket.activity.PickGoldTicketActivity;
import com.elvelin.framework.goldticket.activity.entity.GoldTicketParamEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponActivity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值提交界面.
 */
public class RechargeSubmitActivity extends SuperActivity implements View.OnClickListener{
    /**
     * The default instance is replaced in initView by the stored user, whose seller id goes into
     * both requests and is passed on to the coupon and pay screens.
     */
    private UserEntity  userEntity = new UserEntity();
    /**
     * Holds the single product id and is sent as product_list in the account query.
     */
    private JSONArray array;
    private String phone;
    /**
     * Written only by onCount, which clamps it at zero. It is sent as pay_amount and passed to
     * PayActivity as totalPrice.
     */
    private double pay_price;
    /**
     * amount is displayed and sent as total_amount. Every deduction is subtracted from realamount,
     * not from amount.
     */
    private double amount, realamount; // 充值应付金额, 实际金额
    /**
     * A coupon of 0 means no coupon is applied; both values are parsed from the picked
     * CouponEntity and sent in the submit request.
     */
    private double coupon_id, coupon; //优惠券金额
    /**
     * new_balance and virtual_amount stay 0 until the account query succeeds, so until then the
     * balance and private coin caps are 0. virtual_amount_max comes from the intent. balance and
     * virtual hold the amounts currently entered.
     */
    private double new_balance,virtual_amount,balance,virtual,virtual_amount_max;//余额，私有币合计   使用到的余额和私有币
    private String  product_Id;
    /**
     * Taken from the account query and passed to the coupon picker unchanged.
     */
    private int     coupons_no_count;
    /**
     * gold is the total of the chosen tickets after trimming to goldDouble, the cap read from the
     * intent. gold_id ends as the gid of the last ticket summed.
     */
    private double  gold, gold_id, goldDouble;

    private TextView    recharge_phone, recharge_submit_amount;
    private TextView    recharge_yfamount, recharge_realamount, recharge_coupon_useNum,recharge_banlance_amount, recharge_gold_useNum,recharge_private_amount;
    private TextView    recharge_use_coupon, submit_balance,submit_virtual,submit_gold, recharge_sumit,submit_order_activity_gold_use,submit_middle_gold_use, charge_coupon_use, recharge_gold_max,recharge_private_max;
    private UISwitchButton recharge_banlance_switchbut, submit_private_switchbut;
    private LinearLayout submit_middle_balance_use_layout, submit_middle_gold_use_layout, submit_middle_private_use_layout;
    private EditText    submit_middle_balance_use,submit_middle_private_use;
    /**
     * Set to true while the balance switch is on and to false when it is turned off.
     */
    private boolean coupon_check = false;
    /**
     * Stays null until the first gold ticket result arrives. After that it is refilled in place,
     * passed back to the picker and serialized into the submit request.
     */
    private List<GoldTicketParamEntity> goldList;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent attaches listeners to views that
        // initView looks up; the other order would throw a NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_submit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.recharge_title);

        findViewById(R.id.option_text).setOnClickListener(this);
        initView();
        initEvent();
    }

    /**
     * Sends the coupon row, the gold ticket row and the submit button to onClick.
     */
    private void initEvent() {
        charge_coupon_use.setOnClickListener(this);
        submit_order_activity_gold_use.setOnClickListener(this);
        recharge_sumit.setOnClickListener(this);
    }

    /**
     * amount, real_amount, max_virtual_amount and goldDouble must be present as numeric strings.
     * Double.parseDouble throws on null or non-numeric text, and that would abort onCreate.
     */
    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();
        Intent intent = getIntent();
        phone = getIntent().getStringExtra("phone");
        String style = intent.getStringExtra("style");
        amount = Double.parseDouble(getIntent().getStringExtra("amount"));
        realamount = Double.parseDouble(getIntent().getStringExtra("real_amount"));
        product_Id = getIntent().getStringExtra("product_Id");
        virtual_amount_max = Double.parseDouble(getIntent().getStringExtra("max_virtual_amount"));
        goldDouble = Double.parseDouble(getIntent().getStringExtra("goldDouble"));
        //---------充值账户-------
        recharge_phone = (TextView)findViewById(R.id.recharge_submit_phone);
        // The style extra is shown after the phone number, separated by a space.
        recharge_phone.setText(phone+" "+style);
        recharge_submit_amount = (TextView)findViewById(R.id.recharge_submit_amount);
        recharge_submit_amount.setText(amount+ getString(R.string.bountytask_part_yuan));
        recharge_yfamount = (TextView)findViewById(R.id.recharge_yfamount);
        recharge_yfamount.setText("￥" + amount);
        //---------实付金额--------
        recharge_realamount = (TextView)findViewById(R.id.recharge_realamount);
        //---------抵扣专区--------
        //优惠券
        recharge_coupon_useNum = (TextView)findViewById(R.id.recharge_coupon_useNum);

        //------------使用余额----------
        recharge_banlance_amount = (TextView)findViewById(R.id.recharge_banlance_amount);
        recharge_private_amount = (TextView) findViewById(R.id.recharge_private_amount);

        //集点卡
        recharge_gold_useNum = (TextView)findViewById(R.id.recharge_gold_useNum);

        //优惠券使用金额
        charge_coupon_use = (TextView)findViewById(R.id.charge_coupon_use);
        recharge_use_coupon = (TextView)findViewById(R.id.recharge_use_coupon);

        //集点卡使用金额
        submit_gold = (TextView)findViewById(R.id.submit_gold);
        submit_order_activity_gold_use = (TextView)findViewById(R.id.submit_order_activity_gold_use);

        //去付款
        recharge_sumit = (TextView)findViewById(R.id.recharge_sumit);

        //使用集点卡
        submit_middle_gold_use_layout = (LinearLayout)findViewById(R.id.submit_v2_middle_gold_use_layout);
        // The gold ticket row stays hidden; gold is changed only through the picker result.
        submit_middle_gold_use_layout.setVisibility(View.GONE);
        submit_middle_gold_use = (TextView) findViewById(R.id.submit_v2_middle_gold_use);
        recharge_gold_max = (TextView)findViewById(R.id.recharge_gold_max);
        recharge_gold_max.setText(goldDouble + getString(R.string.bountytask_part_yuan));

        recharge_private_max = (TextView)findViewById(R.id.recharge_private_max);
        recharge_private_max.setText(virtual_amount_max + getString(R.string.bountytask_part_yuan));

        //使用私有币
        submit_virtual = (TextView) findViewById(R.id.submit_virtual);
        submit_middle_private_use_layout = (LinearLayout) findViewById(R.id.submit_v2_middle_private_use_layout);
        submit_middle_private_use = (EditText) findViewById(R.id.submit_v2_middle_private_use);
        submit_private_switchbut = (UISwitchButton) findViewById(R.id.submit_private_switchbut);
        // Both switches start off, so balance and virtual start at 0 and the first onCount shows
        // realamount as the amount to pay.
        submit_private_switchbut.setChecked(false);


        //使用余额
        submit_balance = (TextView) findViewById(R.id.submit_balance);
        submit_middle_balance_use = (EditText) findViewById(R.id.submit_v2_middle_balance_use);
        submit_middle_balance_use_layout = (LinearLayout) findViewById(R.id.submit_v2_middle_balance_use_layout);


        recharge_banlance_switchbut = (UISwitchButton)findViewById(R.id.recharge_banlance_switchbut);
        recharge_banlance_switchbut.setChecked(false);

        // Turning the switch off hides the row and writes 0 back through resetBalance. Turning it
        // on prefills the largest usable amount, and the field's watcher then applies the
        // zero-floored cap.
        recharge_banlance_switchbut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit_middle_balance_use_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    coupon_check = false;
                    resetBalance();
                }else{
                    coupon_check = true;
                    // Example: realamount 100, coupon 5, virtual 10, gold 0 and new_balance 50
                    // give min(85, 50) = 50.0.
                    double min = Math.min(realamount - coupon - 0 - virtual - gold, new_balance);
                    submit_middle_balance_use.setText(min+"");
                }
            }
        });

        submit_middle_balance_use.addTextChangedListener(new TextWatcher() {
            // Captured before each edit so that a rejected entry can be rolled back; an empty
            // field counts as "0".
            private  String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText =  TextUtils.isEmpty(s) ? "0" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double money;
                if (TextUtils.isEmpty(s.toString())) {
                   money = 0d;
                } else {
                    money = ClipboardUtil.parseMoney(s.toString());
                }
                // The cap is the lesser of the stored balance and what is still owed after coupon,
                // private coin and gold ticket, and never below zero. This keeps the deductions
                // within realamount. For example, realamount 100, coupon 5, virtual 10, gold 0 and
                // new_balance 200 give a cap of 85.
                double tbalance = Math.max(0d, Math.min(realamount - coupon - 0 - virtual - gold, new_balance));

                // An entry above the cap is undone by writing previousText back, or the cap itself
                // when previousText is above it too. That write runs this watcher again with a
                // value within the cap.
                if (money > tbalance) {
                    submit_middle_balance_use.setText(ClipboardUtil.parseMoney(previousText) > tbalance ? String.valueOf(tbalance) : previousText);
                } else {
                    // An accepted entry becomes balance, is shown as a deduction, and onCount
                    // recomputes the total.
                    balance = money;
                    submit_balance.setText("-￥" + ClipboardUtil.formatPrice(balance));
                    onCount();
                }
            }
        });


        // Same pattern as the balance switch, except that the prefill is capped three ways.
        submit_private_switchbut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit_middle_private_use_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    resetPrivate();
                } else {
                    //私有币
                    double min = Math.min(Math.min(realamount - coupon - balance - 0 - gold, virtual_amount_max), virtual_amount);
                    submit_middle_private_use.setText(min+"");
                }
            }
        });

        submit_middle_private_use.addTextChangedListener(new TextWatcher() {
            private  String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText =  TextUtils.isEmpty(s) ? "0" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double money;
                if (TextUtils.isEmpty(s.toString())) {
                    money = 0d;
                } else {
                    money = ClipboardUtil.parseMoney(s.toString());
                }
                // Private coin is capped three ways: by what is still owed after the other
                // deductions, by virtual_amount_max passed in by the caller, and by virtual_amount
                // returned from the account query. The cap is never below zero.
                double tvirtual = Math.max(0d, Math.min(Math.min(realamount - coupon - balance - 0 - gold, virtual_amount_max), virtual_amount));
                if (money > tvirtual) {
                    // Unlike the balance field, a rejected entry here always restores
                    // previousText, even when previousText is itself above the current cap.
                    submit_middle_private_use.setText(previousText);
                } else {
                    virtual = money;
                    submit_virtual.setText("-￥" + ClipboardUtil.formatPrice(virtual));
                    onCount();
                }
            }
        });

        // Private coin can be switched on only when the caller passed a positive maximum.
        if(virtual_amount_max > 0) {
            submit_private_switchbut.setEnabled(true);
        }else {
            submit_private_switchbut.setEnabled(false);
        }

        // Starts the account query, whose answer later fills the caps, and then shows the starting
        // total, which equals realamount while every deduction is 0.
        array = new JSONArray();
        array.put(product_Id);
        getUpdateTaskCoupon(realamount + "", array);
        onCount();
    }

    @Override
    public void onClick(View v) {
        // Submit shows a progress dialog that the response handler hides. The coupon and gold rows
        // open pickers whose results come back to onActivityResult under 601 and 801.
        switch (v.getId()) {
            case R.id.actionbar_back:
                RechargeSubmitActivity.this.finish();
                break;
            case R.id.recharge_sumit:
                showProgressDialog(R.string.loading);
                getUpdateTaskSubmit();
                break;
            case  R.id.charge_coupon_use:
                List<Long> productList = new ArrayList<>();
                // Long.parseLong throws if product_Id is missing or not numeric.
                productList.add(Long.parseLong(product_Id));
                Intent coupon_intent = new Intent(RechargeSubmitActivity.this, SubmitOrderCouponActivity.class);
                // The coupon row's current label text is sent as coupons_count.
                coupon_intent.putExtra("UserEntity", userEntity)
                        .putExtra("totalPrice", realamount + "")
                        .putExtra("coupon_id", product_Id)
                        .putExtra("product_list", (Serializable) productList)
                        .putExtra("coupons_count", charge_coupon_use.getText().toString())
                        .putExtra("coupons_no_count", coupons_no_count);
                startActivityForResult(coupon_intent, 601);
                break;
            case R.id.submit_order_activity_gold_use:
                Intent intent = new Intent(RechargeSubmitActivity.this, PickGoldTicketActivity.class);
                // goldList may still be null when the picker is first opened.
                intent.putExtra("list", (Serializable)goldList);
                startActivityForResult(intent, 801);
                break;
        }
    }

    /**
     * Posts a get_order_account request with the seller id, the product list and realamount. On a
     * "0000" code the response fills coupons_no_count, new_balance and virtual_amount and sets the
     * four availability labels.
     */
    private void getUpdateTaskCoupon(String str,JSONArray array) {
        try {
            JSONObject object = new JSONObject();
            object.put("orderAction", "get_order_account");
            object.put("seller_id", userEntity.getSeller_id());
            object.put("product_list",array);
            object.put("amount", realamount);
            String data = object.toString();
            AsyncHttpUtils httpHelper = new AsyncHttpUtils();
            httpHelper.post(data, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String responseString, Throwable error) {
                    // Any exception thrown while handling the response is printed and otherwise
                    // ignored, so the caps keep their previous values.
                    try {
                        handleResponse(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String responseString) {
                    // The progress dialog is hidden before any branch, whether the call succeeded
                    // or failed.
                    hideProgressDialog();
                    if (responseString != null) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            String code = json.getString("Code");
                            String msg = json.getString("Message");
                            if (code.equals("0000")) {
                                // Data arrives as a string holding JSON, so it is parsed a second
                                // time.
                                JSONObject obj = new JSONObject(json.getString("Data"));
                                // Integer.valueOf and Double.parseDouble throw on non-numeric
                                // fields; the catch at the end of the method handles only
                                // JSONException, so such errors reach the catch in onResponse.
                                coupons_no_count = Integer.valueOf(obj.getString("coupons_no_count"));
                                new_balance = Double.parseDouble(obj.getString("new_balance"));
                                virtual_amount = Double.parseDouble(obj.getString("virtual_amount"));

                                // The labels show the server's raw strings, not the parsed
                                // numbers.
                                recharge_coupon_useNum.setText(String.format(getString(R.string.submit_v2_middle_coupon_useful),obj.getString("coupons_count")));
                                recharge_banlance_amount.setText(String.format(getString(R.string.submit_v2_middle_balance_useful),obj.getString("new_balance")));
                                recharge_private_amount.setText((String.format(getString(R.string.submit_v2_middle_private_useful),obj.getString("virtual_amount"))));
                                recharge_gold_useNum.setText(String.format(getString(R.string.submit_v2_middle_gold_useful), obj.getString("gold_count")) + getString(R.string.submit_middle_gold) +goldDouble +getString(R.string.bountytask_part_yuan));
                            } else {
                                showToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void resetBalance() {
        // Writing "0" runs the field's watcher, which sets balance to 0 and recalculates.
        submit_middle_balance_use.setText("0");
        submit_balance.setText("-￥0.00");
        onCount();
    }


    private void resetPrivate() {
        // As with resetBalance, writing "0" runs the private coin watcher, which sets virtual to 0
        // and recalculates.
        submit_middle_private_use.setText("0");
        submit_virtual.setText("-￥0.00");
        onCount();
    }

    /**
     * Unlike the other resets this one does not call onCount, so the caller recalculates after it.
     */
    private void resetGold() {
        submit_order_activity_gold_use.setText(R.string.order_submit_coupon_use);
        submit_gold.setText("-￥0.00");
    }


    private void onCount() {
        // Balance, then private coin, is cut back when the other deductions leave less owed.
        double maxBalance = Math.max(realamount - coupon - virtual - gold, 0d);
        if (maxBalance < balance) {
            // setText runs the balance watcher at once, which sets balance and calls onCount
            // again, so by the next step balance already holds the reduced value. Example:
            // realamount 100, coupon 80, virtual 0, gold 0 and balance 30 give maxBalance 20, and
            // balance becomes 20.
            submit_middle_balance_use.setText(String.valueOf(maxBalance));
        }
        double maxVirtual = Math.max(realamount - coupon - balance - gold, 0d);
        if (maxVirtual < virtual) {
            submit_middle_private_use.setText(String.valueOf(maxVirtual));
        }
        // Example: realamount 100, coupon 5, balance 30, virtual 10 and gold 20 give a pay_price
        // of 35.
        pay_price = realamount - coupon - balance - virtual - gold;
        if (pay_price < 0) {
            pay_price = 0d;
        }
        recharge_realamount.setText("￥" + ClipboardUtil.formatPrice(pay_price));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every deduction as it was.
        if(resultCode == RESULT_OK) {
            if (requestCode == 601) {
                // A RESULT_OK reply is expected to carry an Intent; if data were null this line
                // would throw.
                CouponEntity entity = (CouponEntity) data.getSerializableExtra("CouponEntity");
                // A null coupon clears coupon_id, the coupon amount and its labels.
                if(entity == null) {
                   coupon_id = 0;
                   coupon = 0;
                   charge_coupon_use.setText(R.string.order_submit_coupon_use);
                   recharge_use_coupon.setText("-￥0.00");
                   onCount();
                }else {
                    // The id and amount are parsed from the entity's strings; non-numeric values
                    // would throw here.
                    coupon_id = Double.parseDouble(entity.getCouponId());
                    coupon = Double.parseDouble(entity.getAmount());
                    charge_coupon_use.setText(String.format(getString(R.string.submit_v2_middle_coupon_used), coupon));
                    recharge_use_coupon.setText("-￥" + coupon);
                    onCount();
                }
            } else if (requestCode == 801) {
                // The list object is kept and refilled in place. The result must carry a list
                // extra, because addAll throws on null.
                if (goldList == null) {
                    goldList = new ArrayList<>();
                }
                goldList.clear();
                goldList.addAll((List<GoldTicketParamEntity>) data.getSerializableExtra("list"));
                if (goldList == null || goldList.size() == 0) {
                    gold = 0;
                    resetGold();
                } else {
                    double sumAmount = 0d;
                    // Adds up the chosen ticket amounts; gold_id is overwritten on each pass, so
                    // it ends as the last ticket's gid.
                    for (int i = 0; i < goldList.size(); i++) {
                        sumAmount += Double.parseDouble(goldList.get(i).amount);

                        gold_id = Double.parseDouble(goldList.get(i).gid);
                    }
                    // When the total is above goldDouble, the excess is removed from the last
                    // tickets first. Example: a cap of 50 with tickets of 30 and 40 gives a sum of
                    // 70 and an excess of 20. The last ticket is rewritten to "20.0", the loop
                    // stops, and gold becomes 50.
                    double xAmount = goldDouble - sumAmount;
                    if (xAmount < 0) {
                        // 超出可用额度时，从末尾开始削减或移除集点卡
                        double abs = -xAmount;
                        for (int i = goldList.size() - 1; i >= 0; i--) {
                            double amount = Double.parseDouble(goldList.get(i).amount);
                            if (abs < amount) {
                                goldList.get(i).amount = String.valueOf(amount - abs);
                                break;
                            } else {
                                // A ticket no bigger than the remaining excess is dropped whole
                                // and its amount taken off the excess. Example: an excess of 15
                                // with a last ticket of 15 removes that ticket and leaves nothing
                                // to trim.
                                goldList.remove(i);
                                abs -= amount;
                            }
                        }
                        // Because xAmount is goldDouble minus sumAmount, this equals goldDouble.
                        gold = sumAmount + xAmount;
                    } else {
                        gold = sumAmount;
                    }
                    submit_order_activity_gold_use.setText(String.format(getString(R.string.submit_middle_gold_used), gold));
                    submit_gold.setText("-￥"+ClipboardUtil.formatPrice(gold));
                }
                // Runs in both branches, so balance and private coin are trimmed if the new gold
                // total leaves less to pay.
                onCount();
            }
        }
    }
    /**
     * Posts a set_uyourecharge_order request built from the shared fields as onCount last left
     * them. pay holds the trimmed gold tickets, the coupon, a fixed red_amount of 0, balance and
     * virtual. On a "0000" code the returned order ids are handed to PayActivity.
     */
    private void getUpdateTaskSubmit() {
        try {
            JSONObject object = new JSONObject();
            object.put("UyouRechargeAction", "set_uyourecharge_order");
            // The seller id is sent as a number, so a non-numeric id throws here, and the catch at
            // the end of the method swallows the exception.
            object.put("seller_id", Double.parseDouble(userEntity.getSeller_id()));
            object.put("mobilephone", phone);
            object.put("total_amount", amount);
            object.put("real_amount", realamount);
            object.put("pay_amount", pay_price);
            JSONObject pay = new JSONObject();
            //集点卡使用的数组
            JSONArray array = new JSONArray();
            // When no tickets were chosen, goldstamp is sent as an empty array.
            if (goldList != null && goldList.size() != 0) {
                for (int i = 0; i < goldList.size(); i++) {
                    JSONObject gold_item = new JSONObject();
                    gold_item.put("stamp_id", Double.parseDouble(goldList.get(i).gid));
                    gold_item.put("stamp_amount", goldList.get(i).amount);
                    array.put(gold_item);
                }
            }
            pay.put("goldstamp", array);
            //优惠券
            JSONObject json_coupon = new JSONObject();
            // The coupon key is always present; it is an empty object when no coupon is applied.
            if (coupon != 0) {
                json_coupon.put("coupon_id", coupon_id);
                json_coupon.put("coupon_amount", coupon);
                pay.put("coupon", json_coupon);
            } else {
                pay.put("coupon", json_coupon);
            }
            pay.put("red_amount", 0);
            pay.put("balance_amount", balance);
            pay.put("virtual_amount", virtual);
            object.put("pay", pay);
            String data = object.toString();
            AsyncHttpUtils httpHelper = new AsyncHttpUtils();
            httpHelper.post(data, ApiConfig.uyouRechargeMainMethod, ApiConfig.uyouRechargeServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String responseString, Throwable error) {
                    try {
                        handleResponse(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String responseString) {
                    hideProgressDialog();
                    if (responseString != null) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            String code = json.getString("Code");
                            String msg = json.getString("Message");

                            if (code.equals("0000")) {
                                // This flag is stored before PayActivity opens; its other readers
                                // lie outside this class.
                                PreferenceHelper.getInstance().putString("order_or_hf", "2");
                                JSONObject obj = new JSONObject(json.getString("Data"));
                                // An empty AddressEntity is passed along with a zero score and
                                // order type 4.
                                AddressEntity entity = new AddressEntity();
                                Intent intent = new Intent();
                                // PayActivity receives pay_price, the amount left after every
                                // deduction, not amount or realamount.
                                intent.putExtra("totalPrice", String.valueOf(pay_price));
                                intent.putExtra("orderId", obj.getString("orderId"));
                                intent.putExtra("orderNo", obj.getString("orderNo"));
                                intent.putExtra("pay_orderId", obj.getString("pay_orderId"));
                                intent.putExtra("UserEntity", userEntity);
                                intent.putExtra("AddressEntity", entity);
                                intent.putExtra("totalScore", 0);
                                intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
                                intent.putExtra("ordertype", 4);
                                intent.setClass(getApplicationContext(), PayActivity.class);
                                RechargeSubmitActivity.this.startActivity(intent);
                                // Finishing takes this screen off the back stack, so leaving
                                // PayActivity does not return to this form.
                                RechargeSubmitActivity.this.finish();
                            } else {
                                showToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
