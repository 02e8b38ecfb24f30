/*
 * Holds the three request parameters of a category call, set through the constructor or the
 * setters. It exposes them either as Gson-serialized fields or as a string map built by getMap,
 * and both use the same key names.
 */
package com.tf1.conso.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class TCApiCategoryCall {

	// <editor-fold desc="Constructor">
	public TCApiCategoryCall(String _from, String _retailerId, String _type) {
		mFrom = _from;
		mRetailerId = _retailerId;
		mType = _type;
	}
	// </editor-fold>

	// <editor-fold desc="Attributes">

	// <editor-fold desc="REST fields">
	@SerializedName("from")
	private String mFrom;

	@SerializedName("retailer_id")
	private String mRetailerId;

	@SerializedName("type")
	private String mType;
	// </editor-fold>

	// </editor-fold>

	// <editor-fold desc="Getter/setter">

    /**
     * @return 'from'
     */
    public String getFrom() {
        return mFrom;
    }

    /**
     * @return 'retailer_id'
     */
    public String getRetailerId() {
        return mRetailerId;
    }

    /**
     * @return 'type'
     */
    public String getType() {
        return mType;
    }

    public void setFrom(String mFrom) {
		this.mFrom = mFrom;
	}

	public void setRetailerId(String mRetailerId) {
		this.mRetailerId = mRetailerId;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

    /**
     * Builds a new map on every call, so changes to it do not affect this object; null fields are
     * stored as null values rather than left out.
     */
    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();

        map.put("from", mFrom);
        map.put("retailer_id", mRetailerId);
        map.put("type", mType);

        return map;
    }
    // </editor-fold>


}
