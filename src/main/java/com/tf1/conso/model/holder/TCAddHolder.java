/*
 * Holds the two values sent when a holder is added, a ref and a retailer id, and Gson maps them to
 * the JSON keys "ref" and "retailer_id". The constructor sets both values, and the setters can
 * replace either one afterwards.
 */
package com.tf1.conso.model.holder;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for adding a holder
 *
 */
public class TCAddHolder {
    @SerializedName("ref")
    private String mRef;
    @SerializedName("retailer_id")
    private String mRetailerId;

    public String getRef() {
        return mRef;
    }

    public void setRef(String mRef) {
        this.mRef = mRef;
    }

    public String getRetailerId() {
        return mRetailerId;
    }

    public void setRetailerId(String mRetailerId) {
        this.mRetailerId = mRetailerId;
    }

    //Constructor
    public TCAddHolder(String ref, String retailerId){
        mRef = ref;
        mRetailerId = retailerId;
    }

    @Override
    public String toString() {
        // Builds a brace-wrapped string with each value in single quotes. A null field prints as
        // 'null' and does not throw.
        return  "{" +
                "ref='" + mRef + '\'' +
                ", retailer_id='" + mRetailerId + '\'' +
                '}';
    }
}
