package com.tf1.conso.model.offers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The reward of an offer. A locked reward can't be clipped.
 */
public class TCReward implements Serializable {

    @SerializedName("locked")
    private boolean mLocked;

    public boolean isLocked() {
        return mLocked;
    }
}
