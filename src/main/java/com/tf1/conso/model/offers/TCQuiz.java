/*
 * Describes a quiz attached to an offer: id, title, amount, small picture URL and bonus, read by
 * Gson and stored inside a TCItem column by the collection persister. Amount and bonus are kept as
 * strings and parsed to float on every read, with 0 for anything missing or unparseable. The class
 * can also be passed between Android components as a Parcelable, writing and reading its five
 * strings in one fixed order.
 */
package com.tf1.conso.model.offers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.global.TCDebugLog;

import java.io.Serializable;

public class TCQuiz implements Serializable, Parcelable {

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
     * Parses the stored string on each call: "2.5" gives 2.5f, null or "" skips parsing and gives
     * 0, and a bad value such as "abc" makes Float.valueOf throw, which is logged and also gives
     * 0.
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
     * Stores the float's string form, so 2.5f becomes "2.5", which getAmount parses back to the
     * same value.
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
     * Same rule as getAmount: a missing or unparseable bonus yields 0, after logging the
     * exception.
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
     * The order here must match the Parcel constructor exactly, because Parcel strings are read
     * back by position; a new field has to be added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mAmount);
        dest.writeString(this.mSmallPictureUrl);
        dest.writeString(this.mBonus);
    }

    public TCQuiz() {
    }

    protected TCQuiz(Parcel in) {
        this.mId = in.readString();
        this.mTitle = in.readString();
        this.mAmount = in.readString();
        this.mSmallPictureUrl = in.readString();
        this.mBonus = in.readString();
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<TCQuiz> CREATOR = new Parcelable.Creator<TCQuiz>() {
        @Override
        public TCQuiz createFromParcel(Parcel source) {
            return new TCQuiz(source);
        }

        @Override
        public TCQuiz[] newArray(int size) {
            return new TCQuiz[size];
        }
    };
}
