/*
 * Holds one product record, nearly all as strings, in public fields that also have getter and
 * setter pairs, several under names unlike their fields. The numeric getters turn stored text into
 * display prices through ClipboardUtil.formatPrice. Market price, selling price and average profit
 * are replaced by "***" when the item is not marked to show prices and two shared preference
 * values match. The comparators in this package sort lists of these records by reading the
 * getters' output, so masking and formatting affect the sort order.
 */
package com.elvelin.framework.entry;

import android.text.TextUtils;

import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.util.PreferenceHelper;

import java.io.Serializable;

public class MerchandiseEntity implements Serializable{

	/**
	 * Fixed at 1, so Java serialization matches stored copies to this class by field compatibility
	 * rather than by a computed hash.
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * seller_id
	 */
	public String seller_id;
	/**
	 * goods_id
	 */
	public String good_id;
	/**
	 * 商品货号
	 */
	public String good_no;
	/**
	 * 商品图片
	 */
	public String img_url;
	/**
	 * 商品主标题
	 */
	public String good_name;
	/**
	 * 商品库存
	 */
	public String good_store;
	/**
	 * 建议售价，市场价
	 */
	public String market_price;
	/**
	 * 销售价
	 */
	public String sell_price;
	/**
	 * 平均利润
	 */
	public String avg_profits;
	/**
	 * 商品多规格个数
	 */
	public String sku_nums;
	/**
	 * sell_num为销量
	 */
	public String sell_num;
	/**
	 * 推荐ID
	 */
	public String commend_id;
	/**
	 * 商品所对应的原商品id
	 */
	public String copy_good_id;
	public String p_parent_id;
	/**
	 * parent_id
	 */
	public String parent_id;
	public String is_gold;
	/**
	 * 商品地址url
	 */
	public String goodsUrl;
	
	/**
	 * 商品分享地址url
	 */
	public String shareGoodsUrl;
	/**
	 * 是否已上架
	 */
	public String onseller;
	/**
	 * 最小售价
	 */
	public String min_sell;
	/**
	 * 最小利润
	 */
	public String min_profit;
	
	public String goods_bid;
	
	public String price_type;
	public String zis_special_price;
	public String zbegin_date;
	public String zend_date;
	public String is_xg;
	
	public String xg_begindate;
	public String xg_enddate;
	public String xg_num;
	public String is_virtual;
	/**
	 * Only the value 1 means prices may be shown; the int default of 0 makes a new instance count
	 * as hidden until setIsShowPrice(1) is called.
	 */
	private int is_show_price;
	public String shops_price;
	public String cash_back;
	public boolean checked;
	
	public boolean isShowPrice(){
		return is_show_price==1? true:false;
	}
	
	public String getIs_gold() {
		return is_gold;
	}

	public void setIs_gold(String is_gold) {
		this.is_gold = is_gold;
	}


	public String getCopy_good_id() {
		return copy_good_id;
	}

	/**
	 * Any value other than 1, such as 0 or 2, makes isShowPrice() return false.
	 */
	public void setIsShowPrice(int is_show_price) {
		this.is_show_price = is_show_price;
	}

	public void setCopy_good_id(String copy_good_id) {
		this.copy_good_id = copy_good_id;
	}

	public String getMin_sell() {
		// Null or empty gives ""; otherwise the text is parsed as a double before formatting, so
		// non-numeric text throws NumberFormatException. Unlike the price getters below, this
		// value is never masked.
		return TextUtils.isEmpty(min_sell) ? "" : ClipboardUtil.formatPrice(Double.parseDouble(min_sell));
	}

	public void setMin_sell(String min_sell) {
		this.min_sell = min_sell;
	}

	public String getMin_profit() {
		// Same rules as getMin_sell, applied to min_profit: empty gives "", no masking, and the
		// text must parse as a double.
		return TextUtils.isEmpty(min_profit) ? "" : ClipboardUtil.formatPrice(Double.parseDouble(min_profit));
	}

	public void setMin_profit(String min_profit) {
		this.min_profit = min_profit;
	}

	public String getOnseller() {
		return onseller;
	}
	public void setOnseller(String onseller) {
		this.onseller = onseller;
	}
	public String getShareGoodsUrl() {
		return shareGoodsUrl;
	}
	public void setShareGoodsUrl(String shareGoodsUrl) {
		this.shareGoodsUrl = shareGoodsUrl;
	}
	public String getCommend_id() {
		return commend_id;
	}
	public void setCommend_id(String commend_id) {
		this.commend_id = commend_id;
	}
	/**
	 * Reads and writes the field good_id, the same value GoodIdComparator parses as a long.
	 */
	public String getGoods_id() {
		return good_id;
	}
	public void setGoods_id(String good_id) {
		this.good_id = good_id;
	}
	public String getSeller_id() {
		return seller_id;
	}
	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}
	public String getSku_nums() {
		return sku_nums;
	}
	public void setSku_nums(String sku_nums) {
		this.sku_nums = sku_nums;
	}
	
	/**
	 * Reads and writes the field good_no.
	 */
	public String getCommodity_code() {
		return good_no;
	}
	public void setCommodity_code(String good_no) {
		this.good_no = good_no;
	}
	/**
	 * Reads and writes the field img_url.
	 */
	public String getPath() {
		return img_url;
	}
	public void setPath(String img_url) {
		this.img_url = img_url;
	}
	/**
	 * Reads and writes the field good_name.
	 */
	public String getShopTitle() {
		return good_name;
	}
	public void setShopTitle(String good_name) {
		this.good_name = good_name;
	}
	public String getStore() {
		return good_store;
	}
	public void setStore(String store) {
		// Swaps the one literal "有库存" for "有货" and stores any other value unchanged. A null
		// argument throws NullPointerException because equals is called on it.
		this.good_store = store.equals("有库存") ? "有货" : store;
	}
	public String getMarketPrice() {
		// Both preferences are read on every call. The result is "***" only when isShowPrice() is
		// false, is_pass is "0" and dt_seller_type is "1". Example: is_show_price 0, is_pass "0"
		// and no stored seller type gives the default "0", so the formatted price is returned.
		String dt_Seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		String is_pass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", null);
		if(!isShowPrice() && is_pass.equals("0") && dt_Seller_type.equals("1"))
			return "***";
		return TextUtils.isEmpty(market_price) ? "" : ClipboardUtil.formatPrice(Double.parseDouble(market_price));
	}
	public void setMarketPrice(String market_price) {
		this.market_price = market_price;
	}
	public String getSellingPrice() {
		// Same masking rule as getMarketPrice, applied to sell_price. SellingPriceComparator
		// parses whatever this returns.
		String dt_Seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		String is_pass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", null);
		if(!isShowPrice() && is_pass.equals("0") && dt_Seller_type.equals("1"))
			return "***";
		return TextUtils.isEmpty(sell_price) ? "" : ClipboardUtil.formatPrice(Double.parseDouble(sell_price));
	}
	
	public void setSellingPrice(String sell_price) {
		this.sell_price = sell_price;
	}
	
	
	/**
	 * Same masking rule as getMarketPrice, applied to avg_profits. ProfitComparator parses
	 * whatever this returns.
	 */
	public String getProfitMoney() {
		String dt_Seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		String is_pass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", null);
		if(!isShowPrice() && is_pass.equals("0") && dt_Seller_type.equals("1"))
			return "***";
		return TextUtils.isEmpty(avg_profits) ? "" : ClipboardUtil.formatPrice(Double.parseDouble(avg_profits));
	}
	public void setProfitMoney(String avg_profits) {
		this.avg_profits = avg_profits;
	}
	/**
	 * Returns sell_num as stored, neither formatted nor masked. SellPersonComparator parses it as
	 * a double.
	 */
	public String getSell_person() {
		return sell_num;
	}
	public void setSell_person(String sell_num) {
		this.sell_num = sell_num;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	/**
	 * Reads and writes the field goods_bid.
	 */
	public String getBGooods_id() {
		return goods_bid;
	}
	public void setBGooods_id(String goods_bid) {
		this.goods_bid = goods_bid;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public String getZis_special_price() {
		return zis_special_price;
	}

	public void setZis_special_price(String zis_special_price) {
		this.zis_special_price = zis_special_price;
	}

	public String getZbegin_date() {
		return zbegin_date;
	}

	public void setZbegin_date(String zbegin_date) {
		this.zbegin_date = zbegin_date;
	}

	public String getZend_date() {
		return zend_date;
	}

	public void setZend_date(String zend_date) {
		this.zend_date = zend_date;
	}

	public String getIs_xg() {
		return is_xg;
	}

	public void setIs_xg(String is_xg) {
		this.is_xg = is_xg;
	}

	public String getXg_begindate() {
		return xg_begindate;
	}

	public void setXg_begindate(String xg_begindate) {
		this.xg_begindate = xg_begindate;
	}

	public String getXg_enddate() {
		return xg_enddate;
	}

	public void setXg_enddate(String xg_enddate) {
		this.xg_enddate = xg_enddate;
	}

	public String getXg_num() {
		return xg_num;
	}

	public void setXg_num(String xg_num) {
		this.xg_num = xg_num;
	}

	public String getIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(String is_virtual) {
		this.is_virtual = is_virtual;
	}

	public String getShops_price() {
		return shops_price;
	}

	public void setShops_price(String shops_price) {
		this.shops_price = shops_price;
	}

	public String getCash_back() {
		return cash_back;
	}

	public void setCash_back(String cash_back) {
		this.cash_back = cash_back;
	}

	@Override
	public String toString() {
		// Prints the raw field values, not the formatted or masked getter output. It leaves out
		// p_parent_id, parent_id and is_virtual.
		return "MerchandiseEntity [seller_id=" + seller_id + ", good_id="
				+ good_id + ", good_no=" + good_no + ", img_url=" + img_url
				+ ", good_name=" + good_name + ", good_store=" + good_store
				+ ", market_price=" + market_price + ", sell_price="
				+ sell_price + ", avg_profits=" + avg_profits + ", sku_nums="
				+ sku_nums + ", sell_num=" + sell_num + ", commend_id="
				+ commend_id + ", goodsUrl=" + goodsUrl + ", shareGoodsUrl="
				+ shareGoodsUrl + ", onseller=" + onseller + ", min_sell="
				+ min_sell + ", min_profit=" + min_profit + ", copy_good_id="
				+ copy_good_id + ", goods_bid=" + goods_bid + ", price_type="
				+ price_type + ", zis_special_price=" + zis_special_price
				+ ", zbegin_date=" + zbegin_date + ", zend_date=" + zend_date
				+ ", is_xg=" + is_xg + ", xg_begindate=" + xg_begindate
				+ ", xg_enddate=" + xg_enddate + ", xg_num=" + xg_num
				+ ", shops_price=" + shops_price + ", cash_back=" + cash_back
				+ ", checked=" + checked + ", is_gold=" + is_gold + ",is_show_price" + is_show_price + "]";
	}
}
