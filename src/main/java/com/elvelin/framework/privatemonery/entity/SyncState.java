/*
 * Plain holder of sync times and of retry count and limit.
 */
package com.elvelin.framework.privatemonery.entity;

public class SyncState {

    // 下次同步时间
    public long nextSyncTime;
    // 上次同步时间
    public long lastSyncTime;
    // 重试次数
    public int retryCount;
    // 最大重试次数
    public int maxRetries;

}
