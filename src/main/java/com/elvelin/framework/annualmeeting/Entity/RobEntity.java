/*
 * Plain holder for one rob result: success flag, result text, meeting id, time.
 */
package com.elvelin.framework.annualmeeting.Entity;

/**
 * 一次抢红包的结果；抢到时 result 为金额，否则为提示。meeting_id、time 由客户端填写后存入本地记录。
 */
public class RobEntity {
    public boolean isGet;
    public String result;
    public int meeting_id;
    public String time;
}
