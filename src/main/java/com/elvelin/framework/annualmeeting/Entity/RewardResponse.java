package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

/**
 * 奖品列表：rewardlist 是 RewardEntity 数组的 JSON 字符串，需再解析一次。
 */
public class RewardResponse extends BaseResponse {
    public RewardData Data;

    public static class RewardData {
        public String rewardlist;
    }
}
