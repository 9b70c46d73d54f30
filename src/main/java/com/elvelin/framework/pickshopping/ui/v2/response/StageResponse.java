/*
 * Response body whose plan list sits two levels down; StageDetailActivity treats a null Data or
 * null fsmst as failure.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;

import java.util.List;

/**
 * 分期方案：Data.fsmst。
 */
public class StageResponse extends BaseResponse {
    public StageData Data;

    public static class StageData {
        public List<StageEntity> fsmst;
    }
}
