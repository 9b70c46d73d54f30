/*
 * Response body for order list and order detail requests: the BaseResponse fields plus the order
 * entries in Data.
 */
package com.elvelin.framework.myshop.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;

import java.util.List;

/**
 * 订单列表 / 订单详情。
 */
public class OrderManagerDetailResponse extends BaseResponse {
	public List<OrderManagerDetailEntity> Data;
}
