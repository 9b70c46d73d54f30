/*
 * Response model for the home page top area, with four MainPageEntity lists: carousel, banner,
 * entrance backgrounds and entrances.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.MainPageEntity;

import java.util.List;

/**
 * 首页顶部：轮播图 banner1、横幅 banner2、入口背景 bkimg 和入口 entrance。
 */
public class MainPageResponse extends BaseResponse {
    public List<MainPageEntity> banner1;
    public List<MainPageEntity> banner2;
    public List<MainPageEntity> bkimg;
    public List<MainPageEntity> entrance;
}
