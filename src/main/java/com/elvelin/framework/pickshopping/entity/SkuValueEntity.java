package com.elvelin.framework.pickshopping.entity;

/**
 * 一个规格值。列表的 toString 用作规格组合的比较键（也存入 spec_array），
 * 故 toString 写成 {"value":"..."}，使该串同时是 JSON 列表。
 */
public class SkuValueEntity {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "{\"value\":\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}
}
