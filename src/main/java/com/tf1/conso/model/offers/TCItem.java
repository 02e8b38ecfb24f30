package com.tf1.conso.model.offers;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.database.TCSerializableCollectionsType;

import java.io.Serializable;

public class TCItem implements Serializable {

    /**
     * Values compared against getFrom(); a missing "from" in the JSON reads as FROM_CATALINA.
     */
    public static final String FROM_CATALINA = "1";
    public static final String FROM_SHOPPING = "2";

    @SerializedName("id")
    @DatabaseField(id = true)
    private String mId;

    @SerializedName("ref")
    @DatabaseField
    private String mRef;

    @SerializedName("title")
    @DatabaseField
    private String mTitle;

    @SerializedName("subtitle")
    @DatabaseField
    private String mSubtitle;

    /**
     * Boxed, so a missing "best" key leaves it null and unboxing the getter's result would throw a
     * NullPointerException; mIsNew behaves the same way.
     */
    @SerializedName("best")
    @DatabaseField
    private Boolean mBest;

    @SerializedName("brand_id")
    @DatabaseField
    private String mBrandId;

    @SerializedName("picture_url")
    @DatabaseField
    private String mPictureUrl;

    @SerializedName("is_new")
    @DatabaseField
    private Boolean mIsNew;

    /**
     * Kept as the raw string from the server; no parsing is done in this class.
     */
    @SerializedName("discount_value")
    @DatabaseField
    private String mDiscountValue;

    @SerializedName("video")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private TCVideo mVideo;

    @SerializedName("quizz")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private TCQuiz mQuiz;

    @SerializedName("reward")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private TCReward mReward;

    @SerializedName("from")
    @DatabaseField
    private String mFrom;

    @SerializedName("website")
    @DatabaseField
    private String mWebsite;

    @SerializedName("type")
    @DatabaseField
    private String mType;

    @SerializedName("brand")
    @DatabaseField
    private String mBrand;

    @SerializedName("coupon")
    @DatabaseField
    private String mCoupon;

    /**
     * Client-only state: none of these three flags has a database annotation or SerializedName, so
     * items read from the database start with all three false; TCHighlight.getItem sets
     * mIsHighLight to true.
     */
    private boolean mIsHighLight = false;

    private boolean mIsInBasket;

    private boolean mHomeImmediate = false;

    /**
     * No-arg constructor lets ORMLite and Gson create an instance before filling its fields.
     */
    public TCItem() {
    }

    public boolean isInBasket() {
        return mIsInBasket;
    }

    public void setInBasket(boolean inBasket) {
        this.mIsInBasket = inBasket;
    }

    public boolean isHomeImmediate() {
        return mHomeImmediate;
    }

    public void setHomeImmediate(boolean mHomeImmediate) {
        this.mHomeImmediate = mHomeImmediate;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        this.mRef = ref;
    }

    public String getDiscountValue() {
        return mDiscountValue;
    }

    public void setDiscountValue(String discountValue) {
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

    public String getBrandId() {
        return mBrandId;
    }

    public void setBrandId(String brandId) {
        this.mBrandId = brandId;
    }

    public String getPictureUrl() {
        return TextUtils.isEmpty(mPictureUrl) ? "http://" : mPictureUrl;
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

    /**
     * A null origin reads as FROM_CATALINA ("1"); any other stored value, including an empty
     * string, is returned unchanged.
     */
    public String getFrom() {
        return (mFrom == null) ? FROM_CATALINA : mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }


    public String getCoupon() {
        return mCoupon;
    }

    public void setCoupon(String coupon) {
        this.mCoupon = coupon;
    }

    public boolean isIsHighLight() {
        return mIsHighLight;
    }

    public void setIsHighLight(boolean isHighLight) {
        this.mIsHighLight = isHighLight;
    }

    public TCQuiz getQuiz() {
        return mQuiz;
    }

    public void setQuiz(TCQuiz quiz) {
        this.mQuiz = quiz;
    }

    public TCReward getReward() {
        return mReward;
    }

    public void setReward(TCReward reward) {
        this.mReward = reward;
    }


    /**
     * False when there is no reward; otherwise the reward's own isLocked decides.
     */
    public boolean isLocked() {
        return mReward != null && mReward.isLocked();
    }

}
