/*
 * Holds one "unless" clause of a campaign trigger: a boolean logic mode plus the events it
 * combines, read from JSON by parse and exposed through getters and setters. parse never sets the
 * database id, so code that stores the clause fills it in through setDatabaseId.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTriggerUnlessEvent {

    private static final String KEY_BOOLEAN_LOGIC = "boolean_logic";
    private static final String KEY_EVENTS = "events";

    private long databaseId;
    private BooleanLogic booleanLogic;
    private List<CampaignTriggerEvent> events;

    public static CampaignTriggerUnlessEvent parse(JSONObject json) throws JSONException {
        CampaignTriggerUnlessEvent unlessEvent = new CampaignTriggerUnlessEvent();

        unlessEvent.setBooleanLogic(BooleanLogic.fromString(json.optString(KEY_BOOLEAN_LOGIC)));
        // The events array is required, so a missing or non-array value throws JSONException,
        // while a missing boolean_logic reaches BooleanLogic.fromString as an empty string.
        unlessEvent.setEvents(CampaignTriggerEvent.parseList(json.getJSONArray(KEY_EVENTS), true));

        return unlessEvent;
    }

    public long getDatabaseId() {
        return this.databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public BooleanLogic getBooleanLogic() {
        return this.booleanLogic;
    }

    public void setBooleanLogic(BooleanLogic pBooleanLogic) {
        this.booleanLogic = pBooleanLogic;
    }

    public List<CampaignTriggerEvent> getEvents() {
        return this.events;
    }

    public void setEvents(List<CampaignTriggerEvent> pEvents) {
        this.events = pEvents;
    }
}
