/*
 * Gson-mapped exchange detail built from three strings read from ExchangeSpec, Message and
 * RequestTime. The request time stays a raw string, since nothing here parses or checks it, and
 * the setters accept any value, null included.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExchangeDetailDTO implements Serializable {

	@SerializedName("ExchangeSpec")
    private String exchangeSpec;

    @SerializedName("Message")
    private String message;

    @SerializedName("RequestTime")
    private String requestTime;

    public String getExchangeSpec() {
        return exchangeSpec;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setExchangeSpec(String exchangeSpec) {
        this.exchangeSpec = exchangeSpec;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }
}
