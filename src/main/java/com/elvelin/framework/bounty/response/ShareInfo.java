/*
 * Serializable holder for the image, link, title and text of a web share.
 */
package com.elvelin.framework.bounty.response;

import java.io.Serializable;

/**
 * 网页分享内容（随 Intent 传递）。
 */
public class ShareInfo implements Serializable {
    public String imgUrl;
    public String shareUrl;
    public String title;
    public String content;
}
