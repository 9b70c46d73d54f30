/*
 * Serializable coupon record holding the amount, start and end dates, the minimum spend, the
 * scopes, and a public checked flag. Every stored value is a string.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * 下单页优惠券（旧流程），随 extra "CouponEntity" 传递。
 */
public class CouponEntity implements Serializable {
	/**
	 * A fixed serialVersionUID, so deserialization does not depend on a class hash computed from
	 * the current fields.
	 */
	private static final long serialVersionUID = 1L;
	private String couponId;
	private String amount;
	private String startData;
	private String end_date;
	/**
	 * The minimum spend is kept as text, so any comparison with an order total has to parse it
	 * first.
	 */
	private String meet_amount;
	private String promo_code;
	private String type;
	private String coupon_use_scope;
	private String seller_scope;
	/** 本地选中状态 */
	public boolean checked;

	public String getCouponId() { return couponId; }
	public void setCouponId(String couponId) { this.couponId = couponId; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getStartData() { return startData; }
	public void setStartData(String startData) { this.startData = startData; }
	public String getEnd_date() { return end_date; }
	public void setEnd_date(String end_date) { this.end_date = end_date; }
	public String getMeet_amount() { return meet_amount; }
	public void setMeet_amount(String meet_amount) { this.meet_amount = meet_amount; }
	/**
	 * promo_code and type are written here but have no getters in this class.
	 */
	public void setPromo_code(String promo_code) { this.promo_code = promo_code; }
	public void setType(String type) { this.type = type; }
	public String getCoupon_use_scope() { return coupon_use_scope; }
	public void setCoupon_use_scope(String coupon_use_scope) { this.coupon_use_scope = coupon_use_scope; }
	public String getSeller_scope() { return seller_scope; }
	public void setSeller_scope(String seller_scope) { this.seller_scope = seller_scope; }
}
