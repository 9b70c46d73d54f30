/*
 * Serializes the classification list through JsonUtil.toJson2; ClassifyJsonUtil delegates here, so
 * both return the same text.
 */
package com.elvelin.framework.pickshopping.util;

import com.elvelin.framework.pickshopping.entity.ShoppingClassifyEntity;
import com.elvelin.framework.util.JsonUtil;

import java.util.List;

/**
 * 商品分类列表转 JSON（存入设置项 "list"）。
 */
public class ShoppingClassifyUtil {

	public static String toJson(List<ShoppingClassifyEntity> list) {
		return JsonUtil.toJson2(list);
	}
}
