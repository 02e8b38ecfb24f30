/*
 * Calls client methods that have no screen behind them against a stub server started on the
 * default port before each test and stopped after it. One member is registered and logged in, and
 * the member id from that login feeds the later calls.
 */
package com.tf1.conso.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCOneSignal;
import com.tf1.conso.model.gigya.TCCatalinaLogin;
import com.tf1.conso.model.login.TCUserProfile;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The client methods that no screen calls yet, each through TCEndpointInterceptor to its service.
 */
@RunWith(RobolectricTestRunner.class)
public class TCAPIClientTest {

    /**
     * Started and stopped around each test, so no server is left running between tests.
     */
    private StubServer mServer;

    @Before
    public void startServer() {
        mServer = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void methodsWithoutAScreenReachTheirService() throws IOException {
        TCAPIClient client = TCApplication.getInstance().getAPIClient();
        assertEquals(200, client.catalinaRegisterUser("zoe@example.com", "pw", "1990-1-2", "Zoé", "Roux", "75001", false, false, 2).execute().code());
        TCCatalinaLogin login = client.catalinaLogin("zoe@example.com", "pw", null).execute().body();
        // The login body's numeric id becomes the string id that getHolders takes.
        String memberId = String.valueOf(login.getId());

        assertNotNull(client.getHolders(memberId).execute().body());
        assertFalse(client.getCategories(null, 1).execute().body().isEmpty());
        // forgottenPassword returns 1 for the registered address and 0 for one the server does not
        // know.
        assertEquals(Integer.valueOf(1), client.forgottenPassword("zoe@example.com").execute().body());
        assertEquals(Integer.valueOf(0), client.forgottenPassword("nobody@example.com").execute().body());

        // A profile with only email and uid set is enough for the Facebook registration call to
        // get a 200.
        TCUserProfile profile = new TCUserProfile();
        profile.setEmail("zoe@example.com");
        profile.setUid("gigya-zoe");
        assertEquals(200, client.completeFacebookRegistration(profile).execute().code());
        assertEquals(200, client.trackOpenOneSignal("n1", new TCOneSignal()).execute().code());
    }
}
