/*
 * Models one campaign from the server; it keeps the campaign's JSON and reads the common fields
 * from it in the constructor. createCampaign picks the class by type: template campaigns become
 * InAppCampaign, classic ones ClassicCampaign, and notification ones a plain Campaign. parseList
 * applies this to each entry of the server's campaigns array and drops entries that fail to parse
 * or have another type. The viewed, triggered and canceled flags and the database id are plain
 * state set through setters, and campaigns are equal when their identifiers match.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign from the server. Its JSON (kept as its content) gives its fields; a local notification
 * campaign holds the push it shows under "push".
 */
public class Campaign {

    private static final String TAG = Campaign.class.getSimpleName();

    private final String identifier;
    private final CampaignType campaignType;
    /**
     * Kept whole, since getContent returns its text and getPush reads from it; the setters change
     * fields only, not this JSON.
     */
    private final JSONObject content;
    private long databaseId;
    private String name;
    private boolean hasTrigger;
    private Date startDate;
    private Date endDate;
    private int delay;
    private CampaignTriggerConf triggerConf;
    private boolean viewed;
    private boolean triggered;
    private boolean canceled;

    Campaign(String identifier, CampaignType campaignType, JSONObject content) throws JSONException {
        this.identifier = identifier;
        this.campaignType = campaignType;
        this.content = content;
        name = content.optString("name");
        // Missing dates give the widest window, from epoch 0 to Long.MAX_VALUE milliseconds.
        startDate = new Date(content.optLong("start_date", 0));
        endDate = new Date(content.optLong("end_date", Long.MAX_VALUE));
        // optInt gives 0 when the key is absent.
        delay = content.optInt("delay");
        if (content.has("trigger_conf")) {
            // A trigger_conf that is not an object throws JSONException out of the constructor;
            // parseList catches it for that entry.
            triggerConf = CampaignTriggerConf.parse(content.getJSONObject("trigger_conf"));
            hasTrigger = true;
        }
    }

    /**
     * The campaign of the given type, or null for an unknown type.
     */
    public static Campaign createCampaign(String identifier, String type, JSONObject content) throws JSONException {
        CampaignType campaignType = CampaignType.fromValue(type);
        // Any type that maps to none of these three constants ends in the warning and null.
        if (campaignType == CampaignType.TEMPLATE) {
            return new InAppCampaign(identifier, content);
        } else if (campaignType == CampaignType.CLASSIC) {
            return new ClassicCampaign(identifier, content);
        } else if (campaignType == CampaignType.NOTIFICATION) {
            return new Campaign(identifier, campaignType, content);
        }
        Ln.w(TAG, "Unknown campaign type " + type);
        return null;
    }

    /**
     * The campaigns of the server's answer; one that cannot be read is left out.
     */
    public static List<Campaign> parseList(JSONObject result) throws JSONException {
        List<Campaign> campaigns = new ArrayList<>();
        // A missing campaigns array, or an element that is not an object, throws out of the whole
        // call. Errors inside the try skip only that entry.
        JSONArray array = result.getJSONArray("campaigns");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            try {
                Campaign campaign = createCampaign(json.getString("identifier"), json.getString("type"), json);
                if (campaign != null) {
                    campaigns.add(campaign);
                }
            } catch (JSONException e) {
                Ln.e(TAG, "Cannot read campaign " + json.optString("identifier"), e);
            }
        }
        return campaigns;
    }

    /**
     * The message the inbox keeps for this campaign, if it has one.
     */
    public FollowMessage createFollowMessage() {
        // Returns null at this level.
        return null;
    }

    /**
     * The push a local notification campaign shows, else null.
     */
    public JSONObject getPush() {
        // optJSONObject gives null when push is absent or not an object.
        return content.optJSONObject("push");
    }

    public String getIdentifier() {
        return identifier;
    }

    public CampaignType getCampaignType() {
        return campaignType;
    }

    public String getContent() {
        return content.toString();
    }

    JSONObject getJsonContent() {
        return content;
    }

    public boolean isEveryTime() {
        // False when there is no trigger configuration.
        return triggerConf != null && triggerConf.isEveryTime();
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasTrigger() {
        return hasTrigger;
    }

    public void setHasTrigger(boolean hasTrigger) {
        this.hasTrigger = hasTrigger;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * In milliseconds, between the trigger and the display.
     */
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public CampaignTriggerConf getTriggerConf() {
        return triggerConf;
    }

    public void setTriggerConf(CampaignTriggerConf triggerConf) {
        this.triggerConf = triggerConf;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on the identifier alone, matching hashCode, so instances in different
        // states but with the same id are equal.
        return o instanceof Campaign && identifier.equals(((Campaign) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
