/*
 * Response shape for the discovery page: a DiscoveryData holding GoodsEntity lists and a
 * NoticeShow that carries its own ShareInfo.
 */
package com.elvelin.framework.bounty.response;

import com.elvelin.framework.bounty.entiy.GoodsEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 发现页：顶部公告、4 个推荐项（goods）、文章列表和价格报告页地址。
 */
public class DiscoveryResponse extends BaseResponse {
    public DiscoveryData Data;

    /**
     * Static nested, so it can be built without an enclosing DiscoveryResponse instance.
     */
    public static class DiscoveryData {
        public NoticeShow noticeShow;
        public List<GoodsEntity> goods;
        public List<GoodsEntity> articles;
        public String PriceReportUrl;
    }

    /**
     * 公告：typeid 0 文字，1/2 网页，3 私房钱，4 年会；show_time 秒数，0 不显示。
     */
    public static class NoticeShow {
        public int typeid;
        public int show_time;
        public String show_notice;
        public String imgUrl;
        public String linkUrl;
        public ShareInfo shareInfo;
    }
}
