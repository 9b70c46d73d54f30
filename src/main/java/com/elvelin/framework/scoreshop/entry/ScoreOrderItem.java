/*
 * Mutable row model with separate writer and reader names over five string fields. price has a
 * matching set/get pair, and number can be read through both getNumber and getNum.
 */
package com.elvelin.framework.scoreshop.entry;

/**
 * 积分订单确认页的一行。ScoreSubmitOrder 用 setImgUrl/setProductName/setNumber/setSpecArray 写入，
 * ScoreSubmitOrderAdapter 用 getImageUrl/getTitle/getNum/getSku 读取：两组名字是同一个值。
 */
public class ScoreOrderItem {
    private String imgUrl;
    private String productName;
    private String number;
    private String specArray;
    /**
     * The only field whose setter and getter share a name.
     */
    private String price;

    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getImageUrl() { return imgUrl; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getTitle() { return productName; }
    public void setNumber(String number) { this.number = number; }
    public String getNumber() { return number; }
    /**
     * Returns the same field as getNumber.
     */
    public String getNum() { return number; }
    public void setSpecArray(String specArray) { this.specArray = specArray; }
    public String getSku() { return specArray; }
    public void setPrice(String price) { this.price = price; }
    public String getPrice() { return price; }
}
