/*
 * Holds one basket offer filled by Gson from the JSON keys named in each SerializedName, keeping
 * every value, flags and discount included, as a String. Getters return the stored strings
 * unchanged except two: the picture URL falls back to a scheme-only string when unset, and the
 * expiration date is parsed into a Date on each call.
 */
package com.tf1.conso.model.basket;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class modelling an offer from the basket.
 */
public class TCBasketApi implements Serializable {

	@SerializedName("id")
	private String mId;
	@SerializedName("from")
	private String mFrom;
	@SerializedName("type")
	private String mType;
	@SerializedName("website")
	private String mWebsite;
	@SerializedName("coupon")
	private String mCoupon;
	@SerializedName("brand")
	private String mBrand;
	/**
	 * best, is_new and discount_value stay raw strings, so any conversion to boolean or number is
	 * left to the caller, and a missing key leaves the field null.
	 */
	@SerializedName("best")
	private String mBest;
	@SerializedName("brand_id")
	private String mBrandId;
	@SerializedName("discount_value")
	private String mDiscountValue;
	@SerializedName("is_new")
	private String mIsNew;
	@SerializedName("picture_url")
	private String mPictureUrl;
	@SerializedName("ref")
	private String mRef;
	@SerializedName("reward")
	private String mReward;
	@SerializedName("subtitle")
	private String mSubtitle;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("expiration_date")
	private String mExpirationDate;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	public String getCoupon() {
		return mCoupon;
	}

	public void setCoupon(String coupon) {
		mCoupon = coupon;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String brand) {
		mBrand = brand;
	}

	public String getBest() {
		return mBest;
	}

	public void setBest(String best) {
		mBest = best;
	}

	public String getBrandId() {
		return mBrandId;
	}

	public void setBrandId(String brandId) {
		mBrandId = brandId;
	}

	public String getDiscountValue() {
		return mDiscountValue;
	}

	public void setDiscountValue(String discountValue) {
		mDiscountValue = discountValue;
	}

	public String getIsNew() {
		return mIsNew;
	}

	public void setIsNew(String isNew) {
		mIsNew = isNew;
	}

	public String getPictureUrl() {
		return TextUtils.isEmpty(mPictureUrl) ? "https://" : mPictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		mPictureUrl = pictureUrl;
	}

	public String getRef() {
		return mRef;
	}

	public void setRef(String ref) {
		mRef = ref;
	}

	public String getReward() {
		return mReward;
	}

	public void setReward(String reward) {
		mReward = reward;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Reads the stored year-month-day string as midnight GMT and returns null instead of throwing
	 * when the value is missing or does not match, so callers must check for null.
	 */
	public Date getExpirationDate() {
		// A new formatter is built on every call, so no SimpleDateFormat, which keeps parse state,
		// is shared between calls or threads.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyy-MM-dd", Locale.getDefault());
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			// A null field makes parse throw NullPointerException and a mismatched string throws
			// ParseException; the empty catch swallows both and date stays null.
			date = inputFormat.parse(mExpirationDate);
		} catch (Exception ex) {}
		return date;
	}

	public void setExpirationDate(String expirationDate) {
		mExpirationDate = expirationDate;
	}
}
