/*
 * Shows one legal document chosen by a type string extra, and finishes at once when that extra is
 * missing. The type is the key into TCConstants lookups that give the header title's string
 * resource and a pair whose second value is the on-screen title and whose first value is the asset
 * file loaded into the web view. Slide-up and slide-down transitions frame the screen, and on
 * becoming visible it logs a screen view for its type.
 */
package com.tf1.conso.ui.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDMP;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCFollowAnalytics;
import com.tf1.conso.ui.view.TCSimpleHeader;
import com.tf1.conso.ui.view.TCTextView;

public class TCCGUActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener, TCApplication.BecameVisibleListener {

    public static final String CGU_ACTIVITY_TYPE = "cgu_activity_type";
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        if (getExtras()) {
            setupView();
        } else {
            killIt();
        }
    }

    /**
     * Returns whether the type extra was supplied; onCreate finishes the activity when it was not.
     */
    private boolean getExtras() {
        mType = getIntent().getStringExtra(CGU_ACTIVITY_TYPE);
        return mType != null;
    }

    private void setupView() {
        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.activity_cgu_header);
        header.setSimpleHeaderListener(this);
        header.setRightClose(true);
        // mType must be a key in both TCConstants maps for these lookups to succeed.
        header.setTitle(getString(TCConstants.getCGUHeader().get(mType)).toUpperCase());

        TCTextView title = (TCTextView) findViewById(R.id.cgu_title);
        title.setText(TCConstants.getCguContent().get(mType).second);

        WebView webView = (WebView) findViewById(R.id.activity_cgu_web_view);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Setting a plain WebViewClient makes links load inside this web view rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/" + TCConstants.getCguContent().get(mType).first);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide-down animation for leaving this screen.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }

    @Override
    public void onBecameVisible() {
        TCDebugLog.d(TAG, "onBecameVisible");
        TCDMP.trackViewLegal();
        sendFollowAnalyticsLog();
    }

    /**
     * Types other than the four listed log nothing.
     */
    private void sendFollowAnalyticsLog() {
        switch (mType) {
            case TCConstants.CONFIDENTIALITY_POLITICS:
                TCFollowAnalytics.logConfidentialityPolicyScreen();
                break;
            case TCConstants.COOKIES_POLITICS:
                TCFollowAnalytics.logCookiesPolicyScreen();
                break;
            case TCConstants.CGU:
                TCFollowAnalytics.logGeneralTermsScreen();
                break;
            case TCConstants.LEGAL_MENTIONS:
                TCFollowAnalytics.logLegalMentionsScreen();
                break;
        }
    }
}
