/*
 * Holds the logo string of one task participant, taken from a task's join_detail list.
 */
package com.elvelin.framework.bountytask.entity;

import java.io.Serializable;

/**
 * 任务参与者头像（RewardTaskEntity.join_detail）。
 */
public class JoinDetails implements Serializable {
    public String logo;
}
