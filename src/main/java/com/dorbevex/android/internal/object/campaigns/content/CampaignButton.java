package com.dorbevex.android.internal.object.campaigns.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of a campaign or a push: its text and the URL it opens, if any.
 */
public class CampaignButton {

    private final String identifier;
    private final String text;
    private final String url;

    private CampaignButton(String identifier, String text, String url) {
        this.identifier = identifier;
        this.text = text;
        this.url = url;
    }

    public static CampaignButton parse(JSONObject json) throws JSONException {
        return new CampaignButton(json.optString("identifier"), json.getString("text"), json.isNull("url") ? null : json.getString("url"));
    }

    public String jsonRepresentation() throws JSONException {
        return new JSONObject().put("identifier", identifier).put("text", text).put("url", url).toString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Opens the button's URL; a button without one only closes what showed it.
     */
    public void doAction(Context context) {
        if (url != null && !url.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
