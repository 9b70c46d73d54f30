/*
 * Holds one invoice-content choice: an identifier that can only be written, plus display text that
 * can be read.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 发票内容选项（旧下单流程）。
 */
public class InvoiceEntity2 {
	private String id;
	private String context;

	public void setId(String id) { this.id = id; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
}
