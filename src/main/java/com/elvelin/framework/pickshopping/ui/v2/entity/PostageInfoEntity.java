/*
 * Serializable, so it can travel inside intent extras as part of TrolleyV2Entity; checked exists
 * only on the client.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

/**
 * 购物车按供应商分组的头部：供应商和邮费规则。
 */
public class PostageInfoEntity implements Serializable {

    public long vendor_id;
    public double free_postage; // 满额包邮
    public String postage_desc;
    public String vendor_name;
    public String vendor_logo;
    public double vendor_postage; // 邮费
    /** 本地勾选状态 */
    public boolean checked;
}
