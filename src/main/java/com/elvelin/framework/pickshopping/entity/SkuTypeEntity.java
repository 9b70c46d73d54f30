/*
 * Public name and value pair for one selected specification entry.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * spec_array 的一项：规格名和所选值。
 */
public class SkuTypeEntity {
	public String name;
	public String value;
}
