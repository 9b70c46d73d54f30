/*
 * Response whose Data carries an auth status code, a message and a user name.
 */
package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

/**
 * 年会认证状态（get_elvelin_account）：is_auth 1 已认证，3 需填写公司OA账号。
 */
public class AuthResponse extends BaseResponse {
    public AuthData Data;

    public static class AuthData {
        public String msg;
        public int is_auth;
        public String user_name;
    }
}
