/*
 * Response model for payment channels: Data holds a notice text and the channel list. Each channel
 * carries a payment id and a recommend flag.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 支付渠道应答：渠道备注和渠道集合。
 */
public class PayChannelResponse extends BaseResponse {
    public PayChannelData Data;

    public static class PayChannelData {
        public String notice;
        public List<PayChannelEntity> PayChannels;
    }

    public static class PayChannelEntity {
        public int payment_id;
        /** 1：点亮 */
        public int isRecommend;
    }
}
