/*
 * Plain data holder with public fields for a seller's numeric id, nick_name and zlogo_url; it has
 * no logic.
 */
package com.elvelin.push.http.entity;

/**
 * 聊天对象的商家信息（表 seller_info）。
 */
public class SellerInfoEntity {
    public int sellerid;
    public String nick_name;
    public String zlogo_url;
}
