package com.elvelin.framework.activity;

/**
 * 积分商城除第一个以外的分类页，与 ScoreShopAllFragment 相同。
 */
public class ScoreShopSingleFragment extends ScoreShopAllFragment {
}
