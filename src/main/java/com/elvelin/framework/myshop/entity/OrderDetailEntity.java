/*
 * Serializable carrier of the three logistics fields needed for tracking. It has getters only, so
 * the values are filled by whatever writes the private fields directly.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;

/**
 * 物流跟踪所需的订单信息：物流单号与配送方式（键同 OrderManagerDetailEntity）。
 */
public class OrderDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String delivery_code;
	private String freight_code;
	private String freight_name;

	public String getDelivery_code() { return delivery_code; }
	public String getFreight_code() { return freight_code; }
	public String getFreight_name() { return freight_name; }
}
