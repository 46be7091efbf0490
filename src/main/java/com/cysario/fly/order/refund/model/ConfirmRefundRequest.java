/*
 * Request body for confirming an order refund. A nested builder starts from defaults, collects
 * values through chained setters and copies them into the request when build is called. Gson
 * serializes each field under the key in its annotation, with the ATM and receiver details as
 * nested objects.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmRefundRequest extends DefaultParams implements Serializable {

    @SerializedName("ApiRefundType")
    private String refundType;

    @SerializedName("OrderId")
    private String orderId;

    @SerializedName("Reason")
    private String reason;

    @SerializedName("CtAtm")
    private RefundAtmDTO atmData;

    @SerializedName("RefundReciever")
    private RefundReceiverDTO receiverData;

    @SerializedName("IsReceive")
    private Boolean isReceive;

    /**
     * Private, so instances come only from the builder. Fields are copied by reference, so the ATM
     * and receiver objects stay shared with the builder.
     */
    private ConfirmRefundRequest(ConfirmRefundRequestBuilder builder) {
        refundType = builder.refundType;
        orderId = builder.orderId;
        reason = builder.reason;
        atmData = builder.atmData;
        receiverData = builder.receiverData;
        isReceive = builder.isReceive;
    }

    public static class ConfirmRefundRequestBuilder {

        private String refundType;
        private String orderId;
        private String reason;
        private RefundAtmDTO atmData;
        private RefundReceiverDTO receiverData;
        private Boolean isReceive;

        /**
         * Defaults: refund type "0", blank order id and reason, new empty ATM and receiver
         * objects, and no receive flag.
         */
        public ConfirmRefundRequestBuilder() {
            refundType = "0";
            orderId = "";
            reason = "";
            atmData = new RefundAtmDTO();
            receiverData = new RefundReceiverDTO();
            // Stays null until setReceive gets 0 or 1. With Gson's default settings null fields
            // are skipped, so IsReceive is then left out of the body.
            isReceive = null;
        }

        public ConfirmRefundRequest build() {
            return new ConfirmRefundRequest(this);
        }

        public ConfirmRefundRequestBuilder setRefundType(String refundType) {
            this.refundType = refundType;
            return this;
        }

        public ConfirmRefundRequestBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public ConfirmRefundRequestBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Replaces the default ATM object with the caller's; passing null leaves CtAtm null in the
         * built request.
         */
        public ConfirmRefundRequestBuilder setAtmData(RefundAtmDTO atmData) {
            this.atmData = atmData;
            return this;
        }

        /**
         * Fills the builder's own receiver object instead of replacing it. Every request built
         * from this builder therefore points at the same receiver, and a later call also changes
         * requests built earlier.
         */
        public ConfirmRefundRequestBuilder setReceiver(String name, String address) {
            receiverData.setName(name);
            receiverData.setAddress(address);
            return this;
        }

        // 0 -> false, 1 -> true, anything else -> null
        public ConfirmRefundRequestBuilder setReceive(int isReceive) {
            // For example, setReceive(1) then setReceive(2) leaves null, clearing the earlier
            // true.
            this.isReceive = (isReceive == 0 ? Boolean.FALSE : (isReceive == 1 ? Boolean.TRUE : null));
            return this;
        }

    }

}
