package com.tf1.conso.model.offers.bonus;

import com.google.gson.annotations.SerializedName;

/**
 * Body that reports the answer chosen in a quiz, for a member's offer at a retailer.
 */
public class TCMainNotifyQuizBonus {
    @SerializedName("member_id")
    private String memberId;
    @SerializedName("offer_id")
    private String offerId;
    @SerializedName("answer_id")
    private String answerId;
    @SerializedName("retailer_id")
    private String retailerId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }
}
