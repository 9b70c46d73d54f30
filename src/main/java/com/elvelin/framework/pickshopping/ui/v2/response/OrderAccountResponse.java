/*
 * Response body with account figures under Data: counts are ints, balance and virtual amount are
 * doubles, and vendor_id is kept as one string.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 下单页的账户信息：优惠券数量、余额、小兵券、金券，和可开发票的供应商（逗号分隔）。
 */
public class OrderAccountResponse extends BaseResponse {
    public OrderAccount Data;

    public static class OrderAccount {
        public int coupons_count;
        public int coupons_no_count;
        public double new_balance;
        public double virtual_amount;
        public int gold_count;
        public String vendor_id;
    }
}
