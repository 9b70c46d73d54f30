/*
 * Newest tab: HotFragment's list requested with sort_type 2.
 */
package com.elvelin.framework.bountytask.activity;

/**
 * 任务大厅“最新”页，按发布时间排序。
 */
public class NewFragment extends HotFragment {
    @Override
    protected int sortType() {
        return 2;
    }
}
