/*
 * Offer detail record that Gson fills from the API key named on each field and that ORMLite stores
 * with id as the primary key; constants give the codes expected in type and couponType. Most
 * accessors pass values through, but a few normalize for display. getWebsite forces a usable link
 * for partner offers, getPictureUrl falls back to a scheme prefix, getExpirationDate reformats the
 * date and getStoreDistance builds a meters or kilometers label from string resources. Every
 * field, even counts and distances, is kept as a string.
 */
package com.tf1.conso.model.apiOfferDetails;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TCMainShoppingOfferDetail implements Serializable {

    /**
     * Type codes are compared as strings through TextUtils.equals against type; TYPE_PARTNER is
     * the only one checked in this class.
     */
    public final static String TYPE_BON_PLAN = "1";
    public final static String TYPE_PARTNER = "2";
    public final static String TYPE_COUPON = "3";

    /**
     * Codes expected in couponType, held as strings like the type codes.
     */
    public final static String COUPON_TYPE_UNIFORM = "1";
    public final static String COUPON_TYPE_EXCLUSIVE = "2";
    public final static String COUPON_TYPE_COUPON = "3";

    // <editor-fold desc="Attributes">
    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @SerializedName("is_new")
    @DatabaseField
    private String isNew;

    @SerializedName("from")
    @DatabaseField
    private String from;

    @SerializedName("type")
    @DatabaseField
    private String type;

    /** item informations */
    @SerializedName("title")
    @DatabaseField
    private String title;

    @SerializedName("discount_value")
    @DatabaseField
    private String discountValue;
    @SerializedName("brand")
    @DatabaseField
    private String brand;
    @SerializedName("website")
    @DatabaseField
    private String website;
    @SerializedName("picture_url")
    @DatabaseField
    private String pictureUrl;
    @SerializedName("reward")
    @DatabaseField
    private String reward;

    @SerializedName("subtitle")
    @DatabaseField
    private String subtitle;

    @SerializedName("brand_id")
    @DatabaseField
    private String brandId;

    @SerializedName("best")
    @DatabaseField
    private String best;

    @SerializedName("condition")
    @DatabaseField
    private String condition;
    @SerializedName("ref")
    @DatabaseField
    private String ref;
    @SerializedName("nb_stores")
    @DatabaseField
    private String nbStores;
    /**
     * Raw date as sent, expected as year-month-day; getExpirationDate reformats it on each read.
     */
    @SerializedName("expiration_date")
    @DatabaseField
    private String expirationDate;
    // store information
    @SerializedName("store_name")
    @DatabaseField
    private String storeName;
    @SerializedName("store_city")
    @DatabaseField
    private String storeCity;
    @SerializedName("store_street")
    @DatabaseField
    private String storeStreet;
    @SerializedName("store_postal_code")
    @DatabaseField
    private String storePostalCode;
    @SerializedName("store_tel")
    @DatabaseField
    private String storeTel;
    /**
     * Numeric distance kept as text; getStoreDistance parses it and treats it as meters.
     */
    @SerializedName("store_distance")
    @DatabaseField
    private String storeDistance;
    @SerializedName("store_lat")
    @DatabaseField
    private String storeLat;
    @SerializedName("store_lng")
    @DatabaseField
    private String storeLng;

    @SerializedName("coupon_type")
    @DatabaseField
    private String couponType;
    @SerializedName("coupon_exclusif_code")
    @DatabaseField
    private String couponExclusifCode;
    @SerializedName("coupon_code")
    @DatabaseField
    private String couponCode;
    @SerializedName("coupon_img")
    @DatabaseField
    private String couponImg;
    @SerializedName("coupon_pdf")
    @DatabaseField
    private String couponPdf;

    // </editor-fold>

    // <editor-fold desc="Getter/setter">
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWebsite() {
        if (TextUtils.equals(type, TYPE_PARTNER)) {
            // this is a partner offer: force the link
            if (TextUtils.isEmpty(website)) {
                // if website is empty then force to the home page
                return "https://www.offers.example/";

            } else if (!(website.startsWith("http://") || website.startsWith("https://"))) {
                // if the link does not provide the http/https prefix then we put it before opening the web page
                website = "http://" + website;
            }
        }
        // Because the prefix is written back into the field, later reads and any later save see
        // the prefixed value, and the scheme is not added twice since the startsWith check then
        // passes.
        return website;
    }

    /**
     * Stores the value untouched; the scheme fix happens lazily in getWebsite.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponExclusifCode() {
        return couponExclusifCode;
    }

    public void setCouponExclusifCode(String couponExclusifCode) {
        this.couponExclusifCode = couponExclusifCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brandname) {
        this.brand = brandname;
    }

    public String getBest() {
        return best;
    }

    public void setBest(String best) {
        this.best = best;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    /**
     * A null or empty URL becomes the bare scheme prefix, so the result is never empty.
     */
    public String getPictureUrl() {
        return (TextUtils.isEmpty(pictureUrl)) ? "http://" : pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getNbStores() {
        return nbStores;
    }

    public void setNbStores(String nbStores) {
        this.nbStores = nbStores;
    }

    /**
     * Rewrites the stored year-month-day text in day/month/year order with two-digit day and
     * month; parse reads only a leading date, so trailing text such as a time is dropped.
     */
    public String getExpirationDate() {
        // change format : from yyyy-MM-dd to dd/MM/yyyy
        SimpleDateFormat formatOrigin = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatters are created on each call, so no SimpleDateFormat instance is shared across
        // threads; both use the default locale.
        SimpleDateFormat formatTarget = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String outData = "";
        try {
            // A null field makes parse throw NullPointerException, and text not matching the
            // pattern throws ParseException; both land in the catch.
            outData = formatTarget.format(formatOrigin.parse(expirationDate));

        } catch (ParseException | NullPointerException e) {
            // The fallback returns the raw text unchanged, or an empty string for null, so the
            // getter never returns null.
            outData = (expirationDate == null) ? "" : expirationDate;
        }

        return  outData;
    }

    /**
     * Accepts any text; format problems show up only as the raw-text fallback in
     * getExpirationDate.
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(String storeCity) {
        this.storeCity = storeCity;
    }

    public String getStoreStreet() {
        return storeStreet;
    }

    public void setStoreStreet(String storeStreet) {
        this.storeStreet = storeStreet;
    }

    public String getStorePostalCode() {
        return storePostalCode;
    }

    public void setStorePostalCode(String storePostalCode) {
        this.storePostalCode = storePostalCode;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    /**
     * Parses the text as a double, truncates it to whole meters, and shows meters up to 1000 or
     * kilometers with one comma decimal above, e.g. "1500" gives 1.5f, then "1,5".
     */
    public String getStoreDistance(Context _context) {
        String distanceString = "";

        try {
            // A null value throws NullPointerException and non-numeric text throws
            // NumberFormatException; the empty catch then leaves the result empty.
            int intDistance = Double.valueOf(storeDistance).intValue();

            // Exactly 1000 stays in meters, since the test is strictly greater.
            if (intDistance > 1000) {
                // using km
                float fDistance = (float) intDistance/1000;
                String sDistance = String.valueOf(fDistance);
                // Cuts to the first decimal digit rather than rounding, so "1999" gives 1.999f and
                // then "1,9".
                if (sDistance.contains(".") && sDistance.substring(sDistance.indexOf("."), sDistance.length()).length() > 1) {
                    sDistance = sDistance.substring(0, sDistance.indexOf(".")) + "," + sDistance.substring(sDistance.indexOf(".") + 1, sDistance.indexOf(".") + 2);
                }
                // Drops a zero decimal, turning "3,0" for 3000 into "3".
                if (sDistance.endsWith(",0")) {
                    sDistance = sDistance.replace(",0", "");
                }
                // The kilometer suffix comes from a string resource, appended after a space.
                distanceString = sDistance + " " + _context.getString(R.string.offer_details_shopping_distance_format_kilometer);

            } else {
                // using meter
                distanceString = _context.getString(R.string.offer_details_shopping_distance_format_meter, intDistance);

            }

        } catch (Exception e) {
        }

        return distanceString;
    }

    /**
     * Stores raw text; its validity is checked only when getStoreDistance parses it.
     */
    public void setStoreDistance(String storeDistance) {
        this.storeDistance = storeDistance;
    }

    public String getStoreLat() {
        return storeLat;
    }

    public void setStoreLat(String storeLat) {
        this.storeLat = storeLat;
    }

    public String getStoreLng() {
        return storeLng;
    }

    public void setStoreLng(String storeLng) {
        this.storeLng = storeLng;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponImg() {
        return couponImg;
    }

    public void setCouponImg(String couponImg) {
        this.couponImg = couponImg;
    }

    public String getCouponPdf() {
        return couponPdf;
    }

    public void setCouponPdf(String couponPdf) {
        this.couponPdf = couponPdf;
    }

    // </editor-fold>

}
