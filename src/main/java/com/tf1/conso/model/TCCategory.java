package com.tf1.conso.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Home tab. Type 1 is the fronts tab (id "0") and type 3 the shopping tab (id "-2"), both built
 * by the app; the categories of the offers service carry any other type.
 */
public class TCCategory implements Serializable {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("tag")
    private String mTag;

    @SerializedName("type")
    private int mType;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public boolean isCatalinaCategory() {
        return mType != 1 && mType != 3;
    }
}
