/*
 * Gson model of a membership-card category with its id, name and default image path; each field is
 * bound to the JSON key named in its annotation, and Serializable lets it travel in bundles and
 * intents.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MembershipCardCategoryListDTO implements Serializable {

    @SerializedName("DefaultImagePath")
    private String DefaultImagePath;

    @SerializedName("Id")
    private int Id;

    @SerializedName("Name")
    private String Name;

    public String getDefaultImagePath() {
        return DefaultImagePath;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        DefaultImagePath = defaultImagePath;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }
}
