/*
 * Serializable record of one detail entry: month, order id, creation time, amount, type, type
 * text, note and activity type, all kept as strings.
 */
package com.elvelin.framework.privatemonery.entity;

import java.io.Serializable;

public class PrivateMoneryDetailEntity implements Serializable {

	private static final long serialVersionUID = 1248460106996059413L;
	
	public String month;
	public String order_id;
	/**
	 * 时间
	 */
	public String create_date;
	/**
	 * 数量
	 */
	public String amount;
	public String type;
	public String type_txt;
	/**
	 * 备注
	 */
	public String note;
	public String activity_type;

}
