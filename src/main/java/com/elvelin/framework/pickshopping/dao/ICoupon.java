/*
 * Two string getters only: the amount and the coupon id are passed as text, not numbers.
 */
package com.elvelin.framework.pickshopping.dao;

/**
 * 选券页的宿主提供订单金额和当前选中的券。
 */
public interface ICoupon {

	String getPrice();

	String getCoupon_id();
}
