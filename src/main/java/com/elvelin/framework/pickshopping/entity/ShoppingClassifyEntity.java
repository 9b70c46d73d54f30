/*
 * Simple pairing of an identifier and a display name for one category tab; both are strings.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 货源 / 积分商城的顶部分类标签。
 */
public class ShoppingClassifyEntity {
	private String id;
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
