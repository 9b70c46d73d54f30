/*
 * Serializable value holder for one challenge stage: counts done out of total, reward amount,
 * state and the is_take flag, with no logic.
 */
package com.elvelin.framework.task.entity;

import java.io.Serializable;

/**
 * 闯关任务的一关：type_id 决定做法（1..11），state 为进度状态。
 */
public class TaskEntity implements Serializable {
    public int no;
    public int type_id;
    public String detal_name;
    public String detal_request;
    public int finishedcount;
    public int totalcount;
    public double amount;
    public int state;
    public int is_take;
}
