/*
 * Reads the device's newest known location and registers or removes system proximity alerts for
 * campaign areas. Each area gets a broadcast pending intent aimed at FaSdkReceiver, carrying the
 * area id as an extra. Because the request code is the id's hash and the intent is built the same
 * way, remove rebuilds a pending intent equal to the one add registered, and that is how the alert
 * is found. Every public call first checks the fine location permission; without it, the call
 * returns null or false or does nothing.
 */
package com.dorbevex.android.internal.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;

import java.util.List;

/**
 * The device's location and the campaign areas watched through the system's proximity alerts; crossing one
 * reaches FaSdkReceiver. Nothing is watched without the location permission.
 */
@SuppressWarnings("MissingPermission")
public class FaLocationManager {

    public static final String EXTRA_AREA_ID = "com.dorbevex.internal.AREA_ID";

    /**
     * The last known location, or null.
     */
    public Location getLocation() {
        if (!permitted()) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked. The fix with the greatest time wins, e.g. a fix with
        // time 2000 replaces one with time 1000, and providers with no fix are skipped.
        for (String provider : locationManager().getProviders(true)) {
            Location location = locationManager().getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Watches the areas; false, with none watched, without the location permission.
     */
    public boolean add(List<CampaignGeofencingArea> areas) {
        if (!permitted()) {
            return false;
        }
        for (CampaignGeofencingArea area : areas) {
            // An expiration of -1 keeps the alert until it is removed.
            locationManager().addProximityAlert(area.getLatitude(), area.getLongitude(), area.getRadius(), -1,
                pendingIntent(area.getAreaId()));
        }
        return true;
    }

    public void remove(List<String> areaIds) {
        if (permitted()) {
            for (String areaId : areaIds) {
                locationManager().removeProximityAlert(pendingIntent(areaId));
            }
        }
    }

    private static PendingIntent pendingIntent(String areaId) {
        Context context = Hub.getContext();
        Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_GEOFENCE).putExtra(EXTRA_AREA_ID, areaId);
        // The same action, extra and request code give an equal pending intent in add and remove;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching one already there. A null areaId
        // throws NullPointerException at hashCode.
        return PendingIntent.getBroadcast(context, areaId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean permitted() {
        return ContextCompat.checkSelfPermission(Hub.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager locationManager() {
        return (LocationManager) Hub.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
