package com.elvelin.framework.bountytask.response;

import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;

/**
 * get_task_Info 的 Data，即一个悬赏任务；调用方只读示例图 img_str。
 */
public class LaunchImageResponse extends RewardTaskEntity {
}
