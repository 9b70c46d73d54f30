/*
 * Serializable value holder for the running challenge; it does not parse endtime itself.
 */
package com.elvelin.framework.task.entity;

import java.io.Serializable;

/**
 * 当前闯关任务：endtime 形如 "/Date(毫秒)/"；giveup_amount 为放弃时可退金额。
 */
public class MastTask implements Serializable {
    public String endtime;
    public double amount;
    public double giveup_amount;
}
