/*
 * Public-field holder for one recharge order row: the fields carry the server's snake_case keys as
 * they stand, and the class has no logic of its own.
 */
package com.elvelin.framework.recharge.entity;

import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.entity.OrdergoodsEntity;

/**
 * 话费充值订单一条：state 1 待付款，2/3/5 可再次充值。商家和商品与普通订单同结构。
 */
public class RechargeRecordEntity {
    public int orderid;
    public String order_no;
    public String zpay_orderid;
    public int state;
    public String state_desc;
    /**
     * Money values stay doubles exactly as received; nothing here rounds them.
     */
    public double payable_amount;
    public double payable_freight;
    public OrderManagerDetailEntity.VendorEntity vendor;
    public OrdergoodsEntity good;
}
