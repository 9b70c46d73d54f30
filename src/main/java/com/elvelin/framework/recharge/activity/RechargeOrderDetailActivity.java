/*
 * Shows one recharge order. onCreate sets up the custom action bar. initView binds the views,
 * hides the whole detail ScrollView and posts a detail request for the "order_no" intent extra.
 * The response callback fills the views, stores the payment order id in zpay_orderid and,
 * depending on the order state, turns the bottom button into a pay button that opens PayActivity
 * or a reorder button that returns to a new recharge. Cancelling goes through a confirmation
 * dialog to getCancelOrderNO, which sends the stored zpay_orderid. On success it tells the record
 * list to reload by broadcast and reloads this detail with the same order number.
 */
package com.elvelin.framework.recharge.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.recharge.response.RechargeRecordDetailResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

public class RechargeOrderDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Replaced in initView by the stored user. Its seller id goes into both requests, and the
     * whole object is passed to PayActivity.
     */
    private UserEntity userEntity = new UserEntity();
    private ScrollView recharge_parent;//详情父布局
    private ImageView order_state,hf_img,hf_phoneimg;//状态标志
    private TextView order_paystyle;//支付方式
    private TextView order_no;//订单号
    private TextView order_stauts;//订单状态
    private TextView order_createtime;//订单时间
    private TextView order_phone;//充值号码
    private TextView order_gsd;//归属地
    private TextView recharge_amount;//充值金额
    private TextView recharge_phone;//充值到某号码
    private TextView recharge_realamount;//实际支付
    private TextView recharge_num;//手机数量
    private TextView pay_fs;//付款方式
    private TextView pay_shifu;//实付金额
    private TextView order_kefu,order_cancel,order_detail_shopamount,order_yunfei;//商品总金额，运费
    private LinearLayout linear_pay,linear_pay2,linear_yunfei,linear_ys,linear_fx;//付款方式
    private TextView  order_pay;
    private TextView hf_stylename;//品牌类型
    private TextView phone_name,phone_amount;//手机型号，手机金额
    /**
     * Payment order id from the latest detail response. It stays null until the first response
     * arrives, and it is the value the cancel request sends, not the order number.
     */
    private String zpay_orderid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_orderdetail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        // The inflated actionbar_view replaces the default title bar, and DISPLAY_SHOW_CUSTOM on
        // the next line is what makes it visible. Its back view is wired to onClick just below.
        getSupportActionBar().setCustomView(view,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_manage_order_detail);
		    // initView must run before initEvent, because initEvent sets listeners on fields that
		    // initView assigns.
		    initView();
        initEvent();
    }

    private void initEvent() {
        order_kefu.setOnClickListener(this);
        order_cancel.setOnClickListener(this);
    }

    private void initView() {

        // Loaded before the request is built, so the seller id sent by getUpdateTask is the stored
        // user's.
        userEntity = UserEntityStore.loadUserEntity();
        recharge_parent = (ScrollView) findViewById(R.id.recharge_parent);
        // The whole detail stays hidden until a parsed response arrives, so empty placeholder
        // views are not shown while loading or after a failed load.
        recharge_parent.setVisibility(View.GONE);

        order_state = (ImageView) this.findViewById(R.id.order_state);
        order_paystyle = (TextView) this.findViewById(R.id.order_paystyle);
        // No code in this class makes this view visible again.
        order_paystyle.setVisibility(View.GONE);
        order_no = (TextView) this.findViewById(R.id.order_no);
        order_stauts = (TextView) this.findViewById(R.id.order_stauts);
        order_createtime = (TextView) this.findViewById(R.id.order_createtime);
        order_phone = (TextView) this.findViewById(R.id.order_phone);
        order_gsd = (TextView) this.findViewById(R.id.order_gsd);

        recharge_amount = (TextView) this.findViewById(R.id.recharge_amount);
        hf_img = (ImageView) this.findViewById(R.id.hf_img);
        hf_stylename = (TextView) this.findViewById(R.id.hf_stylename);
        recharge_phone = (TextView) this.findViewById(R.id.recharge_phone);
        recharge_realamount = (TextView) this.findViewById(R.id.recharge_realamount);
        recharge_num = (TextView) this.findViewById(R.id.recharge_num);
        pay_shifu = (TextView) this.findViewById(R.id.pay_shifu);
        pay_fs = (TextView) this.findViewById(R.id.pay_fs);
        order_kefu = (TextView) this.findViewById(R.id.order_kefu);//客服
        order_cancel = (TextView) this.findViewById(R.id.order_cancel);//取消订单
        order_detail_shopamount = (TextView) this.findViewById(R.id.order_detail_shopamount);//商品总金额
        order_yunfei = (TextView) this.findViewById(R.id.order_yunfei);//运费
        linear_pay = (LinearLayout) findViewById(R.id.linear_pay);//付款方式布局
        linear_yunfei = (LinearLayout) findViewById(R.id.linear_yunfei);//运费布局
        linear_yunfei.setVisibility(View.GONE);
        linear_pay2 = (LinearLayout) findViewById(R.id.linear_pay2);//付款方式选择布局
        order_pay = (TextView) this.findViewById(R.id.order_pay);//付款
        linear_ys = (LinearLayout) findViewById(R.id.linear_ys);//优税
        linear_fx = (LinearLayout) findViewById(R.id.linear_fx);//分销
        linear_fx.setVisibility(View.GONE);
        linear_ys.setVisibility(View.GONE);
        hf_phoneimg = (ImageView) findViewById(R.id.hf_phoneimg);//品牌图片
        phone_name = (TextView) findViewById(R.id.phone_name);//手机型号
        phone_amount = (TextView) findViewById(R.id.phone_amount);//手机金额
        // The dialog is dismissed inside the response callback of getUpdateTask. Each
        // showProgressDialog placed before a getUpdateTask call pairs with that
        // hideProgressDialog.
        showProgressDialog(R.string.loading);
        getUpdateTask(getIntent().getStringExtra("order_no"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.order_kefu://客服
                // Opens chat through the LoginSampleHelper singleton, with this activity as the
                // context.
                LoginSampleHelper.getInstance().chat(this);
                break;
            case R.id.order_cancel://取消订单
                // Nothing is sent until the user confirms. The negative button has a null
                // listener, so it only dismisses the dialog.
                DialogInterface.OnClickListener olOkListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.loading);
                        // Sends the payment order id captured from the last detail response, not
                        // the order number extra.
                        getCancelOrderNO(zpay_orderid);
                    }
                };
                AlertDialog.Builder ol = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.order_cancel_toast))
                        .setPositiveButton(getString(R.string.confirm), olOkListener)
                        .setNegativeButton(getString(R.string.cancel), null);
                ol.show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取详情信息
     */
    private void getUpdateTask(String orderNo) {
        try {
            JSONObject object = new JSONObject();
            // The action name selects the detail operation on the recharge endpoint. The record
            // list posts to the same endpoint with a different action name.
            object.put("UyouRechargeAction", "get_uyourecharge_orderdetail");
            object.put("seller_id", userEntity.getSeller_id());
            object.put("orderNo",orderNo);
            String rb = object.toString();
            final AsyncHttpUtils http = new AsyncHttpUtils();
            http.post(rb, ApiConfig.uyouRechargeMainMethod, ApiConfig.uyouRechargeServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int entity, String response, Throwable t) {
                    try {
                        // Dismissed first so the dialog goes away even when parsing or reading a
                        // field below throws. Those exceptions are only printed.
                        hideProgressDialog();
                        // When fromJson3 returns null, the data error toast is shown instead.
                        // Otherwise the nested Data fields are read directly.
                        final RechargeRecordDetailResponse rr = JsonUtil.fromJson3(response,RechargeRecordDetailResponse.class);
                        if (rr != null){
                            recharge_parent.setVisibility(View.VISIBLE);
                            zpay_orderid = rr.Data.orderInfo.zpay_orderid;
                            // Cancel is shown by default and hidden again for states 2, 3 and 5.
                            // So state 1, and any state value not handled below, keep it visible.
                            order_cancel.setVisibility(View.VISIBLE);
                            // State 1 makes the bottom button a pay button. States 2, 3 and 5
                            // differ only in their status icon, and each turns the button into a
                            // reorder button. Any other state leaves the button's text and
                            // listener as they were.
                            if (rr.Data.orderInfo.state == 1){
                                order_pay.setText(getString(R.string.recharge_order_gopay));
                                order_state.setBackgroundResource(R.drawable.hf_phone_bill_1);
                                order_pay.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        AddressEntity addressEntity = new AddressEntity();
                                        Intent intent = new Intent();
                                        // Amount and order id are concatenated with an empty
                                        // string so they travel as String extras. The address is a
                                        // fresh empty AddressEntity, and totalScore is 0.
                                        intent.putExtra("totalPrice", "" + rr.Data.orderInfo.payable_amount);
                                        intent.putExtra("orderId", "" + rr.Data.orderInfo.orderid);
                                        intent.putExtra("orderNo", rr.Data.orderInfo.order_no);
                                        intent.putExtra("pay_orderId", rr.Data.orderInfo.zpay_orderid);
                                        intent.putExtra("UserEntity", userEntity);
                                        intent.putExtra("AddressEntity", addressEntity);
                                        intent.putExtra("totalScore", 0);
                                        intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
                                        intent.putExtra("ordertype", 4);
                                        intent.setClass(getApplicationContext(), PayActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }else if (rr.Data.orderInfo.state == 2){
                                order_cancel.setVisibility(View.GONE);
                                order_pay.setText(getString(R.string.order_repeat));
                                order_state.setBackgroundResource(R.drawable.hf_phone_bill_5);
                                order_pay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This broadcast makes RechargeRecordActivity finish if
                                        // its receiver is registered. Then a new RechargesActivity
                                        // starts and this detail finishes, so neither old screen
                                        // stays on the back stack.
                                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD"));
                                        startActivity(new Intent(RechargeOrderDetailActivity.this, RechargesActivity.class));
                                        finish();
                                    }
                                });
                            }else if (rr.Data.orderInfo.state == 3){
                                order_cancel.setVisibility(View.GONE);
                                order_pay.setText(getString(R.string.order_repeat));
                                order_state.setBackgroundResource(R.drawable.pic_cancel_list);
                                order_pay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD"));
                                        startActivity(new Intent(RechargeOrderDetailActivity.this, RechargesActivity.class));
                                        finish();
                                    }
                                });
                            }else if (rr.Data.orderInfo.state == 5){
                                order_cancel.setVisibility(View.GONE);
                                order_pay.setText(getString(R.string.order_repeat));
                                order_state.setBackgroundResource(R.drawable.hf_phone_bill_6);
                                order_pay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD"));
                                        startActivity(new Intent(RechargeOrderDetailActivity.this, RechargesActivity.class));
                                        finish();
                                    }
                                });
                            }
                            order_no.setText(rr.Data.orderInfo.order_no);
                            order_stauts.setText(rr.Data.orderInfo.statedesc);
                            order_createtime.setText(NetworkUtil.formatTime(rr.Data.orderInfo.create_time));
                            order_gsd.setText(rr.Data.orderInfo.mobileservice);
                            // The same goods_price feeds two views: this one with the yuan suffix
                            // string, and phone_amount below with a ￥ prefix.
                            recharge_amount.setText(NetworkUtil.formatPrice(""+rr.Data._good.goods_price,2)+getString(R.string.bountytask_part_yuan));
                            phone_name.setText(rr.Data._good.name);
                            pay_shifu.setText(NetworkUtil.formatPrice(""+rr.Data.orderInfo.payable_amount,2));
                            order_phone.setText(rr.Data.orderInfo.mobile);
                            recharge_num.setText("X"+rr.Data._good.goods_nums);
                            phone_amount.setText("￥"+NetworkUtil.formatPrice(""+rr.Data._good.goods_price,2));

                            recharge_phone.setText(getString(R.string.order_recharge_phone)+rr.Data.orderInfo.mobile);
                            // Both images load rounded, with R.drawable.logo passed for all three
                            // fallback images. The product image comes from _good.img and the
                            // brand image from vendor.logo.
                            ImageLoaderUtil.displayRoundedImage(RechargeOrderDetailActivity.this, rr.Data._good.img, hf_phoneimg,
                                    R.drawable.logo, R.drawable.logo,R.drawable.logo, 1);
                            hf_stylename.setText(rr.Data.vendor.name);
                            ImageLoaderUtil.displayRoundedImage(RechargeOrderDetailActivity.this, rr.Data.vendor.logo, hf_img,
                                    R.drawable.logo, R.drawable.logo,R.drawable.logo, 1);

                            // The goods total shows payable_amount, while the paid amount below
                            // shows order_amount.
                            order_detail_shopamount.setText("￥"+NetworkUtil.formatPrice(""+rr.Data.orderInfo.payable_amount,2));//商品总金额

                            // The freight rows are hidden again on every load, including reloads
                            // after a cancel.
                            linear_yunfei.setVisibility(View.GONE);
                            order_yunfei.setVisibility(View.GONE);
                            // Overwrites the payable_amount text set earlier, so the final value
                            // shown here is order_amount with a ￥ prefix.
                            pay_shifu.setText("￥"+NetworkUtil.formatPrice(""+rr.Data.orderInfo.order_amount,2));//实际支付金额

                            // Cleared first because this callback also runs when a successful
                            // cancel reloads the detail. Without the clear, the payment rows would
                            // be added again.
                            linear_pay2.removeAllViews();
                            // INVISIBLE rather than GONE keeps the payment-method row's space when
                            // the list is empty.
                            if (rr.Data.payInfo.size() == 0){
                                linear_pay.setVisibility(View.INVISIBLE);
                            }else{
                                // Every entry adds one inflated row to linear_pay2. An entry with
                                // is_show puts its name in pay_fs and reveals linear_pay; with
                                // several such entries, the last one wins. Any other entry fills
                                // its own row with its name and a negative formatted amount.
                                for (int i = 0;i < rr.Data.payInfo.size();i++){
                                    View yuelayout = LayoutInflater.from(RechargeOrderDetailActivity.this).inflate(R.layout.orderdetail_amount_cen_bottom_pay, null);
                                    TextView txt = (TextView) yuelayout.findViewById(R.id.order_yuetxt);
                                    TextView order_yue = (TextView) yuelayout.findViewById(R.id.order_yue);
                                    if (rr.Data.payInfo.get(i).is_show){//付款方式
                                        linear_pay.setVisibility(View.VISIBLE);
                                        pay_fs.setText(rr.Data.payInfo.get(i).name);
                                    }else{//付款方式（如余额）
                                        txt.setText(rr.Data.payInfo.get(i).name);
                                        order_yue.setText("-￥" + NetworkUtil.formatPrice(""+rr.Data.payInfo.get(i).amount,2));
                                    }
                                    linear_pay2.addView(yuelayout);
                                }
                            }
                        }else{
                            showToast(R.string.dataerr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订单
     */
    private void getCancelOrderNO(String pay_orderid) {
        try {
            JSONObject object = new JSONObject();
            // The cancel goes to the order service with its own action key, not to the recharge
            // endpoint used for loading.
            object.put("orderAction", "cancelorder_info");
            object.put("pay_orderid",pay_orderid);
            object.put("seller_id",userEntity.getSeller_id());
            String rb = object.toString();
            final AsyncHttpUtils http = new AsyncHttpUtils();
            http.post(rb, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int entity, String response, Throwable t) {
                    try {
                        hideProgressDialog();
                        // An empty response stops here with only the dialog dismissed. A body
                        // without Code or Data throws a JSONException, which is printed.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject obj = new JSONObject(response);
                            String Code = obj.getString("Code");
                            String Data = obj.getString("Data");
                            // Only code 0000 counts as success. The record list is told to reload
                            // through ACTION_RECHARGE_RECORD, and this screen reloads with the
                            // same order number, so the refreshed state sets the buttons again.
                            if (Code.equals("0000")) {
                                // A new dialog is needed because the reload callback dismisses
                                // one.
                                showProgressDialog(R.string.loading);
                                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_RECHARGE_RECORD"));
                                getUpdateTask(getIntent().getStringExtra("order_no"));//再次刷新表
                            }
                            // Data is shown whether or not the code was 0000, so the server's
                            // message reaches the user in both cases.
                            showToast(Data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
