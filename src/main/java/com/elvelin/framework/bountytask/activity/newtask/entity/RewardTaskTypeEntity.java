/*
 * Groups two RewardTypeEntity lists, REWARD_TASK_TYPE and REWARD_TYPE, into one serializable
 * object.
 */
package com.elvelin.framework.bountytask.activity.newtask.entity;

import java.io.Serializable;
import java.util.List;

public class RewardTaskTypeEntity implements Serializable {
         public List<RewardTypeEntity> REWARD_TASK_TYPE;
         public List<RewardTypeEntity> REWARD_TYPE;
}
