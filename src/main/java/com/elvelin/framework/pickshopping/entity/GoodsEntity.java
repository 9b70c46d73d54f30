/*
 * Holds one line item of an order in the older order model. Price, quantity and tax rate are all
 * carried as strings, so callers must parse them before doing arithmetic. The nested type wraps a
 * single chosen specification value.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 订单中的一件商品（旧版订单模型）；数量和价格为字符串。spec_array 为规格 JSON。
 */
public class GoodsEntity {
    private String goods_id;
    private String goods_no;
    private String imgUrl;
    private String name;
    private String rate;       // 税率（小数）
    private String price;
    /**
     * Quantity is kept as text with no numeric form, so it must be parsed before any calculation.
     */
    private String goods_nums;
    private String spec_array;
    /**
     * Holds one selected value next to the raw spec_array string; the two are stored separately
     * and never derived from each other here.
     */
    private GoodsArrayEntity goodsArrayEntities;

    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
    public void setGoods_no(String goods_no) { this.goods_no = goods_no; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getPrice() { return price; }
    public String getGoods_nums() { return goods_nums; }
    public String getSpec_array() { return spec_array; }
    public GoodsArrayEntity getGoodsArrayEntities() { return goodsArrayEntities; }

    /**
     * 所选规格。
     */
    public static class GoodsArrayEntity {
        private String value;

        public String getValue() { return value; }
    }
}
