/*
 * Keeps the device's geofence registrations in line with the areas of the loaded campaigns. It
 * diffs the current area ids against the comma-joined id list saved in private shared preferences
 * from the previous run, removes stale ones, adds new ones through Hub's location manager, then
 * saves the resulting set. Example: saved "a,b" and current areas b and c means a is removed, c is
 * added, and "b,c" is saved.
 */
package com.dorbevex.android.internal.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.campaign.CampaignTriggerManager;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @hide
 */
public class GeofencingLocationRegister {
    private static final String KEY_SEPARATOR = ",";
    private static final String PREFS_NAME = "dorbevex_geofencing";
    private static final String KEY_LOADED_GEOFENCES = "LOADED_GEOFENCES";


    /**
     * Register Geofencing areas for campaigns
     *
     * @param context
     */
    public void register(Context context) {
        // Campaigns are loaded first, because getAllGeofencingAreas reads from what the manager
        // has loaded.
        CampaignTriggerManager campaignTriggerManager = CampaignTriggerManager.getInstance();
        campaignTriggerManager.loadCampaigns();

        // The diff is run on the register instance held by Hub, not on this object.
        Hub.getGeofencingLocationRegister().registerGeofences(context, campaignTriggerManager.getAllGeofencingAreas());

    }

    /**
     * register geofences for campaignGeofencingAreas
     *
     * @param context
     */
    public void registerGeofences(Context context, List<CampaignGeofencingArea> campaignGeofencingAreas) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The ids saved by the previous call, or an empty list when nothing is stored, are the
        // baseline for both diffs.
        final List<String> loadedGeofenceRequestIds = loadGeofenceRequestIds(prefs);
        final List<String> geofenceRequestIds = new ArrayList<>();

        final List<CampaignGeofencingArea> geofencesToAdd = new ArrayList<>();
        for (CampaignGeofencingArea campaignGeofencingArea : campaignGeofencingAreas) {
            String geofenceRequestId = campaignGeofencingArea.getAreaId();
            geofenceRequestIds.add(geofenceRequestId);

            // Only areas whose id was not saved last time are added, so areas already in place are
            // not registered twice.
            if (!loadedGeofenceRequestIds.contains(geofenceRequestId)) {
                geofencesToAdd.add(campaignGeofencingArea);
            }
        }

        final List<String> geofenceRequestIdsToRemove = new ArrayList<>();
        // Saved ids no longer among the current areas are collected for removal.
        for (String geofenceRequestId : loadedGeofenceRequestIds) {
            if (!geofenceRequestIds.contains(geofenceRequestId)) {
                geofenceRequestIdsToRemove.add(geofenceRequestId);
            }
        }

        if (!geofenceRequestIdsToRemove.isEmpty()) {
            Hub.getFaLocationManager().remove(geofenceRequestIdsToRemove);
        }

        // When add reports failure, the new ids are dropped from the set to be saved, so the next
        // run sees them as new and tries again.
        if (!geofencesToAdd.isEmpty() && !Hub.getFaLocationManager().add(geofencesToAdd)) {
            for (CampaignGeofencingArea campaignGeofencingArea : geofencesToAdd) {
                geofenceRequestIds.remove(campaignGeofencingArea.getAreaId());
            }
        }

        // The current ids whose alerts are in place are saved, not only the additions, so the next
        // run diffs against exactly this set.
        saveGeofenceRequestIds(geofenceRequestIds, prefs);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveGeofenceRequestIds(List<String> geofenceRequestIds, SharedPreferences prefs) {
        // Ids are joined with a comma, e.g. [b, c] becomes "b,c", which loadGeofenceRequestIds
        // splits back apart.
        String value = TextUtils.join(KEY_SEPARATOR, geofenceRequestIds);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LOADED_GEOFENCES, value);

        // PrefsUtils.commitOrApply chooses how the edit is persisted.
        PrefsUtils.commitOrApply(editor);
    }

    private List<String> loadGeofenceRequestIds(SharedPreferences prefs) {
        List<String> geofenceRequestIds = new ArrayList<>();

        String value = prefs.getString(KEY_LOADED_GEOFENCES, null);
        // When no id has been stored yet, every current area counts as new and is added.
        if (!TextUtils.isEmpty(value)) {
            // An id that itself contains a comma would come back as two entries.
            geofenceRequestIds.addAll(Arrays.asList(value.split(KEY_SEPARATOR)));
        }

        return geofenceRequestIds;
    }
}
