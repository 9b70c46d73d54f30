/*
 * Serializable data holder with no methods: five public strings, an int type, a content string and
 * a GoodsEntity.
 */
package com.elvelin.framework.entry;

import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;

import java.io.Serializable;

public class AdvertEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id,name,link,description,order;
	public int type;
	public String content;
	public GoodsEntity model;
}
