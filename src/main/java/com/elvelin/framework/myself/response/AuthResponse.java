/*
 * Response type whose Data carries only the integer authentication flag described above.
 */
package com.elvelin.framework.myself.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 实名认证状态：flag 0 未认证，1 已认证，2 认证中，3 认证失败。
 */
public class AuthResponse extends BaseResponse {
    public AuthData Data;

    public static class AuthData {
        public int flag;
    }
}
