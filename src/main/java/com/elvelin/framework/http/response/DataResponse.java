package com.elvelin.framework.http.response;

/**
 * GetServiceDate.ashx 的应答：服务器时间，格式 yyyy/MM/dd HH:mm:ss。
 */
public class DataResponse {
    public String Date;
}
