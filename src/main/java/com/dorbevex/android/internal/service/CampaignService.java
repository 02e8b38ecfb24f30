/*
 * Queues triggered campaigns and shows each one after its delay. A campaign with a push becomes an
 * AlarmManager local notification. The rest wait in a shared static list until showWaiting runs in
 * the foreground, drains it and posts each one to the main thread. There show picks a banner, a
 * broadcast for embedded views, or an activity. onDisplayed logs a display and updates the stored
 * campaign.
 */
package com.dorbevex.android.internal.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.InAppActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the triggered campaigns after their delay: a notification campaign as a local notification, the others
 * while the app is in the foreground, so they wait for it.
 */
public final class CampaignService {

    public static final String EXTRA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";
    private static final String TAG = CampaignService.class.getSimpleName();
    /**
     * Shared by every caller and thread; each read or write holds its lock.
     */
    private static final List<Campaign> waiting = new ArrayList<>();

    private CampaignService() {
    }

    public static void addWaiting(List<Campaign> campaigns) {
        for (Campaign campaign : campaigns) {
            if (campaign.getPush() != null) {
                scheduleLocalNotification(campaign);
            } else {
                synchronized (waiting) {
                    waiting.add(campaign);
                }
            }
        }
        // Runs even when every campaign went to notifications, flushing any queued earlier in the
        // background.
        showWaiting();
    }

    /**
     * A push of this campaign was opened: the campaign shows, unless it has been viewed.
     */
    public static void shouldDisplayCampaignId(String campaignId) {
        Campaign campaign = campaignId == null ? null : Hub.getDatabase().getCampaign(campaignId);
        // A campaign with a push is skipped, so opening its notification never schedules that
        // notification again.
        if (campaign != null && !campaign.isViewed() && campaign.getPush() == null) {
            addWaiting(Collections.singletonList(campaign));
        }
    }

    /**
     * Shows the waiting campaigns if the app is in the foreground.
     */
    public static void showWaiting() {
        if (!Hub.getForegroundStateMonitor().isForeground()) {
            return;
        }
        List<Campaign> campaigns;
        synchronized (waiting) {
            // Copies and clears under the lock, then posts outside it, so a campaign is posted
            // once even if two threads call in together.
            campaigns = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (final Campaign campaign : campaigns) {
            // The delay counts from this call, in milliseconds: delays 0 and 5000 show one
            // campaign at once and the other five seconds later. The foreground check is not
            // repeated when the post runs.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(campaign);
                }
            }, campaign.getDelay());
        }
    }

    private static void show(Campaign campaign) {
        Context context = Hub.getContext();
        Activity activity = Hub.getForegroundStateMonitor().getCurrentActivity();
        if (campaign instanceof InAppCampaign) {
            String format = ((InAppCampaign) campaign).getOption().getFormat();
            if (DisplayOption.FORMAT_BANNER.equals(format)) {
                DorbeVex.showBanner(activity);
                return;
            } else if (DisplayOption.FORMAT_EMBEDDED.equals(format)) {
                // setPackage keeps the broadcast inside this app.
                context.sendBroadcast(new Intent(RequestService.ACTION_LOAD_CAMPAIGNS_FINISHED).setPackage(context.getPackageName()));
                return;
            }
        }
        // Popup, fullscreen and unknown formats reach here. A classic campaign opens the dialog
        // activity, and every other campaign opens the template one, with the identifier as an
        // extra.
        Class<?> activityClass = campaign instanceof ClassicCampaign ? DialogActivity.class : InAppActivity.class;
        context.startActivity(new Intent(context, activityClass).putExtra(EXTRA_CAMPAIGN_ID, campaign.getIdentifier())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A campaign has been shown: logged, then re-armed if it shows every time, else viewed.
     */
    public static void onDisplayed(Campaign campaign) {
        Hub.getLogManager().log(3, "FALogNameDidReceiveTheCampaign", new Details(campaign.getIdentifier()));
        // Works on the stored copy rather than the one passed in; a campaign not found in the
        // database is only logged.
        Campaign stored = Hub.getDatabase().getCampaign(campaign.getIdentifier());
        if (stored != null) {
            if (stored.isEveryTime()) {
                // Both branches go on to markCampaignAsViewed; an every-time campaign is first set
                // back to untriggered.
                stored.setTriggered(false);
            }
            Hub.getDatabase().markCampaignAsViewed(stored);
        }
    }

    private static void scheduleLocalNotification(Campaign campaign) {
        Context context = Hub.getContext();
        try {
            // Parsing the push's text gives a separate object, so adding the identifier leaves the
            // campaign's push untouched.
            JSONObject push = new JSONObject(campaign.getPush().toString()).put(PushData.KEY_IDENTIFIER, campaign.getIdentifier());
            Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_LOCAL_NOTIFICATION)
                .putExtra(PushManager.BUNDLE_KEY_MESSAGE, push.toString());
            // The request code is the identifier's hash. With FLAG_UPDATE_CURRENT, scheduling the
            // same campaign again reuses this PendingIntent with the new extras, so
            // AlarmManager.set replaces the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, campaign.getIdentifier().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + campaign.getDelay(), pendingIntent);
        } catch (JSONException e) {
            // A push that cannot be parsed is logged, and the campaign is dropped rather than
            // queued.
            Ln.e(TAG, "Cannot schedule campaign " + campaign.getIdentifier(), e);
        }
    }
}
