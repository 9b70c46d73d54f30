/*
 * Plain holder for one shake result: reward type, message, meeting id and time.
 */
package com.elvelin.framework.annualmeeting.Entity;

/**
 * 一次摇奖结果：RewardType 0 未中奖，1..15 奖品类型。meeting_id、time 由客户端填写后存入本地记录。
 */
public class ShakeEntity {
    public int RewardType;
    public String msg;
    public int meeting_id;
    public String time;
}
