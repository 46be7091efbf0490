/*
 * Holds a card's point answer as Gson reads it: the point rules, the point history entries, the
 * total points and a new flag. Fields missing from the JSON keep Java defaults: TotalPoint is 0,
 * IsNew is false, and the rules and history are null.
 */
package com.cysario.fly.membershipcard.point.model;

import com.cysario.fly.membershipcard.detail.model.PointActiveDTO;
import com.cysario.fly.membershipcard.detail.model.TransHistoryDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A card's point data: the collect and exchange rules, the point history and the points held.
 */
public class MembershipCardPointDTO implements Serializable {
    @SerializedName("PointActiveContent")
    private PointActiveDTO PointActiveContent;
    @SerializedName("TransHistory")
    private List<TransHistoryDTO> TransHistory;
    @SerializedName("TotalPoint")
    private int TotalPoint;
    @SerializedName("IsNew")
    private boolean IsNew;

    public PointActiveDTO getPointActiveContent() {
        return PointActiveContent;
    }

    public List<TransHistoryDTO> getTransHistory() {
        return TransHistory;
    }

    public int getTotalPoint() {
        return TotalPoint;
    }

    public boolean isNew() {
        return IsNew;
    }
}
