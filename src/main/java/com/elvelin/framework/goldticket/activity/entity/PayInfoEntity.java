package com.elvelin.framework.goldticket.activity.entity;

/**
 * 金票交易手续费：charge_rate 百分比，min_charge 最低手续费；handle_charge 1 表示金额为 0 也收最低手续费。
 */
public class PayInfoEntity {
    public double charge_rate;
    public double min_charge;
    public int handle_charge;
}
