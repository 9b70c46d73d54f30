/*
 * Holds one participant row of a task the seller published, together with that participant's
 * submission and review history. LaunchItemDetailActivity receives a list of these entities from a
 * server list response and shows them. The nested Review type is also the element type of
 * BountySuccessResponse.review_list, so both screens share the same submission fields.
 */
package com.elvelin.framework.bountytask.entity;

import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我发布的任务的一个参与明细（商家审核用）：state 2 待审核，4 驳回，5 完成，12 异常。
 */
public class LaunchPartMXEntity implements Serializable {
    /**
     * Gson fills this field from either the key "Id" or the key "id", whichever the response uses.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    public int Id;
    public String logo_url;
    public String nick_name;
    public String open_date;
    public int join_count;
    public int state;
    public String reward_name;
    public double amount;
    public List<Review> review_list;

    /**
     * 一次提交及其审核结果。
     */
    public static class Review implements Serializable {
        public String submit_date;
        public String submit_content;
        public String review_date;
        public String review_content;
        public List<ImgEntity> img_str;
    }
}
