/*
 * A WebView for campaign pages that lets the page's script close the campaign through an object
 * exposed to JavaScript under the name "DorbeVex"; the close call is handed to the listener given
 * at construction.
 */
package com.dorbevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorbevex.android.webview.CurrentCampaignEventListener;

/**
 * Shows a campaign's page; the page closes the campaign with {@code DorbeVex.close()}.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class FAWebView extends WebView {

    public FAWebView(Context context, final CurrentCampaignEventListener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        // Only close() is reachable from the page, since only methods marked @JavascriptInterface
        // are exposed to it.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close() {
                // The bridge is called off the main thread, so the close is posted to the view's
                // thread before the listener runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClose();
                    }
                });
            }
        }, "DorbeVex");
    }
}
