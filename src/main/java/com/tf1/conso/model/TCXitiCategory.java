package com.tf1.conso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Maps a catalogue category id to its Xiti id, read from the "xitiCategoriesRelease" asset.
 */
public class TCXitiCategory {

    @SerializedName("id")
    private String mId;

    @SerializedName("xiti_id")
    private String mXitiId;

    public String getId() {
        return mId;
    }

    public String getXitiId() {
        return mXitiId;
    }
}
