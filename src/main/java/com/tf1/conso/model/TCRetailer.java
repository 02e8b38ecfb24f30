/*
 * Retailer record that Gson fills from the API key named on each field and that ORMLite can
 * persist column by column; being Serializable, it can also pass through Java serialization.
 */
package com.tf1.conso.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class TCRetailer implements Serializable {


	// <editor-fold desc="Attributes">
	@SerializedName("id")
    @DatabaseField
	private String mId;

    @SerializedName("name")
    @DatabaseField
	private String mName;

	@SerializedName("picture_url")
    @DatabaseField
	private String mPictureUrl;

	@SerializedName("partners_picture_url")
    @DatabaseField
	private String mPartnersPictureUrl;

	@SerializedName("disclaimer_html")
    @DatabaseField
	private String mDisclaimerHtml;

	@SerializedName("picture_card")
    @DatabaseField
	private String mPictureCard;

    /**
     * Boxed Boolean, so an absent key stays null instead of defaulting to false.
     */
    @SerializedName("has_automatic_mode")
    @DatabaseField
	private Boolean mHasAutomaticMode;
	// </editor-fold>

    // <editor-fold desc="Getters & Setters">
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

    /**
     * TextUtils.isEmpty treats both null and empty as missing, so the getter falls back to the
     * scheme prefix and never returns null or an empty string.
     */
    public String getPictureUrl() {
        return TextUtils.isEmpty(mPictureUrl) ? "http://" : mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    /**
     * Same fallback as getPictureUrl, applied to the partners image.
     */
    public String getPartnersPictureUrl() {
        return TextUtils.isEmpty(mPartnersPictureUrl) ? "http://" : mPartnersPictureUrl;
    }

    public void setPartnersPictureUrl(String partnersPictureUrl) {
        this.mPartnersPictureUrl = partnersPictureUrl;
    }

    public String getDisclaimerHtml() {
        return mDisclaimerHtml;
    }

    public void setDisclaimerHtml(String mDisclaimerHtml) {
        this.mDisclaimerHtml = mDisclaimerHtml;
    }

    public String getPictureCard() {
        return mPictureCard;
    }

    public void setPictureCard(String mPictureCard) {
        this.mPictureCard = mPictureCard;
    }

    /**
     * Returns the boxed value, which is null when the key was absent; unboxing it without a check
     * then throws.
     */
    public Boolean hasAutomaticMode() {
        return mHasAutomaticMode;
    }

    public void setHasAutomaticMode(Boolean mHasAutomaticMode) {
        this.mHasAutomaticMode = mHasAutomaticMode;
    }

    @Override
    public String toString() {
        // The output starts with a newline and leaves out mHasAutomaticMode.
        return "\nTCRetailer{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mPictureUrl='" + mPictureUrl + '\'' +
                ", mPartnersPictureUrl='" + mPartnersPictureUrl + '\'' +
                ", mDisclaimerHtml='" + mDisclaimerHtml + '\'' +
                ", mPictureCard='" + mPictureCard + '\'' +
                '}';
    }
    // </editor-fold>

}
