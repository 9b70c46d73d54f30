/*
 * Response whose Data carries one int flag, is_auth_opened, in a nested holder.
 */
package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

/**
 * 年会认证入口是否开启：is_auth_opened 为 1 时显示。
 */
public class AuthOpenResponse extends BaseResponse {
    public AuthOpenData Data;

    public static class AuthOpenData {
        public int is_auth_opened;
    }
}
