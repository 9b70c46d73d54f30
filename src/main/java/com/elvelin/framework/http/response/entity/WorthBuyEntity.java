/*
 * Layout-typed group of MainPageEntity images used in floor lists.
 */
package com.elvelin.framework.http.response.entity;

import java.util.List;

/**
 * 按 type 选版式的图片组。
 */
public class WorthBuyEntity {
    public String type;
    public List<MainPageEntity> DATA;
}
