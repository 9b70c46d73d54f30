/*
 * Response body whose Data is a list of categories, each with a numeric id and a name. checked
 * defaults to false unless the payload sets it, so entries start out unselected.
 */
package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类列表（筛选用）。
 */
public class ClassifyResponse extends BaseResponse {
	public List<ClassifyEntity> Data;

	/**
	 * 一个分类；整个列表随 extra "list" 在筛选页与货源页之间传递。
	 */
	public static class ClassifyEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		/** 本地勾选状态 */
		public boolean checked;
	}
}
