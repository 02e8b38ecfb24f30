/*
 * Builds the server's endpoint URLs by appending a fixed path to the base URL resource. The base
 * is read on each call, so it needs Hub's context to be set.
 */
package com.dorbevex.android.internal;

import com.dorbevex.android.internal.utils.Ln;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The analytics server's URLs, under the base URL setting.
 */
public class UrlManager {

    private static final String TAG = UrlManager.class.getSimpleName();
    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    public URL getSubdomainURL() {
        return url("/subdomain");
    }

    public URL getSessionURL() {
        return url("/session");
    }

    public URL getLogsURL() {
        return url("/logs");
    }

    public URL getAttributesURL() {
        return url("/attributes");
    }

    public URL getNotificationTokenURL() {
        return url("/token");
    }

    public URL getCampaignsURL() {
        return url("/campaigns");
    }

    public URL getDeviceRegistrationURL() {
        return url("/device");
    }

    private static URL url(String path) {
        try {
            return new URL(Configuration.getBaseUrl() + path);
        } catch (MalformedURLException e) {
            // A malformed base URL is logged and gives null, which callers receive instead of an
            // exception.
            Ln.e(TAG, "Malformed URL for " + path, e);
            return null;
        }
    }
}
