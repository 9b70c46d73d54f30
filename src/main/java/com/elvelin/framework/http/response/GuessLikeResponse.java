/*
 * Response model for the guess-you-like section: TITLE holds header images as MainPageEntity, and
 * DATA holds one page of goods items.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;

import java.util.List;

/**
 * 猜你喜欢：标题图和商品分页。
 */
public class GuessLikeResponse extends BaseResponse {
    public List<MainPageEntity> TITLE;
    public List<GuessLikeEntity> DATA;
}
