/*
 * Holds one logo and name pair, exposed through getters only; nothing in this class sets them.
 */
package com.elvelin.framework.myshop.entity;

/**
 * 分类内容的一项：图标和名称。
 */
public class ClassifyContentEntity {
	private String logo;
	private String name;

	public String getLogo() { return logo; }
	public String getName() { return name; }
}
