/*
 * Parses one trigger, a list of event confs and the logic that joins them, and answers whether it
 * is met. Each conf's count test is evaluated, and BooleanLogic.combine folds the results.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event confs combined by a boolean logic.
 */
public class CampaignTrigger {

    private long databaseId;
    private BooleanLogic booleanLogic;
    private List<CampaignTriggerEventConf> eventConfs = new ArrayList<>();

    public static CampaignTrigger parse(JSONObject json) throws JSONException {
        CampaignTrigger trigger = new CampaignTrigger();
        // A missing "boolean_logic" reads as "" and so becomes AND.
        trigger.setBooleanLogic(BooleanLogic.fromString(json.optString("boolean_logic")));
        // "event_confs" is required, and its absence throws JSONException.
        JSONArray eventConfs = json.getJSONArray("event_confs");
        for (int i = 0; i < eventConfs.length(); i++) {
            trigger.eventConfs.add(CampaignTriggerEventConf.parse(eventConfs.getJSONObject(i)));
        }
        return trigger;
    }

    /**
     * Needs booleanLogic to be set, as parse does. Every conf is evaluated. With OR, results
     * [false, true] meet the trigger, and with AND they do not. An empty list counts as met.
     */
    public boolean isMet() {
        List<Boolean> results = new ArrayList<>();
        for (CampaignTriggerEventConf eventConf : eventConfs) {
            results.add(eventConf.isMet());
        }
        return booleanLogic.combine(results);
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

    public List<CampaignTriggerEventConf> getEventConfs() {
        return eventConfs;
    }

    public void setEventConfs(List<CampaignTriggerEventConf> eventConfs) {
        this.eventConfs = eventConfs;
    }
}
