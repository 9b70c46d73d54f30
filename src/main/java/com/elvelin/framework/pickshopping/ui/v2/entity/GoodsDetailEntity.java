/*
 * Serializable product-detail record made only of public fields, with no methods, so it enforces
 * nothing about the values it carries. It nests lists of CouponEntity, PromotionEntity and
 * VendorInfoEntity objects, which stay null until something assigns them.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import com.elvelin.framework.myshop.response.entity.VendorInfoEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */

public class GoodsDetailEntity implements Serializable {

    public long pid;
    public String pName;
    public String pLabel;
    public String pIntro;

    public double minPrice;
    public long minPrice_product;
    public String caption;

    public List<String> pImage;
    public List<String> introImage;

    public List<CouponEntity> coupon;

    public String stage;
    public String stage_remark;

    public String policy;
    public int zis_special_price;

    /**
     * Unlike the double minPrice, these prices are kept as text; ClipboardUtil.parseMoney turns
     * empty or unreadable text like this into 0.
     */
    public String price;
    public String market_price;

    public boolean isjf;
    public int isnew;
    public int is_addcart;
    public int isqg;    //是否抢购 1
    public int isfq;    //是否分期 1
    public int isxg;    //是否限购 1
    public int b_number;
    public int p_number;

    public String b_begin;
    public String b_end;
    public String special_begin;
    public String special_end;

    public List<PromotionEntity> promotion;

    public String service_img;
    public List<VendorInfoEntity> vendor;

}
