/*
 * Image entry shared by the home page, guess-you-like titles, theme street and worth-buying
 * floors.
 */
package com.elvelin.framework.http.response.entity;

/**
 * 首页图片入口。type 0 本地跳转（按 sid），其他按 Id 请求。
 */
public class MainPageEntity {
    public int type;
    public String sid;
    public String Id;
    public String img_url;
    public String title_img;
    public String bottom_img;
}
