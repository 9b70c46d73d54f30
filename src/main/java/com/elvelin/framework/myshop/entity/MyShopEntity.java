/*
 * Serializable holder of a shop's profile and order counts. Every field is a String, so callers
 * parse numeric values themselves. seller_id and the five counts from accomplishorder to
 * obligationOrder have setters only and cannot be read back through this class. sendgoodsOrder and
 * the profile fields have both getters and setters.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;

/**
 * 我的店铺信息与订单计数，随 extra "MyShopEntity" 传递。Profit_type "1" 按金额、"2" 按百分比加价。
 */
public class MyShopEntity implements Serializable {
	/**
	 * Fixed at 1, so adding fields does not change the stream id used when an instance is
	 * serialized into an extra and read back.
	 */
	private static final long serialVersionUID = 1L;
	private String seller_id;
	private String shopImgUrl;
	private String shopName;
	private String signboardUrl;
	private String announcement;
	private String visitorNum;
	private String totalSalesNum;
	private String addSellingNum;
	private String custome_num;
	private String accomplishorder;
	private String allorder;
	private String closeOrder;
	private String consignmentOrder;
	private String obligationOrder;
	private String sendgoodsOrder;
	private String is_default;
	private String profit_type;
	/**
	 * Read together with profit_type, which decides whether this string is a mark-up amount or a
	 * percentage.
	 */
	private String profit_value;
	private String pricing_strategy;

	/**
	 * Setter only, since no getter for seller_id exists here.
	 */
	public void setSeller_id(String seller_id) { this.seller_id = seller_id; }
	public String getShopImgUrl() { return shopImgUrl; }
	public void setShopImgUrl(String shopImgUrl) { this.shopImgUrl = shopImgUrl; }
	public String getShopName() { return shopName; }
	public void setShopName(String shopName) { this.shopName = shopName; }
	public String getSignboardUrl() { return signboardUrl; }
	public void setSignboardUrl(String signboardUrl) { this.signboardUrl = signboardUrl; }
	public String getAnnouncement() { return announcement; }
	public void setAnnouncement(String announcement) { this.announcement = announcement; }
	public String getVisitorNum() { return visitorNum; }
	public void setVisitorNum(String visitorNum) { this.visitorNum = visitorNum; }
	public String getTotalSalesNum() { return totalSalesNum; }
	public void setTotalSalesNum(String totalSalesNum) { this.totalSalesNum = totalSalesNum; }
	public String getAddSellingNum() { return addSellingNum; }
	public void setAddSellingNum(String addSellingNum) { this.addSellingNum = addSellingNum; }
	public String getCustome_num() { return custome_num; }
	public void setCustome_num(String custome_num) { this.custome_num = custome_num; }
	/**
	 * This setter and the next four (allorder, closeOrder, consignmentOrder, obligationOrder) have
	 * no matching getters.
	 */
	public void setAccomplishorder(String accomplishorder) { this.accomplishorder = accomplishorder; }
	public void setAllorder(String allorder) { this.allorder = allorder; }
	public void setCloseOrder(String closeOrder) { this.closeOrder = closeOrder; }
	public void setConsignmentOrder(String consignmentOrder) { this.consignmentOrder = consignmentOrder; }
	public void setObligationOrder(String obligationOrder) { this.obligationOrder = obligationOrder; }
	public String getSendgoodsOrder() { return sendgoodsOrder; }
	public void setSendgoodsOrder(String sendgoodsOrder) { this.sendgoodsOrder = sendgoodsOrder; }
	public String getIs_default() { return is_default; }
	public void setIs_default(String is_default) { this.is_default = is_default; }
	public String getProfit_type() { return profit_type; }
	public void setProfit_type(String profit_type) { this.profit_type = profit_type; }
	public String getProfit_value() { return profit_value; }
	public void setProfit_value(String profit_value) { this.profit_value = profit_value; }
	public String getPricing_strategy() { return pricing_strategy; }
	public void setPricing_strategy(String pricing_strategy) { this.pricing_strategy = pricing_strategy; }
}
