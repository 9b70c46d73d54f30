/*
 * Serializable so a whole entry can travel in an Intent extra; the date stays a raw string until
 * it is displayed.
 */
package com.elvelin.framework.scoreshop.entry;

import java.io.Serializable;

/**
 * 我的奖品一条；领奖选地址时随 Intent 原样传递。
 */
public class MyGiftEntry implements Serializable {
    public String prize_name;
    public String img;
    /** 服务器日期 "/Date(毫秒)/" */
    public String create_time;
}
