/*
 * Plain holder for one member cash discount code: its amount, minimum spend, validity window,
 * channel restriction, type and used flag, set and read through bean accessors. It also implements
 * HasPrice and HasDealEndTime, so code written against those interfaces can read it. The price
 * comes from the amount and the deal end time from the end time.
 */
package com.cysario.fly.membercash.model;

import com.cysario.fly.app.sort.HasDealEndTime;
import com.cysario.fly.app.sort.HasPrice;

import java.io.Serializable;
import java.util.Date;

public class MemberCashDTO implements Serializable,HasPrice,HasDealEndTime{

    private String ChannelRestrict;
    private String Code;
    private Date EndTime;
    private Date StartTime;
    private int Type;
    private boolean Used;
    private double Amount;
    private double MinimumAmount;

    public double getAmount() {
        return Amount;
    }

    public String getChannelRestrict() {
        return ChannelRestrict;
    }

    public String getCode() {
        return Code;
    }

    @Override
    public Date getDealEndTime() {
        // Returns the same Date reference that getEndTime returns.
        return getEndTime();
    }

    public Date getEndTime() {
        return EndTime;
    }

    public double getMinimumAmount() {
        return MinimumAmount;
    }

    @Override
    public int getPrice() {
        // The cast truncates toward zero, so an Amount of 49.9 yields 49 and -1.5 yields -1; the
        // fractional part is dropped.
        return (int)getAmount();
    }

    public Date getStartTime() {
        return StartTime;
    }

    public int getType() {
        return Type;
    }

    public boolean isUsed() {
        return Used;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setChannelRestrict(String channelRestrict) {
        ChannelRestrict = channelRestrict;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }

    public void setMinimumAmount(double minimumAmount) {
        MinimumAmount = minimumAmount;
    }

    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUsed(boolean used) {
        Used = used;
    }

}
