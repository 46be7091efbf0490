/*
 * Gson-mapped, Serializable pair of a curation discount list and an event description, read and
 * written through plain accessors with no copying or null checks.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.membercash.model.CurationDiscountDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 策展大雷使用資料
 */
public class CurationRelayInfoDTO implements Serializable {

    /**
     * Stays null when the JSON has no CurationDiscountList key, since Gson leaves absent fields
     * unset.
     */
    @SerializedName("CurationDiscountList")
    private List<CurationDiscountDTO> curationDiscountDTOs;
    @SerializedName("EventDescription")
    private String mEventDescription;

    public List<CurationDiscountDTO> getCurationDiscountDTOs() {
        return curationDiscountDTOs;
    }

    public String getmEventDescription() {
        return mEventDescription;
    }

    public void setCurationDiscountDTOs(List<CurationDiscountDTO> curationDiscountDTOs) {
        this.curationDiscountDTOs = curationDiscountDTOs;
    }

    public void setmEventDescription(String mEventDescription) {
        this.mEventDescription = mEventDescription;
    }
}
