/*
 * Describes one holder inside a user profile: its id, its ref, the retailer id and a nested
 * TCUserProfileRetailer, filled by Gson from JSON keys. It is Parcelable, so a TCUserProfile can
 * carry a list of these across Android components. The write order in writeToParcel and the read
 * order in the Parcel constructor must stay identical.
 */
package com.tf1.conso.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for holder model
 *
 */
public class TCUserProfileHolder implements Parcelable {

    /**
     * Integer fields can stay null when the JSON omits them, and the parcel methods keep that
     * null.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("ref")
    private String ref;
    @SerializedName("retailer_id")
    private Integer retailerId;
    @SerializedName("retailer")
    private TCUserProfileRetailer retailer;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public Integer getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(Integer retailerId) {
        this.retailerId = retailerId;
    }

    public TCUserProfileRetailer getRetailer() {
        return retailer;
    }

    public void setRetailer(TCUserProfileRetailer retailer) {
        this.retailer = retailer;
    }

    @Override
    public String toString() {
        return "TCUserProfileHolder{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", retailerId=" + retailerId +
                ", retailer=" + retailer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, not writeInt, because the Integer may be null. writeValue records the type
        // along with the value, so readValue at the matching position can give back null or the
        // number.
        dest.writeValue(this.id);
        dest.writeString(this.ref);
        dest.writeValue(this.retailerId);
        // Writes the retailer's class name followed by its own fields, and a null retailer is
        // allowed. readParcelable below needs a class loader that can resolve
        // TCUserProfileRetailer.
        dest.writeParcelable(this.retailer, flags);
    }

    public TCUserProfileHolder() {
    }

    protected TCUserProfileHolder(Parcel in) {
        // The cast is needed because readValue returns Object. It holds because the matching
        // writeValue stored an Integer or null.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ref = in.readString();
        this.retailerId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.retailer = in.readParcelable(TCUserProfileRetailer.class.getClassLoader());
    }

    /**
     * Used by the framework and by TCUserProfile's readList to rebuild each holder.
     */
    public static final Creator<TCUserProfileHolder> CREATOR = new Creator<TCUserProfileHolder>() {
        @Override
        public TCUserProfileHolder createFromParcel(Parcel source) {
            return new TCUserProfileHolder(source);
        }

        @Override
        public TCUserProfileHolder[] newArray(int size) {
            return new TCUserProfileHolder[size];
        }
    };
}
