/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves.
 */
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
