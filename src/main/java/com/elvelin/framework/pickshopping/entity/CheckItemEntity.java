/*
 * Pairs a label with the value submitted for it, plus a public checked flag that is kept only on
 * the device.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 单选列表的一项：显示名称和提交的值。
 */
public class CheckItemEntity {
	private String name;
	private String value;
	/** 本地选中状态 */
	public boolean checked;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
