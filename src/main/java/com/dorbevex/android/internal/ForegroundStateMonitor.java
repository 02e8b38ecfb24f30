/*
 * Tracks whether the app is in the foreground, as the application's activity callbacks registered
 * by DorbeVex.init. A count of started activities drives LogManager: the first start calls
 * onForeground and the last stop calls onBackground. The resumed activity is kept for
 * getCurrentActivity.
 */
package com.dorbevex.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorbevex.android.internal.service.CampaignService;

/**
 * Counts the started activities: the app is in the foreground while one is started. Waiting campaigns show
 * when an activity resumes.
 */
public class ForegroundStateMonitor implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;
    private Activity currentActivity;

    public synchronized boolean isForeground() {
        return startedActivities > 0;
    }

    /**
     * The resumed activity, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            startedActivities++;
        }
        // Only the change from 0 to 1 counts, so moving between two activities, where the new one
        // starts before the old one stops, does not re-enter the foreground.
        if (startedActivities == 1) {
            Hub.getLogManager().onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            // Kept at zero or above, for example when a stop arrives without a matching start seen
            // since registration.
            startedActivities = Math.max(0, startedActivities - 1);
        }
        if (startedActivities == 0) {
            Hub.getLogManager().onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Asks CampaignService to show waiting campaigns now that an activity is on screen.
        CampaignService.showWaiting();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is the stored one, so a late pause of an older
        // activity does not wipe a newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
