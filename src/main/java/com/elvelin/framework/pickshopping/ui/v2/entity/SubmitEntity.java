/*
 * Serializable holder of four string identifiers, all null until assigned.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

public class SubmitEntity implements Serializable {

    public String orderId;
    public String orderNo;
    public String pay_orderId;
    public String wxprepay_id;
}
