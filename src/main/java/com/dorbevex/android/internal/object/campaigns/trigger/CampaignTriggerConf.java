/*
 * Parses a campaign's trigger setup and evaluates it. isMet folds each trigger's result with this
 * conf's logic, and isCanceled folds the flags of the unless event's events with that event's own
 * logic. Neither method consults the other. Every part but the logic and the every-time flag is
 * optional in the JSON.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a campaign shows: its triggers, the events that cancel it, its areas, and whether it shows every time.
 */
public class CampaignTriggerConf {

    private long databaseId;
    /**
     * Logic across the triggers, not across each trigger's event confs, which carry their own.
     */
    private BooleanLogic booleanLogic;
    private boolean everyTime;
    private List<CampaignTrigger> campaignTriggers = new ArrayList<>();
    private CampaignTriggerUnlessEvent unlessEvent;
    private List<CampaignGeofencingArea> geofencingAreas = new ArrayList<>();

    public static CampaignTriggerConf parse(JSONObject json) throws JSONException {
        CampaignTriggerConf triggerConf = new CampaignTriggerConf();
        triggerConf.setBooleanLogic(BooleanLogic.fromString(json.optString("boolean_logic")));
        // A missing "every_time" means false.
        triggerConf.setEveryTime(json.optBoolean("every_time"));
        // "triggers" and "geofencing_areas" may be absent, which leaves their lists empty. An
        // entry that fails to parse throws and aborts the whole conf.
        JSONArray triggers = json.optJSONArray("triggers");
        for (int i = 0; triggers != null && i < triggers.length(); i++) {
            triggerConf.campaignTriggers.add(CampaignTrigger.parse(triggers.getJSONObject(i)));
        }
        // Without "unless_event" the field stays null, which isCanceled reads as never canceled.
        if (json.has("unless_event")) {
            triggerConf.setUnlessEvent(CampaignTriggerUnlessEvent.parse(json.getJSONObject("unless_event")));
        }
        JSONArray areas = json.optJSONArray("geofencing_areas");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            triggerConf.geofencingAreas.add(CampaignGeofencingArea.parse(areas.getJSONObject(i)));
        }
        return triggerConf;
    }

    /**
     * With no triggers this returns true, because combine treats an empty list as met.
     */
    public boolean isMet() {
        List<Boolean> results = new ArrayList<>();
        for (CampaignTrigger trigger : campaignTriggers) {
            results.add(trigger.isMet());
        }
        return booleanLogic.combine(results);
    }

    /**
     * The unless event's logic over its events that have been logged.
     */
    public boolean isCanceled() {
        // This guard matters: combine returns true on an empty list, so without it a conf with an
        // empty unless event would always count as canceled.
        if (unlessEvent == null || unlessEvent.getEvents() == null || unlessEvent.getEvents().isEmpty()) {
            return false;
        }
        List<Boolean> results = new ArrayList<>();
        for (CampaignTriggerEvent event : unlessEvent.getEvents()) {
            results.add(event.isUnlessEventTriggered());
        }
        // Example: with OR, flags [false, true] cancel; with AND, the same flags do not.
        return unlessEvent.getBooleanLogic().combine(results);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public BooleanLogic getBooleanLogic() {
        return booleanLogic;
    }

    public void setBooleanLogic(BooleanLogic booleanLogic) {
        this.booleanLogic = booleanLogic;
    }

    public boolean isEveryTime() {
        return everyTime;
    }

    public void setEveryTime(boolean everyTime) {
        this.everyTime = everyTime;
    }

    public List<CampaignTrigger> getCampaignTriggers() {
        return campaignTriggers;
    }

    public void setCampaignTriggers(List<CampaignTrigger> campaignTriggers) {
        this.campaignTriggers = campaignTriggers;
    }

    public CampaignTriggerUnlessEvent getUnlessEvent() {
        return unlessEvent;
    }

    public void setUnlessEvent(CampaignTriggerUnlessEvent unlessEvent) {
        this.unlessEvent = unlessEvent;
    }

    public List<CampaignGeofencingArea> getGeofencingAreas() {
        return geofencingAreas;
    }

    public void setGeofencingAreas(List<CampaignGeofencingArea> geofencingAreas) {
        this.geofencingAreas = geofencingAreas;
    }
}
