/*
 * Data is a single RewardTaskTypeEntity object, unlike the list responses.
 */
package com.elvelin.framework.bountytask.activity.newtask.response;

import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskTypeEntity;
import com.elvelin.framework.http.BaseResponse;

/**
 * get_type_list：任务类型和赏金类型。
 */
public class RewardTaskTypeResponse extends BaseResponse {
    public RewardTaskTypeEntity Data;
}
