/*
 * Runs the checkout screen for points-shop goods. It reads the cart, buyer and goods total from
 * the launching Intent and lists the items with points or cash prices. The buyer picks an address,
 * express delivery or a pickup point, an optional invoice and a red-envelope deduction, then
 * submits. Each server call is an AsyncTask: it posts JSON through SoapClient in the background
 * and hands the reply string to a parser on the main thread. The parsers update shared fields such
 * as reality_pay, real_freight, citycodes and order_distribution. The payable amount on screen
 * starts as freight plus totalPrice; the red-envelope and coupon handlers subtract from it, and
 * submit sends whatever is shown then.
 */
package com.elvelin.framework.scoreshop.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.entity.DispatchAddressEntity;
import com.elvelin.framework.pickshopping.entity.InvoiceEntity2;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.scoreshop.adapter.ScoreSubmitOrderAdapter;
import com.elvelin.framework.scoreshop.entry.ScoreGoodsTrolleyEntity;
import com.elvelin.framework.scoreshop.entry.ScoreOrderItem;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.ListViewUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles the back button registered in onCreate and the two delivery buttons registered
 * in addlistener. The other widgets get anonymous listeners in addlistener.
 */
public class ScoreSubmitOrder extends SuperActivity implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    FixedListView fixedListView;
    ScoreSubmitOrderAdapter scoreSubmitOrderAdapter;
    /**
     * Cart lines taken from the Intent. initView walks them for display and cost totals, and
     * SubmitOrderTask walks them again to build the goods array, so both passes see the same list
     * and order.
     */
    ArrayList<ScoreGoodsTrolleyEntity> scoreGoodsTrolleyEntities;
    UserEntity userEntity;
    String istrolley;
    /**
     * Points total handed to PayActivity. initView assigns it per cart line: zintegral times
     * quantity for type 1, zintegral_money times quantity for type 2, and 0 for cash-only type 3.
     */
    long totalScore;
    ArrayList<String> skuNameStringList;

    /*
     * 地址
     */
    ArrayList<AddressEntity> addressEntitylist;
    /**
     * Only one of these two layouts is visible at a time. parseAddressList, setAddressData and
     * onActivityResult switch between the no-address prompt and the filled address block.
     */
    LinearLayout no_addressLayout, addressLayout;
    TextView no_addressTv, receiverTv, phoneTv, adressTv, addresseeTv;
    EditText postscriptEv;
    /**
     * Id of the address currently shown. setAddressData and onActivityResult set it whenever they
     * copy an address into the form fields.
     */
    String addressID;
    /*
     * 优惠券
     */
    double couponPrice;
    String coupon_id;
    int couponNum;
    LinearLayout main_coupon_ll, coupon_ll;
    TextView couponTv, couponNumTv, coupon_ll_tv;
    /**
     * Coupon returned by request 601. onActivityResult sets it back to null before reading the new
     * extra, so a result without the extra clears the previous choice.
     */
    CouponEntity couponEntity;

    /*
     * 红包
     */
    double red_envelope;//红包
    /**
     * Refreshed from use_amount in getRedEnvelopeTask. addredEnvelopeView receives it as redPrice,
     * which caps what the input box accepts.
     */
    double availableRed_envelope;//可用的红包

    /**
     * addred_envelopell hosts the inflated input view only while the switch is on. red_envelope_ll
     * is the summary row showing the deduction as a negative amount.
     */
    LinearLayout addred_envelopell, red_envelope_ll; //红包布局 
    UISwitchButton red_envelope_MySelfSwitchButton;
    TextView red_envelopePriceTv, red_envelope_ll_tv; //红包金额

    /*
     * 配送提货方式     
     */
    Button dispatching_expressBtn, dispatching_myself_takegoodsBtn, submitBtn;
    /**
     * The express row is visible only when Vendor_id is "1". addmyself_takegoodsLayout holds the
     * pickup-point spinner view while pickup is chosen.
     */
    RelativeLayout dispatching_expressrl; //快速配送
    LinearLayout addmyself_takegoodsLayout; //动态添加自提点

    /*
     * 发票
     */
    LinearLayout invoice_ll, invoice_rl;
    UISwitchButton mySelfSwitchButton;
    TextView paperTv;
    EditText invoice_titleEv;
    RadioButton pc_ComponentsRbtn, consumptive_materialRbtn, detailRbtn, officeRbtn;
    RadioGroup invoiceRadioGroup;

    /*
     * 底部
     */
    TextView totalPriceTv, freight_ratesTv, reality_payTv, scoreTv, reality_pay_detailTv, real_scoreTv;
    /**
     * Sum of cost price times quantity over all cart lines, built once in initView. It is sent as
     * zgoods_cost_amount and used to derive totalprofits.
     */
    double totalCostPrice = 0.00;
    /**
     * totalPrice is the goods total from the Intent, already formatted. It is parsed back to a
     * double for the profit and freight sums and sent as payable_amount and real_amount.
     * real_freight is the freight as a string, "0.00" when free.
     */
    String totalPrice = "", real_freight;

    /*
     * 自提点
     */
    TextView addressTv, dispatchingphoneTv;

    /*
     * 红包积分提示
     */
    TextView red_envelope_score_hint;
    /*
     * 积分
     */
    LinearLayout score_ll, real_score_ll;
    /**
     * Payable amount as a string. The freight parse first sets it to freight plus totalPrice. The
     * submit listener then overwrites it with the text of reality_payTv, so it includes any
     * red-envelope or coupon deduction on screen. Vendor_id comes from the Intent and chooses
     * which delivery and invoice rows appear.
     */
    String reality_pay, Vendor_id;//实际支付

    /**
     * Payable before the red envelope. The red-envelope switch recomputes it on every toggle as
     * reality_pay minus couponPrice, and addredEnvelopeView and its watcher subtract the envelope
     * from it.
     */
    double currentReality_pay;//当前实付金额

    /*
     * 发票内容和标题
     */
    String invoice_title = "", invoice_type = "";
    /**
     * invoice is "1" when an invoice is requested and "0" otherwise. invoice_content and
     * invoice_title are filled from the radio group and title field that addInvoiceView builds.
     */
    String invoice = "", invoice_content = "";
    /**
     * totalPrice minus totalCostPrice, set once in initView and sent as zorder_profits.
     */
    double totalprofits = 0.00;

    /*
     * 配送  自提点
     */
    String order_distribution, order_takeself;
    /**
     * onClick replaces this with a new empty list before each pickup query. getMainAddressTaskData
     * appends to it, and spinner positions index into it.
     */
    ArrayList<DispatchAddressEntity> dispatchingMyselfTakegoodsEntities;
    ArrayList<InvoiceEntity2> invoiceEntities;
    private CityPicker cityPicker;
    String detailAddress;
    /**
     * Province, city and area codes of the chosen address, at indices 0, 1 and 2. They scope the
     * pickup-point query and fill the order address; citystrings holds the matching names at the
     * same indices.
     */
    String[] citycodes = new String[3];
    String[] citystrings = new String[3];
    Spinner spinner;
    AddressEntity addressEntity;
    /**
     * Price type of the last cart line processed in initView: 1 for points, 2 for points plus
     * cash, 3 for cash. getRedEnvelopeTask hides the red-envelope switch for type 1, and the order
     * sends it as integral_type.
     */
    int integral_type;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getData must run before initView, because initView loops over the cart and parses the
        // totalPrice that getData reads from the Intent. addlistener runs last because it attaches
        // listeners to views that initView binds.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.submit_order_new_activity);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View layout = getLayoutInflater().inflate(R.layout.actionbar_view,
                null);
        // Replaces the toolbar's standard title area with actionbar_view; its back and title views
        // are looked up right after.
        getSupportActionBar().setCustomView(layout, params);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

        ((View) findViewById(R.id.actionbar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.order_submit);
        /*
         * 获取數據
         */
        this.getData();
        /*
         * 初始化View
         */
        this.initView();
        /*
         * 添加事件监听
         */
        this.addlistener();
    }

    /*
     * 获取页面需要的数据
     */
    private void getData() {
        // The Intent must carry scoreGoodsTrolleyEntities, UserEntity, totalprice, vendor_id and
        // istrolley in its extras. totalprice must parse as a double and is stored already
        // formatted.
        this.scoreGoodsTrolleyEntities = new ArrayList<ScoreGoodsTrolleyEntity>();
        Intent intent = this.getIntent();
        this.scoreGoodsTrolleyEntities = (ArrayList<ScoreGoodsTrolleyEntity>) intent.getExtras().getSerializable("scoreGoodsTrolleyEntities");
        userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");
        this.totalPrice = ClipboardUtil.formatPrice(Double.parseDouble(intent.getExtras().getString("totalprice")));
        this.Vendor_id = intent.getExtras().getString("vendor_id");
        this.istrolley = intent.getExtras().getString("istrolley");

        // AddressListTask delivers its result on the main thread only after onCreate returns. By
        // then initView has bound the address views and the submit button. That result also
        // dismisses the loading dialog shown here.
        try {
            // 获取地址信息
            new AddressListTask().execute();
            LoadingDialogUtil.showLoadingDialog(ScoreSubmitOrder.this, "正在加载，请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 初始化页面信息
     */
    private void initView() {
        // Shown again while the freight and red-envelope queries started below run. Several result
        // handlers call dismissLoadingDialog.
        LoadingDialogUtil.showLoadingDialog(ScoreSubmitOrder.this, "正在加载请稍候...");
        /*
         * 无地址
         */
        no_addressLayout = (LinearLayout) this.findViewById(R.id.submit_order_activity_no_addressee_ll);
        no_addressTv = (TextView) this.findViewById(R.id.submit_order_activity_no_addressee);
        /*
         * 收件人地址
         */
        addressLayout = (LinearLayout) this.findViewById(R.id.submit_order_activity_addressee_ll);
        receiverTv = (TextView) this.findViewById(R.id.submit_order_activity_addressee_name);
        phoneTv = (TextView) this.findViewById(R.id.submit_order_activity_addressee_phone);
        adressTv = (TextView) this.findViewById(R.id.submit_order_activity_address);
        postscriptEv = (EditText) this.findViewById(R.id.submit_order_activity_postscriptEv);
        addresseeTv = (TextView) this.findViewById(R.id.submit_order_activity_addressee_ashnexTv);

        /*
         * 快配提货
         */
        this.dispatching_expressrl = (RelativeLayout) this.findViewById(R.id.submit_order_activity_dispatching_rl);
        this.dispatching_expressBtn = (Button) this.findViewById(R.id.submit_order_activity_dispatching_expressBtn);
        this.dispatching_myself_takegoodsBtn = (Button) this.findViewById(R.id.submit_order_activity_dispatching_myself_takegoodsBtn);
        this.addmyself_takegoodsLayout = (LinearLayout) this.findViewById(R.id.submit_order_activity_dispatching_myself_takegoods_ll);

        // 送货方式赋值默认
        this.order_takeself = "0";
        // The screen starts in express delivery: pickup point "0", pickup list cleared and hidden,
        // distribution "1", then a query for the express freight. The express button in onClick
        // and the address result in onActivityResult repeat this same reset.
        this.addmyself_takegoodsLayout.removeAllViews();
        this.addmyself_takegoodsLayout.setVisibility(View.GONE);
        this.order_distribution = "1";
        new SearchLogisticsTask().execute();
        /*
         * 快速配送 自提点颜色修改
         */
        this.dispatching_expressBtn.setTextColor(this.getResources().getColor(R.color.red));
        this.dispatching_myself_takegoodsBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));

        this.dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
        this.dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
        /*
         * 发票
         */
        this.invoice_rl = (LinearLayout) this.findViewById(R.id.submit_order_activity_invoice_rl);
        this.mySelfSwitchButton = (UISwitchButton) this.findViewById(R.id.submit_order_activity_invoice_MySelfSwitchButton);
        // The invoice switch starts off. Its listener is attached later in addlistener, so this
        // call starts no invoice query.
        this.mySelfSwitchButton.setChecked(false);

        this.invoice_ll = (LinearLayout) findViewById(R.id.submit_order_activity_invoice_addll);

        // Vendor "1" offers express delivery and invoices and starts with invoice "1". Other
        // vendors hide both rows and send invoice "0".
        if ("1".equals(this.Vendor_id)) {
            this.invoice = "1";
            this.dispatching_expressrl.setVisibility(View.VISIBLE);

            this.invoice_rl.setVisibility(View.VISIBLE);
        } else {
            this.invoice = "0";
            this.dispatching_expressrl.setVisibility(View.GONE);
            this.invoice_rl.setVisibility(View.GONE);
        }
        /*
         * 積分
         */
        this.scoreTv = (TextView) this.findViewById(R.id.submit_order_activity_pay_score);
        this.score_ll = (LinearLayout) this.findViewById(R.id.submit_order_activity_pay_score_rl);
        this.real_score_ll = (LinearLayout) this.findViewById(R.id.submit_order_activity_pay_reality_pay_scorerl);
        this.real_scoreTv = (TextView) this.findViewById(R.id.submit_order_activity_pay_reality_pay_score);
        this.red_envelope_score_hint = (TextView) this.findViewById(R.id.submit_order_activity_red_envelope_amount_tv);
        /*
         * 优惠券
         */
        this.main_coupon_ll = (LinearLayout) this.findViewById(R.id.submit_order_activity_coupon_rl);
        // The coupon selection row stays hidden for points goods, and the coupon deduction row
        // below is hidden until a coupon is applied.
        this.main_coupon_ll.setVisibility(View.GONE);

        this.couponTv = (TextView) this.findViewById(R.id.submit_order_activity_coupon_use);//使用优惠券

        this.couponNumTv = (TextView) this.findViewById(R.id.submit_order_activity_coupon_useNum);

        this.coupon_ll = (LinearLayout) this.findViewById(R.id.submit_order_activity_pay_coupon_rl);
        this.coupon_ll_tv = (TextView) this.findViewById(R.id.submit_order_activity_pay_coupon); //优惠券
        this.coupon_id = "";

        this.coupon_ll.setVisibility(View.GONE); // 默认不显示优惠信息


        /*
         * 红包
         */
        red_envelope_MySelfSwitchButton = (UISwitchButton) this.findViewById(R.id.submit_order_activity_red_envelope_MySelfSwitchButton);
        addred_envelopell = (LinearLayout) this.findViewById(R.id.submit_order_activity_red_envelope_addll); //往该布局动态添加view
        red_envelope_MySelfSwitchButton.setChecked(false); //设置红包开关默认未开启状态
        // The red-envelope switch stays disabled until RedEnvelopeTask returns, because its
        // listener needs availableRed_envelope and a parsed reality_pay.
        red_envelope_MySelfSwitchButton.setEnabled(false);
        this.red_envelope = 0;
        this.availableRed_envelope = 0;
        this.red_envelopePriceTv = (TextView) this.findViewById(R.id.submit_order_activity_red_envelope_amount);

        red_envelope_ll = (LinearLayout) this.findViewById(R.id.submit_order_activity_pay_red_envelope_rl);
        red_envelope_ll_tv = (TextView) this.findViewById(R.id.submit_order_activity_pay_red_envelope); //红包
        // The result arrives after onCreate, when the cart loop below has already set
        // integral_type, which getRedEnvelopeTask checks.
        new RedEnvelopeTask().execute(); //查询红包


        /*
         * 商品详情
         */
        scoreSubmitOrderAdapter = new ScoreSubmitOrderAdapter(this.getApplicationContext());
        fixedListView = (FixedListView) findViewById(R.id.submit_order_activity_goods_listView);

        new ListViewUtil().setListViewHeightToContent(fixedListView);
        fixedListView.setAdapter(scoreSubmitOrderAdapter);

        /*
         * 底部
         */
        this.totalPriceTv = (TextView) this.findViewById(R.id.submit_order_activity_pay_totalprice);
        this.freight_ratesTv = (TextView) this.findViewById(R.id.submit_order_activity_pay_freight_rates);
        this.reality_payTv = (TextView) this.findViewById(R.id.submit_order_activity_pay_reality_pay);
        this.submitBtn = (Button) findViewById(R.id.submit_order_activity_pay_reality_submitBtn);
        // Disabled until the address list query returns, because onAddressListResult is what
        // enables it.
        submitBtn.setEnabled(false);

        // Colors only the last character of the payable label; an empty label is left as it is.
        String strtile = ((TextView) this.findViewById(R.id.submit_order_activity_pay_reality_payTv)).getText().toString();
        if (!TextUtils.isEmpty(strtile)) {
            SpannableString ss1 = new SpannableString(strtile);
            ss1.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.gray_red)),
                    strtile.length() - 1, strtile.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) this.findViewById(R.id.submit_order_activity_pay_reality_payTv)).setText(ss1);
        }
        /*
         * 遍历实体
         */
        for (int i = 0; i < this.scoreGoodsTrolleyEntities.size(); i++) {
            ScoreGoodsTrolleyEntity scoreGoodsTrolleyEntity = this.scoreGoodsTrolleyEntities.get(i);
            // Adds cost price times quantity for each line. For example, cost "12.5" with number
            // "2" adds 25.0. Both strings must parse, or initView throws.
            totalCostPrice += Double.parseDouble(scoreGoodsTrolleyEntity.getCost_price()) * Integer.parseInt(scoreGoodsTrolleyEntity.getNumber());
            ScoreOrderItem scoreOrderItem = new ScoreOrderItem();
            scoreOrderItem.setImgUrl(scoreGoodsTrolleyEntity.getImgUrl());
            scoreOrderItem.setProductName(scoreGoodsTrolleyEntity.getProducts_name());
            scoreOrderItem.setNumber(scoreGoodsTrolleyEntity.getNumber());
            scoreOrderItem.setSpecArray(scoreGoodsTrolleyEntity.getSpec_array());

            // totalScore and the two score texts are assigned per line, not summed, so they end
            // with the last line's value. For example, zintegral "150.0" with number "2" gives
            // 300.
            integral_type = scoreGoodsTrolleyEntity.getIntegral_type();

            String productPriceString = null;
            if (integral_type == 1) { //1代表积分
                this.real_score_ll.setVisibility(View.VISIBLE);
                // The cast to long drops any fraction, so "150.9" displays as 150 points.
                productPriceString = "积分" + (long) Double.parseDouble(scoreGoodsTrolleyEntity.getZintegral());

                this.totalScore = (long) Double.parseDouble(scoreGoodsTrolleyEntity.getZintegral()) * Integer.parseInt(scoreOrderItem.getNumber());

                this.score_ll.setVisibility(View.VISIBLE);
                this.scoreTv.setText("" + (long) Double.parseDouble(scoreGoodsTrolleyEntity.getZintegral()) * Integer.parseInt(scoreOrderItem.getNumber()));
                this.real_scoreTv.setText("" + (long) Double.parseDouble(scoreGoodsTrolleyEntity.getZintegral()) * Integer.parseInt(scoreOrderItem.getNumber()));

            } else if (integral_type == 2) { //2代表积分+金额
                this.real_score_ll.setVisibility(View.VISIBLE);
                // Type 2 shows the cash part from zmoney_integral and the points part from
                // zintegral_money.
                productPriceString = "￥" + scoreGoodsTrolleyEntity.getZmoney_integral()
                        + "+积分" + (long) Double.parseDouble(scoreGoodsTrolleyEntity.getZintegral_money());

                this.totalScore = (long) Double
                        .parseDouble(scoreGoodsTrolleyEntity
                                .getZintegral_money())
                        * Integer.parseInt(scoreOrderItem.getNumber());

                this.score_ll.setVisibility(View.VISIBLE);
                this.scoreTv.setText(""
                        + (long) Double.parseDouble(scoreGoodsTrolleyEntity
                        .getZintegral_money())
                        * Integer.parseInt(scoreOrderItem.getNumber()));
                this.real_scoreTv.setText(""
                        + (long) Double.parseDouble(scoreGoodsTrolleyEntity
                        .getZintegral_money())
                        * Integer.parseInt(scoreOrderItem.getNumber()));
            } else if (integral_type == 3) { // 3代表纯金额
                // Cash-only lines hide both points rows and set totalScore to 0.
                this.real_score_ll.setVisibility(View.GONE);
                this.totalScore = 0;
                this.score_ll.setVisibility(View.GONE);
                productPriceString = "￥" + scoreGoodsTrolleyEntity.getZmoney();
            }
            scoreOrderItem.setPrice(productPriceString);
            // Items go straight into the adapter's own list, and the single notifyDataSetChanged
            // after the loop redraws them once.
            this.scoreSubmitOrderAdapter.getList().add(scoreOrderItem);
        }

        // For example, totalPrice "40.00" with a cost total of 25.0 gives 15.0.
        this.totalprofits = Double.parseDouble(totalPrice)
                - totalCostPrice;

        scoreSubmitOrderAdapter.notifyDataSetChanged();
        // Only the goods total is shown here. Freight and the payable amount appear once the
        // freight query returns.
        this.totalPriceTv.setText("￥" + totalPrice);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:// 返回按钮
                finish();
                break;

            /*
             * 快速配送
             */
            case R.id.submit_order_activity_dispatching_expressBtn:
                // Changing the delivery mode needs an address first. If the address text is empty
                // or the literal "null", a dialog offers to open EdtAddAddressActivity with
                // codeFirstAlt; that result reloads the address and resets to express delivery.
                if (TextUtils.isEmpty(this.adressTv.getText().toString())
                        || "".equals(this.adressTv.getText().toString())
                        || "null".equals(this.adressTv.getText().toString())) {

                    DialogInterface.OnClickListener btnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent intent = new Intent();
                            intent.putExtra("UserEntity", ScoreSubmitOrder.this.userEntity);
                            intent.setClass(ScoreSubmitOrder.this.getApplicationContext(), EdtAddAddressActivity.class);
                            startActivityForResult(intent, ApiConfig.codeFirstAlt);
                        }
                    };
                    // Cancel only closes the dialog, and the current delivery mode stays as it
                    // was.
                    new android.app.AlertDialog.Builder(ScoreSubmitOrder.this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", btnClick).setNegativeButton("取消", null).show();
                } else {
                    // Same reset as in initView, followed by a freight query for distribution "1".
                    this.order_takeself = "0";
                    this.addmyself_takegoodsLayout.removeAllViews();
                    this.addmyself_takegoodsLayout.setVisibility(View.GONE);
                    this.order_distribution = "1";
                    new SearchLogisticsTask().execute();
                    this.dispatching_expressBtn.setTextColor(this.getResources().getColor(R.color.red));
                    this.dispatching_myself_takegoodsBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));

                    this.dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                    this.dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
                }
                break;
            /*
             * 自提点
             */
            case R.id.submit_order_activity_dispatching_myself_takegoodsBtn:
                if (TextUtils.isEmpty(this.adressTv.getText().toString())
                        || "".equals(this.adressTv.getText().toString())
                        || "null".equals(this.adressTv.getText().toString())) {
                    DialogInterface.OnClickListener btnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent intent = new Intent();
                            intent.putExtra("UserEntity", ScoreSubmitOrder.this.userEntity);
                            intent.setClass(ScoreSubmitOrder.this.getApplicationContext(), EdtAddAddressActivity.class);
                            startActivityForResult(intent, ApiConfig.codeFirstAlt);
                        }
                    };
                    new android.app.AlertDialog.Builder(ScoreSubmitOrder.this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", btnClick).setNegativeButton("取消", null).show();
                } else {
                    // Pickup: distribution "3" starts a new freight query. order_takeself keeps
                    // its previous value until a spinner item is selected.
                    this.addmyself_takegoodsLayout.removeAllViews();
                    this.order_distribution = "3";
                    new SearchLogisticsTask().execute();
                    this.addmyself_takegoodsLayout.setVisibility(View.VISIBLE);

                    this.dispatching_expressBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));
                    this.dispatching_myself_takegoodsBtn.setTextColor(this.getResources().getColor(R.color.red));
                    this.dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                    this.dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                    // A fresh list is needed before TakeselfAddressTask runs, because
                    // getMainAddressTaskData appends to it and the spinner indexes into it.
                    this.dispatchingMyselfTakegoodsEntities = new ArrayList<>();
                    //查询自提点地址
                    new TakeselfAddressTask().execute();
                }
                break;

            /*
             * 使用优惠券
             */
            case R.id.submit_order_activity_coupon_use:
                Intent couponIntent = new Intent(ScoreSubmitOrder.this,
                        ScoreSubmitOrder.class);
                couponIntent.putExtra("UserEntity", this.userEntity);
                couponIntent.putExtra("totalPrice", totalPrice);
                couponIntent.putExtra("coupon_id", coupon_id);
                // Request code 601 is read in onActivityResult, which takes a CouponEntity extra
                // and adjusts the payable amount on screen.
                startActivityForResult(couponIntent, 601);
                break;

            default:
                break;
        }
    }

    /*
     * 查询自提点
     */
    @SuppressLint("InflateParams")
    private void addTakegoodsView() {

        try {
            /*
             * 自提点遍历
             */
            String[] strs = new String[this.dispatchingMyselfTakegoodsEntities.size()];

            for (int i = 0; i < this.dispatchingMyselfTakegoodsEntities.size(); i++) {
                DispatchAddressEntity dispatchAddressEntity = this.dispatchingMyselfTakegoodsEntities.get(i);
                String str1 = dispatchAddressEntity.getProvinceName();
                String str2 = dispatchAddressEntity.getCityName();
                String str3 = dispatchAddressEntity.getAreaName();
                String str4 = dispatchAddressEntity.getAddress(); //提货地址
                strs[i] = str1 + (TextUtils.isEmpty(str2) || "null".equals(str2) ? "" : str2) + str3 + str4;
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = (View) inflater.inflate(R.layout.dispatching_myself_takegoods, null);

            this.spinner = (Spinner) view.findViewById(R.id.dispatching_myself_takegoods_address_spinner);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);

            this.spinner.setAdapter(adapter);
            this.addressTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_name);
            this.dispatchingphoneTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_phone);

            // Selecting a point stores its id as order_takeself, which SubmitOrderTask sends as
            // takeself, and fills the detail and phone texts.
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                    DispatchAddressEntity dispatchAddressEntity = ScoreSubmitOrder.this.dispatchingMyselfTakegoodsEntities.get(paramInt);
                    ScoreSubmitOrder.this.order_takeself = dispatchAddressEntity.getId();
                    ScoreSubmitOrder.this.addressTv.setText(dispatchAddressEntity.getProvinceName() + dispatchAddressEntity.getCityName() + dispatchAddressEntity.getAreaName() + dispatchAddressEntity.getAddress());
                    ScoreSubmitOrder.this.dispatchingphoneTv.setText(dispatchAddressEntity.getPhone());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Any exception along the way, such as from a null list, lands in the catch, and then
            // no view is added.
            this.addmyself_takegoodsLayout.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 发票信息
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void addInvoiceView() {

        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = (View) inflater.inflate(R.layout.draw_invoice, null);

            this.paperTv = (TextView) view.findViewById(R.id.draw_invoice_invoice_type_paper);

            this.invoice_titleEv = (EditText) view.findViewById(R.id.draw_invoice_invoice_title);

            this.invoiceRadioGroup = (RadioGroup) view.findViewById(R.id.draw_invoice_invoice_content_radioGroup);
            // invoice_type is reset to "" by the invoice switch and set here when the invoice view
            // is built.
            invoice_type = "纸质发票";

            // One radio button per invoice entry, inserted at index i, so child i lines up with
            // invoiceEntities entry i. The change listener relies on that match.
            for (int i = 0; i < this.invoiceEntities.size(); i++) {
                InvoiceEntity2 invoiceEntity = this.invoiceEntities.get(i);
                RadioButton pc_ComponentsRbtn = new RadioButton(this);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                pc_ComponentsRbtn.setLayoutParams(layoutParams);
                pc_ComponentsRbtn.setText(invoiceEntity.getContext());
                pc_ComponentsRbtn.setTextColor(this.getResources()
                        .getColor(R.color.order_item_textSize));

                pc_ComponentsRbtn.setTextSize(15.0f);
                this.invoiceRadioGroup.addView(pc_ComponentsRbtn, i);
            }

            // The default button is checked before the listener is attached, so invoice_content is
            // set to the first entry by hand. With an empty list, getChildAt(0) returns null, the
            // catch swallows the exception and no view is added.
            RadioButton default_rbo = (RadioButton) this.invoiceRadioGroup.getChildAt(0);
            default_rbo.setChecked(true);
            this.invoice_content = this.invoiceEntities.get(0).getContext();

            this.invoiceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Finds the index of the checked button and takes the text of the entry at
                    // that index.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        RadioButton rbo = (RadioButton) group.getChildAt(i);
                        if (checkedId == rbo.getId()) {//id相等
                            ScoreSubmitOrder.this.invoice_content = ScoreSubmitOrder.this.invoiceEntities.get(i).getContext();
                        }
                    }
                }

            });

            this.invoice_titleEv.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The title is stored after every edit, so the last typed value is what gets
                    // sent.
                    ScoreSubmitOrder.this.invoice_title = s.toString();
                }
            });
            this.invoice_ll.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 红包布局view
     */
    @SuppressLint("InflateParams")
    private void addredEnvelopeView(final double redPrice) { //redPrice - 用户可使用的红包余额

        // Inflates the red-envelope input, then pre-fills it with the smaller of
        // currentReality_pay and redPrice. The watcher is attached before the pre-fill, so that
        // setText also runs the watcher once.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = (View) inflater.inflate(R.layout.submit_order_preferential, null);
        final EditText useEv = (EditText) view.findViewById(R.id.submit_order_preferential_useEv);

        useEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();//用户输入的字符串

                // Empty text or a lone "." counts as 0, so the user can clear the box or start a
                // decimal without a parse exception.
                if (!TextUtils.isEmpty(string) && !"".equals(string) && !".".equals(string)) {
                    ScoreSubmitOrder.this.red_envelope = Double.parseDouble(string); //用户输入的红包金额
                } else {
                    ScoreSubmitOrder.this.red_envelope = 0;
                }

                // Over the limit, the value falls back to the full available amount and is written
                // back into the box. That setText runs the watcher again with a value not above
                // redPrice, so it ends in the last branch. For example, with 30 available, typing
                // 50 gives 30.
                if (ScoreSubmitOrder.this.red_envelope > redPrice) {//输入的金额大于用户的红包余额(用户可使用的红包余额)
                    ScoreSubmitOrder.this.red_envelope = ScoreSubmitOrder.this.availableRed_envelope; //重新使用可使用的金额
                    useEv.setText(ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));
                    ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥0.00");
                    showToast("亲,您的可用金额不足，请重新输入...");
                } else if (ScoreSubmitOrder.this.red_envelope < 0) {//输入的金额小于0
                    ScoreSubmitOrder.this.red_envelope = 0;
                    useEv.setText("0");
                    ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.availableRed_envelope));
                    showToast("请输入一个大于零的金额...");
                } else {
                    // For example, payable 48.0 with 20 typed shows 28. Payable 25.0 with 30 typed
                    // goes negative, so 0.00 is shown.
                    double currentRealityPay = ScoreSubmitOrder.this.currentReality_pay - ScoreSubmitOrder.this.red_envelope; //当前实付金额 - 红包金额 = 实际应付金额

                    ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.VISIBLE);
                    ScoreSubmitOrder.this.red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));
                    //这里的可用红包金额为当前可用的红包余额 = 用户可用的红包余额 - 输入的红包金额
                    ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.availableRed_envelope - ScoreSubmitOrder.this.red_envelope));
                    if (currentRealityPay < 0) {
                        ScoreSubmitOrder.this.reality_payTv.setText("0.00");
                    } else {
                        ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(currentRealityPay));
                    }
                }
            }
        });
        // Pre-fill examples: payable 48.0 with an envelope of 60 uses 48, shows 0.00 payable and
        // 12.0 left; payable 48.0 with an envelope of 30 uses 30, shows 18 payable and 0.00 left.
        if (this.currentReality_pay < redPrice) { //当前的实际应付金额小于红包余额
            useEv.setText(ClipboardUtil.formatPrice(this.currentReality_pay));
            ScoreSubmitOrder.this.red_envelope = currentReality_pay;
            ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + (redPrice - ScoreSubmitOrder.this.currentReality_pay));
            double currentRealityPay = ScoreSubmitOrder.this.currentReality_pay - ScoreSubmitOrder.this.red_envelope; //当前实付金额 - 红包金额
            ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.VISIBLE);
            ScoreSubmitOrder.this.red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));

            if (currentRealityPay < 0) {
                ScoreSubmitOrder.this.reality_payTv.setText("0.00");
            } else {
                ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(currentRealityPay));
            }
        } else {//实际应付金额大于或等于红包余额
            useEv.setText(ClipboardUtil.formatPrice(redPrice));
            ScoreSubmitOrder.this.red_envelope = redPrice;
            ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥0.00");
            double currentRealityPay = ScoreSubmitOrder.this.currentReality_pay - ScoreSubmitOrder.this.red_envelope; //当前实付金额 - 红包金额
            ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.VISIBLE);
            ScoreSubmitOrder.this.red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));

            if (currentRealityPay < 0) {
                ScoreSubmitOrder.this.reality_payTv.setText("0.00");
            } else {
                ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(currentRealityPay));
            }
        }
        // The view is added only after its amounts are set, so it appears already filled.
        this.addred_envelopell.addView(view);
    }

    /*
     * 事件监听
     */
    private void addlistener() {
        // Coupons are not offered for points goods, so the coupon row only shows this notice.
        this.couponNumTv.setVisibility(View.VISIBLE);
        this.couponTv.setText("积分商品暂不能使用");


        this.dispatching_expressBtn.setOnClickListener(this);
        this.dispatching_myself_takegoodsBtn.setOnClickListener(this);
        this.mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The invoice fields are cleared first, so turning the switch on or off always
                // starts from an empty invoice.
                ScoreSubmitOrder.this.invoice_content = "";
                ScoreSubmitOrder.this.invoice_title = "";
                ScoreSubmitOrder.this.invoice_type = "";
                // Without an address the switch change is not kept. The dialog's confirm button
                // turns it off, removes the invoice view and sets invoice "0" before opening the
                // address editor.
                if (TextUtils.isEmpty(adressTv.getText().toString())
                        || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener btnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            mySelfSwitchButton.setChecked(false);
                            invoice_ll.removeAllViews();
                            invoice_ll.setVisibility(View.GONE);
                            invoice = "0";
                            Intent intent = new Intent();
                            intent.putExtra("UserEntity", userEntity);
                            intent.setClass(
                                    ScoreSubmitOrder.this
                                            .getApplicationContext(),
                                    EdtAddAddressActivity.class);
                            startActivityForResult(intent,
                                    ApiConfig.codeFirstAlt);

                        }
                    };

                    new AlertDialog.Builder(ScoreSubmitOrder.this)
                            .setMessage("您还没有选择收货地址，是否需要新增")
                            .setPositiveButton("确定", btnClick).setNegativeButton(
                                    "取消", null).show();
                } else {
                    if (isChecked) {
                        ScoreSubmitOrder.this.invoice_ll
                                .setVisibility(View.VISIBLE);
                        ScoreSubmitOrder.this.invoice = "1";
                        // Queries the invoice content options. An empty result turns the switch
                        // back off in getSearchInvoiceTaskData.
                        new SearchInvoiceTask().execute();
                    } else {
                        ScoreSubmitOrder.this.invoice_ll.removeAllViews();
                        ScoreSubmitOrder.this.invoice_ll
                                .setVisibility(View.GONE);
                        ScoreSubmitOrder.this.invoice = "0";
                    }
                }
            }
        });

        /*
         * 使用红包开关
         */
        this.red_envelope_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // currentReality_pay is recomputed as reality_pay minus couponPrice on every
                // toggle. reality_pay must already hold a number, which the freight query sets.
                ScoreSubmitOrder.this.red_envelope = 0; //红包金额
                ScoreSubmitOrder.this.currentReality_pay = Double.parseDouble(ScoreSubmitOrder.this.reality_pay) - couponPrice - ScoreSubmitOrder.this.red_envelope; //实际支付当前支付的金额 = 实际支付 - 优惠券金额 - 当前的红包余额

                if (isChecked) {
                    // With no balance, the toast shows and the switch is set back off.
                    if (ScoreSubmitOrder.this.availableRed_envelope == 0) { //没有可用红包余额
                        showToast("您暂时没有可用红包余额");
                        ScoreSubmitOrder.this.red_envelope_MySelfSwitchButton.setChecked(false);
                    } else {
                        ScoreSubmitOrder.this.addred_envelopell.setVisibility(View.VISIBLE);
                        // addredEnvelopeView already picks and shows the amount. The branches
                        // below recompute the same result: the smaller of the balance and the
                        // payable.
                        ScoreSubmitOrder.this.addredEnvelopeView(ScoreSubmitOrder.this.availableRed_envelope);
                        if (ScoreSubmitOrder.this.availableRed_envelope > ScoreSubmitOrder.this.currentReality_pay) { //可用红包余额大于当前实付金额
                            ScoreSubmitOrder.this.red_envelope = ScoreSubmitOrder.this.currentReality_pay;
                            double currentRealityPay = ScoreSubmitOrder.this.currentReality_pay - ScoreSubmitOrder.this.red_envelope;
                            ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.VISIBLE);
                            ScoreSubmitOrder.this.red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));
                            ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.availableRed_envelope - ScoreSubmitOrder.this.red_envelope));
                            if (currentRealityPay < 0) {
                                ScoreSubmitOrder.this.reality_payTv.setText("0.00");
                            } else {
                                ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(currentRealityPay));
                            }
                        } else {
                            //可用红包余额小于或等于当前实付金额
                            ScoreSubmitOrder.this.red_envelope = ScoreSubmitOrder.this.availableRed_envelope;
                            double currentRealityPay = ScoreSubmitOrder.this.currentReality_pay - ScoreSubmitOrder.this.red_envelope; //当前实付金额 - 红包金额
                            ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.VISIBLE);
                            ScoreSubmitOrder.this.red_envelope_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.red_envelope));
                            ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.availableRed_envelope - ScoreSubmitOrder.this.red_envelope));
                            if (currentRealityPay < 0) {
                                ScoreSubmitOrder.this.reality_payTv.setText("0.00");
                            } else {
                                ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(currentRealityPay));
                            }
                        }
                    }
                } else {
                    // Switching off drops the deduction, removes the input view and shows
                    // currentReality_pay, which here equals reality_pay minus couponPrice.
                    ScoreSubmitOrder.this.red_envelope = 0;
                    ScoreSubmitOrder.this.red_envelope_ll.setVisibility(View.GONE);
                    //恢复显示全部可用红包余额
                    ScoreSubmitOrder.this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(ScoreSubmitOrder.this.availableRed_envelope));
                    ScoreSubmitOrder.this.red_envelope_MySelfSwitchButton.setChecked(false);
                    ScoreSubmitOrder.this.addred_envelopell.removeAllViews();
                    ScoreSubmitOrder.this.addred_envelopell.setVisibility(View.GONE);
                    ScoreSubmitOrder.this.reality_payTv.setText(ClipboardUtil.formatPrice(ScoreSubmitOrder.this.currentReality_pay));
                }
            }
        });

        this.submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting needs an address on screen, then a non-empty name, phone and
                // detailAddress, then a delivery mode. Only when all three checks pass is the
                // order sent.
                if (TextUtils.isEmpty(adressTv.getText().toString())
                        || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener btnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            Intent intent = new Intent();
                            intent.putExtra("UserEntity", userEntity);
                            intent.setClass(
                                    ScoreSubmitOrder.this
                                            .getApplicationContext(),
                                    EdtAddAddressActivity.class);
                            startActivityForResult(intent,
                                    ApiConfig.codeFirstAlt);

                        }
                    };

                    new AlertDialog.Builder(ScoreSubmitOrder.this)
                            .setMessage("您还没有选择收货地址，是否需要新增")
                            .setPositiveButton("确定", btnClick).setNegativeButton(
                                    "取消", null).show();
                } else {
                    String orderName = receiverTv.getText().toString();
                    String orderPhone = phoneTv.getText().toString();
                    String orderAddress = detailAddress;
                    String postscrip = postscriptEv.getText().toString();
                    // The amount is taken as displayed, so any red-envelope or coupon deduction on
                    // screen is sent as order_amount and passed on to payment.
                    reality_pay = reality_payTv.getText().toString();
                    if (TextUtils.isEmpty(orderName)
                            || TextUtils.isEmpty(orderPhone)
                            || TextUtils.isEmpty(orderAddress)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "请点击添加收件人地址").sendToTarget();
                    } else if (TextUtils.isEmpty(ScoreSubmitOrder.this.order_distribution)
                            || "".equals(ScoreSubmitOrder.this.order_distribution)
                            || "null".equals(ScoreSubmitOrder.this.order_distribution)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "请选择提货方式").sendToTarget();
                    } else {
                        new SubmitOrderTask().execute(orderName, orderPhone, orderAddress, postscrip);
                        // Disabled while the request runs so a second submit cannot start.
                        // getData(String) enables it again.
                        submitBtn.setEnabled(false);
                    }
                }
            }
        });

        // The no-address prompt opens the address editor and the address row opens the address
        // list. Both use codeFirstAlt, so their results share the same handling in
        // onActivityResult.
        this.no_addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("UserEntity", ScoreSubmitOrder.this.userEntity);
                intent.setClass(ScoreSubmitOrder.this.getApplicationContext(), EdtAddAddressActivity.class);
                ScoreSubmitOrder.this
                        .startActivityForResult(intent, ApiConfig.codeFirstAlt);
            }
        });

        this.addresseeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("UserEntity", ScoreSubmitOrder.this.userEntity);
                intent.setClass(ScoreSubmitOrder.this.getApplicationContext(),
                        AddressActivity.class);
                ScoreSubmitOrder.this
                        .startActivityForResult(intent, ApiConfig.codeFirstAlt);
            }
        });
    }

    // 自提点
    public class TakeselfAddressTask extends AsyncTask<String, Integer, String> {

        /**
         * doInBackground runs the network call off the main thread, and onPostExecute then parses
         * the reply on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return this.requestTakeselfAddresses(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onTakeselfResult(result);
        }

        /**
         * Queries pickup points for the current address's province, city and area codes and the
         * seller. setAddressData or onActivityResult supply citycodes, so an address must have
         * been chosen first.
         */
        protected String requestTakeselfAddresses(String... params) {
            String content = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("addressAction", "get_takeself");
                jsonObject.put("province", ScoreSubmitOrder.this.citycodes[0]);
                jsonObject.put("city", ScoreSubmitOrder.this.citycodes[1]);
                jsonObject.put("area", ScoreSubmitOrder.this.citycodes[2]);
                jsonObject.put("seller_id",
                        ScoreSubmitOrder.this.userEntity.getSeller_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            SoapClient soapClient = new SoapClient();
            content = soapClient.postSoap(json, ApiConfig.mainAddressAltMethod,
                    ApiConfig.addressServiceUrlAlt);
            return content;
        }

        protected void onTakeselfResult(String result) {
            getMainAddressTaskData(result);
        }

    }

    // 解析自提点数据
    private void getMainAddressTaskData(String content) {
        try {
            // The loading dialog is dismissed before parsing, so it closes even if parsing throws.
            LoadingDialogUtil.dismissLoadingDialog();
            JSONObject jsonObject = new JSONObject(content);
            // On success, each Data entry becomes a DispatchAddressEntity appended to the list
            // created in onClick, and the spinner view is then built. An empty Data shows a
            // message and adds nothing.
            if (jsonObject.has("Message")
                    && jsonObject.getString("Message").equals("成功")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                String Data = jsonObject.getString("Data");
                if (TextUtils.isEmpty(Data) || "".equals(Data)
                        || "[]".equals(Data)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(
                            0, "该地区暂时没有自提点").sendToTarget();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonArrayJSON = jsonArray.getJSONObject(i);
                        DispatchAddressEntity dispatchAddressEntity = new DispatchAddressEntity();
                        dispatchAddressEntity.setAddress(jsonArrayJSON
                                .getString("address"));
                        dispatchAddressEntity.setAreaName(jsonArrayJSON
                                .getString("area_name"));
                        dispatchAddressEntity.setArea(jsonArrayJSON
                                .getString("area"));
                        dispatchAddressEntity.setCityName(jsonArrayJSON
                                .getString("city_name"));
                        dispatchAddressEntity
                                .setCity(jsonArrayJSON.getString("city"));
                        dispatchAddressEntity.setId(jsonArrayJSON.getString("id"));
                        dispatchAddressEntity.setMobile(jsonArrayJSON
                                .getString("mobile"));
                        dispatchAddressEntity
                                .setPhone(jsonArrayJSON.getString("phone"));
                        dispatchAddressEntity.setProvinceName(jsonArrayJSON
                                .getString("province_name"));
                        dispatchAddressEntity.setProvince(jsonArrayJSON
                                .getString("province"));
                        this.dispatchingMyselfTakegoodsEntities
                                .add(dispatchAddressEntity);
                    }
                    this.addTakegoodsView();
                }
            } else {
                // Any other Message is shown as a toast.
                if (jsonObject.has("Message")
                        && jsonObject.getString("Message").equals("数据错误")) {
                    showToast(jsonObject.getString("Message"));
                } else {
                    showToast(jsonObject.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发票
    public class SearchInvoiceTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return this.requestInvoice(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onInvoiceResult(result);
        }

        /**
         * Requests the invoice content options for the seller.
         */
        protected String requestInvoice(String... params) {
            String json = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("orderAction", "search_invoice");
                jsonObject.put("seller_id",
                        ScoreSubmitOrder.this.userEntity.getSeller_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = jsonObject.toString();
            SoapClient soapClient = new SoapClient();
            String content = soapClient.postSoap(json,
                    ApiConfig.orderActionMainMethod,
                    ApiConfig.orderServiceUrlAlt);
            return content;
        }

        protected void onInvoiceResult(String result) {
            // The reply goes to the parser even when it is null; the parser ignores null.
            LoadingDialogUtil.dismissLoadingDialog();
            getSearchInvoiceTaskData(result);
        }
    }

    // 解析发票内容
    private void getSearchInvoiceTaskData(String content) {
        try {
            // A null reply, from a failed request, is ignored.
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("Message")
                        && jsonObject.getString("Message").equals("成功")) {

                    String Data = jsonObject.getString("Data");
                    if (!TextUtils.isEmpty(Data) && !"".equals(Data)
                            && !"null".equals(Data) && !"[]".equals(Data)) {
                        // Each entry needs id and context. An entry missing either is skipped by
                        // the inner catch, and the others are kept.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        this.invoiceEntities = new ArrayList<InvoiceEntity2>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str = jsonArray.get(i).toString();
                            JSONObject jsonArrayJSON = new JSONObject(str);
                            try {
                                InvoiceEntity2 invoiceEntity = new InvoiceEntity2();
                                invoiceEntity.setId(jsonArrayJSON.getString("id"));
                                invoiceEntity.setContext(jsonArrayJSON.getString("context"));
                                this.invoiceEntities.add(invoiceEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.addInvoiceView();
                    } else {

                        // With no invoice content available, all invoice state goes back to off,
                        // as if the switch had never been turned on.
                        ScoreSubmitOrder.this.invoice_content = "";
                        ScoreSubmitOrder.this.invoice_title = "";
                        ScoreSubmitOrder.this.invoice_type = "";

                        ScoreSubmitOrder.this.invoice = "0";
                        mySelfSwitchButton.setChecked(false);
                        invoice_ll.removeAllViews();
                        invoice_ll.setVisibility(View.GONE);

                        MaisidiApplication.getInstance().handler.obtainMessage(
                                0, "本产品暂时不提供发票")
                                .sendToTarget();
                    }
                } else {
                    if (jsonObject.has("Message")
                            && jsonObject.getString("Message").equals("数据错误")) {
                        showToast(jsonObject.getString("Message"));
                    } else {
                        showToast(jsonObject.getString("Message"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询配送方式和运费
    public class SearchLogisticsTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return this.requestLogistics(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onLogisticsResult(result);
        }

        /**
         * Sends the current order_distribution as id, so the freight matches the delivery mode set
         * when the task runs. Without a network the result is null, and the parser ignores it.
         */
        protected String requestLogistics(Integer... params) {
            String content = null;
            try {
                boolean hasInternet1 = NetworkUtil.isNetworkConnected();
                boolean hasInternet2 = NetworkUtil.isNetworkAvailable();
                // Either connectivity check passing is enough to send the request.
                if (hasInternet1 || hasInternet2) {
                    JSONObject json = new JSONObject();
                    json.put("orderAction", "search_logistics");
                    json.put("id", order_distribution);
                    json.put("seller_id",
                            ScoreSubmitOrder.this.userEntity.getSeller_id());
                    String data = json.toString();
                    SoapClient soapClient = new SoapClient();
                    content = soapClient.postSoap(data,
                            ApiConfig.orderActionMainMethod,
                            ApiConfig.orderServiceUrlAlt);
                } else {
                    ScoreSubmitOrder.this.showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }

        /**
         * Closes the loading dialog shown in getData or initView before parsing.
         */
        protected void onLogisticsResult(String result) {
            LoadingDialogUtil.dismissLoadingDialog();
            getSearchLogisticsTask(result);
        }
    }

    // 解析运费
    private void getSearchLogisticsTask(String content) {
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("Message")
                        && jsonObject.getString("Message").equals("成功")) {

                    String Data = jsonObject.getString("Data");

                    // An empty or "null" Data is treated as free shipping.
                    if (TextUtils.isEmpty(Data) || "null".equals(Data)) {
                        Data = "0.00";
                    }

                    // Only these three spellings show the free-shipping label. Any other value is
                    // formatted and shown as a charge.
                    if (Data.equals("0.00") || "0".equals(Data)
                            || "0.0".equals(Data)) {
                        freight_ratesTv.setText("免运费");
                        real_freight = "0.00";
                    } else {
                        real_freight = ClipboardUtil.formatPrice(Double
                                .parseDouble(Data));
                        freight_ratesTv.setText("+￥" + real_freight);
                    }
                    // For example, Data "8" with totalPrice "40.00" gives 48.0, formatted into
                    // reality_pay and the payable text. This replaces any deduction shown before.
                    reality_pay = ClipboardUtil.formatPrice(Double
                            .parseDouble(Data)
                            + Double.parseDouble(totalPrice));
                    reality_payTv.setText(reality_pay);
                } else {
                    if (jsonObject.has("Message")
                            && jsonObject.getString("Message").equals("数据错误")) {
                        showToast(jsonObject.getString("Message"));
                    } else {
                        showToast(jsonObject.getString("Message"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提交订单
    public class SubmitOrderTask extends AsyncTask<String, Integer, String> {
        private String logTag = this.getClass().getSimpleName();

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... params) {
            return this.requestSubmitOrder(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onSubmitResult(result);
        }

        @SuppressLint("NewApi")
        protected String requestSubmitOrder(String... params) {
            String content = null;
            try {
                JSONObject subJsonObject = null;
                boolean hasInternet1 = NetworkUtil.isNetworkConnected();
                boolean hasInternet2 = NetworkUtil.isNetworkAvailable();
                if (hasInternet1 || hasInternet2) {
                    // The params arrive in the order name, phone, address, postscript, as passed
                    // by the submit listener.
                    String accept_name = params[0];
                    String mobile = params[1];
                    String address = params[2];
                    String postscript = params[3];
                    // addressEntity is rebuilt here from the form and the stored codes and names,
                    // and later passed to PayActivity.
                    ScoreSubmitOrder.this.addressEntity = new AddressEntity();
                    ScoreSubmitOrder.this.addressEntity.setAccept_name(accept_name);
                    ScoreSubmitOrder.this.addressEntity.setMobile(mobile);
                    ScoreSubmitOrder.this.addressEntity.setProvince(citycodes[0]);
                    ScoreSubmitOrder.this.addressEntity.setCity(citycodes[1]);
                    ScoreSubmitOrder.this.addressEntity.setArea(citycodes[2]);
                    ScoreSubmitOrder.this.addressEntity.setProvince_name(citystrings[0]);
                    ScoreSubmitOrder.this.addressEntity.setCity_name(citystrings[1]);
                    ScoreSubmitOrder.this.addressEntity.setArea_name(citystrings[2]);
                    ScoreSubmitOrder.this.addressEntity.setPostscript(postscript);
                    ScoreSubmitOrder.this.addressEntity.setAddress(detailAddress);

                    JSONObject json = new JSONObject();

                    JSONObject orderJsonObject = new JSONObject();
                    orderJsonObject.put("usertype", "0");
                    orderJsonObject.put("user_id",
                            ScoreSubmitOrder.this.userEntity.getSeller_id());
                    orderJsonObject.put("accept_name", accept_name);
                    orderJsonObject.put("pay_type", "1");
                    orderJsonObject.put("postcode", "518000");
                    orderJsonObject.put("province", citycodes[0]);
                    orderJsonObject.put("city", citycodes[1]);
                    orderJsonObject.put("area", citycodes[2]);
                    orderJsonObject.put("address", address);
                    orderJsonObject.put("mobile", mobile);
                    orderJsonObject.put("postscript", postscript);
                    // payable_amount and real_amount carry the goods total, both freight fields
                    // carry real_freight, and order_amount carries the displayed payable.
                    orderJsonObject.put("payable_amount", totalPrice);
                    orderJsonObject.put("real_amount", totalPrice);
                    orderJsonObject.put("payable_freight", real_freight);
                    orderJsonObject.put("real_freight", real_freight);
                    orderJsonObject.put("order_amount", reality_pay);
                    orderJsonObject.put("zseller_id",
                            ScoreSubmitOrder.this.userEntity.getSeller_id());
                    orderJsonObject.put("zorder_profits",
                            ScoreSubmitOrder.this.totalprofits);
                    orderJsonObject.put("zgoods_cost_amount",
                            ScoreSubmitOrder.this.totalCostPrice);
                    orderJsonObject.put("invoice", invoice);
                    orderJsonObject.put("invoice_title", invoice_title);
                    orderJsonObject.put("invoice_type", invoice_content);
                    orderJsonObject.put("invoice_content", invoice_content);

                    orderJsonObject.put("distribution", order_distribution);
                    orderJsonObject.put("takeself", order_takeself);
                    orderJsonObject.put("vendor_id", Vendor_id);//供应商
                    orderJsonObject.put("integral_type", integral_type);//订单类型（1为积分，2为积分+金额）
                    json.put("order", orderJsonObject);

                    // One goods entry per cart line, with the cost price as both goods_price and
                    // real_price and the spec array passed through as given.
                    JSONArray jsonArray = new JSONArray();

                    for (int i = 0; i < scoreGoodsTrolleyEntities.size(); i++) {
                        ScoreGoodsTrolleyEntity scoreGoodsTrolleyEntity = scoreGoodsTrolleyEntities.get(i);
                        subJsonObject = new JSONObject();
                        subJsonObject.put("product_id",
                                scoreGoodsTrolleyEntity.getProducts_id());
                        subJsonObject.put("goods_id",
                                scoreGoodsTrolleyEntity.getGoods_id());
                        subJsonObject.put("goods_price",
                                scoreGoodsTrolleyEntity.getCost_price());
                        subJsonObject.put("real_price",
                                scoreGoodsTrolleyEntity.getCost_price());
                        subJsonObject.put("goods_nums",
                                scoreGoodsTrolleyEntity.getNumber());
                        subJsonObject.put("goods_array",
                                scoreGoodsTrolleyEntity.getSpec_array());
                        jsonArray.put(subJsonObject);
                    }
                    json.put("goods", jsonArray);

                    /*
                     * 支付信息：红包金额、优惠券
                     */
                    JSONObject subJsonObject2 = new JSONObject();

                    // The pay object carries red_amount only when a deduction is set and coupon_id
                    // only when a coupon was chosen; otherwise it is sent empty.
                    if (red_envelope != 0.00) {
                        subJsonObject2.put("red_amount", red_envelope);
                    }
                    if (!coupon_id.isEmpty() && !"".equals(coupon_id)) {
                        subJsonObject2.put("coupon_id", coupon_id);
                    }
                    json.put("pay", subJsonObject2);

                    String data = json.toString();
                    SoapClient soapClient = new SoapClient();
                    content = soapClient.postSoap(
                            data,
                            ApiConfig.insertOrderInfoMethod,
                            ApiConfig.orderServiceUrlAlt);
                } else {
                    ScoreSubmitOrder.this.showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }

        protected void onSubmitResult(String result) {
            getData(result);
        }
    }

    private void getData(String content) {
        try {
            // The dialog and button are restored before parsing, so they recover on any outcome,
            // including a null or malformed reply that throws into the catch.
            LoadingDialogUtil.dismissLoadingDialog();
            submitBtn.setEnabled(true);
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("Message")
                    && jsonObject.getString("Message").equals("成功")) {
                String Data = jsonObject.getString("Data");
                // Data is itself a JSON string holding orderId, orderNo and pay_orderId.
                JSONObject subjsonObject = new JSONObject(Data);
                String orderId = subjsonObject.getString("orderId");
                String orderNo = subjsonObject.getString("orderNo");
                String pay_orderId = subjsonObject.getString("pay_orderId");
                Intent intent = new Intent();
                intent.putExtra("totalPrice", reality_pay);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("pay_orderId", pay_orderId);
                intent.putExtra("UserEntity", userEntity);
                intent.putExtra("AddressEntity", addressEntity);
                intent.putExtra("totalScore", totalScore);
                intent.putExtra("distinguish",
                        "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
                // Starts SellerBasicInfoService after a successful order, before PayActivity
                // opens.
                this.startService(new Intent(this, SellerBasicInfoService.class));
                intent.putExtra("ordertype", 0);
                intent.setClass(getApplicationContext(), PayActivity.class);
                startActivity(intent);
                showToastCustom("订单提交成功");
            } else {
                if (jsonObject.has("Message")
                        && jsonObject.getString("Message").equals("数据错误")) {
                    showToast(jsonObject.getString("Message"));
                } else {
                    showToast(jsonObject.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取地址列表异步类
     */
    public class AddressListTask extends
            AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return this.requestAddressList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onAddressListResult(result);
        }

        /**
         * Fetches the buyer's saved addresses by seller id. Without a network the result is null.
         */
        protected String requestAddressList(Integer... params) {

            String json = null;
            try {
                boolean hasInternet1 = NetworkUtil.isNetworkConnected();
                boolean hasInternet2 = NetworkUtil.isNetworkAvailable();
                if (hasInternet1 || hasInternet2) {
                    JSONObject subJsonObject = new JSONObject();
                    subJsonObject.put("addressAction", "getuser_address");
                    subJsonObject.put("user_id",
                            ScoreSubmitOrder.this.userEntity.getSeller_id());
                    String data = subJsonObject.toString();
                    SoapClient soapClient = new SoapClient();
                    json = soapClient.postSoap(data,
                            ApiConfig.mainAddressAltMethod,
                            ApiConfig.addressServiceUrlAlt);
                } else {
                    ScoreSubmitOrder.this.showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void onAddressListResult(String result) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Submit is enabled whether or not an address came back, because the submit listener
            // checks for one itself.
            submitBtn.setEnabled(true);
            parseAddressList(result);
        }

        @SuppressLint("NewApi")
        private void parseAddressList(String json) {
            try {
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("Message")
                            && jsonObject.getString("Message").equals("成功")) {
                        String Data = jsonObject.getString("Data");
                        // A non-empty Data switches to the address layout and parses each entry.
                        // An empty or "null" Data shows the add-address prompt.
                        if (!Data.isEmpty() && !"".equals(Data)
                                && !"null".equals(Data)) {
                            no_addressLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.VISIBLE);
                            addresseeTv.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("Data");
                            addressEntitylist = new ArrayList<AddressEntity>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String str = jsonArray.get(i).toString();
                                JSONObject jsonObject2 = new JSONObject(str);
                                try {
                                    AddressEntity entity = new AddressEntity();
                                    entity.setAddress(jsonObject2
                                            .getString("address"));
                                    entity.setAccept_name(jsonObject2
                                            .getString("accept_name"));
                                    entity.setCountry(jsonObject2
                                            .getString("country"));
                                    entity.setDefaultNum((jsonObject2
                                            .getString("default")));
                                    entity.setId(jsonObject2.getString("id"));
                                    entity.setMobile(jsonObject2
                                            .getString("mobile"));
                                    entity.setProvince(jsonObject2
                                            .getString("province"));
                                    entity.setCity(jsonObject2
                                            .getString("city"));
                                    entity.setArea(jsonObject2
                                            .getString("area"));
                                    entity.setTelphone(jsonObject2
                                            .getString("telphone"));
                                    entity.setZip(jsonObject2.getString("zip"));
                                    // The name fields are optional in the reply and become null
                                    // when absent.
                                    entity.setProvince_name(jsonObject2
                                            .has("province_name") ? jsonObject2
                                            .getString("province_name") : null);
                                    entity.setCity_name(jsonObject2
                                            .has("city_name") ? jsonObject2
                                            .getString("city_name") : null);
                                    entity.setArea_name(jsonObject2
                                            .has("area_name") ? jsonObject2
                                            .getString("area_name") : null);
                                    addressEntitylist.add(entity);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // setAddressData runs after each parsed entry, so the address on
                                // screen is refreshed as the list grows and finally matches the
                                // full list.
                                setAddressData();
                            }
                        } else {

                            no_addressLayout.setVisibility(View.VISIBLE);
                            addressLayout.setVisibility(View.GONE);
                            addresseeTv.setVisibility(View.GONE);

                        }
                    } else {
                        if (jsonObject.has("Message")
                                && jsonObject.getString("Message").equals(
                                "数据错误")) {
                            String s = jsonObject.getString("Message");
                            showToast(s);
                        } else {
                            String s = jsonObject.getString("Message");
                            showToast(s);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setAddressData() {
        // A null or empty list shows the add-address prompt and returns without touching the
        // stored address fields.
        if (addressEntitylist == null || addressEntitylist.size() == 0) {
            no_addressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            addresseeTv.setVisibility(View.GONE);
            return;
        }
        no_addressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        addresseeTv.setVisibility(View.VISIBLE);

        try {
            // Each pass writes the same fields: an entry with a non-zero default flag applies
            // itself, and any other entry applies the first one. The final pass decides, so flags
            // [0, 1] show entry 1 and flags [1, 0] show entry 0. A non-numeric flag throws into
            // the outer catch and stops the loop.
            for (int i = 0; i < addressEntitylist.size(); i++) {
                if (Integer.parseInt(addressEntitylist.get(i).getDefaultNum()) != 0) {
                    AddressEntity entity = addressEntitylist.get(i);
                    this.addressID = entity.getId();
                    try {
                        this.citycodes[0] = entity.getProvince();
                        this.citycodes[1] = entity.getCity();
                        this.citycodes[2] = entity.getArea();
                        this.citystrings[0] = entity.getProvince_name();
                        this.citystrings[1] = entity.getCity_name();
                        this.citystrings[2] = entity.getArea_name();
                        this.detailAddress = entity.getAddress();
                        this.receiverTv.setText(entity.getAccept_name());
                        this.phoneTv.setText(entity.getMobile());
                        this.adressTv.setText(this.citystrings[0]
                                + this.citystrings[1] + this.citystrings[2]
                                + (entity.getAddress()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AddressEntity entity = addressEntitylist.get(0);
                    this.addressID = entity.getId();
                    try {
                        this.citycodes[0] = entity.getProvince();
                        this.citycodes[1] = entity.getCity();
                        this.citycodes[2] = entity.getArea();
                        this.citystrings[0] = entity.getProvince_name();
                        this.citystrings[1] = entity.getCity_name();
                        this.citystrings[2] = entity.getArea_name();
                        this.detailAddress = entity.getAddress();
                        this.receiverTv.setText(entity.getAccept_name());
                        this.phoneTv.setText(entity.getMobile());
                        this.adressTv.setText(this.citystrings[0]
                                + this.citystrings[1] + this.citystrings[2]
                                + (entity.getAddress()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result first clears the red-envelope deduction and restores the freight-based
        // payable, so deductions are applied again from a known state.
        if (resultCode == RESULT_OK) {
            //回到默认值
            this.reality_payTv.setText(reality_pay);
            this.red_envelope = 0; //使用红包余额   0
            this.red_envelope_ll.setVisibility(View.GONE);
            this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(this.availableRed_envelope));

            this.red_envelope_MySelfSwitchButton.setChecked(false);
            this.addred_envelopell.removeAllViews();
            this.addred_envelopell.setVisibility(View.GONE);

            // After an address change the screen goes back to express delivery, because pickup
            // points depend on the address's codes, and the freight is queried again.
            if (requestCode == ApiConfig.codeFirstAlt) {
                // 从收货地址页面返回，重新设置送货方式为快速配送
                this.order_takeself = "0";
                this.addmyself_takegoodsLayout.removeAllViews();
                this.addmyself_takegoodsLayout.setVisibility(View.GONE);
                this.order_distribution = "1";
                new SearchLogisticsTask().execute();
                this.dispatching_expressBtn.setTextColor(this.getResources().getColor(R.color.red));
                this.dispatching_myself_takegoodsBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));

                this.dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                this.dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);


                this.no_addressLayout.setVisibility(View.GONE);//收货地址
                this.addressLayout.setVisibility(View.VISIBLE);//有地址
                this.addresseeTv.setVisibility(View.VISIBLE);

                // A returned list replaces the stored one and is applied through setAddressData. A
                // single returned AddressEntity, if present, is applied afterwards and so takes
                // precedence.
                if (data.hasExtra("AddressEntitylist")) {

                    this.addressEntitylist = (ArrayList<AddressEntity>) data.getSerializableExtra("AddressEntitylist");
                    setAddressData();
                }

                if (data.hasExtra("AddressEntity")) {
                    AddressEntity entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                    // A null address returns the screen to the no-address state and exits.
                    if (entity == null) {
                        this.no_addressLayout.setVisibility(View.VISIBLE);//收货地址
                        this.addressLayout.setVisibility(View.GONE);//有地址
                        this.addresseeTv.setVisibility(View.GONE);
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "...请填写完整地址信息").sendToTarget();
                        return;
                    }
                    this.addressID = entity.getId();
                    this.citycodes[0] = entity.getProvince();
                    this.citycodes[1] = entity.getCity();
                    this.citycodes[2] = entity.getArea();
                    this.citystrings[0] = entity.getProvince_name();
                    this.citystrings[1] = entity.getCity_name();
                    this.citystrings[2] = entity.getArea_name();
                    this.detailAddress = entity.getAddress();
                    this.receiverTv.setText(entity.getAccept_name());
                    this.phoneTv.setText(entity.getMobile());
                    this.adressTv.setText(this.citystrings[0]
                            + this.citystrings[1] + this.citystrings[2]
                            + (entity.getAddress()));

                }
            }

            // With no CouponEntity, the coupon deduction is cleared. Otherwise its amount is
            // subtracted from reality_pay for display and its id is kept for the pay object.
            if (requestCode == 601) {
                this.couponEntity = null;
                this.coupon_id = "";
                this.couponEntity = (CouponEntity) data.getSerializableExtra("CouponEntity");
                if (this.couponEntity == null) {
                    this.couponTv.setText("未使用");

                    this.couponNumTv.setText(couponNum + "张可使用");

                    this.couponPrice = 0.00;
                    this.coupon_id = "";
                    // Without a coupon, the payable returns to reality_pay, and the red-envelope
                    // deduction was already cleared above.
                    this.coupon_ll.setVisibility(View.GONE);
                    this.reality_payTv.setText(reality_pay);


                } else {

                    // For example, reality_pay "48.00" with a 10 coupon shows 38.0, and a 60
                    // coupon shows 0.00.
                    this.couponPrice = Double.parseDouble(this.couponEntity.getAmount());
                    this.couponNumTv.setText((this.couponNum - 1) + "张可使用");

                    double currentRealityPay = Double.parseDouble(this.reality_pay) - this.couponPrice;
                    if (currentRealityPay < 0) {
                        this.reality_payTv.setText("0.00");
                    } else {
                        this.reality_payTv.setText("" + currentRealityPay);
                    }
                    this.couponTv.setText("已抵用￥" + ClipboardUtil.formatPrice(this.couponPrice));

                    this.coupon_ll.setVisibility(View.VISIBLE);
                    coupon_ll_tv.setText("-￥" + ClipboardUtil.formatPrice(couponPrice));
                    this.coupon_id = this.couponEntity.getCouponId();
                }
            }
        }
    }

    public class RedEnvelopeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return this.requestRedEnvelope(params);
        }


        @Override
        protected void onPostExecute(String result) {
            this.onRedEnvelopeResult(result);
        }


        /**
         * Requests the user's red-envelope balance with user_type "0". Without a network the
         * result is null.
         */
        protected String requestRedEnvelope(Integer... params) {
            String content = null;
            try {
                boolean hasInternet1 = NetworkUtil.isNetworkConnected();
                boolean hasInternet2 = NetworkUtil.isNetworkAvailable();
                if (hasInternet1 || hasInternet2) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ActivityAction", "get_redall");
                    jsonObject.put("user_id", ScoreSubmitOrder.this.userEntity.getSeller_id());
                    jsonObject.put("user_type", "0");

                    String json = jsonObject.toString();

                    SoapClient soapClient = new SoapClient();
                    content = soapClient.postSoap(json, ApiConfig.activityMainAltMethod, ApiConfig.activityServiceUrlAlt);
                } else {
                    ScoreSubmitOrder.this.showToast("亲，没网络哦");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return content;
        }

        protected void onRedEnvelopeResult(String result) {
            // The switch is enabled on any reply, and getRedEnvelopeTask may disable it again.
            ScoreSubmitOrder.this.red_envelope_MySelfSwitchButton.setEnabled(true);
            getRedEnvelopeTask(result);
        }

    }

    private void getRedEnvelopeTask(String json) {

        try {
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                LoadingDialogUtil.dismissLoadingDialog();
                if (jsonObject.has("Message")
                        && jsonObject.getString("Message").equals("成功")) {
                    String data = jsonObject.getString("Data");
                    // An empty Data leaves the balance at 0. Tapping the switch, which is still
                    // enabled, then reaches the zero check in its listener.
                    if (TextUtils.isEmpty(data) || "null".equals(data)) {

                        this.availableRed_envelope = 0; //可用红包余额￥0.00
                    } else {
                        JSONObject jsonObject2 = new JSONObject(data);
                        // use_amount is the spendable balance. The deduction is reset to 0 each
                        // time the balance is reloaded.
                        this.availableRed_envelope = Double.parseDouble(jsonObject2.getString("use_amount")); // 可用红包
                        this.red_envelopePriceTv.setText("可用红包金额￥" + ClipboardUtil.formatPrice(this.availableRed_envelope));

                        this.red_envelope = 0;//红包金额￥0.00
                        this.red_envelope_ll.setVisibility(View.GONE);
                        //账户余额
                        jsonObject2.getString("account_balance");

                        // Points-only orders (type 1) show the hint and hide the switch. Other
                        // types show the switch only when the balance is non-zero.
                        if (this.integral_type == 1) {
                            red_envelope_score_hint.setVisibility(View.VISIBLE);
                            this.red_envelope_MySelfSwitchButton.setVisibility(View.GONE);
                            this.red_envelope_MySelfSwitchButton.setChecked(false);
                            this.red_envelope_MySelfSwitchButton.setEnabled(false);
                        } else {
                            red_envelope_score_hint.setVisibility(View.GONE);

                            if (this.availableRed_envelope == 0) { //可用红包余额
                                this.red_envelope_MySelfSwitchButton.setVisibility(View.GONE);
                                this.red_envelope_MySelfSwitchButton.setChecked(false);
                                this.red_envelope_MySelfSwitchButton.setEnabled(false);
                            } else {
                                this.red_envelope_MySelfSwitchButton.setVisibility(View.VISIBLE);
                                this.red_envelope_MySelfSwitchButton.setEnabled(true);
                            }
                        }
                    }
                } else {
                    if (jsonObject.has("Message")
                            && jsonObject.getString("Message").equals("数据错误")) {
                        String s = jsonObject.getString("Message");
                        showToast(s);
                    } else {
                        String s = jsonObject.getString("Message");
                        showToast(s);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 点击除输入框之外的地方，收起键盘
     *
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a touch-down outside the focused EditText, the keyboard is hidden and the event is
        // then dispatched normally. Other actions go straight to the window, and then to
        // onTouchEvent if no view consumed them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle in the window; the edges count as outside. For example, a field at (100, 200)
     * sized 300x50 spans x 100–400 and y 200–250, so a touch at (50, 220) returns true and one at
     * (150, 220) returns false.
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
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
