/*
 * Holds six string values for one order line. Each value is written by a setter whose name differs
 * from its getter's name.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 下单页的一行商品（旧流程）。由购物车行写入（setImgUrl ...），由列表读取（getImg ...）：
 * 两组名字指同一组值。
 */
public class CartProductEntity {
	private String img;
	private String title;
	private String num;
	private String sku;
	private String price;
	private String specialType; // 0 常规，1 特价，2 促销

	public String getImg() { return img; }
	/**
	 * Writes the value that getImg returns.
	 */
	public void setImgUrl(String img) { this.img = img; }
	public String getTitle() { return title; }
	/**
	 * Writes the value that getTitle returns.
	 */
	public void setProductsName(String title) { this.title = title; }
	public String getNum() { return num; }
	/**
	 * Writes the value that getNum returns.
	 */
	public void setNumber(String num) { this.num = num; }
	public String getSku() { return sku; }
	/**
	 * Writes the value that getSku returns.
	 */
	public void setSpecArray(String sku) { this.sku = sku; }
	public String getPrice() { return price; }
	/**
	 * Writes the value that getPrice returns.
	 */
	public void setCostPrice(String price) { this.price = price; }
	public String getSpecialType() { return specialType; }
	/**
	 * Writes the value that getSpecialType returns, one of the codes listed on the field.
	 */
	public void setZisSpecialPrice(String specialType) { this.specialType = specialType; }
}
