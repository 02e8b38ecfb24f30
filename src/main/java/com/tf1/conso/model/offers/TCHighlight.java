/*
 * Describes one promoted entry parsed by Gson: its source, picture, location type, a URL and the
 * ids of the offer, video, recipe or event it points to. getItem turns the highlight into a TCItem
 * keyed by the offer id and flagged as a highlight, so a highlight can be passed to code that
 * works on TCItem objects.
 */
package com.tf1.conso.model.offers;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TCHighlight implements Serializable {

    @SerializedName("from")
    private String mFrom;

    @SerializedName("picture_url")
    private String mPictureUrl;

    @SerializedName("location_type")
    private String mLocationType;

    @SerializedName("offer_id")
    private String mOfferId;

    @SerializedName("video_id")
    private String mVideoId;

    @SerializedName("recipe_id")
    private String mRecipeId;

    @SerializedName("event_id")
    private String mEventId;

    @SerializedName("url")
    private String mUrl;

    /**
     * Created once per highlight and reused; getItem fills in the id and highlight flag on this
     * same instance rather than building a new item.
     */
    private TCItem mItem = new TCItem();

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public String getPictureUrl() {
        return TextUtils.isEmpty(mPictureUrl) ? "http://" : mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public void setLocationType(String locationType) {
        this.mLocationType = locationType;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        this.mOfferId = offerId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        this.mVideoId = videoId;
    }

    public String getRecipeId() {
        return mRecipeId;
    }

    public void setRecipeId(String recipeId) {
        this.mRecipeId = recipeId;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Each call overwrites the item's id with the current mOfferId (null if no offer id was
     * parsed) and sets the highlight flag, then returns the same shared instance. Any change a
     * caller makes to the returned item therefore persists into later calls.
     */
    public TCItem getItem() {
        mItem.setId(mOfferId);
        mItem.setIsHighLight(true);
        return mItem;
    }

    @Override
    public String toString() {
        return "TCHighlight{" +
                "mFrom='" + mFrom + '\'' +
                ", mPictureUrl='" + mPictureUrl + '\'' +
                ", mLocationType='" + mLocationType + '\'' +
                ", mOfferId='" + mOfferId + '\'' +
                ", mVideoId='" + mVideoId + '\'' +
                ", mRecipeId='" + mRecipeId + '\'' +
                ", mEventId='" + mEventId + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mItem=" + mItem +
                '}';
    }
}
