/*
 * High-reward tab: HotFragment's list requested with sort_type 3.
 */
package com.elvelin.framework.bountytask.activity;

/**
 * 任务大厅“高赏”页，按赏金排序。
 */
public class BountyFragment extends HotFragment {
    @Override
    protected int sortType() {
        return 3;
    }
}
