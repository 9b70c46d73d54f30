package com.elvelin.framework.entry;

// 占位
public class EmptyEntity {
}
