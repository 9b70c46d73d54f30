/*
 * Holds only the image url of a floor title picture.
 */
package com.elvelin.framework.http.response.entity;

/**
 * 楼层标题图。
 */
public class TitleEntity {
    public String img_url;
}
