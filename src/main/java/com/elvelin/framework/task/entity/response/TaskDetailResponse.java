/*
 * BaseResponse subclass with a nested Data object holding two text fields, desc and guides, and no
 * logic.
 */
package com.elvelin.framework.task.entity.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 一关的说明（desc）和规则（guides）。
 */
public class TaskDetailResponse extends BaseResponse {
    public TaskDetailData Data;

    public static class TaskDetailData {
        public String desc;
        public String guides;
    }
}
