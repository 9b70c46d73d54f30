/*
 * Holds one purchasable specification shown on the direct-buy page. Ids, prices, stock and the
 * purchase limit are private strings behind accessors. Seller, postage, service text and money or
 * point amounts are public fields that callers read and write directly.
 */
package com.elvelin.framework.pickshopping.entity;

import java.util.List;

/**
 * 直购页的一个规格商品。spec_array 为所选值列表的 toString，用于和选中规格比较。
 */
public class ProductsSkuDetailEntity {
	private String productid;
	private String products_no;
	private String cost_price;
	private String market_price;
	private String sell_price;
	private String vendor_id;
	private String store_nums;
	private String rate_price;
	private String xgnum;
	private String gold_price;
	/**
	 * This is a double, unlike the string prices around it, so an unset value reads as 0.0 rather
	 * than null.
	 */
	private double virtual_amount;
	private String spec_array;
	/**
	 * From here on, fields are public and have no accessors; callers use them directly.
	 */
	public String sales_service;
	/**
	 * Both amounts are primitive doubles, so a missing value shows up as 0.0 and cannot be told
	 * apart from an explicit zero.
	 */
	public double postage_amount;
	public double free_amount;
	public String postage_desc;
	public String vendor_name;
	public String vendor_logo;
	public String prompt;
	/**
	 * Each element pairs a spec name with its chosen value. The list stays null until something
	 * assigns it.
	 */
	public List<SkuTypeEntity> spec_list;
	/**
	 * Primitive numeric fields default to 0 or 0.0 when nothing sets them.
	 */
	public double zmoney;
	public double zmoney_integral;
	public int zintegral;
	public int zintegral_money;

	public String getProductid() { return productid; }
	public void setProductid(String productid) { this.productid = productid; }
	public String getProducts_no() { return products_no; }
	public void setProducts_no(String products_no) { this.products_no = products_no; }
	public String getCost_price() { return cost_price; }
	public void setCost_price(String cost_price) { this.cost_price = cost_price; }
	public String getMarket_price() { return market_price; }
	public void setMarket_price(String market_price) { this.market_price = market_price; }
	public String getSell_price() { return sell_price; }
	public void setSell_price(String sell_price) { this.sell_price = sell_price; }
	public String getVendor_id() { return vendor_id; }
	public void setVendor_id(String vendor_id) { this.vendor_id = vendor_id; }
	public String getStore_nums() { return store_nums; }
	public void setStore_nums(String store_nums) { this.store_nums = store_nums; }
	public String getRate_price() { return rate_price; }
	public void setRate_price(String rate_price) { this.rate_price = rate_price; }
	public String getXgnum() { return xgnum; }
	public void setXgnum(String xgnum) { this.xgnum = xgnum; }
	public String getGold_price() { return gold_price; }
	public double getVirtual_amount() { return virtual_amount; }
	public void setVirtual_amount(double virtual_amount) { this.virtual_amount = virtual_amount; }
	public String getSpec_array() { return spec_array; }
	public void setSpec_array(String spec_array) { this.spec_array = spec_array; }
}
