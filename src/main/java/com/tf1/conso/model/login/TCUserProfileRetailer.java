/*
 * Describes the retailer nested in a profile holder: its name, picture links, disclaimer HTML,
 * automatic-mode flag and card picture, filled by Gson from JSON. Two getters replace a missing
 * picture link with a bare scheme string, so callers always get a non-null value for those.
 * Parcelable support writes and reads the six fields in one fixed order, using the raw stored
 * values rather than the getter defaults.
 */
package com.tf1.conso.model.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class TCUserProfileRetailer implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("partners_picture_url")
    private String partnersPictureUrl;
    @SerializedName("disclaimer_html")
    private String disclaimerHtml;
    /**
     * Boolean object rather than boolean, so a missing "has_automatic_mode" key leaves null. The
     * getter returns that null as is, and unboxing it into a boolean would throw.
     */
    @SerializedName("has_automatic_mode")
    private Boolean hasAutomaticMode;
    @SerializedName("picture_card")
    private String pictureCard;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return TextUtils.isEmpty(this.pictureUrl) ? "http://" : this.pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPartnersPictureUrl() {
        return partnersPictureUrl;
    }

    public void setPartnersPictureUrl(String partnersPictureUrl) {
        this.partnersPictureUrl = partnersPictureUrl;
    }

    public String getDisclaimerHtml() {
        return disclaimerHtml;
    }

    public void setDisclaimerHtml(String disclaimerHtml) {
        this.disclaimerHtml = disclaimerHtml;
    }

    public Boolean getHasAutomaticMode() {
        return hasAutomaticMode;
    }

    public void setHasAutomaticMode(Boolean hasAutomaticMode) {
        this.hasAutomaticMode = hasAutomaticMode;
    }

    public String getPictureCard() {
        return TextUtils.isEmpty(this.pictureCard) ? "https://" : this.pictureCard;
    }

    public void setPictureCard(String pictureCard) {
        this.pictureCard = pictureCard;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an absent picture shows as null here even though its getter
        // would return the scheme default.
        return "TCUserProfileRetailer{" +
                "name='" + name + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", partnersPictureUrl=" + partnersPictureUrl +
                ", disclaimerHtml=" + disclaimerHtml +
                ", hasAutomaticMode=" + hasAutomaticMode +
                ", pictureCard='" + pictureCard + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Writes the stored value, not getPictureUrl's fallback, so a null or empty link stays
        // null or empty after a parcel round trip.
        dest.writeString(this.pictureUrl);
        dest.writeString(this.partnersPictureUrl);
        dest.writeString(this.disclaimerHtml);
        // writeValue keeps a null flag distinct from false. The readValue cast in the constructor
        // depends on this value being a Boolean or null.
        dest.writeValue(this.hasAutomaticMode);
        dest.writeString(this.pictureCard);
    }

    public TCUserProfileRetailer() {
    }

    /**
     * Reads the six values back in the exact order writeToParcel wrote them. Any change to one
     * method has to be made in the other as well.
     */
    protected TCUserProfileRetailer(Parcel in) {
        this.name = in.readString();
        this.pictureUrl = in.readString();
        this.partnersPictureUrl = in.readString();
        this.disclaimerHtml = in.readString();
        this.hasAutomaticMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.pictureCard = in.readString();
    }

    public static final Creator<TCUserProfileRetailer> CREATOR = new Creator<TCUserProfileRetailer>() {
        @Override
        public TCUserProfileRetailer createFromParcel(Parcel source) {
            return new TCUserProfileRetailer(source);
        }

        @Override
        public TCUserProfileRetailer[] newArray(int size) {
            return new TCUserProfileRetailer[size];
        }
    };
}
