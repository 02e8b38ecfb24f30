/*
 * Models one basket entry from a JSON response: Gson fills the annotated fields, including a
 * nested TCOffer, while the checked flag and the code carry no SerializedName. getExpiredAt is the
 * only getter that transforms data, parsing the stored timestamp string on every call.
 */
package com.tf1.conso.model.basket;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TCCatalinaBasket {

    @SerializedName("id")
    private int mId;
    @SerializedName("expired_at")
    private String mExpiredAt;
    /**
     * Boxed Double and Boolean fields stay null when the key is missing, so unboxing getAmount or
     * getIsFavor without a check throws; the int id and status default to 0 instead.
     */
    @SerializedName("amount")
    private Double mAmount;
    @SerializedName("points")
    private String mPoints;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("is_favor")
    private Boolean mIsFavor;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("offer")
    private TCOffer mOffer;
    /**
     * Starts false, and in the shown code only setChecked changes it, so it holds a local
     * selection state.
     */
    private boolean mChecked = false;
    private String mCode;
    @SerializedName("retailer_id")
    private String mRetailerId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Parses a millisecond timestamp with no zone as GMT. Any failure, including a null field,
     * returns the current time rather than null, so a bad value reads as an entry expiring now.
     * Trailing text such as a zone suffix is ignored, because parse(String) need not consume the
     * whole input.
     */
    public Date getExpiredAt() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = inputFormat.parse(mExpiredAt);
        } catch (Exception ex) {
            date = new Date();
        }
        return date;
    }

    public void setExpiredAt(String expiredAt) {
        this.mExpiredAt = expiredAt;
    }


    public Double getAmount() {
        return mAmount;
    }

    public void setAmount(Double amount) {
        this.mAmount = amount;
    }

    public String getPoints() {
        return mPoints;
    }

    public void setPoints(String points) {
        this.mPoints = points;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public Boolean getIsFavor() {
        return mIsFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.mIsFavor = isFavor;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public TCOffer getOffer() {
        return mOffer;
    }

    public void setOffer(TCOffer offer) {
        this.mOffer = offer;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getRetailerId() {
        return mRetailerId;
    }

    public void setRetailerId(String retailerId) {
        this.mRetailerId = retailerId;
    }
}
