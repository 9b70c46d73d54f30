/*
 * Shows the order confirmation screen for the cart groups passed in the intent and submits the
 * order. initData builds one card per vendor group and adds up goods price, points and postage
 * into shared fields. Two background tasks then fill in the delivery address and the account's
 * coupons, balance and voucher amounts. The switches, text watchers and picker results change
 * coupon, balance, voucher and gold, and each change runs onCount, which recomputes the cash due;
 * turning on the instalment switch clears those deductions and prices the order with onStageCount
 * instead. Tapping submit checks the address and each product's limits and dates, posts the order
 * through SoapClient, and opens a payment screen built from the response.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elvelin.framework.pickshopping.adapter.SubmitItemAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.InvoiceEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.ui.v2.response.OrderAccountResponse;
import com.elvelin.framework.pickshopping.ui.v2.response.SubmitV2Response;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewStagePayActivity;
import com.elvelin.framework.widget.UISwitchButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class SubmitActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Loaded from UserEntityStore in onCreate; its seller id is sent as the user id in all three
     * requests, and the entity itself is passed to the coupon and address screens and to the
     * payment screen.
     */
    private UserEntity userEntity;
    /**
     * Stays null until the address list task or an address screen result fills it; submit is
     * refused while it is null.
     */
    private AddressEntity addressEntity;// 默认地址实体

    /**
     * address_added holds the filled address card and address_null the empty-state text;
     * initAddressData shows exactly one of them.
     */
    private LinearLayout address_layout, address_added;
    private TextView address_added_name, address_added_tel, address_added_addr, address_null;

    /**
     * Replaced in onCreate by the intent's "list" extra, so this initializer is overwritten. Each
     * entry is one vendor group, and its index matches both the card's child index in submit_shops
     * and the entry's index in invoice_list.
     */
    private List<TrolleyV2Entity> payList = new ArrayList<TrolleyV2Entity>();// 支付的购物车项
    /**
     * Copied from the account response and passed unchanged to the coupon picker.
     */
    private int coupons_count, coupons_no_count;// 优惠券可用数量，优惠券不可用数量
    /**
     * Null means no coupon is applied; submitOrder adds coupon_id to the pay object only when it
     * is non-empty.
     */
    private String coupon_id;// 选择优惠券id
    private double coupon;// 优惠券减免
    /**
     * Written by onCount, by onStageCount, or set to 0 for an is_virtual 2 purchase; it is sent as
     * order_amount and passed to the payment screen as totalPrice.
     */
    private double pay_price;// 需要支付现金
    /**
     * total_price, total_score and total_postage are built up with += in initData, so initData
     * must run only once per screen.
     */
    private double total_price;
    private int total_score;
    private double total_postage;
    /**
     * Read from the intent. Values 1, 2 and 3 choose which price and points fields initData and
     * submitOrder use; any other value uses cost_price.
     */
    private int integral_type;// 积分/现金

    /**
     * These labels show what the account response says is available, such as the coupon count,
     * balance, voucher total and gold count.
     */
    private TextView submit_v2_middle_coupon_useful, submit_v2_middle_balance_useful, submit_v2_middle_private_useful,
            submit_v2_middle_gold_useful, submit_v2_middle_stage_useful, submit_v2_middle_stage_detail;
    private TextView submit_v2_middle_coupon_use, submit_v2_middle_gold_use, submit_v2_middle_stage_modify;
    private LinearLayout submit_v2_middle_balance_use_layout, submit_v2_middle_private_use_layout,
            submit_v2_middle_private_stage_layout;
    private EditText submit_v2_middle_balance_use, submit_v2_middle_private_use;
    /**
     * The Boolean tag on each switch records whether resetAll may enable it again after instalment
     * mode is turned off.
     */
    private UISwitchButton submit_v2_middle_balance_switch, submit_v2_middle_private_switch,
            submit_v2_middle_stage_switch;

    /**
     * Upper bound for the balance field, taken from the account response; it stays 0 until that
     * response arrives.
     */
    private double new_balance;// 可用余额
    /**
     * Set only by the balance field's watcher, and only when the typed value is within its limit.
     */
    private double balance;// 余额支付

    /**
     * virtual_amount is the account's voucher total. virtual_amount_max is the per-order cap that
     * initData adds up from items with is_virtual == 1.
     */
    private double virtual_amount;// 小兵券总额
    private double virtual_amount_max;// 小兵券单个支付最大额
    /**
     * Set by the voucher field's watcher, or set straight to virtual_amount when the account
     * response handles an is_virtual 2 purchase.
     */
    private double virtual;// 小兵券支付

    /**
     * Sum of the chosen gold tickets after onActivityResult trims any amount above what is still
     * owed.
     */
    private double gold;// 黄金券支付

    private TextView submit_total_price;// 商品总额
    private TextView submit_total_score;// 实际积分
    private TextView submit_total_postage;// 运费
    private TextView submit_coupon;// 优惠券减免
    private TextView submit_balance;// 余额支付
    private TextView submit_virtual;// 小兵券支付
    private TextView submit_gold;// 黄金券支付
    private TextView submit_stage;// 分期服务费
    private TextView submit_pay_price;// 实际支付
    private TextView submit_pay_score;// 实际积分
    private TextView submit_pay;// 提交

    /**
     * Decides how special-price dates are parsed: when true, as the number between the first "("
     * and the last ")"; otherwise as "yyyy/MM/dd HH:mm:ss".
     */
    private boolean istrolley;// 是否从购物车跳转.

    /**
     * When true, submit needs a non-empty card_no on the address, and the flag is forwarded to
     * both address screens.
     */
    private boolean isglobal;

    /**
     * stageEntity comes from the intent or the stage detail screen; isStage mirrors the stage
     * switch and decides whether submitOrder sends a share id.
     */
    private StageEntity stageEntity;
    private boolean isStage;

    /**
     * Product ids from every group, collected in initData; sent in the account request and to the
     * coupon picker.
     */
    private List<Long> product_list;
    private CouponEntity couponEntity;
    /**
     * Null until the first gold picker result; it is then reused and refilled, and cleared by
     * closeAll.
     */
    private List<GoldTicketParamEntity> goldList;

    /**
     * One invoice entry per vendor group, at the same index as in payList; the title and note
     * fields on each card write into it as the user types.
     */
    private List<InvoiceEntity> invoice_list;

    /**
     * Binds the views and wires the listeners before the totals exist, reads the intent extras,
     * runs initData, and then starts the address and account tasks under one progress dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        // set action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The custom bar view is inflated with no parent, so its layout params are given
        // explicitly to setCustomView.
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        actionBarView.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(actionBarView, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.order_submit);

        address_layout = (LinearLayout) this.findViewById(R.id.address_layout);
        address_added = (LinearLayout) this.findViewById(R.id.address_added);
        address_added_name = (TextView) this.findViewById(R.id.address_added_name);
        address_added_tel = (TextView) this.findViewById(R.id.address_added_tel);
        address_added_addr = (TextView) this.findViewById(R.id.address_added_addr);
        address_null = (TextView) this.findViewById(R.id.address_null);
        address_layout.setOnClickListener(this);

        submit_v2_middle_coupon_useful = (TextView) this.findViewById(R.id.submit_v2_middle_coupon_useful);
        submit_v2_middle_balance_useful = (TextView) this.findViewById(R.id.submit_v2_middle_balance_useful);
        submit_v2_middle_private_useful = (TextView) this.findViewById(R.id.submit_v2_middle_private_useful);
        submit_v2_middle_gold_useful = (TextView) this.findViewById(R.id.submit_v2_middle_gold_useful);
        submit_v2_middle_stage_useful = (TextView) this.findViewById(R.id.submit_v2_middle_stage_useful);
        submit_v2_middle_stage_detail = (TextView) this.findViewById(R.id.submit_v2_middle_stage_detail);

        submit_v2_middle_coupon_use = (TextView) this.findViewById(R.id.submit_v2_middle_coupon_use);
        submit_v2_middle_gold_use = (TextView) this.findViewById(R.id.submit_v2_middle_gold_use);
        submit_v2_middle_stage_modify = (TextView) this.findViewById(R.id.submit_v2_middle_stage_modify);

        submit_v2_middle_balance_switch = (UISwitchButton) this.findViewById(R.id.submit_v2_middle_balance_switch);
        submit_v2_middle_private_switch = (UISwitchButton) this.findViewById(R.id.submit_v2_middle_private_switch);
        submit_v2_middle_stage_switch = (UISwitchButton) this.findViewById(R.id.submit_v2_middle_stage_switch);

        submit_v2_middle_balance_use_layout = (LinearLayout) this.findViewById(R.id.submit_v2_middle_balance_use_layout);
        submit_v2_middle_private_use_layout = (LinearLayout) this.findViewById(R.id.submit_v2_middle_private_use_layout);
        submit_v2_middle_private_stage_layout = (LinearLayout) this.findViewById(R.id.submit_v2_middle_private_stage_layout);

        submit_v2_middle_balance_use = (EditText) this.findViewById(R.id.submit_v2_middle_balance_use);
        submit_v2_middle_private_use = (EditText) this.findViewById(R.id.submit_v2_middle_private_use);

        // Every switch starts unchecked. The voucher and stage switches start disabled; initData
        // and the account response enable them when the data allows.
        submit_v2_middle_balance_switch.setChecked(false);
        submit_v2_middle_private_switch.setChecked(false);
        submit_v2_middle_stage_switch.setChecked(false);

        submit_v2_middle_private_switch.setEnabled(false);
        // A false tag keeps resetAll from enabling the voucher switch until initData finds an item
        // with a voucher amount.
        submit_v2_middle_private_switch.setTag(false);

        submit_v2_middle_stage_switch.setEnabled(false);

        submit_v2_middle_stage_useful.setVisibility(View.VISIBLE);

        submit_v2_middle_coupon_use.setOnClickListener(this);
        submit_v2_middle_gold_use.setOnClickListener(this);
        submit_v2_middle_stage_modify.setOnClickListener(this);

        // Turning balance on prefills the field with the smaller of what is still owed and the
        // available balance. Example: goods 100, postage 10, coupon 20, no voucher or gold, 50
        // available: the field gets 50.0. With 200 available it gets 90.0. The setText fires the
        // field's watcher, which stores balance and runs onCount.
        submit_v2_middle_balance_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit_v2_middle_balance_use_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    resetBalance();
                } else {
                    double b = Math.min(total_price + total_postage - coupon - 0 - virtual - gold, new_balance);
                    submit_v2_middle_balance_use.setText(String.valueOf(b));
                }
            }
        });
        submit_v2_middle_balance_use.addTextChangedListener(new TextWatcher() {

            // Text before the edit, kept so an over-limit entry can be rolled back; an empty field
            // is saved as "0".
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = TextUtils.isEmpty(s) ? "0" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double b = TextUtils.isEmpty(s.toString()) ? 0 : ClipboardUtil.parseMoney(s.toString());
                // If the input is over the limit, the last accepted text, or the limit if that is
                // over it too, is put back. That setText fires this watcher again with a value that
                // passes the check. An empty field counts as 0.
                double max = Math.max(0d, Math.min(total_price + total_postage - coupon - 0 - virtual - gold, new_balance));
                if (b > max) {
                    submit_v2_middle_balance_use.setText(ClipboardUtil.parseMoney(previousText) > max ? String.valueOf(max) : previousText);
                } else {
                    // Only an accepted value reaches balance, the summary line and the recount.
                    balance = b;
                    submit_balance.setText("-￥" + ClipboardUtil.formatPrice(balance));
                    onCount();
                }
            }
        });
        // Turning the voucher on prefills the smallest of three limits: what is still owed without
        // the voucher itself, the order's voucher cap, and the account's voucher total. Example:
        // 90 owed, cap 30, 50 held: the field gets 30.0.
        submit_v2_middle_private_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit_v2_middle_private_use_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    resetPrivate();
                } else {
                    double p = Math.min(Math.min(total_price + total_postage - coupon - balance - 0 - gold, virtual_amount_max), virtual_amount);
                    submit_v2_middle_private_use.setText(String.valueOf(p));
                }
            }
        });
        submit_v2_middle_private_use.addTextChangedListener(new TextWatcher() {

            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = TextUtils.isEmpty(s) ? "0" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double p = TextUtils.isEmpty(s.toString()) ? 0 : ClipboardUtil.parseMoney(s.toString());
                // Over-limit input reverts to the text that was there before the edit, not to the
                // limit. The setText fires this watcher again with that text.
                if (p > Math.max(0d, Math.min(Math.min(total_price + total_postage - coupon - balance - 0 - gold, virtual_amount_max), virtual_amount))) {
                    submit_v2_middle_private_use.setText(previousText);
                } else {
                    // An accepted value becomes the voucher deduction and is shown and recounted
                    // the same way as balance.
                    virtual = p;
                    submit_virtual.setText("-￥" + ClipboardUtil.formatPrice(virtual));
                    onCount();
                }
            }
        });
        // Instalment on clears and disables every other deduction through closeAll and labels the
        // button by whether the plan has a positive funshareid. Instalment off restores the button
        // label and re-enables controls through resetAll.
        submit_v2_middle_stage_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isStage = isChecked;
                submit_v2_middle_private_stage_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    submit_pay.setText(R.string.confirm);
                    resetAll();
                } else {
                    submit_pay.setText((stageEntity != null && stageEntity.funshareid > 0) ? R.string.submit_v2_bottom_submit_stage : R.string.confirm);
                    closeAll();
                }
            }
        });

        submit_total_price = (TextView) this.findViewById(R.id.submit_total_price);
        submit_total_score = (TextView) this.findViewById(R.id.submit_total_score);
        submit_total_postage = (TextView) this.findViewById(R.id.submit_total_postage);
        submit_coupon = (TextView) this.findViewById(R.id.submit_coupon);
        submit_balance = (TextView) this.findViewById(R.id.submit_balance);
        submit_virtual = (TextView) this.findViewById(R.id.submit_virtual);
        submit_gold = (TextView) this.findViewById(R.id.submit_gold);
        submit_stage = (TextView) this.findViewById(R.id.submit_stage);

        submit_pay_price = (TextView) this.findViewById(R.id.submit_pay_price);
        submit_pay_score = (TextView) this.findViewById(R.id.submit_pay_score);
        submit_pay = (TextView) this.findViewById(R.id.submit_pay);
        submit_pay.setOnClickListener(this);

        // The stage entity is read only when the extra is present, so a screen opened without it
        // has no instalment option until the stage detail screen returns one.
        userEntity = UserEntityStore.loadUserEntity();
        payList = (List<TrolleyV2Entity>) this.getIntent().getSerializableExtra("list");

        istrolley = getIntent().getBooleanExtra("istrolley", false);
        isglobal = getIntent().getBooleanExtra("isglobal", false);
        integral_type = getIntent().getIntExtra("integral_type", 0);
        stageEntity = getIntent().hasExtra("stageEntity") ? (StageEntity) getIntent().getSerializableExtra("stageEntity") : null;
        // Must run before the tasks start, because the account request reads product_list and
        // total_price.
        initData();

        // One dialog covers both tasks; only the account task's handler hides it.
        showProgressDialog(R.string.loading);
        new AddressListTask().execute();
        new OrderAccountTask().execute();
    }

    /**
     * Adds one card per vendor group to submit_shops, accumulates the order totals, and fills
     * product_list and invoice_list in payList order. It finishes by enabling or disabling the
     * voucher switch and running onCount for the first cash figure.
     */
    private void initData() {
        product_list = new ArrayList<Long>();
        invoice_list = new ArrayList<InvoiceEntity>();
        for (int i = 0; i < payList.size(); i++) {
            TrolleyV2Entity entity = payList.get(i);

            // Created before the card so the watchers below can write into it by index.
            InvoiceEntity ie = new InvoiceEntity();
            ie.vendor_id = entity.PostageInfo.vendor_id;
            invoice_list.add(ie);

            View item = LayoutInflater.from(this).inflate(R.layout.activity_submit_item, null);
            ImageLoaderUtil.loadUri((SimpleDraweeView) item.findViewById(R.id.submit_item_logo), entity.PostageInfo.vendor_logo);
            ((TextView) item.findViewById(R.id.submit_item_name)).setText(entity.PostageInfo.vendor_name);
            ((TextView) item.findViewById(R.id.postage_desc)).setText(entity.PostageInfo.postage_desc);
            // Each card's watchers capture their own group index, so typing on a card updates only
            // that group's invoice entry.
            final int pos = i;
            ((EditText) item.findViewById(R.id.submit_item_invoice_title)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    invoice_list.get(pos).invoice_title = s.toString();
                }
            });
            ((EditText) item.findViewById(R.id.submit_item_note)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    invoice_list.get(pos).note = s.toString();
                }
            });

            // Per-group subtotal, points and piece count, reset for each group and added to the
            // order totals after the item loop.
            double item_price = 0;
            int total_zjq = 0;
            int count = 0;
            for (int j = 0; j < entity.ProductCartInfo.size(); j++) {
                ProductCartInfoEntity cart = entity.ProductCartInfo.get(j);
                product_list.add(cart.products_id);

                // Each line adds unit value times number. Type 1 adds only points (zintegral);
                // type 2 adds cash zmoney_integral and points zintegral_money; type 3 adds zmoney;
                // otherwise cost_price. Example: type 2 with zmoney_integral 5, zintegral_money
                // 100 and number 3 adds 15 cash and 300 points.
                if (integral_type == 1) {// 积分
                    total_zjq += (cart.zintegral * cart.number);
                } else if (integral_type == 2) {// 积分+现金
                    item_price += (cart.zmoney_integral * cart.number);
                    total_zjq += (cart.zintegral_money * cart.number);
                } else if (integral_type == 3) {// 支持现金
                    item_price += (cart.zmoney * cart.number);
                } else {// 正常商品
                    item_price += (cart.cost_price * cart.number);
                }

                count += cart.number;

				// Adds the item's virtual_amount once per cart line, whatever its number.
				if (cart.is_virtual == 1) {
					virtual_amount_max += cart.virtual_amount;
				}
            }
            total_price += item_price;
            total_score += total_zjq;

            // A group whose subtotal reaches free_postage ships free. Otherwise it pays the
            // largest of vendor_postage and every product_postage. Example: subtotal 50 under a
            // threshold of 99, vendor postage 8, products 5 and 12: the group adds 12.
            if (item_price >= entity.PostageInfo.free_postage) {
                total_postage += 0;
            } else {
                double postage = entity.PostageInfo.vendor_postage;
                for (int j = 0; j < entity.ProductCartInfo.size(); j++) {
                    postage = Math.max(entity.ProductCartInfo.get(j).product_postage, postage);
                }
                total_postage += postage;
            }

            // Piece count across the group's lines; the same text is used as the title prefix of
            // the goods list screen.
            final String total_count = String.format(getString(R.string.submit_v2_item_num), count);
            ((TextView) item.findViewById(R.id.submit_item_count)).setText(total_count);
            final List<ProductCartInfoEntity> cart_list = entity.ProductCartInfo;
            // Opens the goods list screen with this group's cart lines.
            item.findViewById(R.id.submit_item_count).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SubmitActivity.this, SubmitGoodsActivity.class)
                            .putExtra("title", total_count + getString(R.string.submit_v2_goods)).putExtra("list", (Serializable) cart_list));
                }
            });
            ((TextView) item.findViewById(R.id.submit_item_total_count)).setText(String.format(getString(R.string.submit_v2_item_total), count));
            ((TextView) item.findViewById(R.id.submit_item_total_price)).setText("￥" + ClipboardUtil.formatPrice(item_price));

            // Several lines are shown as a horizontal strip of thumbnails; a single line gets the
            // detailed row with name, specs, price window, price and quantity.
            if (entity.ProductCartInfo.size() > 1) {
                item.findViewById(R.id.submit_item_goods_layout).setVisibility(View.VISIBLE);
                item.findViewById(R.id.submit_item_good_layout).setVisibility(View.GONE);

                RecyclerView recyclerView = (RecyclerView) item.findViewById(R.id.submit_item_goods);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(manager);
                SubmitItemAdapter adapter = new SubmitItemAdapter(this, entity.ProductCartInfo);
                recyclerView.setAdapter(adapter);
            } else {
                item.findViewById(R.id.submit_item_good_layout).setVisibility(View.VISIBLE);
                item.findViewById(R.id.submit_item_goods_layout).setVisibility(View.GONE);

                SimpleDraweeView img = (SimpleDraweeView) item.findViewById(R.id.img);
                TextView name = (TextView) item.findViewById(R.id.name);
                TextView spec = (TextView) item.findViewById(R.id.spec);
                LinearLayout special_price_parent = (LinearLayout) item.findViewById(R.id.special_price_parent);
                LinearLayout promotions_parent = (LinearLayout) item.findViewById(R.id.promotions_parent);
                TextView special_price_date = (TextView) item.findViewById(R.id.special_price_date);
                TextView promotions_date = (TextView) item.findViewById(R.id.special_price_date);
                TextView cost_price = (TextView) item.findViewById(R.id.cost_price);
                TextView num = (TextView) item.findViewById(R.id.num);

                ProductCartInfoEntity cart = entity.ProductCartInfo.get(0);
                ImageLoaderUtil.loadUri(img, cart.img);
                name.setText(cart.name);
                // spec_array is a JSON list of SpecEntity; their values are joined with a space
                // after each one.
                if (!TextUtils.isEmpty(cart.spec_array)) {
                    List<SpecEntity> specs = (List<SpecEntity>) JsonUtil.fromJson2(cart.spec_array, new TypeToken<List<SpecEntity>>() {
                    }.getType());
                    if (specs != null) {
                        StringBuilder sb = new StringBuilder();
                        for (SpecEntity specEntity : specs) {
                            sb.append(specEntity.value).append(" ");
                        }
                        spec.setText(sb.toString());
                    }
                }

                // zis_special_price 1 shows the special-price row with its begin date; 2 shows the
                // promotions row with its end date; 0 hides both; any other value leaves them as
                // laid out.
                switch (cart.zis_special_price) {
                    case 0:
                        special_price_parent.setVisibility(View.GONE);
                        promotions_parent.setVisibility(View.GONE);
                        break;
                    case 1:
                        special_price_parent.setVisibility(View.VISIBLE);
                        promotions_parent.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(cart.zbegin_date)) {
                            // For a cart purchase the date string is cut between its first "(" and
                            // last ")" and read as a long, so "x(123)y" gives 123. Otherwise it is
                            // parsed with the pattern shown. Either value is then formatted as
                            // "MM/dd".
                            String p = TimeUtil.formatTime("MM/dd", istrolley ? Long.parseLong(cart.zbegin_date.substring(cart.zbegin_date.indexOf("(") + 1,
                                    cart.zbegin_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", cart.zbegin_date));
                            special_price_date.setText(String.format(getString(R.string.trolley_v2_sub_item_date), p));
                        } else {
                            special_price_date.setText("");
                        }
                        break;
                    case 2:
                        special_price_parent.setVisibility(View.GONE);
                        promotions_parent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(cart.zend_date)) {
                            String p = TimeUtil.formatTime("MM/dd", istrolley ? Long.parseLong(cart.zend_date.substring(cart.zend_date.indexOf("(") + 1,
                                    cart.zend_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", cart.zend_date));
                            promotions_date.setText(String.format(getString(R.string.trolley_v2_sub_item_date), p));
                        } else {
                            promotions_date.setText("");
                        }
                        break;
                    default:
                        break;
                }

                cost_price.setText("￥" + cart.cost_price);
                num.setText("×" + cart.number);
            }

            ((LinearLayout) findViewById(R.id.submit_shops)).addView(item);
        }

		// The voucher switch is usable only when some line has is_virtual == 1 with a positive
		// amount. The tag mirrors this so resetAll restores the same state. The account response
		// may still disable it afterwards.
		if (virtual_amount_max > 0) {
            submit_v2_middle_private_switch.setEnabled(true);
            submit_v2_middle_private_switch.setTag(true);
        } else {
            submit_v2_middle_private_switch.setEnabled(false);
            submit_v2_middle_private_switch.setTag(false);
        }

        submit_total_price.setText("￥" + ClipboardUtil.formatPrice(total_price));
        submit_total_score.setText(String.valueOf(total_score));
        submit_total_postage.setText("+￥" + ClipboardUtil.formatPrice(total_postage));

        onCount();
    }

    /**
     * Copies each known key from the address JSON and leaves absent keys null, then refreshes the
     * address card. A JSON error is thrown up to the task's result handler, which logs it.
     */
    private void initAddress(JSONObject jsonObject) throws Exception {
        addressEntity = new AddressEntity();
        addressEntity.setId(jsonObject.has("id") ? jsonObject.getString("id") : null);
        addressEntity.setAccept_name(jsonObject.has("accept_name") ? jsonObject.getString("accept_name") : null);
        addressEntity.setZip(jsonObject.has("zip") ? jsonObject.getString("zip") : null);
        addressEntity.setTelphone(jsonObject.has("telphone") ? jsonObject.getString("telphone") : null);
        addressEntity.setCountry(jsonObject.has("country") ? jsonObject.getString("country") : null);
        addressEntity.setProvince(jsonObject.has("province") ? jsonObject.getString("province") : null);
        addressEntity.setProvince_name(jsonObject.has("province_name") ? jsonObject.getString("province_name") : null);
        addressEntity.setCity(jsonObject.has("city") ? jsonObject.getString("city") : null);
        addressEntity.setCity_name(jsonObject.has("city_name") ? jsonObject.getString("city_name") : null);
        addressEntity.setArea(jsonObject.has("area") ? jsonObject.getString("area") : null);
        addressEntity.setArea_name(jsonObject.has("area_name") ? jsonObject.getString("area_name") : null);
        addressEntity.setAddress(jsonObject.has("address") ? jsonObject.getString("address") : null);
        addressEntity.setMobile(jsonObject.has("mobile") ? jsonObject.getString("mobile") : null);
        addressEntity.setCard_no(jsonObject.has("card_no") ? jsonObject.getString("card_no") : null);
        addressEntity.setDefaultNum(jsonObject.has("default") ? jsonObject.getString("default") : null);

        initAddressData();
    }

    /**
     * Switches between the empty text and the filled card; INVISIBLE, not GONE, keeps the area's
     * space in the layout. The address line joins province, city, area and street names with no
     * separator.
     */
    private void initAddressData() {
        if (addressEntity == null) {
            address_null.setVisibility(View.VISIBLE);
            address_added.setVisibility(View.INVISIBLE);
        } else {
            address_added.setVisibility(View.VISIBLE);
            address_null.setVisibility(View.INVISIBLE);
            address_added_name.setText(addressEntity.getAccept_name());
            address_added_tel.setText(addressEntity.getMobile());
            address_added_addr.setText(addressEntity.getProvince_name()
                    + addressEntity.getCity_name()
                    + addressEntity.getArea_name()
                    + addressEntity.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, submit, the coupon, gold and stage pickers, and the address
        // area.
        final int vid = v.getId();
        switch (vid) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.submit_pay:
                // Checks run in order: an address is needed, a cross-border order also needs the
                // ID card number, and then every product must pass its purchase limit and date
                // window. Each failure shows its own toast.
                if (addressEntity == null) {
                    showToast(R.string.submit_v2_tip_address);
                    return;
                }
                if (isglobal && TextUtils.isEmpty(addressEntity.getCard_no())) {
                    showToast(R.string.global_sfztoast2);
                    return;
                }

                // Once cleared, can_pay stays false; break leaves only the current group's loop.
                boolean can_pay = true;
                for (int i = 0; i < payList.size(); i++) {
                    List<ProductCartInfoEntity> goods = payList.get(i).ProductCartInfo;
                    for (int j = 0; j < goods.size(); j++) {
                        ProductCartInfoEntity productEntity = goods.get(j);
                        // With is_xg == 1, the quantity may not exceed xgnum: xgnum 2 with number
                        // 3 blocks the order.
                        if (productEntity.is_xg == 1 && productEntity.number > productEntity.xgnum) {
                            showToast(R.string.submit_v2_tip_xg);
                            can_pay = false;
                            break;
                        }
                        // The price window is parsed the same way as on the card. The current time
                        // must not be before begin or after end; an empty date skips that side.
                        if (productEntity.zis_special_price == 1) {
                            if (!TextUtils.isEmpty(productEntity.zbegin_date)) {
                                long t = istrolley ? Long.parseLong(productEntity.zbegin_date.substring(productEntity.zbegin_date.indexOf("(") + 1,
                                        productEntity.zbegin_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", productEntity.zbegin_date);
                                if (System.currentTimeMillis() < t) {
                                    showToast(R.string.submit_v2_tip_special_price_begin);
                                    can_pay = false;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(productEntity.zend_date)) {
                                long t = istrolley ? Long.parseLong(productEntity.zend_date.substring(productEntity.zend_date.indexOf("(") + 1,
                                        productEntity.zend_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", productEntity.zend_date);
                                if (System.currentTimeMillis() > t) {
                                    showToast(R.string.submit_v2_tip_special_price_end);
                                    can_pay = false;
                                    break;
                                }
                            }
                        }
                        // Same window check for promotions, with its own toasts.
                        if (productEntity.zis_special_price == 2) {
                            if (!TextUtils.isEmpty(productEntity.zbegin_date)) {
                                long t = istrolley ? Long.parseLong(productEntity.zbegin_date.substring(productEntity.zbegin_date.indexOf("(") + 1,
                                        productEntity.zbegin_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", productEntity.zbegin_date);
                                if (System.currentTimeMillis() < t) {
                                    showToast(R.string.submit_v2_tip_promotions_begin);
                                    can_pay = false;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(productEntity.zend_date)) {
                                long t = istrolley ? Long.parseLong(productEntity.zend_date.substring(productEntity.zend_date.indexOf("(") + 1,
                                        productEntity.zend_date.lastIndexOf(")"))) : TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", productEntity.zend_date);
                                if (System.currentTimeMillis() > t) {
                                    showToast(R.string.submit_v2_tip_promotions_end);
                                    can_pay = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The progress dialog is hidden by the submit task's response handler.
                if (can_pay) {
                    showProgressDialog(R.string.loading);
                    new SubmitOrderTask().execute();
                }
                break;
            // Request 601. The picker gets total_price (goods only, without postage) as a string,
            // the current coupon id, the product ids and the two coupon counts.
            case R.id.submit_v2_middle_coupon_use:
                this.startActivityForResult(new Intent(this, SubmitOrderCouponActivity.class).putExtra("UserEntity", userEntity)
                        .putExtra("totalPrice", String.valueOf(total_price)).putExtra("coupon_id", coupon_id)
                        .putExtra("product_list", (Serializable) product_list).putExtra("coupons_count", coupons_count)
                        .putExtra("coupons_no_count", coupons_no_count), 601);
                break;
            case R.id.submit_v2_middle_gold_use:
                // Request 801. The current goldList is passed as the preselection; it is null on
                // the first open.
                this.startActivityForResult(new Intent(this, PickGoldTicketActivity.class).putExtra("list", (Serializable) goldList), 801);
                break;
            case R.id.submit_v2_middle_stage_modify:
                // Request 901. The current plan, if any, and total_price are passed so the detail
                // screen can price the instalments.
                Intent intent = new Intent(this, StageDetailActivity.class);
                if (stageEntity != null) {
                    intent.putExtra("stageEntity", stageEntity);
                }
                intent.putExtra("amount", total_price);
                this.startActivityForResult(intent, 901);
                break;
            case R.id.address_layout:
                // With no address yet, the add-address form opens; otherwise the address list
                // opens. Both return under ApiConfig.codeFirstAlt.
                if (addressEntity == null) {
                    this.startActivityForResult(new Intent(this, EdtAddAddressActivity.class)
                            .putExtra("UserEntity", userEntity).putExtra("isglobal", isglobal), ApiConfig.codeFirstAlt);
                } else {
                    this.startActivityForResult(new Intent(this, AddressActivity.class).putExtra("UserEntity", userEntity)
                            .putExtra("isglobal", isglobal), ApiConfig.codeFirstAlt);
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers leave every deduction as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == ApiConfig.codeFirstAlt) {
                    // A single returned address replaces the current one unless it is null. A
                    // returned list picks the first entry whose default number is non-empty and
                    // non-zero, else the first entry. Example: defaults "0" and "1" pick the
                    // second. A non-numeric default makes Integer.parseInt throw.
                    if (data.hasExtra("AddressEntity")) {
                        AddressEntity entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                        addressEntity = entity != null ? entity : addressEntity;
                        initAddressData();
                    } else if (data.hasExtra("AddressEntitylist")) {
                        List<AddressEntity> list = (List<AddressEntity>) data.getSerializableExtra("AddressEntitylist");
                        if (list != null && list.size() > 0) {
                            AddressEntity curr_addr = null;
                            for (AddressEntity entity : list) {
                                String num = entity.getDefaultNum();
                                if (!TextUtils.isEmpty(num)) {
                                    if (Integer.parseInt(num) == 0) {
                                    } else {
                                        curr_addr = entity;
                                        break;
                                    }
                                }
                            }
                            addressEntity = (curr_addr == null ? list.get(0) : curr_addr);
                        }
                        initAddressData();
                    }
                } else if (requestCode == 601) {
                    // No coupon clears the coupon amount and labels. A chosen coupon's amount
                    // string is parsed with Double.parseDouble. The following onCount may shrink
                    // balance and voucher to fit the new amount.
                    couponEntity = (CouponEntity) data.getSerializableExtra("CouponEntity");
                    if (couponEntity == null) {
                        coupon_id = null;
                        coupon = 0;
                        resetCoupon();
                    } else {
                        coupon_id = couponEntity.getCouponId();
                        coupon = Double.parseDouble(couponEntity.getAmount());
                        submit_v2_middle_coupon_use.setText(String.format(getString(R.string.submit_v2_middle_coupon_used), coupon));
                        submit_coupon.setText("-￥" + coupon);
                    }
                    onCount();
                } else if (requestCode == 801) {
                    // The list is reused and refilled from the returned "list" extra.
                    goldList = goldList == null ? new ArrayList<GoldTicketParamEntity>() : goldList;
                    goldList.clear();
                    goldList.addAll((List<GoldTicketParamEntity>) data.getSerializableExtra("list"));
                    if (goldList != null && goldList.size() != 0) {
                        double g = 0;
                        for (int i = 0; i < goldList.size(); i++) {
                            g += Double.parseDouble(goldList.get(i).amount);
                        }

                        // When the tickets exceed what is owed, the surplus is taken off from the
                        // last ticket backwards. Tickets no larger than what is left of the
                        // surplus are dropped; the first larger one is cut down. Example: 100
                        // owed, tickets 80, 30 and 5 give a surplus of 15: the 5 is dropped, the
                        // 30 becomes 20, and gold becomes exactly 100.
                        double a = total_price + total_postage - coupon - balance - virtual - g;
                        if (a < 0) {
                            a = -a;
                            for (int i = goldList.size() - 1; i >= 0; i--) {
                                double gr = Double.parseDouble(goldList.get(i).amount);
                                if (a < gr) {
                                    goldList.get(i).amount = String.valueOf(gr - a);
                                    break;
                                } else {
                                    goldList.remove(i);
                                    a -= gr;
                                }
                            }
                            // Adding the negative remainder makes g equal to the amount owed.
                            g += (total_price + total_postage - coupon - balance - virtual - g);
                        }
                        gold = g;
                        submit_v2_middle_gold_use.setText(String.format(getString(R.string.submit_v2_middle_gold_used), gold));
                        submit_gold.setText("-￥" + ClipboardUtil.formatPrice(gold));
                    } else {
                        gold = 0;
                        resetGold();
                    }
                    onCount();
                } else if (requestCode == 901) {
                    // A result without the extra keeps the previous plan. The detail line always
                    // updates, but the fee line, pay price and button label change only when
                    // instalment is on.
                    stageEntity = data.hasExtra("stageEntity") ? (StageEntity) data.getSerializableExtra("stageEntity") : stageEntity;
                    submit_v2_middle_stage_detail.setText(String.format(getString(R.string.submit_v2_middle_stage_detail),
                            ClipboardUtil.formatPrice(stageEntity.amount), ClipboardUtil.formatPrice(stageEntity.allcharge)));
                    if (isStage) {
                        submit_stage.setText("+￥" + ClipboardUtil.formatPrice(stageEntity.allcharge));
                        onStageCount();
                        submit_pay.setText((stageEntity != null && stageEntity.funshareid > 0) ? R.string.submit_v2_bottom_submit_stage : R.string.confirm);
                    }
                }
                break;
        }
    }

    /**
     * Re-enables each control whose tag is null or Boolean true, zeroes the instalment fee line,
     * and recounts the cash due. Values that closeAll cleared stay cleared until the user sets
     * them again.
     */
    private void resetAll() {
        submit_v2_middle_coupon_use.setEnabled(submit_v2_middle_coupon_use.getTag() == null ? true : (submit_v2_middle_coupon_use.getTag() instanceof Boolean) && ((Boolean) submit_v2_middle_coupon_use.getTag()));
        submit_v2_middle_balance_switch.setEnabled(submit_v2_middle_balance_switch.getTag() == null ? true : (submit_v2_middle_balance_switch.getTag() instanceof Boolean) && ((Boolean) submit_v2_middle_balance_switch.getTag()));
        submit_v2_middle_private_switch.setEnabled(submit_v2_middle_private_switch.getTag() == null ? true : (submit_v2_middle_private_switch.getTag() instanceof Boolean) && ((Boolean) submit_v2_middle_private_switch.getTag()));
        submit_v2_middle_gold_use.setEnabled(submit_v2_middle_gold_use.getTag() == null ? true : (submit_v2_middle_gold_use.getTag() instanceof Boolean) && ((Boolean) submit_v2_middle_gold_use.getTag()));
        submit_stage.setText("+￥0.00");
        onCount();
    }

    /**
     * Clears coupon, balance, voucher and gold and disables their controls. Setting the balance
     * and voucher fields to "0" fires their watchers, which zero balance and virtual and run
     * onCount. onStageCount runs last, so the instalment price replaces what those recounts wrote.
     */
    private void closeAll() {
        submit_v2_middle_coupon_use.setEnabled(false);
        submit_v2_middle_coupon_use.setText(R.string.order_submit_coupon_use);
        submit_coupon.setText("-￥0.00");
        coupon_id = null;
        coupon = 0;

        submit_v2_middle_balance_switch.setEnabled(false);
        submit_v2_middle_balance_use_layout.setVisibility(View.GONE);
        submit_v2_middle_balance_use.setText("0");
        submit_balance.setText("-￥0.00");

        submit_v2_middle_private_switch.setEnabled(false);
        submit_v2_middle_private_use_layout.setVisibility(View.GONE);
        submit_v2_middle_private_use.setText("0");
        submit_virtual.setText("-￥0.00");

        submit_v2_middle_gold_use.setEnabled(false);
        submit_v2_middle_gold_use.setText(R.string.order_submit_coupon_use);
        submit_gold.setText("-￥0.00");
        gold = 0;
        if (goldList != null) {
            goldList.clear();
        }

        submit_stage.setText("+￥" + ClipboardUtil.formatPrice(stageEntity.allcharge));
        onStageCount();
    }

    /**
     * Resets only the labels; the caller zeroes coupon_id and coupon itself.
     */
    private void resetCoupon() {
        submit_v2_middle_coupon_use.setText(R.string.order_submit_coupon_use);
        submit_coupon.setText("-￥0.00");
    }


    private void resetBalance() {
        // The watcher takes this "0" and sets balance to 0 before the recount below.
        submit_v2_middle_balance_use.setText("0");
        submit_balance.setText("-￥0.00");
        onCount();
    }

    private void resetPrivate() {
        // Same pattern as resetBalance, for the voucher field.
        submit_v2_middle_private_use.setText("0");
        submit_virtual.setText("-￥0.00");
        onCount();
    }

    /**
     * Resets only the labels; the caller sets gold to 0, and goldList keeps its contents.
     */
    private void resetGold() {
        submit_v2_middle_gold_use.setText(R.string.order_submit_coupon_use);
        submit_gold.setText("-￥0.00");
    }

    /**
     * An instalment order pays goods plus the plan's total charge, with no postage and no
     * deductions. Example: goods 1000 and allcharge 45 give 1045.
     */
    private void onStageCount() {
        pay_price = (total_price + stageEntity.allcharge);
        pay_price = pay_price < 0 ? 0 : pay_price;
        submit_pay_price.setText("￥" + ClipboardUtil.formatPrice(pay_price));
    }

    private void onCount() {
        // The cash due is goods plus postage, less coupon, balance, voucher and gold, floored at
        // 0. Example: 100 + 10 - 20 - 30 = 60. The points total is shown unchanged.
        // Balance, then voucher, is cut back when the other deductions leave less owed.
        double maxBalance = Math.max(total_price + total_postage - coupon - virtual - gold, 0d);
        // Writing the field fires its watcher, which stores the lower value and runs onCount
        // again; that inner pass finds the value in range. Example: balance 50 and a new coupon
        // leave 30 owed, so the field becomes "30.0" and balance 30.
        if (maxBalance < balance) {
            submit_v2_middle_balance_use.setText(String.valueOf(maxBalance));
        }
        // Reads balance after any cut above, so the voucher limit uses the updated balance.
        double maxVirtual = Math.max(total_price + total_postage - coupon - balance - gold, 0d);
        if (maxVirtual < virtual) {
            submit_v2_middle_private_use.setText(String.valueOf(maxVirtual));
        }
        pay_price = (total_price + total_postage - coupon - balance - virtual - gold);
        pay_price = pay_price < 0 ? 0 : pay_price;
        submit_pay_price.setText("￥" + ClipboardUtil.formatPrice(pay_price));
        submit_pay_score.setText(String.valueOf(total_score));
    }

    /**
     * 获取账户信息
     */
    private class OrderAccountTask extends AsyncTask<String, Object, Object> {
        /**
         * Fetches the account figures for this order on a background thread and hands the raw
         * response string to the UI thread.
         */
        @Override
        protected Object doInBackground(String... args) {
            return requestOrderAccount(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onOrderAccountResult((String) result);
        }

        /**
         * Sends the action name, seller id, goods total and product ids as one JSON string. Any
         * exception is logged and null is returned, which the handler reports as an error toast.
         */
        protected String requestOrderAccount(String... args) {
            String resultData = null;
            try {
                JSONObject json = new JSONObject();
                json.put("orderAction", "get_order_account");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("amount", total_price);
                JSONArray array = new JSONArray();
                for (int i = 0; i < product_list.size(); i++) {
                    array.put(product_list.get(i));
                }
                json.put("product_list", array);

                resultData = new SoapClient().postSoap(json.toString(), ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultData;
        }

        /**
         * Exceptions from parsing or from the view updates are only logged, so a partly applied
         * response can leave some labels unchanged.
         */
        protected void onOrderAccountResult(String result) {
            try {
                handleOrderAccountResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The dialog is hidden first, so it closes on success, on an error message and on a failed
         * request. Only a Code of "0000" counts as success; then the counts and available amounts
         * are stored and shown.
         */
        private void handleOrderAccountResponse(String response) throws Exception {
            hideProgressDialog();
            OrderAccountResponse orderAccountResponse = JsonUtil.fromJson3(response, OrderAccountResponse.class);
            if (orderAccountResponse != null
                    && !TextUtils.isEmpty(orderAccountResponse.Code) && orderAccountResponse.Code.equals("0000")) {
                coupons_count = orderAccountResponse.Data.coupons_count;
                coupons_no_count = orderAccountResponse.Data.coupons_no_count;
                new_balance = orderAccountResponse.Data.new_balance;
                virtual_amount = orderAccountResponse.Data.virtual_amount;
                submit_v2_middle_coupon_useful.setText(String.format(getString(R.string.submit_v2_middle_coupon_useful), orderAccountResponse.Data.coupons_count));
                submit_v2_middle_balance_useful.setText(String.format(getString(R.string.submit_v2_middle_balance_useful), orderAccountResponse.Data.new_balance));
                submit_v2_middle_private_useful.setText(String.format(getString(R.string.submit_v2_middle_private_useful), orderAccountResponse.Data.virtual_amount));
                submit_v2_middle_gold_useful.setText(String.format(getString(R.string.submit_v2_middle_gold_useful), orderAccountResponse.Data.gold_count));

                // Only for a purchase not made from the cart, the first product's is_virtual
                // decides the deductions. 0 disables the voucher. 2 disables coupon, balance,
                // voucher and gold. Otherwise a points order (integral_type > 0) disables the
                // coupon and shows the points rows. False tags stop resetAll from enabling these
                // again.
                if (!istrolley && payList.get(0).ProductCartInfo.get(0).is_virtual == 0) {
                    submit_v2_middle_private_switch.setEnabled(false);
                    submit_v2_middle_private_switch.setTag(false);
                } else if (!istrolley && payList.get(0).ProductCartInfo.get(0).is_virtual == 2) {
                    submit_v2_middle_coupon_use.setEnabled(false);
                    submit_v2_middle_coupon_use.setTag(false);
                    submit_v2_middle_balance_switch.setEnabled(false);
                    submit_v2_middle_balance_switch.setTag(false);
                    submit_v2_middle_private_switch.setEnabled(false);
                    submit_v2_middle_private_switch.setTag(false);
                    submit_v2_middle_gold_use.setEnabled(false);
                    submit_v2_middle_gold_use.setTag(false);

                    // Written straight to the fields without a watcher or onCount: the whole
                    // voucher total is applied and the cash due is set to 0.
                    virtual = virtual_amount;
                    submit_virtual.setText("-￥" + ClipboardUtil.formatPrice(virtual));
                    pay_price = 0;
                    submit_pay_price.setText("￥" + ClipboardUtil.formatPrice(pay_price));
                } else if (integral_type > 0) {
                    submit_v2_middle_coupon_use.setEnabled(false);
                    submit_v2_middle_coupon_use.setTag(false);

                    findViewById(R.id.submit_total_score_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.submit_total_score_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.submit_v2_bottom_total_score_layout).setVisibility(View.VISIBLE);
                }

                // A known plan enables the stage switch. A positive funshareid checks it, which
                // fires its listener and runs closeAll with this plan.
                if (stageEntity != null) {
                    submit_v2_middle_stage_switch.setEnabled(true);
                    submit_v2_middle_stage_useful.setVisibility(View.INVISIBLE);
                    if (stageEntity.funshareid > 0) {
                        submit_v2_middle_stage_switch.setChecked(true);
                    } else {
                        submit_v2_middle_stage_switch.setChecked(false);
                    }

                    submit_v2_middle_stage_detail.setText(String.format(getString(R.string.submit_v2_middle_stage_detail),
                            ClipboardUtil.formatPrice(stageEntity.amount), ClipboardUtil.formatPrice(stageEntity.allcharge)));
                } else {
                    submit_v2_middle_stage_switch.setEnabled(false);
                    submit_v2_middle_stage_useful.setVisibility(View.VISIBLE);
                    // With no plan, one group holding one product under 600.0 gets the stage tip
                    // text; any other order gets the error text.
                    if (payList.size() == 1 && payList.get(0).ProductCartInfo.size() == 1 && payList.get(0).ProductCartInfo.get(0).cost_price < 600.0) {
                        submit_v2_middle_stage_useful.setText(R.string.goods_detail_stage_tip);
                    } else {
                        submit_v2_middle_stage_useful.setText(R.string.goods_detail_stage_error);
                    }
                }

                // vendor_id lists vendor ids separated by commas. A card shows its invoice rows
                // when its group's vendor id matches one of them. Child x of submit_shops is
                // payList entry x because initData added the cards in that order. A non-numeric id
                // makes Long.parseLong throw.
                if (!TextUtils.isEmpty(orderAccountResponse.Data.vendor_id)) {
                    String[] vids = orderAccountResponse.Data.vendor_id.split(",");
                    if (vids != null && vids.length != 0) {
                        for (int x = 0; x < ((LinearLayout) findViewById(R.id.submit_shops)).getChildCount(); x++) {
                            View item = ((LinearLayout) findViewById(R.id.submit_shops)).getChildAt(x);
                            for (int y = 0; y < vids.length; y++) {
                                if (payList.get(x).PostageInfo.vendor_id == Long.parseLong(vids[y])) {
                                    item.findViewById(R.id.submit_v2_item_invoice_line).setVisibility(View.VISIBLE);
                                    item.findViewById(R.id.submit_v2_item_invoice_layout).setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (orderAccountResponse != null && !TextUtils.isEmpty(orderAccountResponse.Message)) {
                showToast(orderAccountResponse.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }

    /**
     * 获取收货地址列表
     */
    private class AddressListTask extends AsyncTask<String, Object, Object> {
        /**
         * Fetches the user's saved addresses on a background thread; the result is handled on the
         * UI thread.
         */
        @Override
        protected Object doInBackground(String... args) {
            return requestAddressList(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAddressListResult((String) result);
        }

        /**
         * Sends the address action and the seller id as the user id; an exception is logged and
         * null is returned.
         */
        protected String requestAddressList(String... args) {
            String resultData = null;
            try {
                JSONObject json = new JSONObject();
                json.put("addressAction", "getuser_address");
                json.put("user_id", userEntity.getSeller_id());

                resultData = new SoapClient().postSoap(json.toString(), ApiConfig.mainAddressAltMethod, ApiConfig.addressServiceUrlAlt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        protected void onAddressListResult(String result) {
            try {
                handleAddressListResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * An empty response or a Code other than "0000" shows the server message or a generic
         * error. On success, the first entry with default == 1 becomes the address. This handler
         * does not hide the progress dialog.
         */
        private void handleAddressListResponse(String response) throws Exception {
            if (TextUtils.isEmpty(response)) {
                showToast(R.string.requesterror);
            } else {
                JSONObject resultObject = new JSONObject(response);

                String Code = resultObject.has("Code") ? resultObject.getString("Code") : null;
                if (TextUtils.isEmpty(Code) || !Code.equals("0000")) {
                    String Message = resultObject.has("Message") ? resultObject.getString("Message") : null;
                    if (TextUtils.isEmpty(Message)) {
                        showToast(R.string.requesterror);
                    } else {
                        showToast(Message);
                    }
                } else {
                    JSONArray addressArray = null;
                    if (resultObject.has("Data")) {
                        addressArray = resultObject.getJSONArray("Data");
                    }
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObject = addressArray.getJSONObject(i);
                        if (addressObject == null || !addressObject.has("default") || addressObject.getInt("default") != 1) {
                            continue;
                        }
                        initAddress(addressObject);
                        break;
                    }
                    // With no default entry, the last entry in the list is used.
                    if (addressEntity == null && addressArray.length() > 0) {
                        initAddress(addressArray.getJSONObject(addressArray.length() - 1));
                    }
                }
            }
        }
    }

    /**
     * 提交订单
     */
    private class SubmitOrderTask extends AsyncTask<String, Object, Object> {
        /**
         * Set in the background step and read after it in the response handler to choose the
         * payment screen.
         */
        private int shareId;

        @Override
        protected Object doInBackground(String... args) {
            return submitOrder(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onOrderResult((String) result);
        }

        /**
         * Builds one JSON request with four parts: "order" for buyer, address and amounts; "goods"
         * for one row per cart line; "pay" for the deductions; "invoice_list" for one row per
         * vendor group. It returns the response string, or null if anything throws.
         */
        protected String submitOrder(String... args) {
            String resultData = null;
            try {
                JSONObject json = new JSONObject();

                /*JSONObject order*/
                JSONObject orderObject = new JSONObject();
                orderObject.put("usertype", "0");
                orderObject.put("user_id", userEntity.getSeller_id());
                orderObject.put("accept_name", addressEntity.getAccept_name());
                orderObject.put("pay_type", "1");// 支付方式
                orderObject.put("postcode", "");// 邮编
                orderObject.put("province", addressEntity.getProvince());
                orderObject.put("city", addressEntity.getCity());
                orderObject.put("area", addressEntity.getArea());
                orderObject.put("address", addressEntity.getProvince_name() + addressEntity.getCity_name() + addressEntity.getArea_name() + addressEntity.getAddress());
                orderObject.put("mobile", addressEntity.getMobile());
                orderObject.put("postscript", "");// 备注
                // Payable and real amounts both carry total_price, while order_amount carries the
                // cash due from the last count.
                orderObject.put("payable_amount", total_price);
                orderObject.put("real_amount", total_price);
                orderObject.put("payable_freight", total_postage);
                orderObject.put("real_freight", "0");// 实际支付运费
                orderObject.put("order_amount", pay_price);// 订单实际支付金额
                orderObject.put("zseller_id", userEntity.getSeller_id());
                orderObject.put("zorder_profits", "");
                orderObject.put("zgoods_cost_amount", "");
                orderObject.put("invoice", "0");
                orderObject.put("invoice_title", "");
                orderObject.put("invoice_type", "");
                orderObject.put("invoice_content", "");
                orderObject.put("distribution", "1");
                orderObject.put("takeself", "0");
                orderObject.put("vendor_id", "");
                orderObject.put("card_no", addressEntity.getCard_no());// 身份证号
                orderObject.put("integral_type", integral_type);// 积分类型

                // A share id is sent only while instalment mode is on and a plan is known;
                // otherwise 0.
                shareId = (isStage && stageEntity != null) ? stageEntity.funshareid : 0;
                orderObject.put("share_id", shareId);// 分期id

                json.put("order", orderObject);

                /*JSONArray goods*/
                JSONArray goodsArray = new JSONArray();
                for (int i = 0; i < payList.size(); i++) {
                    TrolleyV2Entity tE = payList.get(i);
                    List<ProductCartInfoEntity> list = tE.ProductCartInfo;
                    for (int j = 0; j < list.size(); j++) {
                        ProductCartInfoEntity entity = list.get(j);

                        JSONObject object = new JSONObject();
                        object.put("product_id", entity.products_id);
                        object.put("goods_id", entity.goods_id);

                        // Type 2 sends zmoney_integral and type 3 sends zmoney; type 1 and plain
                        // goods send cost_price. The price goes into both goods_price and
                        // real_price.
                        double price = entity.cost_price;
                        if (integral_type == 2) {
                            price = entity.zmoney_integral;
                        } else if (integral_type == 3) {
                            price = entity.zmoney;
                        }
                        object.put("goods_price", price);
                        object.put("real_price", price);
                        object.put("goods_nums", entity.number);
                        goodsArray.put(object);
                    }
                }
                json.put("goods", goodsArray);

                /*JSONObject pay*/
                JSONObject payObject = new JSONObject();
                // Each deduction is added only when it is in use; an order with none sends an
                // empty pay object.
                if (balance != 0) {
                    payObject.put("new_balance", balance);
                }
                if (!TextUtils.isEmpty(coupon_id)) {
                    payObject.put("coupon_id", coupon_id);
                }
                if (virtual != 0) {
                    payObject.put("virtual_amount", virtual);
                }
                // Each gold ticket is sent with its id and its amount after trimming.
                if (goldList != null && goldList.size() > 0) {
                    JSONArray gJson = new JSONArray();
                    for (int i = 0; i < goldList.size(); i++) {
                        JSONObject o = new JSONObject();
                        o.put("gid", goldList.get(i).gid);
                        o.put("amount", goldList.get(i).amount);
                        gJson.put(o);
                    }
                    payObject.put("golden_ticket", gJson);
                }
                json.put("pay", payObject);

                JSONArray invoice_array = new JSONArray();
                // invoice_list has one entry per group even when the user typed nothing; unset
                // fields are put into the JSON as they stand.
                for (int i = 0; i < invoice_list.size(); i++) {
                    InvoiceEntity invoice = invoice_list.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("vendor_id", invoice.vendor_id);
                    obj.put("invoice_title", invoice.invoice_title);
                    obj.put("zinvoice_type", invoice.zinvoice_type);
                    obj.put("note", invoice.note);
                    invoice_array.put(obj);
                }
                json.put("invoice_list", invoice_array);

                resultData = new SoapClient().postSoap(json.toString(), ApiConfig.insertOrderInfoMethod, ApiConfig.orderServiceUrlAlt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        protected void onOrderResult(String result) {
            try {
                handleOrderResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Success needs Code "0000". The payment intent carries the cash due, the order
         * identifiers, user and address. With no share id it opens the normal payment screen and,
         * for a cart purchase, broadcasts the submitted list first. A share id opens the
         * instalment payment web screen. It then starts SellerBasicInfoService and closes this
         * screen.
         */
        private void handleOrderResponse(String response) throws Exception {
            hideProgressDialog();
            SubmitV2Response orderResponse = JsonUtil.fromJson3(response, SubmitV2Response.class);
            if (orderResponse != null
                    && !TextUtils.isEmpty(orderResponse.Code) && orderResponse.Code.equals("0000")) {
                showToastCustom("提交成功");
                Intent intent = new Intent();
                intent.putExtra("totalPrice", String.valueOf(pay_price));
                intent.putExtra("orderId", orderResponse.Data.orderId);
                intent.putExtra("orderNo", orderResponse.Data.orderNo);
                intent.putExtra("pay_orderId", orderResponse.Data.pay_orderId);
                intent.putExtra("UserEntity", userEntity);
                intent.putExtra("AddressEntity", addressEntity);
                intent.putExtra("totalScore", 0);
                intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
                if (shareId == 0) {
                    if (istrolley) {
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH").putExtra("list", (Serializable) payList));
                    }
                    intent.putExtra("ordertype", 0);// 普通订单支付
                    intent.setClass(SubmitActivity.this, PayActivity.class);
                } else {
                    intent.setClass(SubmitActivity.this, WebViewStagePayActivity.class);
                }
                startActivity(intent);
                startService(new Intent(SubmitActivity.this, SellerBasicInfoService.class));
                finish();
            } else if (orderResponse != null && !TextUtils.isEmpty(orderResponse.Message)) {
                showToast(orderResponse.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }
}
