/*
 * Plain fields filled from JSON; join_date stays a string and total is a double.
 */
package com.elvelin.framework.bountytask.entity;

/**
 * 悬赏任务的一个参与者。
 */
public class BountyPartUserEntity {
    public String logo;
    public String nick_name;
    public double total;      // 累计赏金
    public String join_date;
    public int join_count;    // 参与次数
    public int seller_id;
}
