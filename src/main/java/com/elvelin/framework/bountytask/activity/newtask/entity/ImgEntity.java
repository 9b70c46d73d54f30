/*
 * Serializable holder of one image's text fields; BountyGuidViewAdapter displays only img_url.
 */
package com.elvelin.framework.bountytask.activity.newtask.entity;

import java.io.Serializable;

public class ImgEntity implements Serializable {
    public String imgstr;
    public String imgPath;
    public String imgname;
    public String img_url;
}
