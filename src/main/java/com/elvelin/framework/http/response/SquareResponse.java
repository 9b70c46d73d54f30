/*
 * Response model for the square's top area; DATA lists the SquareEntity stores.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.SquareEntity;

import java.util.List;

/**
 * 广场顶部：专卖店列表。
 */
public class SquareResponse extends BaseResponse {
    public List<SquareEntity> DATA;
}
