package com.tf1.conso.model.offers.bonus;

import com.google.gson.annotations.SerializedName;

/**
 * Body that reports a video watched to the end, for a member's offer at a retailer.
 */
public class TCMainNotifyVideoBonus {
    @SerializedName("member_id")
    private String memberId;
    @SerializedName("offer_id")
    private String offerId;
    @SerializedName("retailer_id")
    private String retailerId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }
}
