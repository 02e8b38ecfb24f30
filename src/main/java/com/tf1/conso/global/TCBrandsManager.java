/*
 * Builds a brand id to brand name map once, when the singleton is created, from the brand list
 * stored in preferences, and answers lookups from that map. Brands saved to preferences afterwards
 * are not seen.
 */
package com.tf1.conso.global;

import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCBrand;

import java.util.ArrayList;
import java.util.HashMap;

public class TCBrandsManager {

    //***************************************************************************
    // CLASS VARIABLES
    //***************************************************************************

    private static TCBrandsManager mInstance = new TCBrandsManager();

    private HashMap<String, String> mBrandsMap;

    //***************************************************************************
    // GETTERS / SETTERS
    //***************************************************************************
    public static TCBrandsManager getInstance() {
        if (mInstance == null) {
            mInstance = new TCBrandsManager();
        }
        return mInstance;
    }

    private TCBrandsManager() {
        mBrandsMap = new HashMap<>();
        ArrayList<TCBrand> listbrands = TCApplication.getInstance().getPreferences().getBrands();
        if (listbrands != null) {
            for (TCBrand b : listbrands) {
                // When two brands share an id, the name of the later one in the list overwrites
                // the earlier one.
                mBrandsMap.put(b.getId(), b.getName());
            }
        }
    }

    public String getBrandName(String id) {
        // Returns an empty string rather than null when the id is unknown or null.
        return (mBrandsMap.get(id) != null) ? mBrandsMap.get(id) : "";
    }
}
