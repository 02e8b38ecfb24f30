/*
 * Read-only Gson model: id, name and tag come only from JSON, since there are no setters. It is
 * not the Home-tab TCCategory of the model package, which adds a type and setters.
 */
package com.tf1.conso.model.courseOfferDetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A catalogue category an offer belongs to.
 */
public class TCCategory implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("tag")
    private String tag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
