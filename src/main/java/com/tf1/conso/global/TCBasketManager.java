/*
 * Keeps the regular basket and the Catalina basket in memory after the first read from the
 * application preferences, so later reads skip the preference store. Both lists are static fields
 * behind an eagerly created singleton. The setters only replace the in-memory list, and calling
 * one before the matching getter also skips the lazy load.
 */
package com.tf1.conso.global;

import android.text.TextUtils;

import com.tf1.conso.TCApplication;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;

import java.util.ArrayList;

/**
 *  Singleton to manage Basket (avoid to open/close sharedPref)
 */
public class TCBasketManager {

    //***************************************************************************
    // CLASS VARIABLES
    //***************************************************************************
    private static TCBasketManager mInstance = new TCBasketManager();
    private static ArrayList<TCBasketApi> mBasket;
    private static ArrayList<TCCatalinaBasket> mCatalinaBasket;

    //***************************************************************************
    // GETTERS / SETTERS
    //***************************************************************************
    public static TCBasketManager getInstance() {
        return mInstance;
    }

    private TCBasketManager() {}

    /**
     * Returns the cached list itself, not a copy, so changes a caller makes are seen by every
     * later caller.
     */
    public ArrayList<TCBasketApi> getBasket() {
        if (mBasket == null) {
            mBasket = TCApplication.getInstance().getPreferences().getBasket();
        }
        return mBasket;
    }

    public void setBasket(ArrayList<TCBasketApi> basket) {
        mBasket = basket;
    }

    public void setCatalinaBasket(ArrayList<TCCatalinaBasket> basket) {
        mCatalinaBasket = basket;
    }

    /**
     * Loads the Catalina basket on first use, then returns a new list of only the items whose
     * retailer id equals retailerId. TextUtils.equals treats two nulls as equal, so a null
     * retailerId matches items that have no retailer.
     */
    public ArrayList<TCCatalinaBasket> getCatalinaBasketPerRetailer(String retailerId) {
        if (mCatalinaBasket == null) {
            mCatalinaBasket = TCApplication.getInstance().getPreferences().getCatalinaBasket();
        }

        final ArrayList<TCCatalinaBasket> catalinaBaskets = new ArrayList<>();
        for (TCCatalinaBasket basketItem : mCatalinaBasket) {
            if (TextUtils.equals(basketItem.getRetailerId(), retailerId)) {
                catalinaBaskets.add(basketItem);
            }
        }

        return catalinaBaskets;
    }
}
