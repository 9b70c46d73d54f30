package com.elvelin.framework.scoreshop.entry;

import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;

/**
 * 积分商品：与普通商品同为 good_model（good_type 1），多出积分价格，均为字符串。
 */
public class ScoreShopGoodsEntry extends GoodsEntity {
    public String zintegral;        // 纯积分
    public String zintegral_money;  // 积分+金额 中的积分
    public String zmoney_integral;  // 积分+金额 中的金额
    public String zmoney;           // 纯金额
}
