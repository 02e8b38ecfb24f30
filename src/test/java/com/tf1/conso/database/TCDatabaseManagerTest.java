/*
 * Round-trips retailers, an API offer and a shopping offer through the database manager of the
 * application that Robolectric starts for each test. Each case builds the models from JSON with
 * Gson, stores them, and asserts on what the read methods return.
 */
package com.tf1.conso.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.offers.TCApiOffer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCDatabaseManagerTest {

    @Test
    public void retailersAndAnApiOfferWithItsListsComeBackFromTheDatabase() {
        TCDatabaseManager database = TCApplication.getInstance().getDatabase();
        ArrayList<TCRetailer> retailers = new Gson().fromJson(
                "[{\"id\":\"1\",\"name\":\"Super U\",\"has_automatic_mode\":true},{\"id\":\"2\",\"name\":\"Casino\"}]",
                new TypeToken<ArrayList<TCRetailer>>() { }.getType());
        database.createRetailers(retailers);
        // Storing a list that holds only the second retailer leaves a single row, Casino, so the
        // asserts below show createRetailers replacing the stored retailers rather than adding to
        // them.
        database.createRetailers(new ArrayList<>(retailers.subList(1, 2)));
        assertEquals(1, database.getRetailers().size());
        assertEquals("Casino", database.getRetailers().get(0).getName());

        TCApiOffer offer = new Gson().fromJson("{\"highlights\":[{\"offer_id\":\"10\"}],"
                + "\"offers\":[{\"id\":\"10\",\"title\":\"Yaourt\",\"video\":{\"id\":\"v1\",\"amount\":\"0.5\"},\"reward\":{\"locked\":true}}]}", TCApiOffer.class);
        // The offer is stored under retailer id "2"; the lookup by "1" below finds nothing and
        // returns null.
        database.createApiOffer(offer, "2");

        TCApiOffer cached = database.getApiOffer("2");
        // An offer read back from the database reports isFromCache as true.
        assertTrue(cached.isFromCache());
        assertEquals(1, cached.getHighlights().size());
        assertEquals("Yaourt", cached.getOffers().get(0).getTitle());
        // The JSON amount is the string "0.5"; it comes back as the float 0.5 and is compared with
        // zero tolerance.
        assertEquals(0.5f, cached.getOffers().get(0).getVideo().getAmount(), 0f);
        assertTrue(cached.getOffers().get(0).isLocked());
        assertNull(database.getApiOffer("1"));
        assertNull(database.getCategoryRetailerDatabase(1, "1"));
    }

    @Test
    public void aShoppingOfferComesBackWithItsCouponCode() throws Exception {
        TCDatabaseManager database = TCApplication.getInstance().getDatabase();
        database.saveShoppingOffer(new Gson().fromJson("{\"id\":\"203\",\"type\":\"3\",\"coupon_code\":\"BRICO10\"}",
                TCMainShoppingOfferDetail.class));
        assertEquals("BRICO10", database.getShoppingOfferById("203").getCouponCode());
    }
}
