/*
 * Response model for hot-selling goods: TITLE carries floor title images as TitleEntity, and DATA
 * a page of GuessLikeEntity goods.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.TitleEntity;

import java.util.List;

/**
 * 热销商品：标题图和商品分页。
 */
public class HotGoodsResponse extends BaseResponse {
    public List<TitleEntity> TITLE;
    public List<GuessLikeEntity> DATA;
}
