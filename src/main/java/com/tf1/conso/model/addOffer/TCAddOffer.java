package com.tf1.conso.model.addOffer;

import com.google.gson.annotations.SerializedName;

/**
 * One offer to clip into the member's offers basket, for a retailer.
 */
public class TCAddOffer {

    @SerializedName("retailer_id")
    private String mRetailerId;

    @SerializedName("offer_id")
    private String mOfferId;

    public void setRetailerId(String retailerId) {
        this.mRetailerId = retailerId;
    }

    public void setOfferId(String offerId) {
        this.mOfferId = offerId;
    }
}
