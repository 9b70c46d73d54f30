/*
 * Serializable pair of TYPE and NAME strings, with the field names in capitals.
 */
package com.elvelin.framework.bountytask.activity.newtask.entity;

import java.io.Serializable;

/**
 * 任务类型或赏金类型的一个选项。
 */
public class RewardTypeEntity implements Serializable {
    public String TYPE;
    public String NAME;
}
