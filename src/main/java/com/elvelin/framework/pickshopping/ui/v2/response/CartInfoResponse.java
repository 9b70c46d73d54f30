/*
 * Response body whose Data is a list of groups, each group itself a list of cart lines.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;

import java.util.List;

/**
 * 购物车商品，按供应商分组。
 */
public class CartInfoResponse extends BaseResponse {
    public List<List<ProductCartInfoEntity>> Data;
}
