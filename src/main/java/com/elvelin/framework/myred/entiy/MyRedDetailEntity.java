/*
 * One row of the red packet detail list, as parsed from the get_reddetail response.
 */
package com.elvelin.framework.myred.entiy;

/**
 * 红包明细一条：month 为月份（分组用）；orderno 为 "0" 表示只拆开未使用。
 */
public class MyRedDetailEntity {
    public String month;
    public String orderno;
    public String amount;
    public String create_date;
    public String txt;
}
