/*
 * Holds an HTML template campaign: the required archive URL and the display option parsed from its
 * content. The static filter picks these campaigns out of a mixed list.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTML template campaign: its archive's URL and how it shows.
 */
public class InAppCampaign extends Campaign {

    private final String zipURL;
    private final DisplayOption option;

    InAppCampaign(String identifier, JSONObject content) throws JSONException {
        super(identifier, CampaignType.TEMPLATE, content);
        // A missing "zip_url" throws JSONException, while a missing "option" still yields a
        // DisplayOption with its defaults.
        zipURL = content.getString("zip_url");
        option = DisplayOption.parse(content.optJSONObject("option"));
    }

    /**
     * Returns a new list in input order; other campaign kinds are skipped and the input is left as
     * it is.
     */
    public static List<InAppCampaign> filter(List<Campaign> campaigns) {
        List<InAppCampaign> inAppCampaigns = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            if (campaign instanceof InAppCampaign) {
                inAppCampaigns.add((InAppCampaign) campaign);
            }
        }
        return inAppCampaigns;
    }

    public String getZipURL() {
        return zipURL;
    }

    public DisplayOption getOption() {
        return option;
    }
}
