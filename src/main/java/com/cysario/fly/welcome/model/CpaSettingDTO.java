/*
 * Gson-mapped serializable wrapper for the "CpaList" JSON array of CpaDTO entries.
 */
package com.cysario.fly.welcome.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CpaSettingDTO implements Serializable {

    @SerializedName("CpaList")
    private List<CpaDTO> cpaList;

    /**
     * When the field is null, because it was absent from the JSON or set to null, an empty list is
     * created and stored, so callers never get null back.
     */
    public List<CpaDTO> getCpaList() {
        if (cpaList == null) {
            cpaList = new ArrayList<>();
        }
        return cpaList;
    }

    public void setCpaList(List<CpaDTO> cpaList) {
        this.cpaList = cpaList;
    }
}
