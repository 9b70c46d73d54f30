/*
 * One income row. Amounts and times are strings shown as received, and datetype is the month key
 * used for grouping.
 */
package com.elvelin.framework.income.entry;

/**
 * 收支明细一条：datetype 为月份（分组用），有 order_no 时可看订单。
 */
public class MyIncomeAllEntry {
    public String datetype;
    public String order_no;
    public String name;
    public String transaction_amount;
    public String createtime;
    public String statetxt;
}
