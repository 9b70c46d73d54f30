/*
 * One conversation category in the message centre, with its unread count in mcount, its last
 * content and a date.
 */
package com.elvelin.framework.message.entity;

/**
 * 消息中心的一类会话。type "0" 为在线客服，"3" 直接打开 link_url。
 */
public class ConversationNewEntity {
    public String type;
    public String title;
    public int mcount;
    public String content;
    public String Rdate;
    public String link_url;
    public String gid;
}
