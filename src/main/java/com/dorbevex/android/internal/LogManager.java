/*
 * Keeps the current session and the user id. Each log passes through startSessionIfNecessary
 * first, so it is stored under a live session, and StorageService does the writing. The user id
 * lives in SharedPreferences and is read anew on each call. Foreground changes reported by
 * ForegroundStateMonitor set or clear the background timestamp that decides expiry.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.service.StorageService;
import com.dorbevex.android.internal.utils.PrefsUtils;

/**
 * Opens sessions and hands logs to StorageService. A session ends when the app has stayed in the
 * background longer than the session timeout; the next log or foreground opens a new one.
 */
public class LogManager {

    private static final String PREFS_NAME = "dorbevex_user";
    private static final String KEY_USER_ID = "user_id";

    /**
     * Wall-clock milliseconds when the session opened, used as its local id; -1 until the first
     * session.
     */
    private long sessionLocalId = -1;
    /**
     * elapsedRealtime when the app left the foreground, -1 while it is in the foreground.
     */
    private long backgroundSince = -1;

    public synchronized void startSessionIfNecessary() {
        // Example: the app goes to the background at elapsed 1,000,000 ms; a log at 1,150,000 is
        // 150,000 ms later, over 120,000, so a new session opens, while at 1,100,000 the old one
        // goes on.
        boolean expired = backgroundSince >= 0
            && SystemClock.elapsedRealtime() - backgroundSince > Configuration.getSessionTimeout() * 1000L;
        if (sessionLocalId == -1 || expired) {
            long now = System.currentTimeMillis();
            // Older sessions are closed before the new one is added.
            StorageService.closeSessionsIntent();
            sessionLocalId = now;
            StorageService.addSessionIntent(sessionLocalId, now);
            StorageService.logIntent(sessionLocalId, getUserId(), now, 0, "FALogNameStartSession", null);
            // When the new session opens while the app is in the background, the background clock
            // restarts, so the next log does not find it expired at once.
            if (backgroundSince >= 0) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }
    }

    public synchronized void log(int type, String name, Details details) {
        startSessionIfNecessary();
        StorageService.logIntent(sessionLocalId, getUserId(), System.currentTimeMillis(), type, name, details);
    }

    synchronized void onForeground() {
        startSessionIfNecessary();
        // Cleared after the check, since startSessionIfNecessary needs the background time to tell
        // whether the old session expired.
        backgroundSince = -1;
        // Campaigns are reloaded on each return to the foreground.
        RequestService.loadCampaignsIntent(true);
    }

    synchronized void onBackground() {
        backgroundSince = SystemClock.elapsedRealtime();
    }

    public synchronized void setUserId(String userId) {
        // A null id removes the stored key, so getUserId returns null again.
        PrefsUtils.commitOrApply(prefs().edit().putString(KEY_USER_ID, userId));
        if (sessionLocalId != -1) {
            // The current session's logs are moved to the new id; with no session yet there is
            // nothing to move.
            StorageService.updateUserIdForSessionLogsIntent(sessionLocalId, userId);
        }
    }

    public String getUserId() {
        return prefs().getString(KEY_USER_ID, null);
    }

    private static SharedPreferences prefs() {
        return Hub.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
