/*
 * Gson-mapped gateway entry holding a count, a group type, a filter type and a text. The id and
 * name accessors read and write the FilterType and Text keys under other names.
 */
package com.cysario.fly.order.ordergateway.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderGatewayDTO implements Serializable {

    /**
     * Fixed serialization version, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = -675937515874175240L;

    @SerializedName("Count")
    private int Count;
    @SerializedName("GroupType")
    private int GroupType;
    @SerializedName("FilterType")
    private int FilterType;
    @SerializedName("Text")
    private String Text;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int groupType) {
        GroupType = groupType;
    }

    /**
     * The id is the value of the JSON key FilterType, and setId writes that same field.
     */
    public int getId() {
        return FilterType;
    }

    public void setId(int id) {
        FilterType = id;
    }

    public String getName() {
        // Never returns null: when the Text key is missing or null, this returns an empty string
        // instead.
        return (Text == null ? "" : Text);
    }

    public void setName(String name) {
        Text = name;
    }
}
