/*
 * Serializable so a tapped coupon can be sent whole as an Intent extra to the exchange screen.
 */
package com.elvelin.framework.scoreshop.entry;

import java.io.Serializable;

/**
 * 可用积分兑换的优惠券。
 */
public class ScoreShopCouponEntry implements Serializable {
    public long id;
    public int point;     // 所需积分
    public String ad_img;
    public String title;
}
