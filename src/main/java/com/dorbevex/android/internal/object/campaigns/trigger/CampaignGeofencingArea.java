/*
 * Carries one geofencing circle, parsed from JSON: its centre, radius and area id, plus the row id
 * it gets once stored. Plain getters and setters expose every field.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle whose entering or leaving is logged.
 */
public class CampaignGeofencingArea {

    /**
     * Not set by parse; it stays 0 until setDatabaseId is called.
     */
    private long databaseId;
    private String areaId;
    private double longitude;
    private double latitude;
    private int radius;

    /**
     * All four keys are required, and any missing one makes its getX call throw JSONException, so
     * no partial area is returned.
     */
    public static CampaignGeofencingArea parse(JSONObject json) throws JSONException {
        CampaignGeofencingArea area = new CampaignGeofencingArea();
        area.setAreaId(json.getString("area_id"));
        area.setLongitude(json.getDouble("longitude"));
        area.setLatitude(json.getDouble("latitude"));
        // getInt truncates a fractional radius, so 150.7 becomes 150.
        area.setRadius(json.getInt("radius"));
        return area;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * In metres.
     */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
