/*
 * Maps spec display JSON into named groups, each listing its option strings.
 */
package com.elvelin.framework.pickshopping.entity;

import java.util.List;

/**
 * 规格展示 {"spec":[{"name":"颜色","value":["红","蓝"]}]}。
 */
public class ShowEntity {
	public List<SpecEntity> spec;

	public static class SpecEntity {
		public String name;
		public List<String> value;
	}
}
