/*
 * Persists the signed-in session, baskets, brands and assorted UI flags in one private
 * SharedPreferences file, storing objects as Gson JSON strings and simple flags as booleans or
 * ints. The stored profile is the hub: setConnected writes it with login tokens, updateProfile and
 * refreshProfile rewrite it while keeping or replacing those tokens, and getMemberToken,
 * getMemberId and getRefreshToken read it back. Connecting and disconnecting also call
 * TCDMP.synchroniseDMP, and the basket setters and setDisconnected mirror the stored baskets into
 * the TCBasketManager singleton. Every write uses apply, so it reaches disk asynchronously while
 * later reads through the same preferences already see it.
 */
package com.tf1.conso.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.AuthenticationResponse;
import com.tf1.conso.model.TCBrand;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.login.TCLogin;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * TCSharedPreferences.java
 *
 * Helper to manage the SharedPreferences
 */
public class TCSharedPreferences {

    /**
     * Backing store for every key declared at the bottom of the class; opened once in the
     * constructor.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Caches a true first-launch answer for the life of this instance only; see isFirstLaunch.
     */
    private boolean mIsFirstLaunch = false;

    public TCSharedPreferences(Context context) {
        // All keys live in one app-private file, so instances built from any Context read and
        // write the same data.
        mSharedPreferences = context.getSharedPreferences(TC_FILE_NAME_FLAG, Context.MODE_PRIVATE);
    }

    /**
     * Set the connected status to true to be sure that the user is connected. If a profile is
     * given, put it into the shared preferences.
     *
     * @return false if not connected and no profile saved, true if a profile has been saved.
     */
    public boolean setConnected(TCLogin response, TCUserProfile profile) {

        boolean isSaved;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Login tokens, member id and uid are copied onto the profile before it is serialized, so
        // the stored JSON carries both profile data and session credentials; the passed profile
        // object is changed in place.
        if (profile != null && response != null) {
            profile.setMemberId(response.getMemberId());
            profile.setMemberToken(response.getMemberToken());
            profile.setUid(response.getUid());
            profile.setRefreshToken(response.getRefreshToken());
            editor.putString(TC_PROFILE_FLAG, new Gson().toJson(profile));
            editor.apply();
            // Called only after the profile has been written, so the connected flag is never
            // raised here without a stored profile.
            setConnected();
            isSaved = true;
        } else if (profile != null) {
            editor.putString(TC_PROFILE_FLAG, new Gson().toJson(profile));
            editor.apply();
            setConnected();
            isSaved = true;
        } else {
            // A null profile writes nothing and leaves the connected flag as it was.
            isSaved = false;
        }
        return isSaved;
    }

    /**
     * Keeps the tokens, member id and uid already stored, so a profile coming from a profile
     * update cannot drop the session. The given object is changed in place; null, or no stored
     * profile (no session to keep), returns the stored profile unchanged.
     */
    public TCUserProfile updateProfile(TCUserProfile profile) {
        TCUserProfile oldProfile = getProfile();
        TCUserProfile tcUserProfile = profile;
        // Example: an edited profile arriving with null tokens gets the stored refresh token,
        // member token, member id and uid before it is written back.
        if (tcUserProfile != null && oldProfile != null) {
            tcUserProfile.setRefreshToken(oldProfile.getRefreshToken());
            tcUserProfile.setMemberToken(oldProfile.getMemberToken());
            tcUserProfile.setMemberId(oldProfile.getMemberId());
            tcUserProfile.setUid(oldProfile.getUid());
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(tcUserProfile);
            editor.putString(TC_PROFILE_FLAG, json);
            editor.apply();
        } else {
            tcUserProfile = oldProfile;
        }
        return tcUserProfile;
    }

    /**
     * Overwrites the stored session tokens. A numeric id becomes the member id as text, for
     * example 42 becomes "42". A null response, or no stored profile, leaves storage untouched.
     */
    public void refreshProfile(AuthenticationResponse authenticationResponse) {
        TCUserProfile oldProfile = getProfile();
        if (authenticationResponse != null && oldProfile != null) {
            oldProfile.setRefreshToken(authenticationResponse.getRefreshToken());
            // The access token from the response fills the member token slot that getMemberToken
            // reads.
            oldProfile.setMemberToken(authenticationResponse.getAccessToken());
            oldProfile.setMemberId(String.valueOf(authenticationResponse.getId()));
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(oldProfile);
            editor.putString(TC_PROFILE_FLAG, json);
            editor.apply();
        }
    }

    /**
     * Removes the session profile, both baskets and the connected, Facebook and profile-complete
     * flags in one edit, then empties the in-memory baskets so TCBasketManager matches storage;
     * retailer, brands, first-launch, cookie, permission and counter values survive a logout.
     */
    public void setDisconnected() {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(TC_PROFILE_FLAG);
        editor.remove(TC_BASKET_FLAG);
        editor.remove(TC_CATALINA_BASKET_FLAG);
        editor.remove(TC_CONNECTED_FLAG);
        editor.remove(TC_FACEBOOK_CONNECTED);
        editor.remove(TC_PROFILE_COMPLETE_FLAG);
        editor.apply();
        TCBasketManager.getInstance().setBasket(null);
        TCBasketManager.getInstance().setCatalinaBasket(null);
        // Runs last, after the keys are removed and the manager baskets cleared.
        TCDMP.synchroniseDMP(TCApplication.getInstance(), this);
    }

    /**
     * Only raises the flag and triggers the DMP sync; it does not check that a profile is stored.
     */
    public void setConnected() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_CONNECTED_FLAG, true);
        editor.apply();
        TCDMP.synchroniseDMP(TCApplication.getInstance(), this);
    }

    public boolean isConnected() {
        return mSharedPreferences.getBoolean(TC_CONNECTED_FLAG, false);
    }

    public void setProfileComplete(boolean isComplete) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_PROFILE_COMPLETE_FLAG, isComplete);
        editor.apply();
    }

    public boolean getProfileComplete() {
        // Defaults to true: until setProfileComplete(false) is called the profile counts as
        // complete, and since logout removes the key it reverts to true afterwards.
        return mSharedPreferences.getBoolean(TC_PROFILE_COMPLETE_FLAG, true);
    }

    public boolean isFacebookConnected() {
        return mSharedPreferences.getBoolean(TC_FACEBOOK_CONNECTED, false);
    }

    public void setFacebookConnected() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_FACEBOOK_CONNECTED, true);
        editor.apply();
    }

    /**
     * Parses the stored JSON on each call, so every caller gets a fresh object; edits to it are
     * not kept until written back through setConnected, updateProfile or refreshProfile. With no
     * stored profile the empty default text makes Gson return null, which callers treat as no
     * session.
     */
    public TCUserProfile getProfile() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(TC_PROFILE_FLAG, "");
        return gson.fromJson(json, TCUserProfile.class);
    }

    public ArrayList<TCUserProfileHolder> getUserHolders() {
        // Reads and parses the stored profile up to three times; returns null when there is no
        // profile or it has no holders.
        return (getProfile() != null && getProfile().getHolders() != null) ? getProfile().getHolders() : null;
    }

    public void setRetailer(TCRetailer retailer) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(retailer);
        editor.putString(TC_RETAILER_FLAG, json);
        editor.apply();
    }

    public TCRetailer getRetailer() {
        Gson gson = new Gson();
        // A missing key gives null text, for which Gson returns null, so callers must handle no
        // saved retailer.
        String json = mSharedPreferences.getString(TC_RETAILER_FLAG, null);
        return gson.fromJson(json, TCRetailer.class);
    }

     /*
     * Use this method to determine if this app is being started for the first time since it
     * has been installed.
     * Always call this method because its internal logic is to update the storage the first
     * time it is invoked
     */

    public boolean isFirstLaunch() {
        // The first call reads the stored flag, true on a fresh install, and then writes false so
        // later instances see false. Once a true answer is cached, later calls on this instance
        // keep returning true without touching storage; a false answer is not cached, so each call
        // re-reads and rewrites false.
        if (mIsFirstLaunch == false) {
            mIsFirstLaunch = mSharedPreferences.getBoolean(TC_FIRST_LAUNCH_FLAG, true);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(TC_FIRST_LAUNCH_FLAG, false);
            editor.apply();
            return mIsFirstLaunch;
        }
        return true;
    }

    public void setShowCookiesDialog(boolean showCookiesDialog) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_SHOW_COOKIES_DIALOG_FLAG, showCookiesDialog);
        editor.apply();
    }

    public boolean showCookiesDialog() {
        // Stays false until setShowCookiesDialog(true) is called.
        return mSharedPreferences.getBoolean(TC_SHOW_COOKIES_DIALOG_FLAG, false);
    }

    public void setLocalisationPermissionRequestedAtIntro() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_LOCALISATION_REQUESTED_AT_INTRO_FLAG, true);
        editor.apply();
    }

    public boolean isLocalisationPermissionRequestedAtIntro() {
        return mSharedPreferences.getBoolean(TC_LOCALISATION_REQUESTED_AT_INTRO_FLAG, false);
    }

    public String getMemberToken() {
        TCUserProfile userProfile = getProfile();
        // Gated on the connected flag rather than on the profile: disconnected returns null,
        // connected with no stored token returns TCConstants.DUMMY_MEMBER_TOKEN.
        if (isConnected()) {
            return (userProfile.getMemberToken() != null) ? userProfile.getMemberToken() : TCConstants.DUMMY_MEMBER_TOKEN;
        }
        return null;
    }

    public String getRefreshToken() {
        TCUserProfile userProfile = getProfile();
        // Unlike getMemberToken this ignores the connected flag and answers whenever a profile is
        // stored.
        if (userProfile == null) {
            return null;
        }
        return userProfile.getRefreshToken();
    }

    public String getMemberId() {
        TCUserProfile userProfile = getProfile();
        // Same gating as getMemberToken, falling back to TCConstants.DUMMY_MEMBER_ID when
        // connected without a stored id.
        if (isConnected()) {
            return (userProfile.getMemberId() != null) ? userProfile.getMemberId() : TCConstants.DUMMY_MEMBER_ID;
        }
        return null;
    }

    /**
     * Returns the stored refresh token, the same value getRefreshToken gives.
     */
    public String getAPIToken() {
        TCUserProfile userProfile = getProfile();
        if (userProfile == null) {
            return null;
        }
        return userProfile.getRefreshToken();
    }

    public void setBasket(ArrayList<TCBasketApi> basketList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(basketList);
        editor.putString(TC_BASKET_FLAG, json);
        editor.apply();

        // Storage and the TCBasketManager copy are updated together so the two stay in step.
        TCBasketManager.getInstance().setBasket(basketList);
    }


    public ArrayList<TCBasketApi> getBasket() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(TC_BASKET_FLAG, null);

        // A missing key gives an empty list rather than null, so callers can iterate straight
        // away.
        if (json != null) {
            Type type = new TypeToken<ArrayList<TCBasketApi>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the basket setters this updates storage only; there is no in-memory copy to refresh.
     */
    public void setBrands(ArrayList<TCBrand> brands) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(brands);
        editor.putString(TC_BRANDS_FLAG, json);
        editor.apply();


    }


    public ArrayList<TCBrand> getBrands() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(TC_BRANDS_FLAG, null);

        if (json != null) {

            Type type = new TypeToken<ArrayList<TCBrand>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            // With nothing saved, falls back to the brand list bundled in the releaseBrands asset.
            return getReleaseBrands();
        }
    }

    private ArrayList<TCBrand> getReleaseBrands() {
        return TCUtils.loadBrandsFromAsset("releaseBrands");
    }

    private ArrayList<TCBrand> getDefaultDebugBrand() {
        return TCUtils.loadBrandsFromAsset("debugBrands");
    }


    public void setCatalinaBasket(ArrayList<TCCatalinaBasket> basketList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(basketList);
        editor.putString(TC_CATALINA_BASKET_FLAG, json);
        editor.apply();
        // Mirrors the list into TCBasketManager, as setBasket does for the other basket.
        TCBasketManager.getInstance().setCatalinaBasket(basketList);
    }


    public ArrayList<TCCatalinaBasket> getCatalinaBasket() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(TC_CATALINA_BASKET_FLAG, null);
        if (json != null) {
            Type type = new TypeToken<ArrayList<TCCatalinaBasket>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<TCCatalinaBasket> getCatalinaBasketPerRetailer(String retailerId) {
        ArrayList<TCCatalinaBasket> basketList = getCatalinaBasket();
        ArrayList<TCCatalinaBasket> catalinaBaskets = new ArrayList<>();
        for (TCCatalinaBasket basket : basketList) {
            // TextUtils.equals treats two nulls as equal, so a null retailerId selects baskets
            // that have no retailer id.
            if (TextUtils.equals(basket.getRetailerId(), retailerId))
                catalinaBaskets.add(basket);
        }
        return catalinaBaskets;
    }

    public ArrayList<TCCatalinaBasket> getFilteredBasket() {
        // Filters a freshly parsed list, so the stored baskets themselves are not changed.
        return TCUtils.checkStatusValidation(getCatalinaBasket());
    }


    public void setNeverAskAgain(boolean neverAsk) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(TC_NEVER_ASK_FLAG, neverAsk);
        editor.apply();
    }

    public boolean isNeverAskAgainEnabled() {
        return mSharedPreferences.getBoolean(TC_NEVER_ASK_FLAG, false);
    }

    public void setIconNotificationCount(int count) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TC_ICON_NOTIFICATION_COUNT_FLAG, count);
        editor.apply();
    }

    public int getIconNotificationCount() {
        // Negative stored values read as 0, for example a saved -3 returns 0; a missing key also
        // gives 0.
        return ((mSharedPreferences.getInt(TC_ICON_NOTIFICATION_COUNT_FLAG, 0)) >= 0) ? mSharedPreferences.getInt(TC_ICON_NOTIFICATION_COUNT_FLAG, 0) : 0;
    }

    public void setNoteCount(int count) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TC_NOTE_COUNT_FLAG, count);
        editor.apply();
    }

    public int getNoteCount() {
        return mSharedPreferences.getInt(TC_NOTE_COUNT_FLAG, 0);
    }

    public  ArrayList<TCBrand> getCategory(String category) {
        Gson gson = new Gson();
        // Parses the stored category JSON as brands; with nothing saved it falls back to the
        // releaseBrands asset, as getBrands does.
        String json = mSharedPreferences.getString(TC_XITI_CATEGORIES_FLAG, null);
        if (json != null) {

            Type type = new TypeToken<ArrayList<TCBrand>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            return getReleaseBrands();
        }
    }



    /**
     * These strings are the identifiers already written to the file on installed devices; renaming
     * one orphans the value saved under the old name.
     */
    private static final String TC_RETAILER_FLAG = "retailer_flag";
    private static final String TC_PROFILE_FLAG = "profile_flag";
    private static final String TC_CONNECTED_FLAG = "connected_flag";
    private static final String TC_PROFILE_COMPLETE_FLAG = "connected_status_flag";
    private static final String TC_FIRST_LAUNCH_FLAG = "first_lanch_flag";
    private static final String TC_SHOW_COOKIES_DIALOG_FLAG = "show_cookies_dialog_flag";
    public static final String TC_LOCALISATION_REQUESTED_AT_INTRO_FLAG = "tc_localisation_requested_at_intro_flag";

    private static final String TC_BASKET_FLAG = "basket_flag";
    private static final String TC_CATALINA_BASKET_FLAG = "catalina_basket_flag";
    private static final String TC_NEVER_ASK_FLAG = "never_use_flag";
    private static final String TC_FACEBOOK_CONNECTED = "facebook_conncected_flag";
    private static final String TC_BRANDS_FLAG = "brands_flag";
    private static final String TC_XITI_CATEGORIES_FLAG = "xiti_categories_flag";
    /**
     * Name of the preferences file itself, not a key inside it.
     */
    private static final String TC_FILE_NAME_FLAG = "tf1_conso_coach_file_flag";
    private static final String TC_ICON_NOTIFICATION_COUNT_FLAG = "notification_icon_count_flag";
    private static final String TC_NOTE_COUNT_FLAG = "note_count_flag";

}
