package com.elvelin.framework.pickshopping.ui.v2.entity;

import com.elvelin.framework.pickshopping.entity.ShowEntity;

/**
 * 规格展示 {"spec":[{"name":..,"value":[..]}]}，与 ShowEntity 相同。
 */
public class SpecShowEntity extends ShowEntity {
}
