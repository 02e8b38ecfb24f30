package com.dorbevex.android;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

/**
 * What the app does with the SDK's pushes; set with {@link DorbeVex#setMessageHandler(MessageHandler)}.
 */
public interface MessageHandler {

    void onPushMessageClicked(Context context, String url, Map<String, String> data);

    void onPushMessageClicked(Context context, Map<String, String> data);

    /**
     * Called before the notification is built, so the builder can still be changed.
     */
    void onPushMessageNotificationBuilding(Context context, NotificationCompat.Builder builder, DorbeVex.Message message);
}
