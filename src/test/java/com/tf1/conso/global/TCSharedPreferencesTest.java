/*
 * Drives the application's preferences through one member session: a refused connect, a connect
 * from a parsed profile, a profile update, a stored basket, a disconnect, and updates that arrive
 * after it. Each step is checked through the getters, so the assertions depend on this order of
 * calls.
 */
package com.tf1.conso.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.AuthenticationResponse;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.login.TCUserProfile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCSharedPreferencesTest {

    @Test
    public void connectKeepsTheSessionAndDisconnectClearsIt() {
        TCSharedPreferences preferences = TCApplication.getInstance().getPreferences();
        // With no profile, setConnected returns false and stores no member id.
        assertFalse(preferences.setConnected(null, null));
        assertNull(preferences.getMemberId());

        TCUserProfile profile = new Gson().fromJson("{\"member_id\":\"42\",\"member_token\":\"tok\",\"uid\":\"u42\",\"email\":\"lea@example.com\",\"firstName\":\"Lea\"}", TCUserProfile.class);
        // The first argument may be null when a profile is given; the call then returns true and
        // the session is connected.
        assertTrue(preferences.setConnected(null, profile));
        assertTrue(preferences.isConnected());
        assertEquals("42", preferences.getMemberId());

        // a profile update keeps the session's tokens
        preferences.updateProfile(new Gson().fromJson("{\"firstName\":\"Léa\"}", TCUserProfile.class));
        assertEquals("tok", preferences.getMemberToken());
        assertEquals("Léa", preferences.getProfile().getFirstName());

        ArrayList<TCCatalinaBasket> basket = new Gson().fromJson(
                "[{\"id\":1,\"status\":1,\"retailer_id\":\"2\"},{\"id\":2,\"status\":5,\"retailer_id\":\"2\"},{\"id\":3,\"status\":7,\"retailer_id\":\"3\"}]",
                new TypeToken<ArrayList<TCCatalinaBasket>>() { }.getType());
        preferences.setCatalinaBasket(basket);
        // Two of the three basket entries have retailer_id "2", so the per-retailer lookup returns
        // two.
        assertEquals(2, preferences.getCatalinaBasketPerRetailer("2").size());
        assertEquals(2, preferences.getFilteredBasket().size());

        // Disconnecting clears the profile, the stored basket and the basket it feeds, as the
        // asserts below check.
        preferences.setDisconnected();
        assertFalse(preferences.isConnected());
        assertNull(preferences.getProfile());
        assertTrue(preferences.getCatalinaBasket().isEmpty());
        assertTrue(preferences.getBasket().isEmpty());

        // a profile update or token refresh that arrives after the logout stores nothing
        preferences.updateProfile(new Gson().fromJson("{\"firstName\":\"Léa\"}", TCUserProfile.class));
        // refreshProfile receives an authentication response with a new token and member id, yet
        // still stores no profile.
        preferences.refreshProfile(new Gson().fromJson("{\"access_token\":\"tok2\",\"id\":42}", AuthenticationResponse.class));
        assertNull(preferences.getProfile());
    }
}
