/*
 * Response model for marketing-school messages; each item's content string has to be parsed again
 * as JSON.
 */
package com.elvelin.framework.message.response;

import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 营销学院消息列表；每项 content 为 ConversationEntity 的 JSON。
 */
public class MessageResponse extends BaseResponse {
    public List<MessageItem> Data;

    public static class MessageItem {
        public String content;
    }
}
