/*
 * Holds the submission and review history from the task-detail response, reusing
 * LaunchPartMXEntity.Review as the element type.
 */
package com.elvelin.framework.bountytask.response;

import com.elvelin.framework.bountytask.entity.LaunchPartMXEntity;

import java.util.List;

/**
 * 我的提交详情（get_task_detail_Info 的 Data）中的提交/审核历史。
 */
public class BountySuccessResponse {
    public List<LaunchPartMXEntity.Review> review_list;
}
