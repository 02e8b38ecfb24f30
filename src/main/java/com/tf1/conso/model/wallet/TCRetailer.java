/*
 * Holds per-retailer totals (an id, a count and an amount) read by Gson, passed as a Parcelable
 * and nested in TCSummary's retailer list.
 */
package com.tf1.conso.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TCRetailer implements Parcelable {

    @SerializedName("retailer_id")
    private String mRetailerId;
    /**
     * A primitive int, so an absent count reads as 0.
     */
    @SerializedName("count")
    private int mCount;
    @SerializedName("amount")
    private Double mAmount;

    public String getRetailerId() {
        return mRetailerId;
    }

    public void setRetailerId(String retailerId) {
        this.mRetailerId = retailerId;
    }

    /**
     * Boxes the int, so this never returns null.
     */
    public Integer getCount() {
        return mCount;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setCount(Integer count) {
        this.mCount = count;
    }

    public Double getAmount() {
        return mAmount;
    }

    public void setAmount(Double amount) {
        this.mAmount = amount;
    }

    public static final Parcelable.Creator<TCRetailer> CREATOR = new Parcelable.Creator<TCRetailer>() {
        @Override
        public TCRetailer createFromParcel(Parcel source) {
            return new TCRetailer(source);
        }

        @Override
        public TCRetailer[] newArray(int size) {
            return new TCRetailer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (id, count, amount) must match the Parcel constructor. The count uses
        // writeInt because it cannot be null; the amount uses writeValue because it can.
        dest.writeString(this.mRetailerId);
        dest.writeInt(this.mCount);
        dest.writeValue(this.mAmount);
    }

    public TCRetailer() {
    }

    protected TCRetailer(Parcel in) {
        this.mRetailerId = in.readString();
        this.mCount = in.readInt();
        this.mAmount = (Double) in.readValue(Double.class.getClassLoader());
    }
}
