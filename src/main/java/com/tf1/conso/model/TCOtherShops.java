/*
 * Model of a nearby store, filled by Gson from the key named on each field, with plain accessors
 * plus two display helpers. getLogo never returns null, and getDistanceString turns the numeric
 * distance into a localized meters or kilometers label using string resources.
 */
package com.tf1.conso.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.R;

public class TCOtherShops {

	// <editor-fold desc="Attributes">
	@SerializedName("id")
	private Integer mId;

    /**
     * Raw distance value; getDistanceString divides it by 1000 for the kilometer label, so it
     * treats the value as meters.
     */
    @SerializedName("distance")
    private Double  mDistance;

    @SerializedName("lat")
    private String  mLat;

    @SerializedName("lng")
    private String  mLng;

    @SerializedName("tel")
    private String  mTel;

    @SerializedName("store_name")
    private String  mStoreName;

    @SerializedName("street")
    private String  mStreet;

    @SerializedName("postal_code")
    private String  mPostalCode;

    @SerializedName("city")
    private String  mCity;

    @SerializedName("brand")
    private String  mBrand;

    @SerializedName("logo")
    private String  mLogo;
    // </editor-fold>

    // <editor-fold desc="Getters & Setters">
    public Integer getId() {
        return mId;
    }

    public void setId(Integer _id) {
        this.mId = _id;
    }

    public Double getDistance() {
        return mDistance;
    }

    public void setDistance(Double mDistance) {
        this.mDistance = mDistance;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String mLat) {
        this.mLat = mLat;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String mLng) {
        this.mLng = mLng;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String mTel) {
        this.mTel = mTel;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String mBrand) {
        this.mBrand = mBrand;
    }

    /**
     * A missing logo becomes the bare scheme prefix, so image loaders get a non-null string; an
     * empty string is returned unchanged.
     */
    public String getLogo() {
        return (mLogo == null) ? "http://" : mLogo;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    /**
     * Returns an empty string when mDistance is null or any step throws, since every exception is
     * swallowed.
     */
    public String getDistanceString(Context _context) {
        String distanceString = "";

        try {
            // Truncates toward zero before choosing the unit, so 1000.9 stays in meters as 1000.
            int intDistance = mDistance.intValue();

            if (intDistance > 1000) {
                // using km
                float fDistance = (float) intDistance/1000;
                String sDistance = String.valueOf(fDistance);
                // Keeps one decimal digit and swaps the point for a comma, e.g. 1234 gives 1.234f,
                // then the string "1,2".
                if (sDistance.contains(".") && sDistance.substring(sDistance.indexOf("."), sDistance.length()).length() > 1) {
                    sDistance = sDistance.substring(0, sDistance.indexOf(".")) + "," + sDistance.substring(sDistance.indexOf(".") + 1, sDistance.indexOf(".") + 2);
                }
                // Whole kilometers drop the trailing decimal: 2000 gives "2.0", then "2,0", then
                // "2".
                if (sDistance.endsWith(",0")) {
                    sDistance = sDistance.replace(",0", "");
                }
                distanceString = sDistance + " " + _context.getString(R.string.offer_details_shopping_distance_format_kilometer);

            } else {
                // using meter
                distanceString = _context.getString(R.string.offer_details_shopping_distance_format_meter, intDistance);

            }

        } catch (Exception e) {
        }

        return distanceString;
    }

    // </editor-fold>
}
