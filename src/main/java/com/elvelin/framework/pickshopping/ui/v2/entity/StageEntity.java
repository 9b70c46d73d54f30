/*
 * Serializable, so a plan can be sent as the stageEntity extra and returned as a result; checked
 * is set only on the client.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;

/**
 * 分期方案；funshareid 大于 0 为分期，stage_num 0 为不分期。
 */
public class StageEntity implements Serializable {

    public int stage_num;
    public String remark;
    public String remark2;
    public int funshareid;
    public double amount; // 每期金额
    public double allcharge; // 总手续费
    /** 本地勾选状态 */
    public boolean checked;
}
