/*
 * Response shape for one recharge order's detail. The BaseResponse envelope wraps Data, which
 * splits into the order header, the single purchased item, the vendor and the list of payment
 * lines. Every nested class is a plain public-field holder with no behaviour, so changing a field
 * name changes which key it stands for.
 */
package com.elvelin.framework.recharge.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;

import java.util.List;

/**
 * 话费充值订单详情（get_uyourecharge_orderdetail）。商家和支付明细与普通订单同结构。
 */
public class RechargeRecordDetailResponse extends BaseResponse {
    public DetailData Data;

    public static class DetailData {
        public OrderInfo orderInfo;
        /**
         * A single item per order, not a list.
         */
        public Good _good;
        public OrderManagerDetailEntity.VendorEntity vendor;
        public List<OrderManagerDetailEntity.pay> payInfo;
    }

    public static class OrderInfo {
        public int orderid;
        public String order_no;
        public String zpay_orderid;
        public int state;
        public String statedesc;
        public String create_time;
        public String mobile;
        /**
         * Kept as the raw text the server sends.
         */
        public String mobileservice;  // 号码归属地
        public double payable_amount;
        public double order_amount;
    }

    public static class Good {
        public String img;
        public String name;
        public double goods_price;
        public int goods_nums;
    }
}
