/*
 * Response model for the theme street: F1 pairs title images with WorthBuyEntity groups, and F2
 * holds plain theme images.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.WorthBuyEntity;

import java.util.List;

/**
 * 主题街：F1 楼层（带标题 F1TITLE），F2 主题图。
 */
public class ThemeStreetResponse extends BaseResponse {
    public List<MainPageEntity> F1TITLE;
    public List<WorthBuyEntity> F1;
    public List<MainPageEntity> F2;
}
