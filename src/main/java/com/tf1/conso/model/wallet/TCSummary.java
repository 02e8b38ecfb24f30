/*
 * Holds wallet totals: an overall amount, a count and one TCRetailer per retailer. It is read from
 * JSON and passed as a Parcelable, with the retailers nested inside.
 */
package com.tf1.conso.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TCSummary implements Parcelable {

    /**
     * The defaults of 0.0 and an empty list hold when the JSON lacks these keys, because Gson
     * builds the object through the public no-arg constructor.
     */
    @SerializedName("amount")
    private Double mAmount = 0.0;

    @SerializedName("retailers")
    private List<TCRetailer> mRetailers = new ArrayList<>();

    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public Double getAmount() {
        return mAmount;
    }

    public void setAmount(Double amount) {
        this.mAmount = amount;
    }

    public List<TCRetailer> getRetailers() {
        return mRetailers;
    }

    public void setRetailers(List<TCRetailer> retailers) {
        this.mRetailers = retailers;
    }

    public static final Parcelable.Creator<TCSummary> CREATOR = new Parcelable.Creator<TCSummary>() {
        @Override
        public TCSummary createFromParcel(Parcel source) {
            return new TCSummary(source);
        }

        @Override
        public TCSummary[] newArray(int size) {
            return new TCSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is count, amount, retailers rather than the declaration order, and the
        // Parcel constructor reads in this same order.
        dest.writeInt(this.mCount);
        dest.writeValue(this.mAmount);
        // Each retailer is written by its own writeToParcel. A null list is written as a -1 marker
        // and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.mRetailers);
    }

    public TCSummary() {
    }

    protected TCSummary(Parcel in) {
        this.mCount = in.readInt();
        this.mAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.mRetailers = in.createTypedArrayList(TCRetailer.CREATOR);
    }
}
