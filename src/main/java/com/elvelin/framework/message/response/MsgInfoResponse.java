/*
 * Response model for a message detail: stype gives the target kind, plus a link, a goods id or an
 * order number.
 */
package com.elvelin.framework.message.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 消息详情：stype 1 M站，2 商品，3 订单，4 钱包。
 */
public class MsgInfoResponse extends BaseResponse {
    public MsgInfo Data;

    public static class MsgInfo {
        public int stype;
        public String link_url;
        public String goods_id;
        public String order_no;
    }
}
