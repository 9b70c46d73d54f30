/*
 * One category menu entry that exposes just its name, which has a getter but no setter.
 */
package com.elvelin.framework.pickshopping.response;

/**
 * 分类菜单的一项。
 */
public class ClassifyItem {
	private String name;

	public String getName() { return name; }
}
