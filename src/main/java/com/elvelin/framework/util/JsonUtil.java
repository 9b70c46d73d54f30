/*
 * Converts between JSON and Java objects through one shared Gson instance. Parse failures print a
 * stack trace and return null instead of throwing, so callers must check for null. The numbered
 * variants only delegate to fromJson or toJson.
 */
package com.elvelin.framework.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 转换；解析失败返回 null。
 */
public class JsonUtil {
	private static final Gson gson = new Gson();

	/** json 转为 type 类型（可为 TypeToken 的 getType()） */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Type type) {
		try {
			// The cast is unchecked, so a caller that asks for the wrong T gets its
			// ClassCastException at its own assignment, not inside this try.
			return (T) gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson2(String json, Type type) {
		return fromJson(json, type);
	}

	public static <T> T fromJson3(String json, Class<T> cls) {
		return fromJson(json, cls);
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	public static String toJson2(Object o) {
		return toJson(o);
	}
}
