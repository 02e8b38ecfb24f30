/*
 * Opens a tapped push's URL in whatever handles it. Without a URL it launches the app with the
 * push data as extras. Notification building is left as it is.
 */
package com.dorbevex.android.internal.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.MessageHandler;

import java.util.Map;

/**
 * Used when the app sets no handler: a tapped push opens its URL, else the app.
 */
public class DefaultMessageHandler implements MessageHandler {

    @Override
    public void onPushMessageClicked(Context context, String url, Map<String, String> data) {
        // NEW_TASK lets an activity start from a context that is not an Activity; the data map is
        // unused here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onPushMessageClicked(Context context, Map<String, String> data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launch activity gets a null intent, and then the tap does nothing.
        if (intent != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onPushMessageNotificationBuilding(Context context, NotificationCompat.Builder builder, DorbeVex.Message message) {
    }
}
