/*
 * Holds one invoice of an order as Gson reads it: number, amount and date. OrderDetailDTO keeps a
 * list of these under "Invoices".
 */
package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 發票: one invoice of an order.
 */
public class InvoiceDetailDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("InvoiceNumber")
    private String mInvoiceNumber;

    /**
     * This is a boxed Integer, so it stays null when the key is absent and a caller that unboxes
     * it would throw.
     */
    @SerializedName("InvoicesAmount")
    private Integer mInvoicesAmount;

    @SerializedName("InvoicesDate")
    private String mInvoicesDate;

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public Integer getInvoicesAmount() {
        return mInvoicesAmount;
    }

    public String getInvoicesDate() {
        return mInvoicesDate;
    }
}
