/*
 * Parses the JSON of one push into typed fields for the notification code; createFollowMessage
 * turns a push into an inbox message. parse requires the identifier and treats the other keys as
 * optional. Absent strings and JSON null become null, missing flags become false, and a missing
 * badge leaves no badge delta. hashCode is built from the identifier, title and message and serves
 * as the notification id, and equals compares only those hash values.
 */
package com.dorbevex.android.internal.object;

import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push of the SDK, remote or local: the JSON under the "message" key of a remote push.
 */
public class PushData {

    /**
     * The campaign id: a push that has it is the SDK's.
     */
    public static final String KEY_IDENTIFIER = "identifier";

    private String identifier;
    private String title;
    private String message;
    private boolean silent;
    private Integer badgeDelta;
    private String dlURL;
    private String sound;
    private String attachment;
    private final Map<String, String> customParams = new HashMap<>();
    private final List<CampaignButton> buttons = new ArrayList<>();

    public static PushData parse(JSONObject json) throws JSONException {
        PushData pushData = new PushData();
        pushData.identifier = json.getString(KEY_IDENTIFIER);
        pushData.title = optString(json, "title");
        pushData.message = optString(json, "message");
        pushData.silent = json.optBoolean("silent");
        // The badge is kept boxed so hasBadgeDelta can tell a missing badge from 0; a badge that
        // is not numeric throws JSONException.
        pushData.badgeDelta = json.has("badge") ? json.getInt("badge") : null;
        pushData.dlURL = optString(json, "url");
        pushData.sound = optString(json, "sound");
        pushData.attachment = optString(json, "attachment");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Custom values are read as text; a data value that is not an object is ignored.
                pushData.customParams.put(key, data.getString(key));
            }
        }
        JSONArray buttons = json.optJSONArray("buttons");
        // A buttons value that is not an array is ignored; each element must be an object, or
        // parse throws.
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            pushData.buttons.add(CampaignButton.parse(buttons.getJSONObject(i)));
        }
        return pushData;
    }

    private static String optString(JSONObject json, String key) {
        // isNull covers both absence and JSON null, so neither one comes back as an empty or null
        // text.
        return json.isNull(key) ? null : json.optString(key);
    }

    public FollowMessage createFollowMessage() {
        FollowMessage followMessage = new FollowMessage();
        followMessage.setTitle(title);
        followMessage.setBody(message);
        followMessage.setUrl(dlURL);
        // A copy, so the message's map can change without touching this push.
        followMessage.setRawData(new HashMap<>(customParams));
        return followMessage;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasATitle() {
        return title != null && !title.isEmpty();
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean hasBadgeDelta() {
        return badgeDelta != null;
    }

    public int getBadgeDelta() {
        // Unboxing throws NullPointerException when there is no badge; hasBadgeDelta tells whether
        // one exists.
        return badgeDelta;
    }

    public String getDlURL() {
        return dlURL;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public String getSound() {
        return sound;
    }

    public List<CampaignButton> getButtons() {
        return buttons;
    }

    /**
     * The URL of the picture to show, or null.
     */
    public String getAttachment() {
        return attachment;
    }

    /**
     * The same push gives the same value: it is the notification's id.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{identifier, title, message});
    }

    @Override
    public boolean equals(Object o) {
        // Pushes with the same identifier, title and message compare equal.
        return o instanceof PushData && hashCode() == o.hashCode();
    }
}
