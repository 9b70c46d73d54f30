/*
 * Plain holder for a reward name and its remaining count.
 */
package com.elvelin.framework.annualmeeting.Entity;

/**
 * 摇一摇奖品：名称和剩余数量（负数表示数量很多）。
 */
public class RewardEntity {
    public String name;
    public int count;
}
