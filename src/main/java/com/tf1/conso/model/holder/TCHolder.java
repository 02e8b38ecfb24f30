/*
 * Receives one holder as Gson reads it from JSON: its numeric id, its ref, the retailer id, the
 * nested TCRetailer object and an optional error message. Each field sits behind a plain getter
 * and setter, and toString prints all five for logging.
 */
package com.tf1.conso.model.holder;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.model.TCRetailer;

/**
 * POJO class for holder model
 *
 */
public class TCHolder {

    /**
     * Integer rather than int, so a response without "id" leaves this null instead of 0.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("ref")
    private String mRef;
    /**
     * Numeric here, while TCAddHolder carries the retailer id as a String, even though both use
     * the same JSON key.
     */
    @SerializedName("retailer_id")
    private Integer mRetailerId;
    @SerializedName("retailer")
    private TCRetailer mRetailer;
    /**
     * Stays null unless the JSON carries an "error" key, so callers can test it for null to tell a
     * failed response from a filled one.
     */
    @SerializedName("error")
    private String mError;


    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        this.mRef = ref;
    }

    public Integer getRetailerId() {
        return mRetailerId;
    }

    public void setRetailerId(Integer retailerId) {
        this.mRetailerId = retailerId;
    }

    public TCRetailer getRetailer() {
        return mRetailer;
    }

    public void setRetailer(TCRetailer retailer) {
        this.mRetailer = retailer;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "TCHolder{" +
                "mId=" + mId +
                ", mRef='" + mRef + '\'' +
                ", mRetailerId=" + mRetailerId +
                ", mRetailer=" + mRetailer +
                ", mError='" + mError + '\'' +
                '}';
    }
}
