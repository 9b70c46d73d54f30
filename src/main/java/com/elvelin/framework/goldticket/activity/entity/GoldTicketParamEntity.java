/*
 * Holds one chosen ticket for an order. PickGoldTicketActivity fills gid from the ticket's id as a
 * string and amount from its available amount.
 */
package com.elvelin.framework.goldticket.activity.entity;

import java.io.Serializable;

/**
 * 下单时选用的一张金票：gid 金票 id，amount 本单抵扣金额。
 */
public class GoldTicketParamEntity implements Serializable {
    public String gid;
    public String amount;
}
