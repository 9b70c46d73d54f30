/*
 * Response body that nests the product detail under Data and then product, matching the reply's
 * JSON shape.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsDetailEntity;

/**
 * 商品详情：Data.product。
 */
public class GoodsInfoResponse extends BaseResponse {
    public GoodsInfo Data;

    public static class GoodsInfo {
        public GoodsDetailEntity product;
    }
}
