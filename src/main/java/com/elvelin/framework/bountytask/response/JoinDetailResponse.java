package com.elvelin.framework.bountytask.response;

import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;

/**
 * get_task_Info 的 Data，即一个悬赏任务；调用方只读 join_detail。
 */
public class JoinDetailResponse extends RewardTaskEntity {
}
