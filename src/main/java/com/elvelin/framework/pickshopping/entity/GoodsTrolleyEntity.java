/*
 * Serializable record of one entry in the older shopping cart. Ids, quantity, three prices, stock,
 * seller display data, date windows and flags are all strings. Because the version id is fixed,
 * instances can be placed in Intent extras or Bundles and restored as long as the field layout
 * stays compatible.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * 旧购物车的一件商品（值均为字符串），按店铺分组随 "goodsTrolleyEntities" 传递。
 */
public class GoodsTrolleyEntity implements Serializable {
	/**
	 * Keep this constant fixed. Changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userid;
	private String usertype;
	private String goods_id;
	private String products_id;
	/**
	 * Cart quantity as text. Nothing here checks it against store_nums, so any limit must be
	 * enforced by the caller after parsing both.
	 */
	private String number;
	private String products_no;
	/**
	 * All three prices are unparsed strings. Comparing them as strings would rank "9.00" above
	 * "10.00", so they must be parsed before comparing.
	 */
	private String market_price;
	private String sell_price;
	private String cost_price;
	private String store_nums;
	private String products_name;
	private String imgUrl;
	/**
	 * The seller id, logo and nick name are copied onto each entry. Entries from the same seller
	 * therefore repeat these values instead of sharing one object.
	 */
	private String vendor_id;
	private String logo;
	private String nick_name;
	/**
	 * These three values form one group: a flag plus a begin and an end date, all as unparsed
	 * strings. Nothing here checks that the begin date comes before the end date.
	 */
	private String zis_special_price;
	private String zbegin_date;
	private String zend_date;
	/**
	 * A flag, a date window and a count stored as strings; any date or number handling must be
	 * done by the caller.
	 */
	private String is_xg;
	private String xg_begindate;
	private String xg_enddate;
	private String xg_num;
	/**
	 * Kept separate from number, so the two counts can differ; this class does not relate them.
	 */
	private String currentBuyNum;
	/**
	 * Specification text is stored exactly as received and is not parsed here.
	 */
	private String spec_array;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setUserid(String userid) { this.userid = userid; }
	public void setUsertype(String usertype) { this.usertype = usertype; }
	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getProducts_id() { return products_id; }
	public void setProducts_id(String products_id) { this.products_id = products_id; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public void setProducts_no(String products_no) { this.products_no = products_no; }
	public void setMarket_price(String market_price) { this.market_price = market_price; }
	public void setSell_price(String sell_price) { this.sell_price = sell_price; }
	public String getCost_price() { return cost_price; }
	public void setCost_price(String cost_price) { this.cost_price = cost_price; }
	public String getStore_nums() { return store_nums; }
	public void setStore_nums(String store_nums) { this.store_nums = store_nums; }
	public String getProducts_name() { return products_name; }
	public void setProducts_name(String products_name) { this.products_name = products_name; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getVendor_id() { return vendor_id; }
	public void setVendor_id(String vendor_id) { this.vendor_id = vendor_id; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getNick_name() { return nick_name; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public String getZis_special_price() { return zis_special_price; }
	public void setZis_special_price(String zis_special_price) { this.zis_special_price = zis_special_price; }
	public void setZbegin_date(String zbegin_date) { this.zbegin_date = zbegin_date; }
	public String getZend_date() { return zend_date; }
	public void setZend_date(String zend_date) { this.zend_date = zend_date; }
	public String getIs_xg() { return is_xg; }
	public void setIs_xg(String is_xg) { this.is_xg = is_xg; }
	public void setXg_begindate(String xg_begindate) { this.xg_begindate = xg_begindate; }
	public String getXg_enddate() { return xg_enddate; }
	public void setXg_enddate(String xg_enddate) { this.xg_enddate = xg_enddate; }
	public String getXg_num() { return xg_num; }
	public void setXg_num(String xg_num) { this.xg_num = xg_num; }
	public String getCurrentBuyNum() { return currentBuyNum; }
	public void setCurrentBuyNum(String currentBuyNum) { this.currentBuyNum = currentBuyNum; }
	public String getSpec_array() { return spec_array; }
	public void setSpec_array(String spec_array) { this.spec_array = spec_array; }
}
