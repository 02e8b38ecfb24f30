/*
 * Entry point for the SDK's own broadcasts, routed by intent action. getBroadCastIntent builds the
 * explicit intents that the notification and location code wrap in pending intents. onReceive
 * first sets up the SDK, so it is ready before any handler runs, even in a process started only
 * for this broadcast. It then hands the notification actions to PushManager and turns area
 * crossings into log entries.
 */
package com.dorbevex.android.internal.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.location.FaLocationManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.push.PushManager;

/**
 * Receives the SDK's own broadcasts: notification and button taps, local notifications and area crossings.
 */
public class FaSdkReceiver extends BroadcastReceiver {

    public static final String ACTION_CONTENT = "com.dorbevex.android.notification.content";
    public static final String ACTION_BUTTON = "com.dorbevex.android.notification.button";
    public static final String ACTION_LOCAL_NOTIFICATION = "com.dorbevex.android.notification.local";
    public static final String ACTION_GEOFENCE = "com.dorbevex.android.geofence";

    public static Intent getBroadCastIntent(Context context, String action) {
        // setClass makes the intent explicit, so it is delivered to this receiver alone.
        return new Intent(action).setClass(context, FaSdkReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DorbeVex.init(context);
        String action = intent.getAction();
        // Any action other than the four constants does nothing beyond the init above.
        if (ACTION_CONTENT.equals(action)) {
            PushManager.processNotificationContentAction(context, intent);
        } else if (ACTION_BUTTON.equals(action)) {
            PushManager.processNotificationButtonAction(context, intent);
        } else if (ACTION_LOCAL_NOTIFICATION.equals(action)) {
            PushManager.processLocalNotification(context, intent);
        } else if (ACTION_GEOFENCE.equals(action)) {
            // The system's proximity alert puts the crossing direction in this extra; when it is
            // missing, the default false is logged as an exit.
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            // Logged with type 3; the details are the area id that FaLocationManager.pendingIntent
            // put in the intent.
            Hub.getLogManager().log(3, entering ? "FALogNameUserEnteredArea" : "FALogNameUserExitedArea",
                new Details(intent.getStringExtra(FaLocationManager.EXTRA_AREA_ID)));
        }
    }
}
