/*
 * Holds one filter option's id and name plus a client-side selection flag.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

/**
 * 商品列表的筛选项。
 */
public class FilterEntity {

    public String Id;
    public String name;
    /** 本地勾选状态 */
    public boolean checked;
}
