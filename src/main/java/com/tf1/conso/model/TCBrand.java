package com.tf1.conso.model;

import com.google.gson.annotations.SerializedName;

/**
 * A brand of the catalogue: its id is the brand_id that offers carry.
 */
public class TCBrand {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
