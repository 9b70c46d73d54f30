package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 通用应答：Data 为长整数 id（如任务 id）。
 */
public class LongResponse extends BaseResponse {
    public long Data;
}
