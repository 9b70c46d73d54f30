/*
 * Serializable holder of a vendor's name and logo, nested inside goods detail data.
 */
package com.elvelin.framework.myshop.response.entity;

import java.io.Serializable;

/**
 * 商品详情里的供应商（GoodsDetailEntity.vendor）。
 */
public class VendorInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String logo;
}
