package com.elvelin.framework.bounty.entiy;

import java.io.Serializable;

/**
 * 发现页的一项：typeid 0 图文(H5)，1 商品，2 任务，3 点货，4 积分商品，5 网页。
 * good_show 为商品/积分商品的 JSON 字符串；create_time 形如 "/Date(毫秒)/"。
 */
public class GoodsEntity implements Serializable {
    public long Id;
    public int type;
    public int typeid;
    public int has_store;         // 商品无库存时为 0，显示 negative_imgurl
    public String imgurl;
    public String negative_imgurl;
    public String create_time;
    public String desc;
    public int like_times;
    public int isLike;            // 1 已点赞
    public String link_url;
    public String good_show;
    public String share_imgurl;
    public String name;
}
