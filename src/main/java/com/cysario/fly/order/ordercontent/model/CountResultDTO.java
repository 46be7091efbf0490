/*
 * Holds a single count read from the JSON key count, zero when absent.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

public class CountResultDTO {

    @SerializedName("count")
    private int count = 0;

    public int getCount() {
        return count;
    }
}
