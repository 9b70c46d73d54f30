/*
 * Wraps the challenge overview: Data holds two TaskEntity lists, taskDetailList and show_detal,
 * the Is_Start and Is_canTake flags, the level name, an integer willGet_Amount and the current
 * MastTask. Every member is a public field, with no logic.
 */
package com.elvelin.framework.task.entity.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.task.entity.MastTask;
import com.elvelin.framework.task.entity.TaskEntity;

import java.util.List;

/**
 * 闯关任务总览：Is_Start 0 未开始，1 进行中，2 可再次开始。
 */
public class TaskResponse extends BaseResponse {
    public TaskData Data;

    public static class TaskData {
        public List<TaskEntity> taskDetailList;
        public List<TaskEntity> show_detal;
        public int Is_Start;
        public int Is_canTake;
        public String levelName;
        public int willGet_Amount;
        public MastTask mastTask;
    }
}
