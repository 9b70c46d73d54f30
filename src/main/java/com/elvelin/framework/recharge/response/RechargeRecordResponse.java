/*
 * Adds to the BaseResponse envelope a Data list holding one RechargeRecordEntity per order.
 */
package com.elvelin.framework.recharge.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.recharge.entity.RechargeRecordEntity;

import java.util.List;

/**
 * 话费充值订单列表（get_uyourecharge_orders）。
 */
public class RechargeRecordResponse extends BaseResponse {
    public List<RechargeRecordEntity> Data;
}
