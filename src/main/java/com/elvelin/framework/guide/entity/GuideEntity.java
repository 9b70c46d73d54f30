/*
 * Plain record of one new-user guide step: its step, sub-step and state.
 */
package com.elvelin.framework.guide.entity;

/**
 * 新手引导的一步（表 guide）。
 */
public class GuideEntity {
    public int step;
    public int subStep;
    public int state;
}
