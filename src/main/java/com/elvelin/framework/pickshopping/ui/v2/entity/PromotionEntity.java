/*
 * Serializable holder for a promotion's icon URL and label text.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

/**
 * 商品促销信息（图标和文字）。
 */
public class PromotionEntity implements Serializable {

    public String img_url;
    public String name;
}
