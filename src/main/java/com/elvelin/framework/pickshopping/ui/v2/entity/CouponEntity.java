/*
 * Serializable holder for one coupon's amounts, code, text, dates and state, with public fields
 * and no logic.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

public class CouponEntity implements Serializable {

    public long Id;
    public double amount;
    public double meet_amount;
    public String promo_code;
    public String content;
    public String begin_date;
    public String end_date;
    public int state;
}
