/*
 * Wallet-side receipt record as delivered in JSON. It holds ids for the member, reward, retailer,
 * store, transaction, partner, user and receipt group, plus status, amounts, quantity, the UPC,
 * free-text retailer and store names, and an archive flag. Every field is boxed or a String, so an
 * absent key reads as null rather than zero. It is Parcelable so TCItem can carry it through
 * writeParcelable, and writeToParcel and the Parcel constructor both walk the twenty-one fields in
 * declaration order, so any new field must sit at the same position in both.
 */
package com.tf1.conso.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TCReceipt implements Parcelable {

    /**
     * Integer ids must fit in a Java int; Gson rejects larger JSON numbers for these fields with a
     * parse exception.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("member_id")
    private Integer mMemberId;
    @SerializedName("reward_id")
    private Integer mRewardId;
    /**
     * The timestamps stay raw strings here; unlike TCItem, nothing parses them into Date.
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("status")
    private Integer mStatus;
    /**
     * Amount and quantity are Doubles, so a JSON value of 2.5 maps directly and an integer such as
     * 3 reads as 3.0.
     */
    @SerializedName("amount")
    private Double mAmount;
    @SerializedName("quantity")
    private Double mQuantity;
    @SerializedName("purchased_at")
    private String mPurchasedAt;
    /**
     * The retailer id and the free-text retailer name sit side by side, and nothing here requires
     * exactly one of them; the store pair below works the same way.
     */
    @SerializedName("retailer_id")
    private Integer mRetailerId;
    @SerializedName("other_retailer")
    private String mOtherRetailer;
    @SerializedName("store_id")
    private Integer mStoreId;
    @SerializedName("other_store")
    private String mOtherStore;
    @SerializedName("transaction_id")
    private Integer mTransactionId;
    @SerializedName("upc")
    private String mUpc;
    @SerializedName("upc_amount")
    private Double mUpcAmount;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("partner_id")
    private Integer mPartnerId;
    /**
     * Boolean rather than boolean, so an absent is_archived stays null and callers must check
     * before unboxing.
     */
    @SerializedName("is_archived")
    private Boolean mIsArchived;
    @SerializedName("user_id")
    private Integer mUserId;
    @SerializedName("group_receipt_id")
    private Integer mGroupReceiptId;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public Integer getMemberId() {
        return mMemberId;
    }

    public void setMemberId(Integer memberId) {
        this.mMemberId = memberId;
    }

    public Integer getRewardId() {
        return mRewardId;
    }

    public void setRewardId(Integer rewardId) {
        this.mRewardId = rewardId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    public Double getAmount() {
        return mAmount;
    }

    public void setAmount(Double amount) {
        this.mAmount = amount;
    }

    public Double getQuantity() {
        return mQuantity;
    }

    public void setQuantity(Double quantity) {
        this.mQuantity = quantity;
    }

    public String getPurchasedAt() {
        return mPurchasedAt;
    }

    public void setPurchasedAt(String purchasedAt) {
        this.mPurchasedAt = purchasedAt;
    }

    public Integer getRetailerId() {
        return mRetailerId;
    }

    public void setRetailerId(Integer retailerId) {
        this.mRetailerId = retailerId;
    }

    public String getOtherRetailer() {
        return mOtherRetailer;
    }

    public void setOtherRetailer(String otherRetailer) {
        this.mOtherRetailer = otherRetailer;
    }

    public Integer getStoreId() {
        return mStoreId;
    }

    public void setStoreId(Integer storeId) {
        this.mStoreId = storeId;
    }

    public String getOtherStore() {
        return mOtherStore;
    }

    public void setOtherStore(String otherStore) {
        this.mOtherStore = otherStore;
    }

    public Integer getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.mTransactionId = transactionId;
    }

    public String getUpc() {
        return mUpc;
    }

    public void setUpc(String upc) {
        this.mUpc = upc;
    }

    public Double getUpcAmount() {
        return mUpcAmount;
    }

    public void setUpcAmount(Double upcAmount) {
        this.mUpcAmount = upcAmount;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public Integer getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.mPartnerId = partnerId;
    }

    public Boolean getIsArchived() {
        return mIsArchived;
    }

    public void setIsArchived(Boolean isArchived) {
        this.mIsArchived = isArchived;
    }

    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer userId) {
        this.mUserId = userId;
    }

    public Integer getGroupReceiptId() {
        return mGroupReceiptId;
    }

    public void setGroupReceiptId(Integer groupReceiptId) {
        this.mGroupReceiptId = groupReceiptId;
    }


    /**
     * Lets Android rebuild a receipt, including when TCItem's Parcel constructor calls
     * readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<TCReceipt> CREATOR = new Parcelable.Creator<TCReceipt>() {
        @Override
        public TCReceipt createFromParcel(Parcel source) {
            return new TCReceipt(source);
        }

        @Override
        public TCReceipt[] newArray(int size) {
            return new TCReceipt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type and accepts null, so a missing id or
        // amount comes back as null instead of 0.
        dest.writeValue(this.mId);
        dest.writeValue(this.mMemberId);
        dest.writeValue(this.mRewardId);
        // Strings go through writeString, which also carries null.
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mUpdatedAt);
        dest.writeValue(this.mStatus);
        dest.writeValue(this.mAmount);
        dest.writeValue(this.mQuantity);
        dest.writeString(this.mPurchasedAt);
        dest.writeValue(this.mRetailerId);
        dest.writeString(this.mOtherRetailer);
        dest.writeValue(this.mStoreId);
        dest.writeString(this.mOtherStore);
        dest.writeValue(this.mTransactionId);
        dest.writeString(this.mUpc);
        dest.writeValue(this.mUpcAmount);
        dest.writeString(this.mComment);
        dest.writeValue(this.mPartnerId);
        dest.writeValue(this.mIsArchived);
        dest.writeValue(this.mUserId);
        dest.writeValue(this.mGroupReceiptId);
    }

    /**
     * Declaring the Parcel constructor removes the implicit default one, so this explicit no-arg
     * constructor is what Gson and plain callers use to create instances.
     */
    public TCReceipt() {
    }

    protected TCReceipt(Parcel in) {
        // Each read must match the type and position of its write; casting readValue's result to
        // the wrong box type throws ClassCastException.
        this.mId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mMemberId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mRewardId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mCreatedAt = in.readString();
        this.mUpdatedAt = in.readString();
        this.mStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.mQuantity = (Double) in.readValue(Double.class.getClassLoader());
        this.mPurchasedAt = in.readString();
        this.mRetailerId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mOtherRetailer = in.readString();
        this.mStoreId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mOtherStore = in.readString();
        this.mTransactionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mUpc = in.readString();
        this.mUpcAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.mComment = in.readString();
        this.mPartnerId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mIsArchived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mUserId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mGroupReceiptId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public String toString() {
        // The leading newline puts each receipt on its own line when it is nested inside TCItem's
        // toString output.
        return "\nTCReceipt{" +
                "mId=" + mId +
                ", mMemberId=" + mMemberId +
                ", mRewardId=" + mRewardId +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mStatus=" + mStatus +
                ", mAmount=" + mAmount +
                ", mQuantity=" + mQuantity +
                ", mPurchasedAt='" + mPurchasedAt + '\'' +
                ", mRetailerId=" + mRetailerId +
                ", mOtherRetailer='" + mOtherRetailer + '\'' +
                ", mStoreId=" + mStoreId +
                ", mOtherStore='" + mOtherStore + '\'' +
                ", mTransactionId=" + mTransactionId +
                ", mUpc='" + mUpc + '\'' +
                ", mUpcAmount=" + mUpcAmount +
                ", mComment='" + mComment + '\'' +
                ", mPartnerId=" + mPartnerId +
                ", mIsArchived=" + mIsArchived +
                ", mUserId=" + mUserId +
                ", mGroupReceiptId=" + mGroupReceiptId +
                '}';
    }
}
