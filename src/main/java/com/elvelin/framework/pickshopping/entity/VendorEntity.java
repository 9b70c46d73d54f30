/*
 * Serializable, read-only view of an order's supplier: both name and logo have getters and no
 * setters.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * 订单里的供应商。
 */
public class VendorEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String logo;

	public String getName() { return name; }
	public String getLogo() { return logo; }
}
