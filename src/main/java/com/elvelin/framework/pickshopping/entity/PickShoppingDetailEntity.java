/*
 * Describes one specification of a listed product, holding ids, stock and prices as strings. Alias
 * accessors never touch the fields directly: each one forwards to the camel-case method. Any
 * conversion or check added to a camel-case accessor therefore applies to every alias of the same
 * value automatically.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 上架商品的一个规格（get_product_spec 的一项）。ztag_price_min/max 为允许的售价区间。
 * 两组访问名（ProductId / Product_id，ZtagPriceMin / PriceMin / Ztag_price_min ...）指同一组值。
 */
public class PickShoppingDetailEntity {
	private String product_id;
	private String product_no;
	private String spec;
	private String sell_price;
	private String cost_price;
	private String good_store;
	private String market_price;
	/**
	 * Both bounds are strings, so compare them only after parsing. As text, "9" sorts above "10"
	 * and the range check would be wrong.
	 */
	private String ztag_price_min;
	private String ztag_price_max;

	public String getProductId() { return product_id; }
	public void setProductId(String product_id) { this.product_id = product_id; }
	public String getProductNo() { return product_no; }
	public void setProductNo(String product_no) { this.product_no = product_no; }
	public String getSpec() { return spec; }
	public void setSpec(String spec) { this.spec = spec; }
	public void setSellPrice(String sell_price) { this.sell_price = sell_price; }
	public String getCostPrice() { return cost_price; }
	public void setCostPrice(String cost_price) { this.cost_price = cost_price; }
	public String getGoodStore() { return good_store; }
	public void setGoodStore(String good_store) { this.good_store = good_store; }
	public String getMarketPrice() { return market_price; }
	public void setMarketPrice(String market_price) { this.market_price = market_price; }
	public String getZtagPriceMin() { return ztag_price_min; }
	public void setZtagPriceMin(String ztag_price_min) { this.ztag_price_min = ztag_price_min; }
	public String getZtagPriceMax() { return ztag_price_max; }
	public void setZtagPriceMax(String ztag_price_max) { this.ztag_price_max = ztag_price_max; }

	/**
	 * Short aliases for the price bounds. They forward through the Ztag accessors, so reading or
	 * writing PriceMin is the same as ZtagPriceMin.
	 */
	public String getPriceMin() { return getZtagPriceMin(); }
	public void setPriceMin(String min) { setZtagPriceMin(min); }
	public String getPriceMax() { return getZtagPriceMax(); }
	public void setPriceMax(String max) { setZtagPriceMax(max); }

	/**
	 * Underscore-style aliases. Each delegates to its camel-case counterpart, so both names always
	 * read and write the same underlying field.
	 */
	public String getProduct_id() { return getProductId(); }
	public void setProduct_id(String id) { setProductId(id); }
	public String getProduct_no() { return getProductNo(); }
	public void setProduct_no(String no) { setProductNo(no); }
	public void setSell_price(String price) { setSellPrice(price); }
	public String getCost_price() { return getCostPrice(); }
	public void setCost_price(String price) { setCostPrice(price); }
	public void setGood_store(String store) { setGoodStore(store); }
	public String getMarket_price() { return getMarketPrice(); }
	public void setMarket_price(String price) { setMarketPrice(price); }
	public String getZtag_price_min() { return getZtagPriceMin(); }
	public void setZtag_price_min(String min) { setZtagPriceMin(min); }
	public String getZtag_price_max() { return getZtagPriceMax(); }
	public void setZtag_price_max(String max) { setZtagPriceMax(max); }
}
