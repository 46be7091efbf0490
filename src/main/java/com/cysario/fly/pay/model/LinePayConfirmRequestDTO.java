/*
 * Request body for the LinePay confirm call, carrying the transaction id, ticket id, trade amount
 * and a cancel flag. It extends DefaultParams, so the shared request parameters travel with it.
 * Instances are built through the nested builder: callers set the fields they need, and build()
 * copies them into a request that has no setters.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinePayConfirmRequestDTO extends DefaultParams implements Serializable{

   @SerializedName("TransId")
   private String transId;

    @SerializedName("TicketId")
    private String ticketId;

    @SerializedName("TradeAmount")
    private int tradeAmount;

    @SerializedName("LineCancel")
    private boolean isCancel;

    /**
     * Starts from "", 0 and false, so any value the caller leaves unset goes out as that default
     * rather than null.
     */
    public static class LinePayConfirmRequestBuilder{
        private String transId = "";
        private String ticketId = "";
        private int tradeAmount = 0;
        private boolean isCancel = false;

        public LinePayConfirmRequestDTO build(){
            return new LinePayConfirmRequestDTO(this);
        }

        public LinePayConfirmRequestBuilder setCancel(boolean aCancel) {
            isCancel = aCancel;
            return this;
        }

        public LinePayConfirmRequestBuilder setTicketId(String aTicketId) {
            ticketId = aTicketId;
            return this;
        }

        public LinePayConfirmRequestBuilder setTradeAmount(int aTradeAmount) {
            tradeAmount = aTradeAmount;
            return this;
        }

        public LinePayConfirmRequestBuilder setTransId(String aTransId) {
            transId = aTransId;
            return this;
        }
    }


    /**
     * Copies each builder field once. Passing a null builder throws a NullPointerException on the
     * first field access.
     */
    public LinePayConfirmRequestDTO(LinePayConfirmRequestBuilder builder){
        this.transId = builder.transId;
        this.ticketId = builder.ticketId;
        this.tradeAmount = builder.tradeAmount;
        this.isCancel = builder.isCancel;
    }

}
