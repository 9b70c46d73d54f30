/*
 * Response model for a gold-ticket trade order. Data wraps order_detl, which holds the order and
 * trade ids, the amounts and the other party's mobile and nickname.
 */
package com.elvelin.framework.goldticket.activity.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 金票交易订单（get_goldsporder_buyerinfo）。
 */
public class OrderDetailResponse extends BaseResponse {
    public OrderData Data;

    public static class OrderData {
        public OrderDetl order_detl;
    }

    public static class OrderDetl {
        public long orderId;
        public double pay_amount;
        public String mobile;
        public String trade_nickname;
        public int tradeId;
        public double charge;
        public double real_amount;
    }
}
