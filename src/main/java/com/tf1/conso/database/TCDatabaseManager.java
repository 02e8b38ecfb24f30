/*
 * Wraps TCDatabaseHelper's DAOs in simple save and load calls for offers, retailers, per-retailer
 * category data and offer details. Most methods catch SQLException, print it, and return null, an
 * empty list or nothing. The four offer-detail methods instead pass SQLException on to the caller.
 */
package com.tf1.conso.database;

import android.content.Context;
import android.text.TextUtils;

import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.offers.TCApiOffer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TCDatabaseManager {
    /**
     * Each manager builds its own helper, so two managers on one context open two helpers on the
     * same file.
     */
    private TCDatabaseHelper mHelper;

    public TCDatabaseManager(Context ctx) {
        mHelper = new TCDatabaseHelper(ctx);
    }

    public TCDatabaseHelper getHelper() {
        return mHelper;
    }


    public void createApiOffer(TCApiOffer apiOffer, String retailerId) {
        try {
            // The offer's id is replaced by the retailer id, so each retailer has at most one
            // stored offer, and a later call overwrites it.
            apiOffer.setId(retailerId);
            getHelper().getApiOfferDAO().createOrUpdate(apiOffer);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return;
    }

    public TCApiOffer getApiOffer(String retailerId) {
        try {
            List<TCApiOffer> list = getHelper().getApiOfferDAO().queryForAll();
            TCApiOffer offer = getHelper().getApiOfferDAO().queryForId(retailerId);
            if (offer != null) {
                // Marks the offer as loaded from the cache so callers can tell it apart from a
                // freshly fetched one.
                offer.setFromCache(true);
            }

            return offer;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;

    }

    public void createRetailers(ArrayList<TCRetailer> listOfRetailers) {
        // Every existing retailer row is deleted before the inserts. A row whose create fails is
        // skipped and the loop goes on. updateRetailers below does the same thing.
        getHelper().clearRetailersTable();
        for (TCRetailer retailer : listOfRetailers) {
            try {
                getHelper().getRetailerDAO().create(retailer);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return;
    }

    public void updateRetailers(ArrayList<TCRetailer> listOfRetailers) {
        getHelper().clearRetailersTable();
        for (TCRetailer retailer : listOfRetailers) {
            try {
                getHelper().getRetailerDAO().create(retailer);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return;
    }

    public ArrayList<TCRetailer> getRetailers() {
        try {
            List<TCRetailer> list = getHelper().getRetailerDAO().queryForAll();

            // A failed query returns an empty list, never null, so callers can iterate without a
            // null check.
            return new ArrayList<>(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    public void createRetailerDatabase(TCRetailerDatabase retailerDatabase) {
        try {
            getHelper().getRetailerDatabaseDAO().createOrUpdate(retailerDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return;
    }

    public TCRetailerDatabase getRetailerDatabase(String retailerId) {
        try {
            return getHelper().getRetailerDatabaseDAO().queryForId(retailerId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TCCategoryDatabase getCategoryRetailerDatabase(int retailerDatabaseId, String categoryId) {
        TCRetailerDatabase retailerDatabase;

        // The int id is turned into the string primary key, so 12 looks up the row "12".
        retailerDatabase = getRetailerDatabase(String.valueOf(retailerDatabaseId));
        if (retailerDatabase == null) {
            return null;
        }

        for (TCCategoryDatabase cat : retailerDatabase.getCategoriesDatabase()) {
            // TextUtils.equals also matches when both ids are null, and the first matching
            // category is returned.
            if (TextUtils.equals(cat.getId(), categoryId)) {
                return cat;
            }
        }

        return null;
    }

    public void createCategoryDatabase(TCCategoryDatabase categoryDatabase) {
        try {
            getHelper().getCategoryDatabaseDAO().createOrUpdate(categoryDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return;
    }

    public TCCategoryDatabase getCategoryShoppingDatabase() {
        try {
            List<TCCategoryDatabase> list = getHelper().getCategoryDatabaseDAO().queryForAll();

            for (TCCategoryDatabase cat : list) {
                // category type 3 is the shopping category
                if (cat.getCategory().getType() == 3) {
                    return cat;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;

    }


    public void saveShoppingOffer(TCMainShoppingOfferDetail offerDetail) throws SQLException {
        // Unlike the methods above, the offer-detail calls let SQLException reach the caller.
        getHelper().getShoppingOfferDetailDAO().createOrUpdate(offerDetail);
    }

    public void saveCourseOffer(TCMainCourseOfferItemDetail offerDetail) throws SQLException {
        getHelper().getCourseOfferDetailDAO().createOrUpdate(offerDetail);
    }

    public TCMainShoppingOfferDetail getShoppingOfferById(String offerId) throws SQLException {
        return getHelper().getShoppingOfferDetailDAO().queryForId(offerId);
    }

    public TCMainCourseOfferItemDetail getCourseOfferById(String offerId) throws SQLException {
        return getHelper().getCourseOfferDetailDAO().queryForId(offerId);
    }

}
