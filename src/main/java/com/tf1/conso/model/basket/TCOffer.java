/*
 * Offer nested in a basket entry, filled by Gson from JSON and able to cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle the eleven
 * fields in exactly the same order with matching calls, since a Parcel is read positionally and
 * any mismatch shifts every later value. CREATOR is what Android uses to rebuild instances.
 */
package com.tf1.conso.model.basket;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCVideo;

public class TCOffer implements Parcelable {

    @SerializedName("id")
    private Integer mId;
    @SerializedName("ref")
    private String mRef;
    @SerializedName("discount_value")
    private Double mDiscountValue;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("best")
    private Boolean mBest;
    @SerializedName("brand_id")
    private Integer mBrandId;
    @SerializedName("picture_url")
    private String mPictureUrl;
    @SerializedName("is_new")
    private Boolean mIsNew;
    @SerializedName("video")
    private TCVideo mVideo;
    /**
     * The JSON key is spelled "quizz"; changing the annotation would stop Gson filling this field.
     */
    @SerializedName("quizz")
    private TCQuiz mQuiz;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        this.mRef = ref;
    }

    public Double getDiscountValue() {
        return mDiscountValue;
    }

    public void setDiscountValue(Double discountValue) {
        this.mDiscountValue = discountValue;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public Boolean getBest() {
        return mBest;
    }

    public void setBest(Boolean best) {
        this.mBest = best;
    }

    public Integer getBrandId() {
        return mBrandId;
    }

    public void setBrandId(Integer brandId) {
        this.mBrandId = brandId;
    }

    public String getPictureUrl() {
        return TextUtils.isEmpty(mPictureUrl) ? "https://" : mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    public Boolean getIsNew() {
        return mIsNew;
    }

    public void setIsNew(Boolean isNew) {
        this.mIsNew = isNew;
    }

    public TCVideo getVideo() {
        return mVideo;
    }

    public void setVideo(TCVideo video) {
        this.mVideo = video;
    }

    public TCQuiz getQuiz() {
        return mQuiz;
    }

    public void setQuiz(TCQuiz quiz) {
        this.mQuiz = quiz;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each boxed Integer, Double or Boolean, so null
        // survives the round trip; writeString likewise accepts null.
        dest.writeValue(this.mId);
        dest.writeString(this.mRef);
        dest.writeValue(this.mDiscountValue);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSubtitle);
        dest.writeValue(this.mBest);
        dest.writeValue(this.mBrandId);
        dest.writeString(this.mPictureUrl);
        dest.writeValue(this.mIsNew);
        // writeParcelable records the nested object's class name, and a null reference is restored
        // as null.
        dest.writeParcelable(this.mVideo, flags);
        dest.writeParcelable(this.mQuiz, flags);
    }

    /**
     * Lets Gson and callers create an empty offer; every field starts null.
     */
    public TCOffer() {
    }

    /**
     * Reads back in the order writeToParcel wrote; readValue needs a class loader to resolve each
     * type tag, and readParcelable uses the nested class's loader to find its CREATOR.
     */
    protected TCOffer(Parcel in) {
        this.mId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mRef = in.readString();
        this.mDiscountValue = (Double) in.readValue(Double.class.getClassLoader());
        this.mTitle = in.readString();
        this.mSubtitle = in.readString();
        this.mBest = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mPictureUrl = in.readString();
        this.mIsNew = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mVideo = in.readParcelable(TCVideo.class.getClassLoader());
        this.mQuiz = in.readParcelable(TCQuiz.class.getClassLoader());
    }

    /**
     * newArray lets Android allocate typed arrays when unparceling lists of offers.
     */
    public static final Parcelable.Creator<TCOffer> CREATOR = new Parcelable.Creator<TCOffer>() {
        @Override
        public TCOffer createFromParcel(Parcel source) {
            return new TCOffer(source);
        }

        @Override
        public TCOffer[] newArray(int size) {
            return new TCOffer[size];
        }
    };
}
