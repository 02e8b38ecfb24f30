package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.os.Bundle;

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
        Campaign campaign = Hub.getDatabase().getCampaign(getIntent().getStringExtra(CampaignService.EXTRA_CAMPAIGN_ID));
        if (!(campaign instanceof InAppCampaign)) {
            finish();
            return;
        }
        DisplayOption option = ((InAppCampaign) campaign).getOption();
        boolean fullscreen = DisplayOption.FORMAT_FULLSCREEN.equals(option.getFormat());
        setContentView(new RichInAppView(this, fullscreen, option, InAppTemplateManager.getIndexUrl(campaign.getIdentifier()), this));
        if (savedInstanceState == null) {
            CampaignService.onDisplayed(campaign);
        }
    }

    @Override
    public void onClose() {
        finish();
    }
}
