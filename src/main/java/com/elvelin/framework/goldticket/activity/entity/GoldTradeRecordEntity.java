/*
 * Holds one gold-ticket trade record. Both amounts are strings, and the numeric state comes with a
 * ready-made text in state_desc.
 */
package com.elvelin.framework.goldticket.activity.entity;

/**
 * 金票交易记录：createtime 形如 "/Date(毫秒)/"。
 */
public class GoldTradeRecordEntity {
    public String goldstamp_amount;
    public String pay_amount;
    public String createtime;
    public String state_desc;
    public int state;
}
