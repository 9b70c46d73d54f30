/*
 * JSON response model for one page of the user's gold tickets: the ticket list, a note text and a
 * count per ticket type, beside the Code and Message fields from BaseResponse.
 */
package com.elvelin.framework.goldticket.activity.response;

import com.elvelin.framework.goldticket.activity.entity.GoldStampEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.HashMap;
import java.util.List;

/**
 * 我的金票（一页）：illus 说明文字；goldStampTypeNum 各类型金票张数（类型 -> 张数），随广播发出。
 */
public class GoldTicketResponse extends BaseResponse {
    public GoldData Data;

    public static class GoldData {
        public List<GoldStampEntity> goldstamps;
        public String illus;
        public HashMap<String, Integer> goldStampTypeNum;
    }
}
