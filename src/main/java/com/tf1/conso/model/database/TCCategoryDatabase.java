/*
 * Keeps a category as both a Gson model and an ORMLite row, so it can come from JSON, be stored
 * and be turned back into a TCCategory. setCategory and getCategory move the four scalar fields
 * across, while the items travel only through setItems and getItems.
 */
package com.tf1.conso.model.database;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.database.TCSerializableCollectionsType;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.offers.TCItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TCCategoryDatabase implements Serializable {

    /**
     * Primary key of the row, so objects sharing an id map to one row.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private String mId;

    @SerializedName("name")
    @DatabaseField
    private String mName;

    @SerializedName("tag")
    @DatabaseField
    private String mTag;

    @SerializedName("type")
    @DatabaseField
    private int mType;

    /**
     * Kept in one column by the named persister; starts empty so getItems returns a list before
     * setItems is called.
     */
    @SerializedName("items")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private List<TCItem> mItems = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Leaves mItems untouched; a null category throws before any field changes.
     */
    public void setCategory(TCCategory category) {
        this.mId = category.getId();
        this.mName = category.getName();
        this.mTag = category.getTag();
        this.mType = category.getType();
    }

    public void setItems(ArrayList<TCItem> items) {
        this.mItems.clear();
        this.mItems.addAll(items);
    }

    public TCCategory getCategory() {
        TCCategory category = new TCCategory();
        category.setId(mId);
        category.setName(mName);
        category.setTag(mTag);
        category.setType(mType);
        return category;
    }

    public List<TCItem> getItems() {
        return mItems;
    }


    @Override
    public String toString() {
        return "\nTCCategoryDatabase{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mType=" + mType +
                ", mItems=" + mItems +
                '}';
    }
}
