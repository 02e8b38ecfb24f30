/*
 * Shows a stored template campaign, found by the id in the launching intent, in a RichInAppView
 * pointed at the campaign's template index, with this activity as the view's close listener. The
 * display is reported once the page has finished loading, not when the activity is created.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.view.RichInAppView;
import com.dorbevex.android.webview.CurrentCampaignEventListener;

/**
 * Shows a template campaign as a popup or full screen.
 */
public class InAppActivity extends Activity implements CurrentCampaignEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Campaign campaign = Hub.getDatabase().getCampaign(getIntent().getStringExtra(CampaignService.EXTRA_CAMPAIGN_ID));
        // A missing campaign (null) or a non-template one closes the activity at once.
        if (!(campaign instanceof InAppCampaign)) {
            finish();
            return;
        }
        DisplayOption option = ((InAppCampaign) campaign).getOption();
        // Any format other than full screen gets the non-fullscreen view.
        boolean fullscreen = DisplayOption.FORMAT_FULLSCREEN.equals(option.getFormat());
        RichInAppView view = new RichInAppView(this, fullscreen, option, InAppTemplateManager.getIndexUrl(campaign.getIdentifier()), this);
        setContentView(view);
        // Skipped on recreation, so a rotation does not report the campaign twice.
        if (savedInstanceState == null) {
            // Shown once its page has loaded: viewing it deletes the template that the page is read from.
            view.getWebView().setWebViewClient(new WebViewClient() {
                // onPageFinished can fire more than once, for example on a reload, so this flag
                // keeps the report to one per activity.
                private boolean displayed;

                @Override
                public void onPageFinished(WebView webView, String url) {
                    if (!displayed) {
                        displayed = true;
                        CampaignService.onDisplayed(campaign);
                    }
                }
            });
        }
    }

    @Override
    public void onClose() {
        // Called by the view on close; it only ends the activity and reports nothing.
        finish();
    }
}
