/*
 * Carries one specification submitted when listing a product: its id, its number and the chosen
 * price, all as strings.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 上架时提交的一个规格：商品 id、编号和售价。ProductsId / Products_id 指同一个值。
 */
public class PutawayProductEntity {
	private String products_id;
	private String products_no;
	private String price;

	public String getProductsId() { return products_id; }
	public void setProductsId(String products_id) { this.products_id = products_id; }
	public String getProductsNo() { return products_no; }
	public void setProductsNo(String products_no) { this.products_no = products_no; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }

	/**
	 * Underscore aliases delegate to the camel-case accessors, so both names share one field and
	 * any change to the camel-case method reaches both.
	 */
	public String getProducts_id() { return getProductsId(); }
	public void setProducts_id(String id) { setProductsId(id); }
	public String getProducts_no() { return getProductsNo(); }
	public void setProducts_no(String no) { setProductsNo(no); }
}
