/*
 * Plain holder for a share's logo, link, title and text.
 */
package com.elvelin.framework.task.entity;

/**
 * 分享任务的分享内容（get_share_url）。
 */
public class ShareData {
    public String logo;
    public String url;
    public String title;
    public String txt;
}
