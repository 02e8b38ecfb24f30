package com.dorbevex.android.internal.campaign;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.service.CampaignService;

import java.util.Date;

/**
 * Picks the template campaigns that the banner and the embedded views show.
 */
public final class CampaignManager {

    private CampaignManager() {
    }

    public static InAppCampaign getBannerCampaign() {
        return find(DisplayOption.FORMAT_BANNER);
    }

    public static InAppCampaign getEmbeddedCampaign() {
        return find(DisplayOption.FORMAT_EMBEDDED);
    }

    /**
     * The campaign has been shown.
     */
    public static void updateCampaign(InAppCampaign campaign) {
        CampaignService.onDisplayed(campaign);
    }

    /**
     * The newest started campaign of the format, downloaded, and triggered if it has a trigger.
     */
    private static InAppCampaign find(String format) {
        Date now = new Date();
        for (InAppCampaign campaign : Hub.getDatabase().loadInAppCampaigns()) {
            if (format.equals(campaign.getOption().getFormat()) && !campaign.getStartDate().after(now)
                && (!campaign.hasTrigger() || campaign.isTriggered()) && InAppTemplateManager.isDownloaded(campaign.getIdentifier())) {
                return campaign;
            }
        }
        return null;
    }
}
