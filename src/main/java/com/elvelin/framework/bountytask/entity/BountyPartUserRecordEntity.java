/*
 * Flat field holder with no logic; state and type stay raw server codes, and submit_date stays a
 * string.
 */
package com.elvelin.framework.bountytask.entity;

/**
 * 我的悬赏参与记录：type 0 悬赏任务，其它为商家任务；state 2 审核中，4 驳回，5 完成，7 结束。
 */
public class BountyPartUserRecordEntity {
    public int id;
    public int t_id;
    public int type;
    public int t_type;
    public int state;
    public int reward_type;
    public String reward_name;
    public double amount;
    public String icon;
    public String title;
    public String submit_date;
    public int join_count;
}
