/*
 * Runs a web-based Facebook login inside a blurred dialog and turns the final redirect into a
 * TCLogin. The constructor wipes cookies, cache and history so no earlier session is reused,
 * enables JavaScript, and loads the login URL with a client that watches each navigation. A
 * redirect to the dummyfacebook host has its query parameters collected into a map. The map is
 * converted to JSON with Gson and read back as TCLogin, then passed to the listener before the
 * dialog closes. The progress bar follows page loads, but only while the dialog is showing.
 */
package com.tf1.conso.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.listener.TCFacebookConnectListener;
import com.tf1.conso.model.login.TCLogin;
import com.tf1.conso.ui.activity.TCBaseActivity;

import java.util.HashMap;
import java.util.Set;

public class TCFacebookConnectDialog extends TCBlurDialog implements View.OnClickListener {

    private static final String TAG = TCFacebookConnectDialog.class.getSimpleName();

    /**
     * Called without a null check when the result redirect arrives, so it must not be null.
     */
    private TCFacebookConnectListener mListener;
    private WebView mWebView;
    private ProgressBar mProgressDialog;

    public TCFacebookConnectDialog(TCBaseActivity context, TCFacebookConnectListener listener) {
        super(context);

        mListener = listener;

        setContentView(R.layout.dialog_facebook_connect);

        mProgressDialog = (ProgressBar) findViewById(R.id.progress_dialog);

        findViewById(R.id.dialog_facebook_connect_close).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.dialog_facebook_connect_web_view);

        // Clearing all of this before the first load forces a fresh login instead of reusing a
        // stored session.
        clearCookies(getContext());
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());

        String url = "https://api.shop.example/fbLogin";
        mWebView.setWebViewClient(getClient(url));

        mWebView.loadUrl(url);
        showProgressBar();
    }

    @NonNull
    private WebViewClient getClient(final String basicUrl) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                // Shown on every intercepted navigation and hidden again in onPageFinished.
                showProgressBar();

                Uri uri = Uri.parse(url);

                uri.getScheme();
                String server = uri.getAuthority();

                // On this exact URL the login flow restarts. Returning true stops the WebView from
                // loading the dummy page itself.
                if (TextUtils.equals(url, "http://dummyfacebook.shop.example/?1=1")) {
                    view.loadUrl(basicUrl);
                    result = true;
                } else if (server != null && server.contains("dummyfacebook.shop.example")) {

                    // Any other URL whose authority contains the dummy host is treated as the
                    // login result.
                    HashMap<String, String> parameterMap = new HashMap<>();

                    Set<String> uriParameters = uri.getQueryParameterNames();

                    // Allowing unregistered parameters lets the sanitizer return a value for any
                    // name; the names themselves come from the Uri.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                    sanitizer.setAllowUnregisteredParamaters(true);
                    sanitizer.parseUrl(url);

                    for (String uriParameter : uriParameters) {
                        parameterMap.put(uriParameter, sanitizer.getValue(uriParameter));
                    }

                    // Going through JSON lets Gson map parameter names onto TCLogin fields. For
                    // example, ?id=42 becomes {"id":"42"}, and names that match no field are
                    // ignored.
                    String raw = new Gson().toJson(parameterMap);

                    Gson gson = new Gson();
                    TCLogin profile = gson.fromJson(raw, TCLogin.class);

                    mListener.onFacebookConnect(profile);
                    dismiss();
                    result = true;
                }

                // False for every other URL, so the WebView loads it normally.
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_facebook_connect_close:
                dismiss();
                break;
        }
    }

    /**
     * The constructor calls this before the dialog is shown, so that first call has no effect and
     * the bar keeps its layout visibility.
     */
    private void showProgressBar() {
        if (isShowing()) {
            mProgressDialog.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (isShowing()) {
            mProgressDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every cookie in the app's shared WebView cookie store, not only the Facebook ones.
     * The older path syncs through CookieSyncManager so the removal is written out.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            TCDebugLog.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            TCDebugLog.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
