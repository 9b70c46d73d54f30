/*
 * Unlike most responses here, it does not extend BaseResponse, so it has no Code or Message
 * fields.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.response.entity.MeetingEntity;

import java.util.List;

/**
 * 年会场次信息：hb 红包场次，yj 摇奖场次。
 */
public class MeetingResponse {
    public List<MeetingEntity> hb;
    public List<MeetingEntity> yj;
}
