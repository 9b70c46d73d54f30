/*
 * Passes classification list serialization to ShoppingClassifyUtil.toJson and adds no behavior of
 * its own.
 */
package com.elvelin.framework.pickshopping.util;

import com.elvelin.framework.pickshopping.entity.ShoppingClassifyEntity;

import java.util.List;

public class ClassifyJsonUtil {

	public static String toJson(List<ShoppingClassifyEntity> list) {
		return ShoppingClassifyUtil.toJson(list);
	}
}
