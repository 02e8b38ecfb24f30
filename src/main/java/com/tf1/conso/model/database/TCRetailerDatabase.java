/*
 * Stores a retailer as a Gson model and an ORMLite row, with its categories nested as
 * TCCategoryDatabase objects inside one column. setRetailer copies six scalar fields from a
 * TCRetailer, while setCategories and getCategoriesDatabase handle the nested list separately.
 */
package com.tf1.conso.model.database;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.database.TCSerializableCollectionsType;
import com.tf1.conso.model.TCRetailer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TCRetailerDatabase implements Serializable {

    @SerializedName("id")
    @DatabaseField(id = true)
    private String mId;

    @SerializedName("name")
    @DatabaseField
    private String mName;

    @SerializedName("picture_url")
    @DatabaseField
    private String mPictureUrl;

    @SerializedName("partners_picture_url")
    @DatabaseField
    private String mPartnersPictureUrl;

    @SerializedName("disclaimer_html")
    @DatabaseField
    private String mDisclaimerHtml;

    @SerializedName("picture_card")
    @DatabaseField
    private String mPictureCard;

    /**
     * Starts as an empty list, so it is non-null until setCategories or Gson replaces it.
     */
    @SerializedName("categories")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private List<TCCategoryDatabase> mCategory = new ArrayList<>();

    /**
     * ORMLite needs this no-argument constructor to build an object for each row it reads.
     */
    public TCRetailerDatabase() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * Copies every field except mCategory, so categories set earlier survive; a null retailer
     * throws before anything changes.
     */
    public void setRetailer(TCRetailer retailer) {
        this.mId = retailer.getId();
        this.mName = retailer.getName();
        this.mPartnersPictureUrl = retailer.getPartnersPictureUrl();
        this.mDisclaimerHtml = retailer.getDisclaimerHtml();
        this.mPictureUrl = retailer.getPictureUrl();
        this.mPictureCard = retailer.getPictureCard();
    }

    public List<TCCategoryDatabase> getCategoriesDatabase() {
        return mCategory;
    }
    /**
     * Keeps the caller's list itself rather than copying it, so later edits to that list show
     * here; passing null makes getCategoriesDatabase return null.
     */
    public void setCategories(ArrayList<TCCategoryDatabase> category) {
        this.mCategory = category;
    }

    @Override
    public String toString() {
        return "TCRetailerDatabase{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mPictureUrl='" + mPictureUrl + '\'' +
                ", mPartnersPictureUrl='" + mPartnersPictureUrl + '\'' +
                ", mDisclaimerHtml='" + mDisclaimerHtml + '\'' +
                ", mPictureCard='" + mPictureCard + '\'' +
                ", mCategory=" + mCategory +
                '}'+'\n';
    }

}
