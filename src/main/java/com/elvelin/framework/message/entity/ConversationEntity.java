/*
 * Serializable conversation record. The message field stores the last MessageEntity as JSON, and
 * the time is kept both as text and in millis, next to an unread count.
 */
package com.elvelin.framework.message.entity;

import java.io.Serializable;

/**
 * 会话（表 conversation）。message 为该会话最后一条 MessageEntity 的 JSON。
 */
public class ConversationEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 0：在线聊天，其他为系统消息类别 */
    public int type;
    public String title;
    public String desc;
    public String icon;
    public String timestamp;
    public int unread;
    public long timeMillis;
    public String chatId;
    public String message;
}
