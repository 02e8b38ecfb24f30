/*
 * Maps app category ids to Xiti ids, loaded once from the xitiCategoriesRelease asset when the
 * eagerly created singleton is built; getCategoryXitiId then answers from that map.
 */
package com.tf1.conso.global;

import android.text.TextUtils;

import com.tf1.conso.model.TCXitiCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class TCXitiCategoryManager {

    private static TCXitiCategoryManager mInstance = new TCXitiCategoryManager();
    private HashMap<String, String> mCategoriesMap = new HashMap<>();

    public static TCXitiCategoryManager getInstance() {
        if (mInstance == null)
            mInstance = new TCXitiCategoryManager();
        return mInstance;
    }

    /**
     * The map is filled only here, so it reflects the asset as read at construction; a null list
     * leaves it empty.
     */
    private TCXitiCategoryManager() {
        ArrayList<TCXitiCategory> categories = getCategories();
        if (categories != null) {
            for (TCXitiCategory xitiCategory : categories) {
                mCategoriesMap.put(xitiCategory.getId(), xitiCategory.getXitiId());
            }
        }
    }

    private ArrayList<TCXitiCategory> getCategories() {
        return TCUtils.loadXitiCategoriesFromAsset("xitiCategoriesRelease");
    }

    public String getCategoryXitiId(String categoryId) {
        String xitiKey = null;
        // News and shopping ids return null; any other id missing from the map falls back to "11".
        if (!TextUtils.equals(categoryId,TCConstants.NEWS_ID) && !TextUtils.equals(categoryId, TCConstants.SHOPPING_ID)) {
            if (mCategoriesMap.get(categoryId) != null) {
                TCDebugLog.e("XITICATEGORY","CategoryID " + mCategoriesMap.get(categoryId));
                xitiKey = mCategoriesMap.get(categoryId);
            } else {
                TCDebugLog.e("XITICATEGORY","CategoryID 11");
                xitiKey = "11";
            }
        } else {
            TCDebugLog.e("XITICATEGORY","CategoryID null");
        }
        return xitiKey;
    }

}
