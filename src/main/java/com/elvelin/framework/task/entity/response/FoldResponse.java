/*
 * BaseResponse subclass whose nested Data holds a single double, with no logic of its own.
 */
package com.elvelin.framework.task.entity.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 幸运卡结果：fold 为翻倍数。
 */
public class FoldResponse extends BaseResponse {
    public FoldData Data;

    public static class FoldData {
        public double fold;
    }
}
