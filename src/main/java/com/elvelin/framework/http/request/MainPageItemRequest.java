package com.elvelin.framework.http.request;

/**
 * 同 {@link com.elvelin.framework.http.task.MainPageItemRequest}（PlayFragment 用此包名）。
 */
public class MainPageItemRequest extends com.elvelin.framework.http.task.MainPageItemRequest {
}
