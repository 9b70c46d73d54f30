/*
 * Read-only holder for one score-order item. Every field is private and has only a getter; there
 * are no setters and no constructor arguments. Prices and quantities are kept as strings, so
 * callers must parse them before doing arithmetic.
 */
package com.elvelin.framework.scoreshop.entry;

import java.io.Serializable;

/**
 * 积分订单中的一件商品；integral_type 1 纯积分，2 积分+金额，3 纯金额。数值均为字符串。
 */
public class ScoreGoodsTrolleyEntity implements Serializable {
    private String products_id;
    private String goods_id;
    private String products_name;
    private String imgUrl;
    private String cost_price;
    private String number;
    private String spec_array;
    /**
     * Selects the price fields that apply: 1 uses zintegral, 2 uses zintegral_money together with
     * zmoney_integral, and 3 uses zmoney.
     */
    private int integral_type;
    private String zintegral;
    private String zintegral_money;
    private String zmoney_integral;
    private String zmoney;

    public String getProducts_id() { return products_id; }
    public String getGoods_id() { return goods_id; }
    public String getProducts_name() { return products_name; }
    public String getImgUrl() { return imgUrl; }
    public String getCost_price() { return cost_price; }
    public String getNumber() { return number; }
    public String getSpec_array() { return spec_array; }
    public int getIntegral_type() { return integral_type; }
    public String getZintegral() { return zintegral; }
    public String getZintegral_money() { return zintegral_money; }
    public String getZmoney_integral() { return zmoney_integral; }
    public String getZmoney() { return zmoney; }
}
