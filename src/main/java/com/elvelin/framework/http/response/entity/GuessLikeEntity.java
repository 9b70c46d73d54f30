/*
 * One goods item: id, image, name and a price kept as a string.
 */
package com.elvelin.framework.http.response.entity;

/**
 * 猜你喜欢 / 热销商品的一项。
 */
public class GuessLikeEntity {
    public long goods_id;
    public String img;
    public String name;
    public String cost_price;
}
