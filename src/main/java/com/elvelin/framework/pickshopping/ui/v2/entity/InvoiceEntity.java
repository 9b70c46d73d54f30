/*
 * Field holder for one vendor's invoice details, keyed by vendor_id.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

/**
 * 下单时每个供应商的发票信息。
 */
public class InvoiceEntity {

    public long vendor_id;
    public String invoice_title;
    public String zinvoice_type;
    public String note;
}
