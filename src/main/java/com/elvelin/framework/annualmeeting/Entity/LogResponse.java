/*
 * Response carrying LogData: a time window, a click count, a rob flag and a message.
 */
package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

/**
 * 抢红包规则（get_rob_annualmeeting_log）：每 valid_time 秒点中 valid_num 个发一次请求；isRob 0 可抢。
 */
public class LogResponse extends BaseResponse {
    public LogData Data;

    public static class LogData {
        public int valid_time;
        public int valid_num;
        public int isRob;
        public String msg;
    }
}
