package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 通用应答：Data 为列表，用 JsonUtil.fromJson(json, new TypeToken&lt;ListResponse&lt;X&gt;&gt;(){}.getType()) 解析。
 */
public class ListResponse<T> extends BaseResponse {
    public List<T> Data;

    /** Code 为 "0000" 且有 Data 时为 true */
    public boolean ok() {
        return "0000".equals(Code) && Data != null;
    }
}
