/*
 * Models one wallet entry as Gson reads it, holding its offer, a wallet receipt and status fields,
 * and parses its two timestamp strings into Dates when asked. Instances move between Android
 * components as Parcelables, and writeToParcel and the protected Parcel constructor handle the
 * same eleven fields in the same order. The pending flag has no @SerializedName and is set through
 * setIsPending, which TCWallet.setPending calls for each pending entry.
 */
package com.tf1.conso.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.model.basket.TCOffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TCItem implements Parcelable {

    @SerializedName("id")
    private Integer mId;
    @SerializedName("expired_at")
    private String mExpiredAt;
    @SerializedName("amount")
    private String mAmount;
    @SerializedName("points")
    private String mPoints;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("status")
    private Integer mStatus;
    @SerializedName("is_favor")
    private Boolean mIsFavor;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("offer")
    private TCOffer mOffer;
    /**
     * This is the wallet-package TCReceipt from the same package, not the receipt-package one, and
     * being Parcelable is what lets it go through writeParcelable.
     */
    @SerializedName("receipt")
    private TCReceipt mReceipt;

    private boolean mIsPending = false;

    public TCItem() {
    }

    public Integer getId() {
        return this.mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public Date getExpiredAt() {
        // Only fields up to the hour are parsed, in GMT. parse reads from the start and ignores
        // trailing text, so an input whose hour field is 13 followed by ":45:00" yields 13:00 GMT
        // with the minutes dropped.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Stays null when mExpiredAt is null or malformed, because parse throws and the empty
        // catch swallows the exception.
        Date date = null;
        try {
            date = inputFormat.parse(this.mExpiredAt);
        } catch (Exception e) {
        }
        return date;
    }

    public void setExpiredAt(String expiredAt) {
        this.mExpiredAt = expiredAt;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        this.mAmount = amount;
    }

    /**
     * Returns the stored string typed as Object, so callers need a cast or toString to use it as
     * text; getComment below works the same way.
     */
    public Object getPoints() {
        return mPoints;
    }

    public void setPoints(String points) {
        this.mPoints = points;
    }

    public Object getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    public Boolean getIsFavor() {
        return mIsFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.mIsFavor = isFavor;
    }

    public TCReceipt getReceipt() {
        return mReceipt;
    }

    public void setReceipt(TCReceipt receipt) {
        this.mReceipt = receipt;
    }

    public Date getUpdatedAt() {
        // Milliseconds are required: a value without the ".SSS" part fails to parse and yields
        // null, as in getExpiredAt. Extra trailing text such as a zone suffix is ignored, and the
        // time is still read as GMT.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = inputFormat.parse(this.mUpdatedAt);
        } catch (Exception e) {
        }
        return date;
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

    public boolean isPending() {
        return mIsPending;
    }

    public void setIsPending(boolean mIsPending) {
        this.mIsPending = mIsPending;
    }

    /**
     * Android needs this to rebuild a TCItem from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TCItem> CREATOR = new Parcelable.Creator<TCItem>() {
        @Override
        public TCItem createFromParcel(Parcel source) {
            return new TCItem(source);
        }

        @Override
        public TCItem[] newArray(int size) {
            return new TCItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Integer and Boolean fields so that nulls survive the
        // round trip; writeString also carries null.
        dest.writeValue(this.mId);
        dest.writeString(this.mExpiredAt);
        dest.writeString(this.mAmount);
        dest.writeString(this.mPoints);
        dest.writeString(this.mComment);
        dest.writeValue(this.mStatus);
        dest.writeValue(this.mIsFavor);
        dest.writeString(this.mUpdatedAt);
        dest.writeParcelable(this.mOffer, flags);
        dest.writeParcelable(this.mReceipt, flags);
        // The primitive flag is packed into one byte: 1 for true, 0 for false.
        dest.writeByte(this.mIsPending ? (byte) 1 : (byte) 0);
    }

    protected TCItem(Parcel in) {
        // Reads mirror writeToParcel in order and type; reordering either side shifts every later
        // field.
        this.mId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mExpiredAt = in.readString();
        this.mAmount = in.readString();
        this.mPoints = in.readString();
        this.mComment = in.readString();
        this.mStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mIsFavor = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mUpdatedAt = in.readString();
        this.mOffer = in.readParcelable(TCOffer.class.getClassLoader());
        this.mReceipt = in.readParcelable(TCReceipt.class.getClassLoader());
        // Any non-zero byte restores true.
        this.mIsPending = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "\nTCItem{" +
                "mId=" + mId +
                ", mExpiredAt='" + mExpiredAt + '\'' +
                ", mAmount='" + mAmount + '\'' +
                ", mPoints='" + mPoints + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mStatus=" + mStatus +
                ", mIsFavor=" + mIsFavor +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mOffer=" + mOffer +
                ", mReceipt=" + mReceipt +
                ", mIsPending=" + mIsPending +
                '}';
    }
}
