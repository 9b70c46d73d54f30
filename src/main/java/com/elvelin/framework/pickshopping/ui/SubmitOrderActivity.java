/*
 * Builds the order-confirmation screen for goods passed in by Intent extras, loads the buyer's
 * data in the background, lets the buyer apply discounts, and submits the order. getData reads the
 * cart items, user, goods total and private-balance mode, then starts AddressTask. initView fills
 * the goods list and starts LogisticsTask and RedEnvelopeTask. Their responses set the payable
 * base (reality_pay), the delivery address, the balances and the coupon and gold counts, and they
 * enable the discount controls. Each discount lives in its own field (couponPrice, goldPrice,
 * red_envelope, private_envelope) and is subtracted from reality_pay whenever a control changes.
 * submitOrder validates the screen and runs SubmitOrderTask, whose response opens PayActivity. The
 * payable text shown at that moment is what gets sent as the order total.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.goldticket.activity.PickGoldTicketActivity;
import com.elvelin.framework.goldticket.activity.entity.GoldTicketParamEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.adapter.SubmitOrderAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.entity.CartProductEntity;
import com.elvelin.framework.pickshopping.entity.DispatchAddressEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.entity.InvoiceEntity2;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.ListViewUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优选购物平台 提交订单
 */
public class SubmitOrderActivity extends SuperActivity implements View.OnClickListener {

    private String tag = getClass().getSimpleName();

    TextView receiverTv, phoneTv, addressTv, addresseeTv, submit_shuifei_rates, paperTv; // 收件人姓名 联系电话 详细地址 新增收件人
    TextView dispatchingphoneTv;
    /**
     * Its text doubles as the address-chosen test: when it is empty or the literal "null", the
     * delivery buttons, the invoice switch and submitOrder show the add-address prompt instead of
     * proceeding.
     */
    TextView adressTv; // 选择地址
    EditText postscriptEv, invoice_titleEv; // 订单附言
    RelativeLayout dispatching_expressrl; // 快递配送
    LinearLayout submit_shuifei; // 服务费用布局
    // 是否有优惠券——TextView 可用优惠券数量的TextView 优惠券的添加布局
    TextView couponTv, couponNumTv, coupon_ll_tv;
    TextView goldTv, goldNumTv, gold_ll_tv; // 金券
    /**
     * Tickets returned by PickGoldTicketActivity under request code 801, handed back to it on the
     * next open, possibly trimmed so their sum does not exceed the base, and sent as
     * golden_ticket; resetGold sets it to null.
     */
    List<GoldTicketParamEntity> goldList; // 选择金券内容集合
    /**
     * Read from gold_count in the balance response; the label shows this count minus the number of
     * tickets currently selected.
     */
    int goldNum; // 金券数量
    double goldPrice; // 金券使用金额

    /**
     * Read from coupons_count in the balance response; while a coupon is applied, the label shows
     * one fewer.
     */
    int couponNum; // 优惠券数量
    double couponPrice; // 优惠券使用金额
    /**
     * Working payable snapshot taken when an envelope switch toggles: reality_pay minus every
     * other deduction. The red input caps itself against it, and both envelope views use it as the
     * base for their prefilled amount.
     */
    double currentReality_pay; // 当前应付款金额
    /**
     * Result of the coupon picker (request 601): its amount becomes couponPrice and its coupon id
     * becomes coupon_id; null means the buyer cleared the coupon.
     */
    CouponEntity couponEntity;

    LinearLayout private_addll, private_amount_layout;
    TextView private_amountTv, private_amount_hint;

    FixedListView fixedListView; // 商品列表
    TextView totalPriceTv, freight_ratesTv, reality_payTv; // 商品总价 运费 实付款
    TextView reality_pay_detailTv; // 应付款实付款运费
    UISwitchButton red_envelope_MySelfSwitchButton, private_MySelfSwitchButton; // 红包和私房钱的开关按钮
    LinearLayout red_envelope_ll, addred_envelopell; // 红包金额布局 添加红包布局
    TextView red_envelope_ll_tv;

    LinearLayout private_envelope_ll;
    TextView private_envelope_ll_tv;

    LinearLayout gold_ll; // 金券金额布局
    LinearLayout main_gold_ll; // 红色金券背景

    LinearLayout coupon_ll; // 优惠券金额布局
    // 是否有商品发票TextView，发票的开关Button，发票标题 发票类型TextView 发票内容 添加发票的布局
    LinearLayout invoice_rl; // 发票布局
    LinearLayout invoice_ll; // 添加发票布局 ，自提点
    // 确认下单按钮
    Button dispatching_expressBtn, dispatching_myself_takegoodsBtn, submitBtn;
    LinearLayout addmyself_takegoodsLayout; // 自提点的布局
    UISwitchButton mySelfSwitchButton; // 是否要发票的Button
    Spinner spinner;
    LinearLayout no_addressLayout, addressLayout; // 没有添加地址栏 显示地址栏
    TextView no_addressTv;
    private CityPicker cityPicker;

    RadioButton pc_ComponentsRbtn, officeRbtn, consumptive_materialRbtn, detailRbtn;

    RadioGroup invoiceRadioGroup; // 发票内容
    UserEntity userEntity; // 用户帐号实体类
    AddressEntity addressEntity;
    SubmitOrderAdapter submitOrderAdapter;
    /**
     * Cart lines from the Intent; they drive the displayed list, the cost total, the special and
     * promotion flags, the goods array of the order and the cart-removal broadcast after success.
     */
    ArrayList<GoodsTrolleyEntity> goodsTrolleyEntities; // 订单总实体
    /**
     * Filled from the invoice response; index i matches the i-th radio button added by
     * addInvoiceView.
     */
    ArrayList<InvoiceEntity2> invoiceEntities; // 发票类型
    ArrayList<String> skuNameStringList;

    ArrayList<AddressEntity> addressEntitylist;
    ArrayList<DispatchAddressEntity> dispatchingMyselfTakegoodsEntities;

    /**
     * Red-envelope balance from new_balance in the balance response; a value of 0 keeps the red
     * switch unchecked.
     */
    double availableRed_envelope; // 可用余额
    /**
     * Private balance from the virtual_amount key of the balance response, which is distinct from
     * the per-order cap virtual_amount taken from the Intent.
     */
    double availableprivate_envelope; // 私房余额
    /**
     * Private-balance mode from the Intent: "2" forces the whole balance and locks the input, "1"
     * allows a user amount capped by virtual_amount, and anything else hides the private section.
     */
    String is_virtual;
    /**
     * Per-order cap on the private amount, read from the Intent and 0 when absent; in mode "1" the
     * usable amount is min(balance, this).
     */
    double virtual_amount;

    /**
     * Red amount currently deducted; sent as new_balance in the pay object only when it is
     * non-zero.
     */
    double red_envelope; // 使用红包
    TextView red_envelopePriceTv;

    /**
     * Private amount currently deducted; sent as virtual_amount in the pay object only when it is
     * non-zero.
     */
    double private_envelope; // 使用私房

    /**
     * Id of the address last applied by setAddressData or by an address-screen result.
     */
    String addressID; // 地址ID
    /**
     * Street part of the chosen address; submitOrder refuses to proceed while it is empty, and
     * SubmitOrderTask sends it as address.
     */
    String detailAddress; // 具体地址（和优选自提点对应）
    /**
     * When equal to "istrolleytrue", a successful submit broadcasts the submitted items so the
     * cart can drop them.
     */
    String istrolley;
    /**
     * Set in initView when any item has zis_special_price "1"; addlistener then never attaches the
     * coupon click handler.
     */
    boolean is_special_price = false; // 是否含特价商品
    boolean is_promotion_price = false;
    /**
     * Both expiry flags are set in submitOrder's item loop and cleared only when their toast is
     * shown.
     */
    boolean is_special_price_date; // 特价商品是否已超出活动日期
    boolean is_promotion_date; // 促销商品是否已超出活动日期

    /**
     * Formatted freight from the freight response, "0.00" when free; sent as both payable_freight
     * and real_freight.
     */
    String real_freight; // 运费
    /**
     * Only "1" shows the delivery-method row and the invoice row.
     */
    String Vendor_id; // (产品类型)
    /**
     * "0" means express delivery; the pickup spinner replaces it with the selected point's id, and
     * it is sent as takeself.
     */
    String order_takeself; // 是否是自提点
    String invoice_title = ""; // 发票抬头Ev获取的值
    String invoice_type = ""; // 发票类型
    /**
     * Sent as invoice; the invoice switch and the invoice response keep it in step with whether an
     * invoice view is shown.
     */
    String invoice = ""; // 是否有发票0的为不需要发票 拼接到发票标题去 1 为需要发票
    String invoice_content = ""; // 发票内容

    /**
     * Formatted goods total taken from the totalprice extra; it is the goods part of reality_pay
     * and is sent unchanged as payable_amount and real_amount.
     */
    String totalPrice = ""; // 商品总价格
    /**
     * Sum of cost_price × number over all cart lines, for example 2 × 12.50 + 1 × 30 = 55.0.
     */
    double totalCostPrice = 0; // 商品原价总价格
    /**
     * totalPrice minus totalCostPrice; with a total of 120.00 and a cost sum of 100.0 it is 20.0,
     * sent as zorder_profits.
     */
    double totalprofits; // 总利润
    /**
     * "1" for express and "3" for pickup; sent as the id of each freight request and as
     * distribution in the order.
     */
    String order_distribution; // 物流分配
    /**
     * Base from the freight response.
     */
    String reality_pay; // 实际金额
    /**
     * Snapshot of the displayed payable text taken in submitOrder; it becomes order_amount and is
     * passed to PayActivity as totalPrice.
     */
    String order_pay; // 提交的订单总额
    String coupon_id; // 优惠卷ID
    /**
     * Preference isGlobal; when it equals "true", submitOrder requires a non-empty card_no.
     */
    String GlobalStr; // 用于判断是否是全球购商品
    /**
     * Identity number from the chosen address, sent as card_no; when GlobalStr is "true" it must
     * be non-empty.
     */
    String card_no;
    /**
     * The order of setup matters. getData must run first because initView iterates
     * goodsTrolleyEntities and parses totalPrice. addlistener must follow initView because it
     * reads the special and promotion flags set there.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order_new_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        // Replaces the toolbar content with a custom view that fills the bar; its back button
        // routes to onClick.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_submit);
        // 添加广播
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action finishes the screen; the receiver is unregistered in
        // onDestroy.
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE");
        registerReceiver(receiver, intentFilter);

        getData();
        initView();
        addlistener();
        setIs_virtual();
        // setIs_virtual may have just enabled the private switch, so all four controls are
        // switched off again here. onRedEnvelopeResult and getRedEnvelopeTask enable them once the
        // counts and balances arrive.
        couponTv.setEnabled(false);
        red_envelope_MySelfSwitchButton.setEnabled(false);
        private_MySelfSwitchButton.setEnabled(false);
        goldTv.setEnabled(false);
    }

    /**
     * Shows or hides the private section according to is_virtual and sets which discount controls
     * are enabled. It runs after the balance-based enabling in getRedEnvelopeTask, so in mode "2"
     * the coupon and red controls end up disabled even when a balance exists.
     */
    private void setIs_virtual() {
        if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) { // 添加私房额度
            private_amount_layout.setVisibility(View.VISIBLE);
            private_amount_hint.setVisibility(View.VISIBLE);
            couponTv.setEnabled(false);
            red_envelope_MySelfSwitchButton.setEnabled(false);
            private_MySelfSwitchButton.setEnabled(true);
        } else if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1")) {
            private_amount_layout.setVisibility(View.VISIBLE);
            private_amount_hint.setVisibility(View.GONE);
            private_MySelfSwitchButton.setEnabled(true);
        } else {
            private_amount_layout.setVisibility(View.GONE);
            private_amount_hint.setVisibility(View.GONE);
            private_MySelfSwitchButton.setEnabled(false);
        }
    }

    /**
     * 获取传过来的值
     */
    private void getData() {
        // The fresh list is immediately replaced by the extra; every extra read below must be
        // present, and totalprice must parse as a number, because nothing here catches a failure.
        goodsTrolleyEntities = new ArrayList<GoodsTrolleyEntity>();
        Intent ent = getIntent();
        goodsTrolleyEntities = (ArrayList<GoodsTrolleyEntity>) ent.getExtras().getSerializable("goodsTrolleyEntities");
        userEntity = (UserEntity) ent.getExtras().getSerializable("UserEntity");
        String fortotalPrice = ent.getExtras().getString("totalprice");
        totalPrice = ClipboardUtil.formatPrice(Double.parseDouble(fortotalPrice));
        Vendor_id = ent.getExtras().getString("vendor_id"); // 产品类型
        istrolley = ent.getExtras().getString("istrolley");
        // Missing extras become "" and 0.0, which makes setIs_virtual hide the private section.
        is_virtual = ent.hasExtra("is_virtual") ? ent.getStringExtra("is_virtual") : "";
        virtual_amount = ent.hasExtra("virtual_amount") ? ent.getDoubleExtra("virtual_amount", 0.0d) : 0.0d;
        try {
            // 获取地址信息
            new AddressTask().execute(new Integer[0]);
            LoadingDialogUtil.show(SubmitOrderActivity.this, "正在加载，请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化一些控件
     */
    @SuppressLint("InflateParams")
    private void initView() {
        // A second loading dialog; dismissal happens in the address, freight and balance result
        // handlers, whichever arrives.
        LoadingDialogUtil.show(SubmitOrderActivity.this, "正在加载请稍候...");
        no_addressLayout = (LinearLayout) findViewById(R.id.submit_order_activity_no_addressee_ll);
        no_addressTv = (TextView) findViewById(R.id.submit_order_activity_no_addressee); // 有没有地址的提示

        addressLayout = (LinearLayout) findViewById(R.id.submit_order_activity_addressee_ll);
        receiverTv = (TextView) findViewById(R.id.submit_order_activity_addressee_name); // 收货人姓名
        phoneTv = (TextView) findViewById(R.id.submit_order_activity_addressee_phone); // 联系电话
        adressTv = (TextView) findViewById(R.id.submit_order_activity_address); // 选择地址

        postscriptEv = (EditText) findViewById(R.id.submit_order_activity_postscriptEv); // 订单附言

        addresseeTv = (TextView) findViewById(R.id.submit_order_activity_addressee_ashnexTv); // 新增地址

        dispatching_expressrl = (RelativeLayout) findViewById(R.id.submit_order_activity_dispatching_rl);
        dispatching_expressBtn = (Button) findViewById(R.id.submit_order_activity_dispatching_expressBtn);// 快递配送
        dispatching_myself_takegoodsBtn = (Button) findViewById(R.id.submit_order_activity_dispatching_myself_takegoodsBtn); // 自提点
        addmyself_takegoodsLayout = (LinearLayout) findViewById(R.id.submit_order_activity_dispatching_myself_takegoods_ll);
        // Starts in express mode with no pickup point. Every later payable calculation parses
        // reality_pay, which is first set when this freight request's response is handled.
        order_takeself = "0";
        addmyself_takegoodsLayout.removeAllViews();
        addmyself_takegoodsLayout.setVisibility(View.GONE);
        order_distribution = "1";
        new LogisticsTask().execute(new Integer[0]);
        dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
        dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
        dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
        dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

        invoice_rl = (LinearLayout) findViewById(R.id.submit_order_activity_invoice_rl);
        mySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_invoice_MySelfSwitchButton); // 发票开关按钮
        // The invoice switch starts off, matching invoice "0" set just below.
        mySelfSwitchButton.setChecked(false);
        invoice_ll = (LinearLayout) findViewById(R.id.submit_order_activity_invoice_addll);

        //三级分类的值
        if (!"1".equals(Vendor_id)) { // 如果分类不等于1的话 就隐藏起来
            // Only vendor "1" offers the delivery choice and an invoice. invoice starts as "0"
            // either way, matching the unchecked switch.
            invoice = "0";
            dispatching_expressrl.setVisibility(View.GONE);
            invoice_rl.setVisibility(View.GONE);
        } else {
            invoice = "0";
            dispatching_expressrl.setVisibility(View.VISIBLE);
            invoice_rl.setVisibility(View.VISIBLE);
        }

        couponTv = (TextView) findViewById(R.id.submit_order_activity_coupon_use);//是否使用优惠券
        couponNumTv = (TextView) findViewById(R.id.submit_order_activity_coupon_useNum);//优惠券数量
        coupon_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_coupon_rl);
        coupon_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_coupon);
        coupon_id = "";
        // Stays disabled until the balance response reports a positive coupons_count.
        couponTv.setEnabled(false);

        main_gold_ll = (LinearLayout) findViewById(R.id.submit_order_activity_gold_rl);
        goldTv = (TextView) findViewById(R.id.submit_order_activity_gold_use);//是否使用金券
        goldNumTv = (TextView) findViewById(R.id.submit_order_activity_gold_useNum);//金券数量
        gold_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_gold_rl);
        gold_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_gold);
        // The gold row is always shown; goldTv is enabled only when gold_count is positive.
        main_gold_ll.setVisibility(View.VISIBLE);

        red_envelope_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_red_envelope_MySelfSwitchButton);
        addred_envelopell = (LinearLayout) findViewById(R.id.submit_order_activity_red_envelope_addll);
        red_envelope_MySelfSwitchButton.setChecked(false); // 默认不使用红包
        red_envelope_MySelfSwitchButton.setEnabled(false);
        red_envelope = 0; // 默认红包使用的金额为0元
        availableRed_envelope = 0; // 默认红包金额
        red_envelopePriceTv = (TextView) findViewById(R.id.submit_order_activity_red_envelope_amount);
        red_envelope_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_red_envelope_rl);
        red_envelope_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_red_envelope);

        private_amount_layout = (LinearLayout) findViewById(R.id.submit_order_activity_private_rl);

        private_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_private_MySelfSwitchButton);
        private_addll = (LinearLayout) findViewById(R.id.submit_order_activity_private_addll);
        private_MySelfSwitchButton.setChecked(false); // 默认不使用私房钱
        private_MySelfSwitchButton.setEnabled(false);
        private_envelope = 0; // 默认私房使用的金额为0元
        availableprivate_envelope = 0; // 默认私房金额
        private_amountTv = (TextView) findViewById(R.id.submit_order_activity_private_amount);
        private_amount_hint = (TextView) findViewById(R.id.submit_order_activity_private_amount_hint);
        private_envelope_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_private_envelope_rl);
        private_envelope_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_private_envelope);
        // 获取红包余额
        new RedEnvelopeTask().execute(new Integer[0]);

        submitOrderAdapter = new SubmitOrderAdapter(getApplicationContext());
        fixedListView = (FixedListView) findViewById(R.id.submit_order_activity_goods_listView);
        new ListViewUtil().setListViewHeightToContent(fixedListView);
        fixedListView.setAdapter(submitOrderAdapter);
        totalPriceTv = (TextView) findViewById(R.id.submit_order_activity_pay_totalprice); // 商品总价
        freight_ratesTv = (TextView) findViewById(R.id.submit_order_activity_pay_freight_rates); // 运费
        reality_payTv = (TextView) findViewById(R.id.submit_order_activity_pay_reality_pay); // 实付款
        submitBtn = (Button) findViewById(R.id.submit_order_activity_pay_reality_submitBtn);
        // Enabled once the address response arrives, disabled while an order request is in flight,
        // and enabled again when that response is handled.
        submitBtn.setEnabled(false);
        // 合计里面的实付款的TextView
        String reality_pay_detailStr = ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv))
                .getText().toString();
        // Colours only the last character of the label; a 5-character label gets the span over
        // index 4 to 5.
        if (!TextUtils.isEmpty(reality_pay_detailStr)) { // 设置应付款的字的颜色
            SpannableString spanableInfo = new SpannableString(reality_pay_detailStr);
            spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_red)),
                    reality_pay_detailStr.length() - 1, reality_pay_detailStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv)).setText(spanableInfo);
        }
        // For each cart line, adds its cost to totalCostPrice, raises the special or promotion
        // flag, and appends a display row; a non-numeric cost_price or number throws here.
        for (int i = 0; i < goodsTrolleyEntities.size(); i++) { // 增加进去
            GoodsTrolleyEntity trolley = goodsTrolleyEntities.get(i);
            // 得到商品原价
            totalCostPrice += Double.parseDouble(trolley.getCost_price()) * Integer.parseInt(trolley.getNumber());
            // 判断是不是特价商没
            String zis_special_priceStr = trolley.getZis_special_price();
            if (zis_special_priceStr.equals("1")) { // 如果为特价 则把is_special_price改为true
                is_special_price = true;
            }
            if (zis_special_priceStr.equals("2")) { // 如果为促销 则把is_promotion_price改为true
                is_promotion_price = true;
            }
            CartProductEntity cartproductentity = new CartProductEntity();
            cartproductentity.setImgUrl(trolley.getImgUrl()); // 图片
            cartproductentity.setProductsName(trolley.getProducts_name()); // 名称
            cartproductentity.setNumber(trolley.getNumber()); // 商品数量
            cartproductentity.setSpecArray(trolley.getSpec_array()); // 商品规格
            cartproductentity.setCostPrice(trolley.getCost_price()); // 原价
            cartproductentity.setZisSpecialPrice(trolley.getZis_special_price());
            submitOrderAdapter.getList().add(cartproductentity);
        }
        // With totalPrice "150.00" and totalCostPrice 120.0, totalprofits is 30.0.
        totalprofits = Double.parseDouble(totalPrice) - totalCostPrice;
        totalPriceTv.setText("￥" + totalPrice); // 设置商品总价

        // Read once here; submitOrder checks it together with card_no.
        GlobalStr = PreferenceHelper.getInstance().getPreferences().getString("isGlobal", "");

        // 应付款+服务费
        submit_shuifei = (LinearLayout) findViewById(R.id.submit_order_activity_pay_shuifei);
        submit_shuifei_rates = (TextView) findViewById(R.id.submit_order_activity_pay_shuifei_rates);
        // 获取全球购购物车产品总税金额
        rate_all = getIntent().getStringExtra("rate_all");
        if (rate_all != null) { // 如果税费不为空 则显示
            String rates = ClipboardUtil.formatPrice(Double.parseDouble(rate_all));
            submit_shuifei.setVisibility(View.VISIBLE);
            if (Double.parseDouble(rates) <= 50) { // 如果商品的总税费小余50的话 则显示免征
                submit_shuifei_rates.setText(R.string.global_noshui);
            } else {
                submit_shuifei_rates.setText(rates);
            }
        } else {// 如果为空则隐藏
            submit_shuifei.setVisibility(View.GONE);
        }
    }

    /**
     * 添加监听器
     */
    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // Handles the back button, the coupon and gold pickers and the two delivery buttons; the
        // coupon handler is attached only when no special or promotion items exist.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.submit_order_activity_coupon_use:// 是否使用优惠券
                // Opens the coupon picker with the goods total and the current coupon_id; its
                // result arrives as request 601.
                Intent coupon_intent = new Intent(this, SubmitOrderCouponActivity.class);
                coupon_intent.putExtra("UserEntity", userEntity);
                coupon_intent.putExtra("totalPrice", totalPrice);
                coupon_intent.putExtra("coupon_id", coupon_id);
                startActivityForResult(coupon_intent, 601);
                break;
            case R.id.submit_order_activity_gold_use:
                // Passes the current ticket list, which is null after resetGold; the result
                // arrives as request 801.
                startActivityForResult(new Intent(this, PickGoldTicketActivity.class).putExtra("list", (Serializable) goldList), 801);
                break;
            case R.id.submit_order_activity_dispatching_expressBtn: // 快递配送按钮的点击事件
                // Without an address, the prompt opens EdtAddAddressActivity under REQUESTCODE_1,
                // whose result switches the screen back to express and refetches the freight.
                if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener bt_listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent ent = new Intent();
                            ent.putExtra("UserEntity", userEntity);
                            ent.setClass(getApplicationContext(), EdtAddAddressActivity.class); // 地址编辑
                            startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
                        }
                    };
                    new AlertDialog.Builder(this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", bt_listener)
                            .setNegativeButton("取消", null).show();
                } else {
                    // Same express state as initView sets: no pickup point, id "1", and a fresh
                    // freight request that rebuilds reality_pay.
                    order_takeself = "0"; // 不是自提点
                    addmyself_takegoodsLayout.removeAllViews();
                    addmyself_takegoodsLayout.setVisibility(View.GONE);
                    order_distribution = "1"; // 快递
                    new LogisticsTask().execute(new Integer[0]);
                    dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
                    dispatching_myself_takegoodsBtn
                            .setTextColor(getResources().getColor(R.color.order_item_textSize));
                    dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                    dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
                }
                break;
            case R.id.submit_order_activity_dispatching_myself_takegoodsBtn: // 自提点按钮的点击事件
                if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener bt_listener1 = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent ent = new Intent();
                            ent.putExtra("UserEntity", userEntity);
                            ent.setClass(getApplicationContext(), EdtAddAddressActivity.class); // 地址编辑
                            startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
                        }
                    };
                    new AlertDialog.Builder(this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", bt_listener1)
                            .setNegativeButton("取消", null).show();
                } else {
                    // order_takeself keeps its prior value here; the spinner listener in
                    // addTakegoodsView replaces it with the selected point's id.
                    addmyself_takegoodsLayout.removeAllViews();
                    order_distribution = "3"; // 三级 自提点分销
                    // Refetches the freight with id "3", so reality_pay is rebuilt for pickup
                    // delivery.
                    new LogisticsTask().execute(new Integer[0]);
                    addmyself_takegoodsLayout.setVisibility(View.VISIBLE);
                    dispatching_expressBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.red));
                    dispatching_myself_takegoodsBtn
                            .setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                    dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                    // A new list plus removeAllViews above keep repeated clicks from stacking old
                    // points or spinners.
                    dispatchingMyselfTakegoodsEntities = new ArrayList<DispatchAddressEntity>(); // 自提点实体类
                    // The request uses citycodes from the current address; getMainAddressTaskData
                    // appends the points and then builds the spinner.
                    new TakeSelfTask().execute(new String[0]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 自提点的布局
     */
    @SuppressLint("InflateParams")
    private void addTakegoodsView() {
        // Builds one spinner label per pickup point by concatenating province code, province name,
        // city code and city name. The province name is omitted when it is empty or "null", so
        // P1/North/C2/Harbor reads "P1NorthC2Harbor". Any exception is printed and leaves no
        // spinner.
        try {
            String[] objects = new String[dispatchingMyselfTakegoodsEntities.size()];
            for (int i = 0; i < dispatchingMyselfTakegoodsEntities.size(); i++) {
                DispatchAddressEntity dispatchingMyselfTakegoods = dispatchingMyselfTakegoodsEntities.get(i);
                String province = dispatchingMyselfTakegoods.getProvince();
                String province_name = dispatchingMyselfTakegoods.getProvinceName();
                String city = dispatchingMyselfTakegoods.getCity();
                String city_name = dispatchingMyselfTakegoods.getCityName();
                String value = province
                        + (!TextUtils.isEmpty(province_name) && !"null".equals(province_name) ? province_name : "")
                        + city + city_name;
                objects[i] = value;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dispatching_myself_takegoods, null);
            spinner = (Spinner) view.findViewById(R.id.dispatching_myself_takegoods_address_spinner); // 选择地址
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SubmitOrderActivity.this,
                    android.R.layout.simple_spinner_item, objects);
            spinner.setAdapter(adapter);
            // These two views belong to the inflated pickup view and are refilled on every spinner
            // selection.
            addressTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_name); // 自提点详细地址
            dispatchingphoneTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_phone); // 自提点联系电话

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes the same list the labels were built from, so
                    // the two stay aligned. Unlike the labels, the detail text does not filter a
                    // "null" province name.
                    DispatchAddressEntity dispatchingMyselfTakegoods = dispatchingMyselfTakegoodsEntities.get(position);
                    order_takeself = dispatchingMyselfTakegoods.getId();
                    String province = dispatchingMyselfTakegoods.getProvince();
                    String province_name = dispatchingMyselfTakegoods.getProvinceName();
                    String city = dispatchingMyselfTakegoods.getCity();
                    String city_name = dispatchingMyselfTakegoods.getCityName();
                    String address = province + province_name + city + city_name;
                    addressTv.setText(address);
                    String phone = dispatchingMyselfTakegoods.getPhone();
                    dispatchingphoneTv.setText(phone);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            // Added to the container cleared before each pickup request, so only the newest
            // spinner is shown.
            addmyself_takegoodsLayout.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加发票布局
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void addInvoiceView() {
        // Creates one radio button per invoice entry, inserted at index i in list order, and
        // checks the first one. It needs at least one entry; getSearchInvoiceTaskData calls it
        // only when Data is neither empty, "null" nor "[]".
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.draw_invoice, null);

            paperTv = (TextView) view.findViewById(R.id.draw_invoice_invoice_type_paper);
            invoice_titleEv = (EditText) view.findViewById(R.id.draw_invoice_invoice_title);

            invoiceRadioGroup = (RadioGroup) view.findViewById(R.id.draw_invoice_invoice_content_radioGroup);
            invoice_type = "纸质发票";
            for (int i = 0; i < invoiceEntities.size(); i++) {
                InvoiceEntity2 invoice = invoiceEntities.get(i);
                RadioButton rbtn = new RadioButton(this);
                rbtn.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));
                rbtn.setText(invoice.getContext());
                rbtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                rbtn.setTextSize(15);
                invoiceRadioGroup.addView(rbtn, i);
            }

            RadioButton defaultRbtn = (RadioButton) invoiceRadioGroup.getChildAt(0);
            defaultRbtn.setChecked(true);
            // invoice_content starts at the first entry so that a submit without touching the
            // group still sends a content value.
            invoice_content = invoiceEntities.get(0).getContext();
            invoiceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Finds the child whose id equals the checked id and uses that child's index
                    // as the invoiceEntities index, which holds because buttons were added at
                    // index i.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (checkedId == ((RadioButton) group.getChildAt(i)).getId()) {
                            invoice_content = invoiceEntities.get(i).getContext();
                        }
                    }
                }
            });

            invoice_titleEv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recorded on every edit; the invoice switch listener clears it whenever the
                    // switch toggles.
                    invoice_title = s.toString();
                }
            });

            invoice_ll.addView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加红包布局
     */
    @SuppressLint("InflateParams")
    private void addredEnvelopeView(final double availableRed_envelope) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.submit_order_preferential, null);
        final EditText submit_order_preferential_useEv = (EditText) view
                .findViewById(R.id.submit_order_preferential_useEv);
        submit_order_preferential_useEv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            // 用户输完后调用此方法
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Empty text or a lone "." counts as 0, so clearing the field removes the red
                // deduction.
                if (!(TextUtils.isEmpty(input) || "".equals(input) || ".".equals(input))) { // (1)判空操作;
                    red_envelope = Double.parseDouble(input);
                } else {
                    red_envelope = 0;
                }

                String formatPrice = ClipboardUtil.formatPrice(red_envelope);

                // Text with more than one character after the dot is replaced by formatPrice's
                // form unless it already equals that form. Thus "1.234" is rewritten and "1.23"
                // passes when formatPrice gives the same text. setText re-runs this watcher.
                if (input.contains(".") && (input.length() - input.indexOf(".") > 2) && !formatPrice.equals(input)) { // 如果有小数
                    // 小数为2的话
                    submit_order_preferential_useEv.setText(formatPrice);
                } else if (red_envelope > availableRed_envelope) { // (2)判断用户输入值是否超过可用余额；
                    red_envelope = SubmitOrderActivity.this.availableRed_envelope;
                    submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(red_envelope));
                    red_envelopePriceTv.setText("可用余额￥0.00");
                    showToast("亲,您的可用金额不足，请重新输入...");
                } else if (red_envelope < 0) { // (3)判断用户输入是否小于0;
                    red_envelope = 0;
                    submit_order_preferential_useEv.setText("0");
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(SubmitOrderActivity.this.availableRed_envelope));
                    showToast("请输入一个大于零的金额...");
                } else { // (4)符合条件操作。
                    // The payable shown is floored at 0.00. red_envelope is capped at
                    // currentReality_pay.
                    currentReality_pay = Double.parseDouble(reality_pay) - couponPrice - goldPrice - private_envelope;
                    // Example: base 100, coupon 20, gold 0 and private 10 give 70. An entry of 90
                    // with a balance of 120 is cut to 70, so the payable shown is 0.00 and the
                    // remaining balance reads 50.00.
                    red_envelope = Math.max(0, Math.min(red_envelope, currentReality_pay));
                    double amount = currentReality_pay - red_envelope;
                    red_envelope_ll.setVisibility(View.VISIBLE);
                    red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(red_envelope));
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(SubmitOrderActivity.this.availableRed_envelope - red_envelope));
                    if (amount < 0) {
                        reality_payTv.setText("0.00");
                    } else {
                        reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                    }
                }
            }
        });

        // The watcher is attached before this setText, so the prefill also passes through it. A
        // payable of 70 against a balance of 120 fills 70 and leaves 50, while a payable of 150
        // fills the whole 120.
        if (currentReality_pay < availableRed_envelope) {
            submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(currentReality_pay));
            red_envelope = currentReality_pay;
            red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(availableRed_envelope - red_envelope));
            double amount = currentReality_pay - red_envelope;
            red_envelope_ll.setVisibility(View.VISIBLE);
            red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(red_envelope));
            if (amount < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
            }
        } else {
            submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(availableRed_envelope));
            red_envelope = availableRed_envelope;
            red_envelopePriceTv.setText("可用余额￥0.00");
            double amount = currentReality_pay - red_envelope;
            red_envelope_ll.setVisibility(View.VISIBLE);
            red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(red_envelope));
            if (amount < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
            }
        }

        // The switch listener makes the container visible before this call, and turning the switch
        // off removes the view again.
        addred_envelopell.addView(view);
    }

    /**
     * Inflates the private-amount input. The watcher caps the amount at min(balance,
     * virtual_amount) and acts only when the mode is not "2". Mode "2" locks the field at the
     * whole balance. The prefill uses currentReality_pay, which the switch listener computed with
     * the private amount at 0.
     */
    private void addPrivateEnvelopeView(final double availableprivate_envelope) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.submit_order_preferential2, null);
        final EditText submit_order_preferential_useEv = (EditText) view
                .findViewById(R.id.submit_order_preferential_useEv);
        TextView virtual_amount_tv = (TextView) view
                .findViewById(R.id.submit_order_preferential_useEv_amount);
        // Shows the per-order cap from the Intent next to the input.
        virtual_amount_tv.setText(ClipboardUtil.formatPrice(virtual_amount));
        submit_order_preferential_useEv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            // 用户输完后调用此方法
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (TextUtils.isEmpty(is_virtual) || !is_virtual.equals("2")) {
                    // A balance of 200 with a cap of 50 allows at most 50.
                    double minprivate_envelope = Math.min(availableprivate_envelope, virtual_amount);
                    if (!(TextUtils.isEmpty(input) || "".equals(input) || ".".equals(input))) { // (1)判空操作;
                        private_envelope = Double.parseDouble(input);
                    } else {
                        private_envelope = 0;
                    }

                    String formatPrice = ClipboardUtil.formatPrice(private_envelope);

                    if (input.contains(".") && (input.length() - input.indexOf(".") > 2)
                            && !formatPrice.equals(input)) { // 如果有小数 小数为2的话
                        submit_order_preferential_useEv.setText(formatPrice);
                    } else if (private_envelope > minprivate_envelope) { // (2)判断用户输入值是否超过可用余额；
                    	if (private_envelope > availableprivate_envelope)  {
                    		showToast("亲,您的可用金额不足，请重新输入...");
                    	} else if (private_envelope > virtual_amount) {
                    		showToast("亲,您输入的金额超过使用上限...");
                    	}
                        private_envelope = availableprivate_envelope;
                        submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(minprivate_envelope));
                    } else if (private_envelope < 0) { // (3)判断用户输入是否小于0;
                        private_envelope = 0;
                        submit_order_preferential_useEv.setText("0");
                        showToast("请输入一个大于零的金额...");
                    } else { // (4)符合条件操作。
                        // Unlike the red watcher, this subtracts the red amount as well, so both
                        // envelopes can apply together.
                        double amount = Double.parseDouble(reality_pay) - couponPrice - goldPrice - red_envelope
                                - private_envelope;
                        private_envelope_ll.setVisibility(View.VISIBLE);
                        private_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(private_envelope));
                        if (amount < 0) {
                            reality_payTv.setText("0.00");
                        } else {
                            reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                        }
                    }
                }
            }
        });

        // Prefills the cap when it is below the balance and the whole balance otherwise. The
        // watcher, already attached, validates the new text.
        if (virtual_amount < availableprivate_envelope) {
            submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(virtual_amount));
            private_envelope = virtual_amount;
            double amount = currentReality_pay - private_envelope;
            private_envelope_ll.setVisibility(View.VISIBLE);
            private_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(private_envelope));

            if (amount < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
            }
        } else {
            submit_order_preferential_useEv.setText(ClipboardUtil.formatPrice(availableprivate_envelope));
            private_envelope = availableprivate_envelope;
            double amount = currentReality_pay - private_envelope;
            private_envelope_ll.setVisibility(View.VISIBLE);
            private_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(private_envelope));
            if (amount < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
            }
        }

        // In mode "2" the field is locked and shows String.valueOf of the balance, for example
        // "35.5". The watcher ignores that text because the mode is "2".
        if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) {
            submit_order_preferential_useEv.setEnabled(false);
            submit_order_preferential_useEv.setText(String.valueOf(availableprivate_envelope));
        } else {
            submit_order_preferential_useEv.setEnabled(true);
        }

        private_addll.addView(view);
    }

    //控件函数监听器
    private void addlistener() {
        // 优惠券是否使用
        if (is_special_price) {
            // 特价商品无法使用优惠券
            couponNumTv.setVisibility(View.INVISIBLE);
            // With special or promotion items, the coupon click handler is never attached, so
            // couponTv stays inert even after the balance response enables it.
            couponTv.setText("特价商品暂不可使用");
        } else if (is_promotion_price) { // 促销商品
            couponNumTv.setVisibility(View.INVISIBLE);
            couponTv.setText("促销商品暂不可使用");
        } else {
            couponNumTv.setVisibility(View.VISIBLE);
            couponTv.setText("未使用");
            couponTv.setOnClickListener(this);
        }

        // Always clickable once enabled; enabling follows gold_count from the balance response.
        goldTv.setText("未使用");
        goldTv.setOnClickListener(this);

        dispatching_expressBtn.setOnClickListener(this);
        dispatching_myself_takegoodsBtn.setOnClickListener(this); // 自提点
        // Each toggle clears the invoice fields first. Without an address, the prompt's positive
        // button turns the switch off and opens the address editor. With an address, turning it on
        // fetches the invoice contents and turning it off drops the invoice view.
        mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoice_content = "";
                invoice_title = "";
                invoice_type = "";
                if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener bt_listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mySelfSwitchButton.setChecked(false);
                            invoice_ll.removeAllViews();
                            invoice_ll.setVisibility(View.GONE);
                            invoice = "0";
                            Intent ent = new Intent();
                            ent.putExtra("UserEntity", userEntity);
                            ent.setClass(getApplicationContext(), EdtAddAddressActivity.class); // 地址编辑
                            startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
                        }
                    };
                    new AlertDialog.Builder(SubmitOrderActivity.this).setMessage("您还没有选择收货地址，是否需要新增")
                            .setPositiveButton("确定", bt_listener).setNegativeButton("取消", null).show();
                } else { // 已选择收货地址
                    if (isChecked) { // 需要发票
                        invoice_ll.setVisibility(View.VISIBLE);
                        invoice = "1";
                        // addInvoiceView runs when this response arrives; an empty response turns
                        // the switch back off and tells the buyer that no invoice is offered.
                        new InvoiceTask().execute(new String[0]);
                    } else { // 不需要发票
                        invoice_ll.removeAllViews();
                        invoice_ll.setVisibility(View.GONE);
                        invoice = "0";
                    }
                }
            }
        });

        // The red amount is zeroed before currentReality_pay is recomputed, so the snapshot
        // excludes any earlier red deduction. With a zero balance, the switch is turned back off.
        red_envelope_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                red_envelope = 0;
                currentReality_pay = Double
                        .parseDouble(reality_pay)
                        - couponPrice
                        - goldPrice
                        - red_envelope
                        - private_envelope;
                if (isChecked) { // 需要使用红包
                    if (availableRed_envelope == 0) {
                        showToast("您暂时没有可用余额");
                        red_envelope_MySelfSwitchButton.setChecked(false);
                    } else {
                        addred_envelopell.setVisibility(View.VISIBLE);
                        addredEnvelopeView(availableRed_envelope);

                        // Mirrors the prefill in addredEnvelopeView. A payable of 70 with a
                        // balance of 120 deducts 70, while a payable of 150 deducts the whole 120,
                        // shows 30 and leaves 0.00.
                        if (availableRed_envelope > currentReality_pay) { // 红包金额超过应付款
                            red_envelope = currentReality_pay;
                            double amount = currentReality_pay - red_envelope;
                            red_envelope_ll.setVisibility(View.VISIBLE);
                            red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(red_envelope));
                            if (amount < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                            }
                        } else { // 红包金额小于等于应付款
                            red_envelope = availableRed_envelope;
                            double amount = currentReality_pay - red_envelope;
                            red_envelope_ll.setVisibility(View.VISIBLE);
                            red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(red_envelope));
                            red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(availableRed_envelope - red_envelope));
                            if (amount < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                            }
                        }
                    }
                } else { // 不需要使用红包
                    // Turning red off also clears the private amount and switch, so both
                    // deductions are dropped together and the payable is
                    // recomputed without either.
                    red_envelope = 0;
                    red_envelope_ll.setVisibility(View.GONE);
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(availableRed_envelope));
                    red_envelope_MySelfSwitchButton.setChecked(false);
                    addred_envelopell.removeAllViews();
                    addred_envelopell.setVisibility(View.GONE);

                    private_envelope = 0;
                    private_envelope_ll.setVisibility(View.GONE);
                    private_MySelfSwitchButton.setChecked(false);
                    private_addll.removeAllViews();
                    private_addll.setVisibility(View.GONE);
                    reality_payTv.setText(payableText());
                }
            }
        });

        private_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The private amount is zeroed before the snapshot so it excludes any earlier
                // private deduction; a zero balance turns the switch back off.
                private_envelope = 0;
                currentReality_pay = Double
                        .parseDouble(reality_pay)
                        - couponPrice
                        - goldPrice
                        - red_envelope
                        - private_envelope;
                if (isChecked) { // 需要使用私房钱
                    if (availableprivate_envelope == 0) {
                        showToast("您暂时没有可用私房钱");
                        private_MySelfSwitchButton.setChecked(false);
                    } else {
                        private_addll.setVisibility(View.VISIBLE);
                        addPrivateEnvelopeView(availableprivate_envelope);

                        // Mode "1" deducts min(balance, cap) and mode "2" the whole balance. In
                        // any other mode the amount stays 0, although the view is still added.
                        if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1")) {
                            double minprivate_envelope = Math.min(availableprivate_envelope, virtual_amount);
                            private_envelope = minprivate_envelope;
                        } else if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) { // 私房余额
                            private_envelope = availableprivate_envelope;
                        }

                        double amount = currentReality_pay - private_envelope;
                        private_envelope_ll.setVisibility(View.VISIBLE);
                        private_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(private_envelope));
                        // The label shows the balance left after this deduction, plus the
                        // per-order cap in mode "1"; a balance of 200 with a cap of 50 reads 150
                        // left.
                        private_amountTv.setText("余额￥" + ClipboardUtil.formatPrice(availableprivate_envelope - private_envelope)
                                + "元"
                                + (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? "，当前商品最高支持使用" + virtual_amount + "元" : ""));

                        if (amount < 0) {
                            reality_payTv.setText("0.00");
                        } else {
                            reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                        }

                    }
                } else { // 不需要使用私房钱
                    // Mirrors the red-off branch: turning private off also drops the red deduction
                    // and unchecks the red switch. payableText then recomputes without either.
                    red_envelope = 0;
                    red_envelope_ll.setVisibility(View.GONE);
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(availableRed_envelope));
                    red_envelope_MySelfSwitchButton.setChecked(false);
                    addred_envelopell.removeAllViews();
                    addred_envelopell.setVisibility(View.GONE);
                    private_envelope = 0;
                    private_envelope_ll.setVisibility(View.GONE);
                    private_amountTv.setText("余额￥" + ClipboardUtil.formatPrice(availableprivate_envelope)
                            + "元"
                            + (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? "，当前商品最高支持使用" + virtual_amount + "元" : ""));
                    private_MySelfSwitchButton.setChecked(false);
                    private_addll.removeAllViews();
                    private_addll.setVisibility(View.GONE);

                    reality_payTv.setText(payableText());
                }
            }
        });

        // All validation happens in submitOrder; the button is disabled from the request start
        // until its response is handled.
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        // Both address entries return under REQUESTCODE_1, so either one resets delivery to
        // express and refreshes the address.
        no_addressTv.setOnClickListener(new View.OnClickListener() { // 点击新增地址

            @Override
            public void onClick(View v) {
                Intent ent = new Intent();
                ent.putExtra("UserEntity", userEntity);
                ent.setClass(getApplicationContext(), EdtAddAddressActivity.class); // 地址编辑
                startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
            }
        });

        addresseeTv.setOnClickListener(new View.OnClickListener() { // 所有地址列表的点击

            @Override
            public void onClick(View v) {
                Intent ent = new Intent();
                ent.putExtra("UserEntity", userEntity);
                ent.setClass(getApplicationContext(), AddressActivity.class); // 地址列表
                startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
            }
        });
    }

    /**
     * Cross-border tax total from the Intent, set in initView; null hides the tax row and keeps
     * tax out of reality_pay.
     */
    String rate_all = null;
    /**
     * Parses the pickup points and builds the spinner from them. Every listed key must be present,
     * because getString throws on a missing key and the outer catch then skips the spinner. An
     * empty Data array posts a no-pickup-point message through the application handler.
     */
    private void getMainAddressTaskData(String response) {
        try {
            LoadingDialogUtil.dismiss();
            JSONObject json = new JSONObject(response);
            // Only the "成功" message counts as success; every other message, including "数据错误", is
            // shown as a toast.
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                JSONArray data = json.getJSONArray("Data");
                String fordata = json.getString("Data");
                if (!TextUtils.isEmpty(fordata) && !"".equals(fordata) && !"[]".equals(fordata)) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataInfo = data.getJSONObject(i);
                        DispatchAddressEntity promoEntity = new DispatchAddressEntity();
                        promoEntity.setAddress(dataInfo.getString("address")); // 自提点详细地址
                        promoEntity.setAreaName(dataInfo.getString("area_name")); // 区域名称
                        promoEntity.setArea(dataInfo.getString("area")); // 区域
                        promoEntity.setCityName(dataInfo.getString("city_name")); // 城市名
                        promoEntity.setCity(dataInfo.getString("city")); // 城市
                        promoEntity.setId(dataInfo.getString("id"));
                        promoEntity.setMobile(dataInfo.getString("mobile")); // 手机
                        promoEntity.setPhone(dataInfo.getString("phone")); // 联系电话
                        promoEntity.setProvinceName(dataInfo.getString("province_name")); // 省份名称
                        promoEntity.setProvince(dataInfo.getString("province")); // 省份
                        dispatchingMyselfTakegoodsEntities.add(promoEntity);
                    }
                    addTakegoodsView();
                } else {
                    MaisidiApplication.getInstance().handler
                            .obtainMessage(0, "该地区暂时没有自提点").sendToTarget();
                }
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析订单数据 获得订单号等
     */
    private void getData(String response) {
        try {
            LoadingDialogUtil.dismiss();
            submitBtn.setEnabled(true);
            JSONObject json = new JSONObject(response);
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                String fordata = json.getString("Data");
                JSONObject Data = new JSONObject(fordata);
                String orderId = Data.getString("orderId");
                String orderNo = Data.getString("orderNo");
                String pay_orderId = Data.getString("pay_orderId");

                Intent ent = new Intent();
                // order_pay was read from the screen in submitOrder, so the pay screen gets the
                // total the user saw.
                ent.putExtra("totalPrice", order_pay);
                ent.putExtra("orderId", orderId);
                ent.putExtra("orderNo", orderNo);
                ent.putExtra("pay_orderId", pay_orderId);
                ent.putExtra("UserEntity", userEntity);
                // addressEntity was built by SubmitOrderTask from the receiver fields and
                // citycodes, so it matches what was sent.
                ent.putExtra("AddressEntity", addressEntity);
                ent.putExtra("totalScore", 0);
                ent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");

                // 提交订单同时开启商家基本信息的
                Intent itentService = new Intent(this, SellerBasicInfoService.class);
                this.startService(itentService);

                ent.putExtra("ordertype", 0); // 传值给点击了确定支付按钮的Activity
                ent.setClass(getApplicationContext(), PayActivity.class);
                // This screen is not finished here; it closes when the ACTION_GET_CLOSEPAGE
                // broadcast arrives.
                startActivity(ent);

                if (istrolley.equals("istrolleytrue")) { // 选择的是购物车里面的商品
                    // 选择的商品集合
                    sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH").putExtra("goodsTrolleyEntities", goodsTrolleyEntities));
                }
                showToastCustom("订单提交成功");
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without addresses, shows the add-address row and returns. Otherwise it applies the first
     * entry with a non-zero default flag and stops. Entries flagged 0 re-apply the first address,
     * so with no default the first one remains. Flags "0","0","1" apply entry 0 twice and then
     * entry 2.
     */
    private void setAddressData() {
        if (addressEntitylist == null || addressEntitylist.size() == 0) {// 没有地址则添加地址
            no_addressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            addresseeTv.setVisibility(View.GONE);
            return;
        }
        no_addressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        addresseeTv.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < addressEntitylist.size(); i++) {
                // A non-numeric default flag throws here, and the outer catch ends the loop with
                // whatever was applied last.
                int flag = Integer.parseInt(addressEntitylist.get(i).getDefaultNum());
                AddressEntity entity;
                if (flag != 0) { // 选择默认地址
                    entity = addressEntitylist.get(i);
                    addressID = entity.getId();
                    try {
                        citycodes[0] = entity.getProvince();
                        citycodes[1] = entity.getCity();
                        citycodes[2] = entity.getArea();

                        citystrings[0] = entity.getProvince_name();
                        citystrings[1] = entity.getCity_name();
                        citystrings[2] = entity.getArea_name();

                        detailAddress = entity.getAddress();
                        receiverTv.setText(entity.getAccept_name());
                        phoneTv.setText(entity.getMobile());
                        // A missing name was stored as null, and null concatenates as the text
                        // "null", so the displayed address can contain it.
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + entity.getAddress());
                        card_no = entity.getCard_no();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else if (flag == 0) {// // 如果没有默认地址则默认添加第一个
                    entity = addressEntitylist.get(0);
                    addressID = entity.getId();
                    try {
                        citycodes[0] = entity.getProvince();
                        citycodes[1] = entity.getCity();
                        citycodes[2] = entity.getArea();

                        citystrings[0] = entity.getProvince_name();
                        citystrings[1] = entity.getCity_name();
                        citystrings[2] = entity.getArea_name();

                        detailAddress = entity.getAddress();
                        receiverTv.setText(entity.getAccept_name());
                        phoneTv.setText(entity.getMobile());
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + entity.getAddress());
                        card_no = entity.getCard_no();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Province, city and area codes of the applied address; the pickup request and the order use
     * them.
     */
    String citycodes[] = new String[3]; // 纪录选择的省份，城市，地区的id
    // 纪录选择的省份，城市，地区
    String citystrings[] = new String[3];

    /**
     * Only RESULT_OK results are handled. The red deduction is cleared first because an address,
     * coupon or gold change can change the payable it was sized against; the private amount is
     * left as is.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 只在RESULT_OK时处理返回数据
        if (resultCode == RESULT_OK) {
            resetRed();
            // An address change switches back to express with no pickup point and refetches the
            // freight, which rebuilds reality_pay and the payable.
            if (requestCode == ApiConfig.REQUESTCODE_1) {
                order_takeself = "0"; // 地址发生变化后默认切换为快递配送
                addmyself_takegoodsLayout.removeAllViews();
                addmyself_takegoodsLayout.setVisibility(View.GONE);
                order_distribution = "1"; // 快递
                new LogisticsTask().execute(new Integer[0]);
                dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
                dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(
                        R.color.order_item_textSize));
                dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                dispatching_myself_takegoodsBtn
                        .setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                no_addressLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                addresseeTv.setVisibility(View.VISIBLE);

                // A returned list goes through setAddressData, which picks the default entry.
                if (data.hasExtra("AddressEntitylist")) {
                    addressEntitylist = (ArrayList<AddressEntity>) data.getSerializableExtra("AddressEntitylist");
                    setAddressData();
                }
                if (data.hasExtra("AddressEntity")) {
                    AddressEntity entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                    // A null single address shows the add-address row and stops; no other request
                    // code is handled in that case.
                    if (entity == null) {
                        no_addressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        addresseeTv.setVisibility(View.GONE);
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "...请填写完整地址信息")
                                .sendToTarget();
                        return;
                    }
                    addressID = entity.getId();
                    citycodes[0] = entity.getProvince();
                    citycodes[1] = entity.getCity();
                    citycodes[2] = entity.getArea();
                    citystrings[0] = entity.getProvince_name();
                    citystrings[1] = entity.getCity_name();
                    citystrings[2] = entity.getArea_name();
                    detailAddress = entity.getAddress();
                    receiverTv.setText(entity.getAccept_name());
                    phoneTv.setText(entity.getMobile());
                    adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + entity.getAddress());
                    card_no = entity.getCard_no();
                }
            }
            // The previous coupon is dropped before the new result is read, so a null result
            // leaves no coupon applied.
            if (requestCode == 601) {
                couponEntity = null;
                coupon_id = "";
                couponEntity = (CouponEntity) data.getSerializableExtra("CouponEntity");
                if (couponEntity == null) {
                    resetCoupon();
                    reality_payTv.setText(payableText());
                } else {
                    couponPrice = Double.parseDouble(couponEntity.getAmount());
                    // couponNum itself is unchanged, so picking a second coupon still shows the
                    // count minus one.
                    couponNumTv.setText((couponNum - 1) + "张可使用");
                    double amount = Double.parseDouble(reality_pay) - couponPrice - goldPrice - red_envelope
                            - private_envelope;
                    // Example: base 100.00, coupon 20 and gold 90 give −10. Gold and red are
                    // cleared and 100 − 20 is shown. The text uses the formatPrice form, so it
                    // reads 80.00, and submitOrder later sends that
                    // text.
                    if (amount < 0) {
                        resetGold();
                        resetRed();

                        amount = Double.parseDouble(reality_pay) - couponPrice;
                        reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                    } else {
                        reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                    }

                    couponTv.setText("已抵用￥" + ClipboardUtil.formatPrice(couponPrice));
                    coupon_ll.setVisibility(View.VISIBLE);
                    coupon_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(couponPrice));
                    coupon_id = couponEntity.getCouponId();
                }
            }

            // The list object is reused and refilled from the picker's result; an empty result
            // clears gold and restores the available count.
            if (requestCode == 801) {
                goldList = (goldList == null ? new ArrayList<GoldTicketParamEntity>() : goldList);
                goldList.clear();
                goldList.addAll((List<GoldTicketParamEntity>) data.getSerializableExtra("list"));

                if (goldList == null || goldList.size() == 0) {
                    resetGold();
                    goldNumTv.setText(goldNum + "张金票可用");
                    reality_payTv.setText(payableText());
                } else {
                    double amount;
                    double total = 0;
                    // Sums the ticket amounts, for example tickets of 30 and 50 give a goldPrice
                    // of 80.
                    for (int i = 0; i < goldList.size(); i++) {
                        total += Double.parseDouble(goldList.get(i).amount);
                    }
                    goldPrice = total;

                    amount = Double.parseDouble(reality_pay) - couponPrice - goldPrice - red_envelope
                            - private_envelope;
                    if (amount < 0) {
                        // When all the deductions together exceed the base, coupon and red are
                        // dropped and gold alone is checked against the base; the private amount
                        // is not subtracted in this path.
                        resetCoupon();
                        resetRed();

                        amount = Double.parseDouble(reality_pay) - goldPrice;
                        if (amount >= 0) {
                            reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                        } else {
                            // goldPrice now holds the excess. The loop walks backwards, removing
                            // whole tickets and shrinking the first one that is larger than what
                            // remains. Tickets 80, 50 and 10 against a base of 100 have an excess
                            // of 40. The 10 is removed, leaving 30, and the 50 becomes 20. The
                            // tickets sent are 80 and 20, and goldPrice is then set to the base.
                            goldPrice = goldPrice - Double.parseDouble(reality_pay);

                            for (int i = goldList.size() - 1; i >= 0; i--) {
                                double temp = Double.parseDouble(goldList.get(i).amount);
                                if (goldPrice < temp) {
                                    goldList.get(i).amount = String.valueOf(temp - goldPrice);
                                    reality_payTv.setText("0.00");
                                    break;
                                }
                                goldList.remove(i);
                                goldPrice -= temp;
                            }
                            goldPrice = Double.parseDouble(reality_pay);
                        }
                    } else {
                        reality_payTv.setText(ClipboardUtil.formatPrice(amount));
                    }
                    goldTv.setText("已抵用￥" + ClipboardUtil.formatPrice(goldPrice));
                    gold_ll.setVisibility(View.VISIBLE);
                    gold_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(goldPrice));

                    // Available count is goldNum minus the tickets still selected, after any
                    // removal above.
                    goldNumTv.setText((goldNum - goldList.size()) + "张金票可用");
                }
            }
        }
    }

    /**
     * Clears the coupon state and its row; callers set the payable text themselves.
     */
    private void resetCoupon() {
        couponTv.setText("未使用");
        couponNumTv.setText(couponNum + "张可使用");
        couponPrice = 0;
        coupon_id = "";
        coupon_ll.setVisibility(View.GONE);
    }

    /**
     * A null list means the next picker opens with no selection and the pay object omits
     * golden_ticket.
     */
    private void resetGold() {
        goldTv.setText("未使用");
        goldList = null;
        goldPrice = 0;
        gold_ll.setVisibility(View.GONE);
    }

    /**
     * Clears the red deduction and removes its input view, showing the full balance again.
     */
    private void resetRed() {
        red_envelope = 0;
        red_envelope_ll.setVisibility(View.GONE);
        red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil.formatPrice(availableRed_envelope));
        red_envelope_MySelfSwitchButton.setChecked(false);
        addred_envelopell.removeAllViews();
        addred_envelopell.setVisibility(View.GONE);
    }

    /**
     * Base minus all four deductions, floored at "0.00": 100 − 20 − 30 − 60 = −10 shows 0.00.
     */
    private String payableText() {
        double amount = Double.parseDouble(reality_pay) - couponPrice - goldPrice - red_envelope - private_envelope;
        return amount < 0 ? "0.00" : ClipboardUtil.formatPrice(amount);
    }

    /**
     * 发票内容
     */
    private void getSearchInvoiceTaskData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                String fordata = json.getString("Data");
                if (!TextUtils.isEmpty(fordata) && !"".equals(fordata) && !"null".equals(fordata)
                        && !"[]".equals(fordata)) {
                    JSONArray data = json.getJSONArray("Data");
                    invoiceEntities = new ArrayList<InvoiceEntity2>();
                    for (int i = 0; i < data.length(); i++) {
                        String str = data.get(i).toString(); // 获取JSONArray的内容字符串，即JSONObject
                        JSONObject jsonObjectinfo = new JSONObject(str);
                        try {
                            InvoiceEntity2 invoiceEntity = new InvoiceEntity2();
                            invoiceEntity.setId(jsonObjectinfo.getString("id"));
                            invoiceEntity.setContext(jsonObjectinfo.getString("context"));
                            invoiceEntities.add(invoiceEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addInvoiceView();
                } else {
                    invoice_content = "";
                    invoice_title = "";
                    invoice_type = "";
                    invoice = "0";
                    mySelfSwitchButton.setChecked(false);
                    invoice_ll.removeAllViews();
                    invoice_ll.setVisibility(View.GONE);
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "本产品暂时不提供发票")
                            .sendToTarget();
                }
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the freight and rebuilds reality_pay as freight plus goods total, plus tax when the tax
     * is above 50. Empty or "null" Data counts as 0.00. Freight 12, goods 88 and tax 60 give 160,
     * while a tax of 40 gives 100.
     */
    private void getSearchLogisticsTask(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                String fordata = json.getString("Data");
                if (TextUtils.isEmpty(fordata) || "null".equals(fordata)) {
                    fordata = "0.00";
                }
                // Any of the three zero forms shows the free-freight text and sends "0.00".
                if (fordata.equals("0.00") == true || "0".equals(fordata) || "0.0".equals(fordata)) {
                    freight_ratesTv.setText("免运费");
                    real_freight = "0.00";
                } else {
                    real_freight = ClipboardUtil.formatPrice(Double.parseDouble(fordata));
                    freight_ratesTv.setText("+￥" + real_freight);
                }
                if (rate_all != null) {
                    String rate_allresult = ClipboardUtil.formatPrice(Double.parseDouble(rate_all));
                    submit_shuifei.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(rate_allresult) <= 50) {
                        reality_pay = ClipboardUtil.formatPrice(Double.parseDouble(fordata)
                                + Double.parseDouble(totalPrice));
                    } else {
                        double count_price = Double.parseDouble(fordata)
                                + Double.parseDouble(totalPrice);
                        reality_pay = ClipboardUtil.formatPrice(Double.parseDouble(rate_allresult)
                                + count_price);
                    }
                } else {
                    reality_pay = ClipboardUtil.formatPrice(Double.parseDouble(fordata)
                            + Double.parseDouble(totalPrice));
                }
                // The payable shown is the base minus the coupon, gold and envelope amounts still applied.
                reality_payTv.setText(payableText());
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到优惠券张数
     */
    private void getCouponTask(String response) {
        // Parses a coupon count from Data, shows it and enables the coupon text; a non-numeric
        // Data throws and is printed.
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                String fordata = json.getString("Data");
                if (TextUtils.isEmpty(fordata) || "null".equals(fordata)) {
                    couponNum = 0;
                }
                couponTv.setEnabled(true);
                couponNum = Integer.parseInt(fordata);
                couponNumTv.setText(couponNum + "张优惠券可用");
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a press outside the focused text field, hides the soft keyboard before dispatching
     * normally. Other actions go to the window first and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /**
         * 隐藏键盘的
         */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only when the focused view is an EditText and the touch lies strictly outside its
     * window bounds. A touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false; // 保留点击EditText的事件
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the address, the receiver fields, the delivery method, the sale end dates and the
     * identity number for global goods, in that order. It then starts SubmitOrderTask with five
     * strings and disables the button until the response handler re-enables it.
     */
    private void submitOrder() { // 提交订单
        if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                || "null".equals(adressTv.getText().toString())) {
            DialogInterface.OnClickListener bt_listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent ent = new Intent();
                    ent.putExtra("UserEntity", userEntity);
                    ent.setClass(getApplicationContext(), EdtAddAddressActivity.class); // 地址编辑
                    startActivityForResult(ent, ApiConfig.REQUESTCODE_1);
                }
            };
            new AlertDialog.Builder(this).setMessage("您还没有选择收货地址，是否需要新增")
                    .setPositiveButton("确定", bt_listener).setNegativeButton("取消", null).show();
        } else {
            String accept_name = receiverTv.getText().toString(); // 收货人姓名
            String mobile = phoneTv.getText().toString(); // 联系电话
            String address_detail = detailAddress; // 具体地址
            String postscript = postscriptEv.getText().toString(); // 订单附言
            // Taken before validation so that the total sent matches the text on screen at the
            // moment of the tap.
            order_pay = reality_payTv.getText().toString(); // 实际金额

            if (TextUtils.isEmpty(accept_name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(address_detail)) {
                MaisidiApplication.getInstance().handler.obtainMessage(0, "请点击添加收件人地址")
                        .sendToTarget();
            } else {
                if (TextUtils.isEmpty(order_distribution) || "".equals(order_distribution)
                        || "null".equals(order_distribution)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "请选择提货方式")
                            .sendToTarget();
                } else {
                    // 判断订单中商品是否有特价商品和促销商品
                    for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                        GoodsTrolleyEntity goodsTrolleyEntity = goodsTrolleyEntities.get(i);
                        String zis_special_priceStr = goodsTrolleyEntity.getZis_special_price();// 特价商品

                        if (zis_special_priceStr.equals("1")) { // 如果为特价 则将是否是超过日期的flag改为true

                            String today = DateUtil.today();
                            long today_millis = DateUtil.toMillis(today);

                            long end_millis = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());


                            if (today_millis > end_millis) {
                                is_special_price_date = true;
                            }
                        }
                        if (zis_special_priceStr.equals("2")) { // 如果为是促销价格
                            String today = DateUtil.today();
                            long today_millis = DateUtil.toMillis(today);
                            long end_millis = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());
                            if (today_millis > end_millis) {
                                is_promotion_date = true;
                            }
                        }
                    }
                    // When both kinds have expired, only the special-price toast shows; each flag
                    // is cleared only when its own toast shows, and the loop re-derives both on
                    // every attempt.
                    if (is_special_price_date) {
                        showToast("该订单中的特价商品已超出活动日期");
                        is_special_price_date = false;
                    } else if (is_promotion_date) {
                        showToast("该订单中的促销商品已超出活动日期");
                        is_promotion_date = false;
                    } else {
                        // 选择是否是海外购的产品 且没有填写身份证号码
                        if (!TextUtils.isEmpty(GlobalStr) && GlobalStr.equals("true") && TextUtils.isEmpty(card_no)) {
                            showToast(R.string.global_sfztoast2);
                        } else {
                            // The fifth element is card_no, which the task sends as card_no; the
                            // other four fill the receiver fields of the order.
                            new SubmitOrderTask().execute(new String[]{accept_name, mobile, address_detail, postscript, card_no});
                            submitBtn.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the screen on the close-page action; registered in onCreate.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {// 广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Raw AsyncTask: execute receives an Integer[] as its varargs array, so the Object[] params
     * cast to Integer[] succeeds. The result returns to the UI thread through onPostExecute.
     */
    private class AddressTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAddresses((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAddressesResult((String) result);
        }

        protected String requestAddresses(Integer... params) {
            String ret = null;
            try {
                // Without Wi-Fi or mobile data the request is skipped and null is returned;
                // parsing null then throws inside the handler's try and is only printed.
                boolean wifiConnected = NetworkUtil.isWifiConnected();
                boolean mobileConnected = NetworkUtil.isMobileConnected();
                if (wifiConnected || mobileConnected) {
                    JSONObject jsonObject = new JSONObject();
                    // Asks the address service for this user's addresses, keyed by the seller id.
                    jsonObject.put("addressAction", "getuser_address");
                    jsonObject.put("user_id", userEntity.getSeller_id());
                    String body = jsonObject.toString();
                    ret = new SoapClient().postSoap(body,
                            ApiConfig.mainAddressAltMethod,
                            ApiConfig.addressServiceUrlAlt);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * The submit button becomes usable only after this response, whatever its content.
         */
        protected void onAddressesResult(String result) {
            LoadingDialogUtil.dismiss();
            submitBtn.setEnabled(true);
            parseAddressList(result);
        }

        /**
         * Parses each address and calls setAddressData after every entry, so the selection is
         * redone as the list grows and the final call sees the whole list. Missing name keys are
         * stored as null, while other missing keys skip that entry.
         */
        @SuppressLint("NewApi")
        private void parseAddressList(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("Message") && json.getString("Message").equals("成功")) {
                    String fordata = json.getString("Data");

                    if (!fordata.isEmpty() && !"".equals(fordata) && !"null".equals(fordata)) {
                        no_addressLayout.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);
                        addresseeTv.setVisibility(View.VISIBLE);
                        JSONArray data = json.getJSONArray("Data");
                        addressEntitylist = new ArrayList<AddressEntity>();
                        for (int i = 0; i < data.length(); i++) {
                            String str = data.get(i).toString(); // 获取JSONArray的内容字符串，即JSONObject
                            JSONObject jsonObjectinfo = new JSONObject(str);
                            try {
                                AddressEntity addressEntity = new AddressEntity();
                                addressEntity.setAddress(jsonObjectinfo.getString("address"));
                                addressEntity.setAccept_name(jsonObjectinfo.getString("accept_name"));
                                addressEntity.setCountry(jsonObjectinfo.getString("country"));
                                addressEntity.setDefaultNum(jsonObjectinfo.getString("default"));
                                addressEntity.setId(jsonObjectinfo.getString("id"));
                                addressEntity.setMobile(jsonObjectinfo.getString("mobile"));
                                addressEntity.setProvince(jsonObjectinfo.getString("province"));
                                addressEntity.setCity(jsonObjectinfo.getString("city"));
                                addressEntity.setArea(jsonObjectinfo.getString("area"));
                                addressEntity.setTelphone(jsonObjectinfo.getString("telphone"));
                                addressEntity.setZip(jsonObjectinfo.getString("zip"));
                                addressEntity.setCard_no(jsonObjectinfo.getString("card_no")); // SFZ

                                addressEntity.setProvince_name(jsonObjectinfo.has("province_name") ? jsonObjectinfo.getString("province_name") : null);
                                addressEntity.setCity_name(jsonObjectinfo.has("city_name") ? jsonObjectinfo.getString("city_name") : null);
                                addressEntity.setArea_name(jsonObjectinfo.has("area_name") ? jsonObjectinfo.getString("area_name") : null);
                                addressEntitylist.add(addressEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setAddressData();

                        }
                    } else {
                        no_addressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        addresseeTv.setVisibility(View.GONE);
                    }
                } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                    String message = json.getString("Message");
                    showToast(message);
                } else {
                    String message = json.getString("Message");
                    showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the coupon count, the red and private balances and the gold count in one request;
     * the handler enables the matching controls.
     */
    private class RedEnvelopeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRedEnvelope((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRedEnvelopeResult((String) result);
        }

        protected String requestRedEnvelope(Integer... params) {
            String ret = null;
            try {
                boolean wifiConnected = NetworkUtil.isWifiConnected();
                boolean mobileConnected = NetworkUtil.isMobileConnected();
                if (wifiConnected || mobileConnected) {
                    JSONObject json = new JSONObject();
                    json.put("ActivityAction", "get_redall");
                    json.put("user_id", userEntity.getSeller_id());
                    json.put("user_type", "0");
                    String body = json.toString();
                    ret = new SoapClient().postSoap(body,
                            ApiConfig.activityMainAltMethod,
                            ApiConfig.activityServiceUrlAlt);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Enables the red switch before parsing; getRedEnvelopeTask then disables it again when
         * the balance is 0.
         */
        protected void onRedEnvelopeResult(String result) {
            red_envelope_MySelfSwitchButton.setEnabled(true);
            setIs_virtual();
            getRedEnvelopeTask(result);
        }
    }

    /**
     * Applies the four values from the balance response and resets the red and private deductions
     * to 0. setIs_virtual runs after each balance-based enabling, so the mode can override it.
     * Mode "2" disables red and coupon, and modes "1" and "2" enable the private switch.
     */
    private void getRedEnvelopeTask(String response) {
        try {
            JSONObject json = new JSONObject(response);
            LoadingDialogUtil.dismiss(); // 关闭加载样式
            if (json.has("Message") && json.getString("Message").equals("成功")) {
                String fordata = json.getString("Data");
                if (!TextUtils.isEmpty(fordata) && !"null".equals(fordata)) {
                    JSONObject data = new JSONObject(fordata);
                    couponNum = data.getInt("coupons_count");
                    couponTv.setEnabled(couponNum > 0);
                    couponNumTv.setText(couponNum + "张优惠券可用");

                    availableRed_envelope = Double.parseDouble(data.getString("new_balance"));
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardUtil
                            .formatPrice(availableRed_envelope));
                    red_envelope = 0;
                    red_envelope_ll.setVisibility(View.GONE);
                    if (availableRed_envelope == 0d) {
                        red_envelope_MySelfSwitchButton.setChecked(false);
                        red_envelope_MySelfSwitchButton.setEnabled(false);
                    } else {
                        red_envelope_MySelfSwitchButton.setEnabled(true);
                    }
                    setIs_virtual();

                    // This is the buyer's private balance, distinct from the per-order cap that
                    // came in the Intent.
                    availableprivate_envelope = Double.parseDouble(data.getString("virtual_amount"));
                    private_amountTv.setText("余额￥" + ClipboardUtil.formatPrice(availableprivate_envelope)
                            + "元" + (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? "，当前商品最高支持使用" + virtual_amount + "元" : ""));

                    private_envelope = 0;
                    private_envelope_ll.setVisibility(View.GONE);
                    if (availableprivate_envelope == 0d) {
                        private_MySelfSwitchButton.setChecked(false);
                        private_MySelfSwitchButton.setEnabled(false);
                    } else {
                        private_MySelfSwitchButton.setEnabled(true);
                    }
                    setIs_virtual();

                    goldNum = data.getInt("gold_count");
                    goldTv.setEnabled(goldNum > 0);
                    goldNumTv.setText(goldNum + "张金票可用");
                } else {
                    // Missing Data only zeroes the red balance; the other controls keep their
                    // disabled state from onCreate.
                    availableRed_envelope = 0;
                }
            } else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                showToast(json.getString("Message"));
            } else {
                showToast(json.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the pickup points for the current province, city and area codes. Unlike the other
     * tasks, it sends without checking connectivity.
     */
    private class TakeSelfTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTakeself((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTakeselfResult((String) result);
        }

        protected String requestTakeself(String... params) {
            String ret = null;
            try {
                JSONObject json = new JSONObject();
                json.put("addressAction", "get_takeself");
                json.put("province", citycodes[0]);
                json.put("city", citycodes[1]);
                json.put("area", citycodes[2]);
                json.put("seller_id", userEntity.getSeller_id());
                String body = json.toString();
                ret = new SoapClient().postSoap(body,
                        ApiConfig.mainAddressAltMethod,
                        ApiConfig.addressServiceUrlAlt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        protected void onTakeselfResult(String result) {
            getMainAddressTaskData(result);
        }
    }

    /**
     * Requests the freight for order_distribution, reading it in the background when the task
     * runs; the handler rebuilds reality_pay.
     */
    private class LogisticsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestLogistics((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLogisticsResult((String) result);
        }

        protected String requestLogistics(Integer... params) {
            String ret = null;
            try {
                boolean wifiConnected = NetworkUtil.isWifiConnected();
                boolean mobileConnected = NetworkUtil.isMobileConnected();
                if (wifiConnected || mobileConnected) {
                    JSONObject json = new JSONObject();
                    json.put("orderAction", "search_logistics");
                    json.put("id", order_distribution);
                    json.put("seller_id", userEntity.getSeller_id());
                    String body = json.toString();
                    ret = new SoapClient().postSoap(body,
                            ApiConfig.orderActionMainMethod,
                            ApiConfig.orderServiceUrlAlt);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        protected void onLogisticsResult(String result) {
            LoadingDialogUtil.dismiss();
            getSearchLogisticsTask(result);
        }
    }

    /**
     * Requests the invoice contents for this seller; the handler builds the invoice view or turns
     * the switch off.
     */
    private class InvoiceTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestInvoices((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onInvoicesResult((String) result);
        }

        protected String requestInvoices(String... params) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("orderAction", "search_invoice");
                json.put("seller_id", userEntity.getSeller_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = json.toString();
            return new SoapClient().postSoap(body,
                    ApiConfig.orderActionMainMethod,
                    ApiConfig.orderServiceUrlAlt);
        }

        protected void onInvoicesResult(String result) {
            LoadingDialogUtil.dismiss();
            getSearchInvoiceTaskData(result);
        }
    }

    /**
     * Builds the order body from three parts: order holds the receiver, amounts, invoice and
     * delivery; goods has one entry per cart line; pay lists the discounts used. It also creates
     * addressEntity for the pay screen, reading the activity's fields in the background.
     */
    private class SubmitOrderTask extends AsyncTask {

        private String simpleName = getClass().getSimpleName();

        @SuppressLint("NewApi")
        @Override
        protected Object doInBackground(Object[] params) {
        	return requestOrder((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
        	onOrderResult((String)result);
        }

            @SuppressLint("NewApi")
			protected String requestOrder(String...datas) {
            String ret = null;
            try {
                boolean wifiConnected = NetworkUtil.isWifiConnected();
                boolean mobileConnected = NetworkUtil.isMobileConnected();
                if (wifiConnected || mobileConnected) {
                	String accept_name = datas[0];
                	String mobile = datas[1];
                	String address_detail = datas[2];
                	String postscript = datas[3];
                	addressEntity = new AddressEntity();
                	addressEntity.setAccept_name(accept_name);
                	addressEntity.setMobile(mobile);
                	addressEntity.setProvince(citycodes[0]);
                	addressEntity.setCity(citycodes[1]);
                	addressEntity.setArea(citycodes[2]);
                	addressEntity.setProvince_name(citystrings[0]);
                	addressEntity.setCity_name(citystrings[1]);
                	addressEntity.setArea_name(citystrings[2]);
                	addressEntity.setPostscript(postscript);
                	addressEntity.setAddress(detailAddress);

                	JSONObject json = new JSONObject();
                	JSONObject orderinfo = new JSONObject();

                	orderinfo.put("usertype", "0");
                	orderinfo.put("user_id", userEntity.getSeller_id());
                	orderinfo.put("accept_name", accept_name); // 收货人姓名
                	orderinfo.put("pay_type", "1");
                	orderinfo.put("postcode", "518000");
                	orderinfo.put("province", citycodes[0]);
                	orderinfo.put("city", citycodes[1]);
                	orderinfo.put("area", citycodes[2]);
                	orderinfo.put("address", address_detail);
                	orderinfo.put("mobile", mobile);
                	orderinfo.put("postscript", postscript); // 订单附言
                	// The goods total goes unchanged into both payable and real amounts, while
                	// order_amount carries the discounted total shown on screen.
                	orderinfo.put("payable_amount", totalPrice); // 应付款
                	orderinfo.put("real_amount", totalPrice); // 实付款
                	orderinfo.put("payable_freight", real_freight); // 应付运费
                	orderinfo.put("real_freight", real_freight); // 实付运费
                	orderinfo.put("order_amount", order_pay); // 订单总额
                	orderinfo.put("zseller_id", userEntity.getSeller_id());
                	orderinfo.put("zorder_profits", totalprofits); // 利润
                	orderinfo.put("zgoods_cost_amount", totalCostPrice); // 成本额
                	orderinfo.put("invoice", invoice); // 0的为不需要发票
                	orderinfo.put("invoice_title", invoice_title); // 发票抬头
                	orderinfo.put("invoice_type", invoice_content); // 发票类型
                	orderinfo.put("invoice_content", invoice_content); // 发票内容
                	orderinfo.put("distribution", order_distribution); // 1为快递 3为自提点
                	orderinfo.put("takeself", order_takeself); // 0：不是自提点
                	orderinfo.put("vendor_id", Vendor_id); // (产品类型)
                	orderinfo.put("card_no", datas[4]); // SFZ
                	json.put("order", orderinfo);

                	JSONArray goodsArray = new JSONArray();
                	for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                		GoodsTrolleyEntity goodsTrolleyEntity = goodsTrolleyEntities.get(i);
                		JSONObject obj = new JSONObject();
                		obj.put("product_id", goodsTrolleyEntity.getProducts_id());
                		obj.put("goods_id", goodsTrolleyEntity.getGoods_id());
                		// Both price fields carry the item's cost_price.
                		obj.put("goods_price", goodsTrolleyEntity.getCost_price());
                		obj.put("real_price", goodsTrolleyEntity.getCost_price());
                		obj.put("goods_nums", goodsTrolleyEntity.getNumber());
                		obj.put("goods_array", goodsTrolleyEntity.getSpec_array());
                		goodsArray.put(obj);
                	}
                	json.put("goods", goodsArray);

                	JSONObject payObj = new JSONObject();
                	// Only the discounts actually used are included. Red 15 with two tickets gives
                	// new_balance 15 and a golden_ticket array of two items, with no coupon_id or
                	// virtual_amount.
                	if (red_envelope != 0) {
                		payObj.put("new_balance", red_envelope);
                	}
                	if (!coupon_id.isEmpty() && !"".equals(coupon_id)) {
                		payObj.put("coupon_id", coupon_id);
                	}
                	if (private_envelope != 0) {
                		payObj.put("virtual_amount", private_envelope); // 添加私房支付
                	}

                	if (goldList != null && goldList.size() > 0) { // 金券支付
                		JSONArray array = new JSONArray();
                		for (int i = 0; i < goldList.size(); i++) {
                			JSONObject item = new JSONObject();
                			item.put("gid", goldList.get(i).gid);
                			item.put("amount", goldList.get(i).amount);
                			array.put(item);
                		}
                		payObj.put("golden_ticket", array);
                	}
                	json.put("pay", payObj);

                	String body = json.toString();
                	// Returns the raw response, or null when offline or on an exception;
                	// onPostExecute passes it to getData(String).
                	ret = new SoapClient().postSoap(body, ApiConfig.insertOrderInfoMethod, ApiConfig.orderServiceUrlAlt);
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Routes the response to getData(String), which re-enables the submit button.
         */
        protected void onOrderResult(String result) {
        	getData(result);
        }
    }
}
