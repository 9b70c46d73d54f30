/*
 * Serializable product list record with public fields and no methods; new instances start with
 * numeric fields at 0, booleans false and strings null.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

/**
 * 商品
 */

public class GoodsEntity implements Serializable {
    public long good_id;
    public String good_name;
    public String goods_bid;// 赠品id
    public String img_url;
    public String img_str;
    public String good_no;
    /**
     * Kept as a string, as is sell_num, so it must be parsed before any arithmetic or comparison.
     */
    public String good_store; // 库存数
    public int is_gold;
    public double cash_back; // 返现比例
    public double shops_price; // 出售价
    public double sell_price; // 零售价
    public double market_price; // 市场价
    public String sell_num; // 销量
    public boolean onseller; // 是否下架
    public double avg_profits; // 货源返利
    public int is_new;
    public int is_xg;
    public int is_addcart;
    public int sku_nums;
    public int store_nums;

    public int zis_special_price;// 可选择活动价格 0.常规价;1.特价;2.升级价
    public int is_show_price; // 是否可加购物车 0.否;1.是

    public String xg_begindate;
    public String xg_enddate;
    public String zbegin_date;
    public String zend_date;

    public int is_virtual;

}
