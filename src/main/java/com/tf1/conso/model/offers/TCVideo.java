/*
 * Describes a video attached to an offer: id, title, amount, small picture URL and bonus, read by
 * Gson and stored inside a TCItem column by the collection persister. Amount and bonus are held as
 * raw strings, and their getters parse them to float on every call, returning 0 when the text is
 * missing or not a number. As a Parcelable it writes its five strings to a Parcel and reads them
 * back in the same order.
 */
package com.tf1.conso.model.offers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.global.TCDebugLog;

import java.io.Serializable;

public class TCVideo implements Serializable, Parcelable {

    private static final String TAG = TCVideo.class.getSimpleName();

    @SerializedName("id")
    @DatabaseField(id = true)
    private String mId;

    @SerializedName("title")
    @DatabaseField
    private String mTitle;

    @SerializedName("amount")
    @DatabaseField
    private String mAmount;

    @SerializedName("small_picture_url")
    @DatabaseField
    private String mSmallPictureUrl;

    @SerializedName("bonus")
    @DatabaseField
    private String mBonus;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Parsing happens on every call: "10" gives 10.0f, null or "" skips parsing and returns 0, and
     * text such as "ten" throws inside Float.valueOf, which is caught, logged and also returns 0.
     */
    public float getAmount() {
        float toReturn = 0;
        try {
            if (TextUtils.isEmpty(mAmount) == false) {
                toReturn = Float.valueOf(mAmount);
            }
        } catch (Exception ex) {
            TCDebugLog.d(TAG, ex.toString());
        }
        return toReturn;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    /**
     * Converts through String.valueOf, so 10f is stored as "10.0"; getAmount reads it back as
     * 10.0f.
     */
    public void setAmount(float amount) {
        mAmount = String.valueOf(amount);
    }

    public String getSmallPictureUrl() {
        return TextUtils.isEmpty(mSmallPictureUrl) ? "http://" : mSmallPictureUrl;
    }

    public void setSmallPictureUrl(String smallPictureUrl) {
        this.mSmallPictureUrl = smallPictureUrl;
    }

    /**
     * Follows the getAmount rule: an empty, null or unparseable bonus gives 0, with the exception
     * logged.
     */
    public float getBonus() {
        float toReturn = 0;
        try {
            if (TextUtils.isEmpty(mBonus) == false) {
                toReturn = Float.valueOf(mBonus);
            }
        } catch (Exception ex) {
            TCDebugLog.d(TAG, ex.toString());
        }
        return toReturn;
    }

    public void setBonus(float bonus) {
        mBonus = String.valueOf(bonus);
    }

    public void setBonus(String bonus) {
        mBonus = bonus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written in a fixed sequence, and the Parcel constructor reads them back by
     * position; changing the order in only one place would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mAmount);
        dest.writeString(this.mSmallPictureUrl);
        dest.writeString(this.mBonus);
    }

    public TCVideo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected TCVideo(Parcel in) {
        this.mId = in.readString();
        this.mTitle = in.readString();
        this.mAmount = in.readString();
        this.mSmallPictureUrl = in.readString();
        this.mBonus = in.readString();
    }

    /**
     * Lets Android recreate a TCVideo from a Parcel and create typed arrays of them.
     */
    public static final Parcelable.Creator<TCVideo> CREATOR = new Parcelable.Creator<TCVideo>() {
        @Override
        public TCVideo createFromParcel(Parcel source) {
            return new TCVideo(source);
        }

        @Override
        public TCVideo[] newArray(int size) {
            return new TCVideo[size];
        }
    };

}
