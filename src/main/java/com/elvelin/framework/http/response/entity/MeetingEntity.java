/*
 * One meeting session: id, name, and start and end times as strings.
 */
package com.elvelin.framework.http.response.entity;

/**
 * 年会场次；begin/end 格式 yyyy/MM/dd HH:mm:ss。
 */
public class MeetingEntity {
    public int id;
    public String name;
    public String begin;
    public String end;
}
