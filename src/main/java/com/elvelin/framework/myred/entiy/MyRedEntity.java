/*
 * One red packet from get_redlist; its Id is sent back as red_id when the packet is opened.
 */
package com.elvelin.framework.myred.entiy;

/**
 * 一个红包：未拆/已拆/已过期列表共用。
 */
public class MyRedEntity {
    public String Id;
    public String type;       // 来源
    public String name;
    public String amount;
    public String open_date;  // 拆开时间
    public String begin_date;
    public String end_date;
}
