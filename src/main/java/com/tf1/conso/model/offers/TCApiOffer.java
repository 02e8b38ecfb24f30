/*
 * Holds one offers response: a list of highlights and a list of offer items read from JSON by Gson
 * and stored by ORMLite under a string id, with each list written into a single column by the
 * custom collection persister. It also carries client-side state that is not a database column:
 * whether the data came from cache, and a highlights paging cursor with a flag for whether more
 * highlight pages remain.
 */
package com.tf1.conso.model.offers;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.database.TCSerializableCollectionsType;

import java.io.Serializable;
import java.util.ArrayList;

public class TCApiOffer implements Serializable {

    /**
     * Primary key for ORMLite; it has no SerializedName, so Gson fills it only from a JSON key
     * literally named "id".
     */
    @DatabaseField(id = true)
    private String id;


    @SerializedName("highlights")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private ArrayList<TCHighlight> mHighlights = null;

    @SerializedName("offers")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private ArrayList<TCItem> mOffers = null;

    /**
     * Not a database column, so a row read back from the database gets the Java default false.
     */
    private boolean mIsFromCache;

    /**
     * Paging starts at page 1 with more highlight data assumed available; neither value is stored
     * in the database.
     */
    private int mHeightLightsPage = 1;
    private boolean mHeightLightsDataAvailable = true;

    public int getHeightLightsPage() {
        return mHeightLightsPage;
    }

    public boolean isHeightLightsDataAvailable() {
        return mHeightLightsDataAvailable;
    }

    public void setHeightLightsPage(int heightLightsPage) {
        mHeightLightsPage = heightLightsPage;
    }

    public void setHeightLightsDataAvailable(boolean heightLightsDataAvailable) {
        mHeightLightsDataAvailable = heightLightsDataAvailable;
    }


    public ArrayList<TCHighlight> getHighlights() {
        return mHighlights;
    }

    public void setHighlights(ArrayList<TCHighlight> highlights) {
        this.mHighlights = highlights;
    }

    public ArrayList<TCItem> getOffers() {
        return mOffers;
    }

    public void setOffers(ArrayList<TCItem> items) {
        this.mOffers = items;
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setFromCache(boolean isFromCache) {
        this.mIsFromCache = isFromCache;
    }

    @Override
    public String toString() {
        return "TCApiOffer{" +
                "mHighlights=" + mHighlights +
                ", mOffers=" + mOffers +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
