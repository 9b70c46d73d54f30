/*
 * Version update response. UpdateEntity implements Serializable so it can travel in an Intent
 * extra, carrying the download url, the description and two flags.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

/**
 * 版本更新应答，随广播 ACTION_APP_UPDATE 的 "response" 传递。
 */
public class UpdateResponse extends BaseResponse {
    public UpdateEntity Data;

    public static class UpdateEntity implements Serializable {
        public String url;
        public String describe;
        /** 0：下载中可取消 */
        public int isdown;
        /** 0：可以不更新 */
        public int isupdate;
    }
}
