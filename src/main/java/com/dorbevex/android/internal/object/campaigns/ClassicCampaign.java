/*
 * Builds a native dialog campaign from its JSON content and hands its parts to whatever shows the
 * dialog. Buttons are parsed once, in the constructor, while the text and dismiss label are read
 * from the content on each call.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native dialog campaign: a text, its buttons and the dismiss button's text.
 */
public class ClassicCampaign extends Campaign {

    private final List<CampaignButton> campaignButtons = new ArrayList<>();

    ClassicCampaign(String identifier, JSONObject content) throws JSONException {
        super(identifier, CampaignType.CLASSIC, content);
        // "buttons" is optional, and when absent the list stays empty. An entry without "text"
        // makes CampaignButton.parse throw, which fails the whole construction.
        JSONArray buttons = content.optJSONArray("buttons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            campaignButtons.add(CampaignButton.parse(buttons.getJSONObject(i)));
        }
    }

    public CharSequence getText() {
        return getJsonContent().optString("text");
    }

    public List<CampaignButton> getCampaignButtons() {
        return campaignButtons;
    }

    public CharSequence getDismissButtonText() {
        // A missing "dismiss_text" gives "OK".
        return getJsonContent().optString("dismiss_text", "OK");
    }

    @Override
    public FollowMessage createFollowMessage() {
        FollowMessage message = new FollowMessage();
        message.setTitle(getName());
        message.setBody(getText().toString());
        return message;
    }
}
