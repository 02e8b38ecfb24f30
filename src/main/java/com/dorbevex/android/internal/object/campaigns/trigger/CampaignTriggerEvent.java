/*
 * Describes one event that a trigger or an unless event waits for, parsed from JSON, and tests a
 * log against it by name and optional detail. The unless-triggered flag, the row id and the owning
 * campaign are not in the JSON and are set from outside.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.campaigns.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log a trigger waits for: its name and, when given, its details.
 */
public class CampaignTriggerEvent {

    private long databaseId;
    private String name;
    private boolean unlessEvent;
    private int type;
    private String detail;
    private String hash;
    /**
     * Starts false. CampaignTriggerConf.isCanceled reads it, and nothing here sets it except its
     * setter.
     */
    private boolean unlessEventTriggered;
    private Campaign campaign;

    /**
     * The array must not be null, and every event gets the same unless flag.
     */
    public static List<CampaignTriggerEvent> parseList(JSONArray array, boolean isUnlessEvent) throws JSONException {
        List<CampaignTriggerEvent> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(parse(array.getJSONObject(i), isUnlessEvent));
        }
        return events;
    }

    static CampaignTriggerEvent parse(JSONObject json, boolean isUnlessEvent) throws JSONException {
        CampaignTriggerEvent event = new CampaignTriggerEvent();
        event.setName(json.getString("name"));
        // A missing "type" gives 1.
        event.setType(json.optInt("type", 1));
        // Both an absent key and a JSON null leave the detail null, which matches treats as any
        // detail.
        event.setDetail(json.isNull("detail") ? null : json.getString("detail"));
        // The hash is the detail's String.hashCode as decimal text; for detail "abc" it is
        // "96354". No detail means no hash.
        event.setHash(event.getDetail() == null ? null : String.valueOf(event.getDetail().hashCode()));
        event.setUnlessEvent(isUnlessEvent);
        return event;
    }

    /**
     * The log has this event's name and, if the event has a detail, that detail.
     */
    public boolean matches(Log log) {
        // The name compares ignoring case and the detail exactly. A log with null details fails
        // whenever this event has a detail. Example: event "Purchase" with a null detail matches a
        // log named "purchase" whatever its details.
        return name.equalsIgnoreCase(log.getName())
            && (detail == null || (log.getDetails() != null && detail.equals(log.getDetails().toString())));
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

    public boolean isUnlessEvent() {
        return unlessEvent;
    }

    public void setUnlessEvent(boolean unlessEvent) {
        this.unlessEvent = unlessEvent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isUnlessEventTriggered() {
        return unlessEventTriggered;
    }

    public void setUnlessEventTriggered(boolean unlessEventTriggered) {
        this.unlessEventTriggered = unlessEventTriggered;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
