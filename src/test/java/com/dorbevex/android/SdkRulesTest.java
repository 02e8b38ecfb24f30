/*
 * Checks the rules the SDK applies to what it logs and stores: event size limits, closing
 * sessions, sending logs and keeping user attributes. Each test starts the stub server and a fresh
 * SDK with one activity open, acts through the public API or the database directly, then reads the
 * SDK's tables with rows. Several tests stop the server themselves and set it to null, so tearDown
 * only stops a server still set.
 */
package com.dorbevex.android;

import static com.dorbevex.android.SdkHost.rows;
import static com.dorbevex.android.SdkHost.runServices;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.service.StorageService;
import com.followanalytics.FollowAnalytics;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The rules behind logging events, closing sessions, sending logs and storing user attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
        SdkHost.start();
        // No services are drained here, so the session start log is stored by each test's own
        // runServices call.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anEmptyOrOversizedEventIsDropped() throws Exception {
        // big holds 60001 - 9 = 59992 chars, so Page_Scan with it comes to 60001 chars of name and
        // details and is dropped, while Page_Cart with three fewer, 59998, is kept.
        char[] big = new char[60001 - "Page_Scan".length()];
        Arrays.fill(big, 'x');
        // An empty name is dropped as well.
        FollowAnalytics.logEvent("");
        FollowAnalytics.logEvent("Page_Scan", new String(big));
        FollowAnalytics.logEvent("Page_Cart", new String(big, 0, big.length - 3));
        runServices();

        assertEquals(asList("FALogNameStartSession", "Page_Cart"), rows("SELECT log_name FROM logs"));
    }

    @Test
    public void closingASessionAddsItsEndLogOnce() throws Exception {
        server.stop();
        server = null;
        // A session with local id 7 and server id s7, written straight to the database rather than
        // through the SDK's start path.
        Session session = new Session();
        session.setLocalId(7);
        session.setStartDate(new Date());
        Hub.getDatabase().insertSession(session);
        Hub.getDatabase().setSessionId(7, "s7");
        // Two close requests in a row still give one end log and a closed flag of 1.
        StorageService.closeSessionsIntent();
        StorageService.closeSessionsIntent();
        runServices();

        assertEquals(asList("FALogNameEndSession"), rows("SELECT log_name FROM logs WHERE session_local_id = 7"));
        assertEquals(asList("1"), rows("SELECT closed FROM sessions WHERE session_local_id = 7"));
    }

    @Test
    public void aFailedSendLeavesLogsUnsent() throws Exception {
        FollowAnalytics.logEvent("Page_Login");
        // This send reaches the server, so the start and Page_Login logs are flagged sent.
        runServices();
        server.stop();
        server = null;
        FollowAnalytics.logEvent("Page_Cart");
        runServices();

        // Page_Cart, logged after the server stopped, keeps log_sent at 0.
        assertEquals(asList("FALogNameStartSession|1", "Page_Login|1", "Page_Cart|0"), rows("SELECT log_name, log_sent FROM logs"));
    }

    @Test
    public void aNewValueReplacesTheOldOneUnlessTheAttributeIsASet() throws Exception {
        server.stop();
        server = null;
        // A string attribute set twice keeps only its last value.
        FollowAnalytics.UserAttributes.setString("ZipCode", "75001");
        FollowAnalytics.UserAttributes.setString("ZipCode", "69002");
        // A set attribute keeps each value, even with the REPLACE action.
        Hub.getDatabase().save(attribute("Brands", "Acme"));
        Hub.getDatabase().save(attribute("Brands", "Zest"));

        // Ordered by added time and then by value, so the two set values read in a fixed order.
        assertEquals(asList("ZipCode|69002", "Brands|Acme", "Brands|Zest"),
            rows("SELECT attribute_key, attribute_value FROM user_attribute ORDER BY attribute_added_time, attribute_value"));
    }

    /**
     * Builds a SET-type attribute whose action is REPLACE, so the test shows that the type
     * outweighs the action.
     */
    private static FAAttribute attribute(String key, String value) {
        FAAttribute attribute = new FAAttribute();
        attribute.setCustomerId("jane@example.com");
        attribute.setAttributeKey(key);
        attribute.setAttributeValue(value);
        attribute.setAttributeType(FAAttribute.Type.SET.name());
        attribute.setActionType(Action.REPLACE.getAction());
        return attribute;
    }
}
