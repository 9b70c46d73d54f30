/*
 * One page of overseas goods; the search screen appends the rows in Data to its list.
 */
package com.elvelin.framework.bogal.response;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 全球购商品分页。
 */
public class GlobalResponse extends BaseResponse {
	public List<GlobalEnty> Data;
}
