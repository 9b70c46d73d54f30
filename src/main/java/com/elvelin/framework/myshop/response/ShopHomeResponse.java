/*
 * Response for the shop home page: the BaseResponse fields plus floors F1 to F4, keyed by the
 * server's field names.
 */
package com.elvelin.framework.myshop.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.SquareMainEntity;

import java.util.List;

/**
 * 专卖店首页：F1 背景，F2 轮播，F3 入口（标题 F3TITLE），F4 主题街。
 */
public class ShopHomeResponse extends BaseResponse {
    public Background F1;
    public List<MainPageEntity> F2;
    public List<MainPageEntity> F3TITLE;
    public List<SquareMainEntity> F3;
    public List<MainPageEntity> F4;

    /**
     * Holds the single bk_img value that F1 carries.
     */
    public static class Background {
        public String bk_img;
    }
}
