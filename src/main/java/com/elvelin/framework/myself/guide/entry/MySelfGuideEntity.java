package com.elvelin.framework.myself.guide.entry;

/**
 * 我的钱包页的数据项；MySelfGuideActivity 只声明了这个字段，未读取任何成员。
 */
public class MySelfGuideEntity {
}
