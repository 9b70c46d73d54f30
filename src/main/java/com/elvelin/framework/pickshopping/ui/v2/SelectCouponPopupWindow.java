/*
 * Shows a full-screen popup, animated from the bottom, that lists coupons the user can claim.
 * Tapping a row shows a progress dialog on the host activity and posts a claim request for that
 * coupon's promo code with the user's seller id. A response code of "0000" closes the popup; any
 * other reply shows a toast. The context must be a SuperActivity, because the click and response
 * handlers cast it to show dialogs and toasts. Tapping the empty area or the close icon also
 * dismisses the popup.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.IntegerResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectCouponAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.CouponEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

import org.json.JSONObject;

public class SelectCouponPopupWindow extends PopupWindow {
    public SelectCouponPopupWindow(final Context context,final UserEntity userEntity, final List<CouponEntity> list) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_list, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.AnimBottom);
        // A non-null background lets the popup react to outside touches and the back key on older
        // platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        // The empty view fills the space outside the list, so tapping it closes the popup the same
        // way the close icon does.
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCouponPopupWindow.this.dismiss();
            }
        });

        ((TextView)view.findViewById(R.id.title)).setText(R.string.goods_detail_coupon_title);
        ((ImageView)view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCouponPopupWindow.this.dismiss();
            }
        });

        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.home_bg)));
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SuperActivity)context).showProgressDialog(R.string.loading);
                // The position indexes the caller's list directly, which works because the adapter
                // holds the same items in the same order.
                setcouponsuser(context,userEntity,list.get(position).promo_code,position);
            }
        });

        SelectCouponAdapter adapter = new SelectCouponAdapter(context);
        listView.setAdapter(adapter);

        // The adapter is filled after it is attached, so notifyDataSetChanged is what makes the
        // rows appear.
        adapter.getList().addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The coupon code and the user's seller id go into a JSON body together with the action name
     * the coupons service expects.
     */
    private void setcouponsuser(final Context context, UserEntity userEntity, String coupons_code, final int position) {
        // 领取优惠卷 CouponsAction：setcouponsuser
        try {
            JSONObject object = new JSONObject();
            object.put("CouponsAction", "setcouponsuser");
            object.put("seller_id", userEntity.getSeller_id());
            object.put("coupons_code", coupons_code);

            // The progress dialog shown on item click is hidden first, whatever the outcome.
            new AsyncHttpUtils().post(object.toString(), ApiConfig.couponsMainMethod, ApiConfig.couponsServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String response, Throwable error) {
                    ((SuperActivity)context).hideProgressDialog();
                    IntegerResponse couponresp = JsonUtil.fromJson3(response,IntegerResponse.class);
                    // A code of "0000" counts as success and closes the popup. Otherwise the
                    // server's Message is shown if it is non-empty, and the generic request-error
                    // text is shown if it is not.
                    if (couponresp != null && !TextUtils.isEmpty(couponresp.Code) && couponresp.Code.equals("0000")) {
                        SelectCouponPopupWindow.this.dismiss();
                    } else if (couponresp != null && !TextUtils.isEmpty(couponresp.Message)) {
                        ((SuperActivity)context).showToast(couponresp.Message);
                    }else{
                        ((SuperActivity)context).showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
