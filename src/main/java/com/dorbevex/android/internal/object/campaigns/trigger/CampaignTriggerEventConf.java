/*
 * Pairs one event with a count threshold and an operator, and says whether the count recorded so
 * far passes. The count is not read from JSON; it starts at 0 and is set from outside.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with the number of times it must be logged.
 */
public class CampaignTriggerEventConf {

    private long databaseId;
    private String identifier;
    private int threshold;
    private int count;
    /**
     * The default also covers instances made without parse.
     */
    private Operator operator = Operator.GREATER_OR_EQUAL;
    private CampaignTriggerEvent event;

    public static CampaignTriggerEventConf parse(JSONObject json) throws JSONException {
        CampaignTriggerEventConf eventConf = new CampaignTriggerEventConf();
        // A missing identifier gives "".
        eventConf.setIdentifier(json.optString("identifier"));
        // Missing keys give threshold 1 and operator ">=". "event" is required and is parsed as a
        // trigger event, not an unless one.
        eventConf.setThreshold(json.optInt("threshold", 1));
        eventConf.setOperator(Operator.fromString(json.optString("operator", null)));
        eventConf.setEvent(CampaignTriggerEvent.parse(json.getJSONObject("event"), false));
        return eventConf;
    }

    public boolean isMet() {
        // Example: a new conf with count 0, threshold 1 and ">=" is not met; after setCount(1) it
        // is.
        return operator.matches(count, threshold);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public CampaignTriggerEvent getEvent() {
        return event;
    }

    public void setEvent(CampaignTriggerEvent event) {
        this.event = event;
    }
}
