/*
 * Checks how TCEndpointInterceptor rewrites requests. Each request carries an endpoint index in a
 * header; the interceptor swaps the placeholder host for the service that index names and removes
 * the header. Requests go through a real OkHttp client whose last interceptor records the request
 * and answers 200 itself, so nothing reaches the network.
 */
package com.tf1.conso.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf1.conso.TCApplication;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCEndpointInterceptorTest {

    /**
     * Holds the request as the recording interceptor saw it, after TCEndpointInterceptor had run.
     */
    private final AtomicReference<Request> mSent = new AtomicReference<>();

    private Request send(Request request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TCEndpointInterceptor(TCApplication.getInstance().getPreferences()))
                .addInterceptor(chain -> {
                    mSent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{}")).build();
                })
                .build();
        client.newCall(request).execute().close();
        return mSent.get();
    }

    private Request tagged(int index, String pathAndQuery) {
        // The host is a placeholder; only the path, the query and the index header drive the
        // rewrite.
        return new Request.Builder().url("http://dummy_url" + pathAndQuery).header(TCAPIClient.END_POINT_KEY, String.valueOf(index)).build();
    }

    @Test
    public void routesEachIndexToItsServiceAndDropsTheHeader() throws IOException {
        Request api = send(tagged(TCAPIClient.END_POINT_API, "/api/public/offers/getOfferDetails?from=1&offer_id=7"));
        // Index API maps to the /conso prefix on localhost:8089, and the path and query are kept
        // as sent.
        assertEquals("http://localhost:8089/conso/api/public/offers/getOfferDetails?from=1&offer_id=7", api.url().toString());
        assertNull(api.header(TCAPIClient.END_POINT_KEY));

        assertEquals("http://localhost:8089/catalina/members/authentication",
                send(tagged(TCAPIClient.END_POINT_CATALINA, "/members/authentication")).url().toString());
        assertEquals("http://localhost:8089/onesignal/api/v1/notifications/abc",
                send(tagged(TCAPIClient.END_POINT_ONE_SIGNAL, "/api/v1/notifications/abc")).url().toString());
    }

    @Test
    public void leavesImagesUntouchedAndRefusesAnUnknownIndex() throws IOException {
        // A request without the index header passes through with its URL unchanged.
        assertEquals("http://localhost:8089/images/offer1.png",
                send(new Request.Builder().url("http://localhost:8089/images/offer1.png").build()).url().toString());
        try {
            // Index 7 names no service, so the interceptor fails the call with an IOException
            // whose message names the header.
            send(tagged(7, "/members"));
            fail("an unknown Endpoint-index must not be sent");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("Endpoint-index"));
        }
    }
}
