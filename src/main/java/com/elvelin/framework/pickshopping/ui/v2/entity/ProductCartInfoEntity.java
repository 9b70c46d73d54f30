/*
 * Serializable cart-line record used before an order is placed; it has public fields only, with no
 * checks tying together its prices, quantities and stock.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

/**
 * 下订单前预处理购物车
 */

public class ProductCartInfoEntity implements Serializable {

    public long Id ;// cartid
    public long goods_id ; // "goodsid": "3775",
    public long products_id ;
    public long userid ;
    public long vendor_id ;
    public int usertype ;
    public String spec_array ;
    public int number ; // "number": "3",
    public int zis_special_price ;
    public double market_price ;
    public double sell_price ;
    /**
     * zmoney, zintegral and zmoney_integral are separate fields; nothing here keeps
     * zmoney_integral equal to any sum of the other two.
     */
    public double zmoney ;
    public int zintegral_money; // 朵米.是否允许积分抵扣：0 不允许，1 允许
    public int zintegral ;
    public double zmoney_integral ; // 钱+多米的总和
    public int store_nums ; // 库存
    public String updatetime ;
    public String products_no ; // "goodsno": "201705191042"
    public String nick_name ;
    public String name ; // "name": ""71systemport 玉中两用数据线适用于苹果安卓型智能手机【硅胶边 3米】白色"",
    public String img ;
    public String logo ;
    public double product_postage ; //  0.00
    public int zpostage_type ;
    public int xgnum ;
    public String xg_begindate ; // "xg_begindate": "2017-01-23",
    public String xg_enddate ;
    public String zbegin_date ;
    public String zend_date ;
    public double cost_price ; // 平台价格
    public double virtual_amount ; // 虚拟保证金
    public int is_xg ;
    /**
     * Plain boolean with no counterpart among the price or stock fields; it starts false for every
     * new instance.
     */
    public boolean checked;

    public int is_virtual;
}
