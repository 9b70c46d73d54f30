/*
 * Response body whose Data field is parsed as a list of goods entries.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;

import java.util.List;

public class GoodsResponse extends BaseResponse {
    public List<GoodsEntity> Data;
}
