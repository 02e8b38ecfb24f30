/*
 * Shows a stored classic campaign, found by the id in the launching intent, as native content and
 * reports it as displayed; button taps are logged through the log manager.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.view.NativeInAppView;

/**
 * Shows a classic campaign as a dialog.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Campaign campaign = Hub.getDatabase().getCampaign(getIntent().getStringExtra(CampaignService.EXTRA_CAMPAIGN_ID));
        // A missing campaign (null) or one of another kind fails this check, and the activity
        // closes without showing anything.
        if (!(campaign instanceof ClassicCampaign)) {
            finish();
            return;
        }
        setContentView(new NativeInAppView(this, (ClassicCampaign) campaign));
        // Counted as displayed only on first creation, not when the activity is rebuilt, for
        // example after a rotation.
        if (savedInstanceState == null) {
            CampaignService.onDisplayed(campaign);
        }
    }

    /**
     * Logs the tapped button.
     */
    public void setButtonCampaignClicked(CampaignButton button) {
        // Logged with type 3 and the button's identifier as details; going through log(), this
        // opens a session if none is live.
        Hub.getLogManager().log(3, "FALogNameCampaignButtonClicked", new Details(button.getIdentifier()));
    }
}
