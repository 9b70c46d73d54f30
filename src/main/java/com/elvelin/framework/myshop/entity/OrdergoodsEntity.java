/*
 * Serializable public-field record of one ordered goods line: goods, product and vendor ids,
 * quantity, unit price, name, image and flags, with goods_array kept as a raw string.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;

public class OrdergoodsEntity implements Serializable {
	public String goods_array;
	public String mobile;
	public int goods_nums;
	public int goods_id;
	public int is_addcart;
	public int is_virtual;
	public int vendor_id;
	public int products_id;
	public String name;
	public double real_price;
	public String img;
	
	public class goodsarray implements Serializable {
		public String name;
		public String value;
		public String goodsno;
	}
}
