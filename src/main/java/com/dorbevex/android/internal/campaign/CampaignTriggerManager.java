/*
 * Keeps an in-memory list of the current triggered campaigns, loaded from the database by
 * loadCampaigns, and runs each log against it. incrementEventCountForLog raises the count of every
 * event conf whose event matches the log; processTriggeredCampaigns then returns the campaigns
 * whose trigger names that log and whose conditions are met. trigUnlessEventForLog and
 * processCanceledCampaigns do the same for the unless events that cancel a campaign. Every change
 * is written to the database, and all public methods lock the single instance, so a reload cannot
 * swap the list during a pass.
 */
package com.dorbevex.android.internal.campaign;

import android.location.Location;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.storage.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the logs that the current campaigns' triggers wait for, and tells which campaigns they trigger or
 * cancel.
 */
public class CampaignTriggerManager {

    private static final CampaignTriggerManager instance = new CampaignTriggerManager();

    /**
     * Empty until loadCampaigns runs, so before then every method finds nothing.
     */
    private List<Campaign> campaigns = new ArrayList<>();

    public static CampaignTriggerManager getInstance() {
        return instance;
    }

    /**
     * The current campaigns with a trigger, not yet viewed.
     */
    public synchronized void loadCampaigns() {
        campaigns = Hub.getDatabase().getCurrentCampaigns(true);
    }

    public synchronized List<CampaignGeofencingArea> getAllGeofencingAreas() {
        // The areas of all campaigns are joined in list order; duplicates are kept.
        List<CampaignGeofencingArea> areas = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            if (campaign.getTriggerConf() != null) {
                areas.addAll(campaign.getTriggerConf().getGeofencingAreas());
            }
        }
        return areas;
    }

    public synchronized void incrementEventCountForLog(Log log, Location location) {
        Database database = Hub.getDatabase();
        // One log can match several confs across campaigns; each is raised by one, for example
        // from 2 to 3, and saved.
        for (CampaignTriggerEventConf eventConf : eventConfs()) {
            if (eventConf.getEvent() != null && eventConf.getEvent().matches(log)) {
                eventConf.setCount(eventConf.getCount() + 1);
                database.updateCampaignEventConf(eventConf);
            }
        }
    }

    /**
     * The campaigns, not triggered or cancelled yet, that a log of this name has just triggered; they are
     * marked triggered.
     */
    public synchronized List<Campaign> processTriggeredCampaigns(Location location, String logName) {
        List<Campaign> triggered = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            // waitsFor limits the check to campaigns whose trigger names this log, so a log of
            // another name never triggers a campaign, even one whose conditions are already met.
            if (!campaign.isTriggered() && !campaign.isCanceled() && waitsFor(campaign, logName)
                && campaign.getTriggerConf().isMet()) {
                // Marked and saved before it is returned, so no later log returns the same
                // campaign again.
                campaign.setTriggered(true);
                Hub.getDatabase().updateCampaign(campaign);
                triggered.add(campaign);
            }
        }
        return triggered;
    }

    public synchronized void trigUnlessEventForLog(Log log, Location location) {
        for (Campaign campaign : campaigns) {
            if (campaign.getTriggerConf() != null && campaign.getTriggerConf().getUnlessEvent() != null) {
                for (CampaignTriggerEvent event : campaign.getTriggerConf().getUnlessEvent().getEvents()) {
                    // Each unless event is flagged once; later matching logs leave it as it is.
                    if (!event.isUnlessEventTriggered() && event.matches(log)) {
                        event.setUnlessEventTriggered(true);
                        Hub.getDatabase().updateCampaignEvent(event);
                    }
                }
            }
        }
    }

    /**
     * The campaigns whose unless event has just been met; they are marked cancelled.
     */
    public synchronized List<Campaign> processCanceledCampaigns() {
        List<Campaign> canceled = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            // No log is consulted here: every campaign whose conf reports itself cancelled is
            // returned once and marked.
            if (!campaign.isCanceled() && campaign.getTriggerConf() != null && campaign.getTriggerConf().isCanceled()) {
                campaign.setCanceled(true);
                Hub.getDatabase().updateCampaign(campaign);
                canceled.add(campaign);
            }
        }
        return canceled;
    }

    private static boolean waitsFor(Campaign campaign, String logName) {
        if (campaign.getTriggerConf() == null) {
            return false;
        }
        for (CampaignTrigger trigger : campaign.getTriggerConf().getCampaignTriggers()) {
            for (CampaignTriggerEventConf eventConf : trigger.getEventConfs()) {
                // Names compare without case, so "Purchase" matches a log named "purchase".
                if (eventConf.getEvent() != null && eventConf.getEvent().getName().equalsIgnoreCase(logName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<CampaignTriggerEventConf> eventConfs() {
        // Rebuilt from the current list on each call, so a reload takes effect at once.
        List<CampaignTriggerEventConf> eventConfs = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            if (campaign.getTriggerConf() != null) {
                for (CampaignTrigger trigger : campaign.getTriggerConf().getCampaignTriggers()) {
                    eventConfs.addAll(trigger.getEventConfs());
                }
            }
        }
        return eventConfs;
    }
}
