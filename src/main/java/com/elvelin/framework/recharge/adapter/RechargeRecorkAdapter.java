/*
 * Binds recharge order records to a RecyclerView row and wires each row's actions from the
 * record's state. State 1 shows pay and cancel buttons, with pay starting PayActivity. States 2, 3
 * and 5 show a repeat button that sends a broadcast. Other states show only cancel. Cancelling
 * asks for confirmation, then getUpdateTask posts a cancel request and answers with a refresh
 * broadcast on success or a toast of the server message otherwise. Callers fill the list through
 * getList() and must notify the adapter themselves.
 */
package com.elvelin.framework.recharge.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pay.PayActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.recharge.activity.RechargeOrderDetailActivity;
import com.elvelin.framework.recharge.entity.RechargeRecordEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.ProgressDialogUtil;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecorkAdapter extends RecyclerView.Adapter<RechargeRecorkAdapter.ItemViewHolder> {
    //上下文
    private Context context;
    //用户实体
    private UserEntity userEntity;
    //充值记录订单列表
    private List<RechargeRecordEntity> list;

    /**
     * Returns the live backing list, so changes made through it show only after a notify call on
     * the adapter.
     */
    public List<RechargeRecordEntity> getList() {
        return list;
    }

    public RechargeRecorkAdapter(Context context, UserEntity userEntity) {
        this.context = context;
        this.userEntity = userEntity;
        list = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        final RechargeRecordEntity record = list.get(position);

        // The vendor logo and the goods image both fall back to the app logo drawable.
        ImageLoaderUtil.displayRoundedImage(context, record.vendor.logo, holder.recharge_record_img, R.drawable.logo, R.drawable.logo, R.drawable.logo, 1);

        ImageLoaderUtil.displayRoundedImage(context, record.good.img, holder.recharge_img, R.drawable.logo, R.drawable.logo, R.drawable.logo, 1);

        holder.recharge_record_paystyle.setText(record.state_desc);

        holder.recharge_record_style.setText(record.vendor.name);

        holder.recharge_name.setText(record.good.name);

        holder.recharge_phone.setText(context.getString(R.string.order_recharge_phone) + record.good.mobile);

        // The unit price is shown as received behind a yuan sign, unlike the payable amounts
        // below, which go through formatDecimal.
        holder.recharge_amount.setText("￥" + record.good.real_price);

        holder.recharge_allnum.setText(String.format(context.getString(R.string.order_shoppingnum), record.good.goods_nums));

        // The double is turned into a string by concatenation before being handed to
        // formatDecimal.
        holder.recharge_realpay.setText(NetworkUtil.formatDecimal("" + record.payable_amount, 2));

        holder.recharge_freight.setText(String.format(context.getString(R.string.order_yunfei), NetworkUtil.formatDecimal("" + record.payable_freight, 2)));

        // Rows are recycled, so every branch sets the visibility of both buttons again instead of
        // relying on what the reused view last showed.
        if (record.state == 1)
        {
            holder.recharge_pay.setVisibility(View.VISIBLE);
            holder.recharge_cancel.setVisibility(View.VISIBLE);

            holder.recharge_cancel.setText(context.getString(R.string.goldticket_trade_cancel_order));
            holder.recharge_pay.setText(context.getString(R.string.recharge_order_gopay));

            /*设置字体颜色*/
            holder.recharge_pay.setTextColor(context.getResources().getColor(R.color.order_label));
            /*设置背景颜色*/
            holder.recharge_pay.setBackgroundResource(R.drawable.ico_box_red);
            /*设置字体颜色*/
            holder.recharge_cancel.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
            /*设置背景颜色*/
            holder.recharge_cancel.setBackgroundResource(R.drawable.ico_box_gray);

            /*************************付款*****************************************/
            holder.recharge_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty AddressEntity is passed, because recharge orders carry no delivery
                    // address but the extra is still supplied.
                    AddressEntity addressEntity = new AddressEntity();

                    Intent intent = new Intent();
                    // The numeric amount and order id are sent as strings, while the pay order id
                    // used for cancelling is sent as well.
                    intent.putExtra("totalPrice", "" + record.payable_amount);
                    intent.putExtra("orderId", "" + record.orderid);
                    intent.putExtra("orderNo", record.order_no);
                    intent.putExtra("pay_orderId", record.zpay_orderid);
                    intent.putExtra("UserEntity", userEntity);
                    intent.putExtra("AddressEntity", addressEntity);
                    intent.putExtra("totalScore", 0);
                    intent.putExtra("distinguish", "com.u3c4u.b2bapp.ACTION_ORDEROTHERRETURN");
                    intent.putExtra("ordertype", 4);
                    intent.setClass(context, PayActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (record.state == 2 || record.state == 3 || record.state == 5)
        {
            holder.recharge_pay.setVisibility(View.VISIBLE);
            holder.recharge_cancel.setVisibility(View.GONE);
            holder.recharge_cancel.setText(context.getString(R.string.goldticket_trade_cancel_order));
            holder.recharge_pay.setText(context.getString(R.string.order_repeat));

            /*设置字体颜色*/
            holder.recharge_pay.setTextColor(context.getResources().getColor(R.color.order_label));
            /*设置背景颜色*/
            holder.recharge_pay.setBackgroundResource(R.drawable.ico_box_red);
            /*设置字体颜色*/
            holder.recharge_cancel.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
            /*设置背景颜色*/
            holder.recharge_cancel.setBackgroundResource(R.drawable.ico_box_gray);

            /*************************重新充值*****************************************/
            holder.recharge_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping repeat only broadcasts the close-recharge-record action and leaves
                    // the reaction to whatever receiver is registered for it.
                    context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CLOSE_RECHARGERECORD"));
                }
            });
        } else
        {
            // Clearing the listener matters on recycled rows: without it a row bound earlier in
            // state 1 would still open PayActivity from its hidden button.
            holder.recharge_pay.setVisibility(View.GONE);
            holder.recharge_cancel.setVisibility(View.VISIBLE);
            holder.recharge_pay.setOnClickListener(null);
        }

        /*************************取消订单*****************************************/
        holder.recharge_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener intface = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opened here is closed in handleResponse once the
                        // server replies.
                        ProgressDialogUtil.showProgress(context, context.getString(R.string.loading));
                        // Cancelling is keyed by the record's zpay_orderid, not by orderid.
                        getUpdateTask(record.zpay_orderid);
                    }
                };

                // The negative button has no listener, so choosing it only closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.order_cancel_toast))
                        .setPositiveButton(context.getString(R.string.confirm), intface)
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .show();
            }
        });

        holder.linear_recharge_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before the detail screen starts, so it is already
                // stored when that screen opens.
                PreferenceHelper.getInstance().putString("order_or_hf", "2");

                context.startActivity(new Intent(context, RechargeOrderDetailActivity.class).putExtra("order_no", record.order_no));
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with a null parent drops the root layout parameters from the XML, which is why
        // explicit parameters are set on the next lines.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_recork_item, null);
        // The row fills the list width and takes only the height its content needs.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 将布局设置成包裹内容
        v.setLayoutParams(lp);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_recharge_parent;
        ImageView recharge_record_img, recharge_img;
        TextView recharge_record_style, recharge_record_paystyle, recharge_name, recharge_phone, recharge_amount,
                recharge_allnum, recharge_realpay, recharge_freight, recharge_cancel, recharge_pay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            linear_recharge_parent = (LinearLayout) itemView.findViewById(R.id.linear_recharge_parent);
            recharge_record_img = (ImageView) itemView.findViewById(R.id.recharge_record_img);
            recharge_img = (ImageView) itemView.findViewById(R.id.recharge_img);
            recharge_record_style = (TextView) itemView.findViewById(R.id.recharge_record_style);
            recharge_record_paystyle = (TextView) itemView.findViewById(R.id.recharge_record_paystyle);
            recharge_name = (TextView) itemView.findViewById(R.id.recharge_name);
            recharge_phone = (TextView) itemView.findViewById(R.id.recharge_phone);
            recharge_amount = (TextView) itemView.findViewById(R.id.recharge_amount);
            recharge_allnum = (TextView) itemView.findViewById(R.id.recharge_allnum);
            recharge_realpay = (TextView) itemView.findViewById(R.id.recharge_realpay);
            recharge_freight = (TextView) itemView.findViewById(R.id.recharge_freight);
            recharge_cancel = (TextView) itemView.findViewById(R.id.recharge_cancel);
            recharge_pay = (TextView) itemView.findViewById(R.id.recharge_pay);
            // The holder is also stored as the item view's tag.
            itemView.setTag(this);
        }
    }

    /***************************************************接口内容****************************************************************/
    private void getUpdateTask(String pay_orderid) {
        // Builds a JSON body with the cancel action, the pay order id and the seller id, then
        // posts it asynchronously.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderAction", "cancelorder_info");
            jsonObject.put("pay_orderid", pay_orderid);
            // The seller id comes from the UserEntity given to the constructor, so that user must
            // not be null here.
            jsonObject.put("seller_id", userEntity.getSeller_id());
            final String dataString = jsonObject.toString();

            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();

            // Only the response body is examined; the status code and throwable passed to the
            // callback are not read.
            asyncHttpUtils.post(dataString, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String responseBodyAsString, Throwable e) {
                    try {
                        // Parse errors are caught, printed and reported as a data error. The
                        // progress dialog has already been dismissed by then.
                        handleResponse(responseBodyAsString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        MaisidiApplication.getInstance().handler.obtainMessage(0, context.getString(R.string.dataerr)).sendToTarget();
                    }

                }

                private void handleResponse(String response) throws JSONException {
                    // The dialog is dismissed before any parsing, so a null body, a failure code
                    // or a parse error all leave it closed.
                    ProgressDialogUtil.dismissProgress();
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        // getString throws JSONException when Code or Message is missing, and that
                        // exception lands in the catch in onResponse.
                        String code = json.getString("Code");
                        String msg = json.getString("Message");
                        // On code "0000" the row is not removed here; the ACTION_RECHARGE_RECORD
                        // broadcast is left to trigger a reload elsewhere.
                        if (code.equals("0000")) {
                            context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_RECHARGE_RECORD"));
                        } else {
                            // For any other code the server's own Message text is shown to the
                            // user.
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null body is reported by sending message 0 with the data-error text to
                        // the application's handler.
                        MaisidiApplication.getInstance().handler.obtainMessage(0, context.getString(R.string.dataerr)).sendToTarget();
                    }

                }
            });
        } catch (Exception e) {
            // Failures while building the request are only printed.
            e.printStackTrace();
        }
    }
}
