/*
 * Serializable message record, used both for stored messages and as a notification extra. The
 * fixed serialVersionUID keeps serialized copies readable as long as the fields stay compatible.
 */
package com.elvelin.framework.message.entity;

import java.io.Serializable;

/**
 * 消息（表 message），也随通知服务的 "message" 传递。
 */
public class MessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public int type;
    public String title;
    public String content;
    public String imgurl;
    public String link;
    public String action;
    public String state;
    public String timestamp;
    public int flag;
    public String entity;
    public String receiver;
    public String sender;
    public int format;
    public long timeMillis;
    public String gid;
    public int status;
}
