/*
 * Turns push payloads into system notifications and handles taps on them. Remote and local
 * payloads enter through processPushNotification or processLocalNotification and are parsed into
 * PushData. When push is authorized, each payload is either handed silently to the app's
 * MessageHandler or built into a notification whose body and button taps come back as broadcasts
 * carrying the campaign id, notification id and inbox id as extras.
 * processNotificationContentAction reads those extras back, cancels the notification by the same
 * tag and id used to post it, marks the inbox message read and runs the button action or the
 * message handler. The static block creates the notification channel used on Android O and above
 * when the class is first loaded.
 */
package com.dorbevex.android.internal.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.inbox.FollowInboxManager;
import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.network.ImageDownloaderTask;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked", "PointlessBooleanExpression"})
public class PushManager {

    /**
     * The bundle key holding the JSON push payload of a local notification.
     */
    public static final String BUNDLE_KEY_MESSAGE = "message";

    // Logs are tagged with the public DorbeVex class name rather than this class, so SDK messages
    // share one tag.
    private static final String TAG = DorbeVex.class.getName();
    private static final String FA_NOTIFICATION_ICON = "ic_fa_notification";
    private static final String FA_NOTIFICATION_COLOR = "ic_fa_notification_color";
    private static final String EXTRA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";
    private static final String EXTRA_NOTIFICATION_ID = "com.dorbevex.internal.EXTRA_NOTIFICATION_ID";
    private static final String EXTRA_LOCAL_ID = "com.dorbevex.internal.EXTRA_NOTIFICATION_LOCAL_ID";
    private static final String EXTRA_NOTIFICATION_DL_URL = "com.dorbevex.internal.EXTRA_NOTIFICATION_DL_URL";
    private static final String EXTRA_CAMPAIGN_BUTTON_LABEL = "com.dorbevex.internal.button_label";
    private static final String EXTRA_IS_LOCAL_NOTIFICATION = "com.dorbevex.internal.IS_LOCAL_NOTIFICATION";
    private static final String EXTRA_BUTTON_JSON = "com.dorbevex.internal.EXTRA_BUTTON_JSON";
    // The static block creates the channel under this id and initNotification posts to it, so both
    // must use the same value.
    private static final String channelId = "default_notification_fa";
    // Byte cap handed to the image download: 2097152 is 2 × 1024 × 1024.
    private static final int maximumSizeImage = 2097152;
    private static NotificationChannel mChannel;

    //static block setting up one notification channel for Android O and above.
    static {
        // Runs once, on first use of the class, so Hub.getContext() must already return a context
        // by then. Sound, lights and vibration are set on the channel because from O on the
        // channel governs them; initNotification calls setSound only below O and leaves sound on O
        // and above to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) Hub.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = Hub.getContext().getApplicationInfo().loadLabel(Hub.getContext().getPackageManager()).toString();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            //Setting the uri sound channel
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mChannel.setSound(alarmSound, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    // Handles a tap on a notification body or button. Known extra keys are pulled out; every other
    // key, including the redirection URL, the local id and the button label, lands in
    // pushMessageData, which is what the message handler receives.
    public static void processNotificationContentAction(final Context pContext, final Intent pIntent) {
        Hub.getLogManager().startSessionIfNecessary();
        RequestService.loadCampaignsIntent(false);

        int notificationId = -1;
        boolean isLocalNotification = false;
        String campaignId = null;
        CampaignButton button = null;

        final Bundle extras = pIntent.getExtras();
        final Map<String, String> pushMessageData = new HashMap<>();
        final String redirectionUrl = pIntent.getStringExtra(EXTRA_NOTIFICATION_DL_URL);

        if (extras != null) {
            for (final String key : extras.keySet()) {
                if (EXTRA_NOTIFICATION_ID.equals(key)) {
                    notificationId = pIntent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
                } else if (EXTRA_CAMPAIGN_ID.equals(key)) {
                    campaignId = extras.getString(EXTRA_CAMPAIGN_ID);
                    Ln.d(TAG, "Campaign to launch : " + campaignId);
                } else if (EXTRA_IS_LOCAL_NOTIFICATION.equals(key)) {
                    isLocalNotification = extras.getBoolean(EXTRA_IS_LOCAL_NOTIFICATION);
                } else if (EXTRA_BUTTON_JSON.equals(key)) {
                    try {
                        button = CampaignButton.parse(new JSONObject(extras.getString(EXTRA_BUTTON_JSON)));
                    } catch (final JSONException e) {
                        Ln.e(TAG, "Unable to parse button");
                    }
                } else { // Custom bundled data
                    // Bundle.getString yields null for a value stored under a non-String type, so
                    // such entries map to null here.
                    pushMessageData.put(key, extras.getString(key));
                }
            }
        }

        // Drop an empty redirection URL from the custom data
        if (redirectionUrl == null || redirectionUrl.trim().length() == 0) {
            pushMessageData.remove(EXTRA_NOTIFICATION_DL_URL);
        }

        final NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Remove notification
        if (notificationManager != null) {
            // campaignId and notificationId are the tag and id that updateNotificationIntent
            // passes to notify, so together they address the notification that was tapped.
            notificationManager.cancel(campaignId, notificationId);
        }

        final String localId = pIntent.getStringExtra(EXTRA_LOCAL_ID);
        // localId is the timestamp string that processPushNotification gave both the
        // notification's content intent and the saved inbox message, which links the tap to its
        // inbox entry. Button intents carry no local id.
        FollowInboxManager.markAsRead(localId);

        // A parsed button takes over the whole tap: no open event is logged, and neither the
        // message handler nor the campaign display runs.
        if (button != null) {
            button.doAction(pContext);
        } else {
            Hub.getLogManager().log(3, "FALogNameApplicationOpenedFromPushMessage", new Details(campaignId));
            if (redirectionUrl != null && redirectionUrl.trim().length() != 0) {
                try {
                    // If the app's handler throws, it is replaced for good by a
                    // DefaultMessageHandler and the call is made again; an exception from that
                    // second call is not caught.
                    Hub.getMessageHandler().onPushMessageClicked(pContext, redirectionUrl, pushMessageData);
                } catch (Exception e) {
                    DorbeVex.setMessageHandler(new DefaultMessageHandler());
                    Hub.getMessageHandler().onPushMessageClicked(pContext, redirectionUrl, pushMessageData);
                }
            } else {
                try {
                    Hub.getMessageHandler().onPushMessageClicked(pContext, pushMessageData);
                } catch (Exception e) {
                    DorbeVex.setMessageHandler(new DefaultMessageHandler());
                    Hub.getMessageHandler().onPushMessageClicked(pContext, pushMessageData);
                }
            }

            // Only remote pushes pass their campaign id to CampaignService; taps on local
            // notifications skip it.
            if (isLocalNotification == false) {
                Ln.d(TAG, "PushManager ProcessNotificationContentActon ---");
                CampaignService.shouldDisplayCampaignId(campaignId);
            }
        }
    }

    public static void processNotificationButtonAction(final Context context, final Intent intent) {
        // The button's JSON rides in the intent's extras, which the content action reads.
        processNotificationContentAction(context, intent);
    }

    // Shows a locally scheduled campaign notification. The payload JSON sits in the extras under
    // BUNDLE_KEY_MESSAGE and must name a campaign stored in the database; without a match nothing
    // is shown or updated.
    public static void processLocalNotification(final Context pContext, final Intent pIntent) {
        try {
            final Bundle extras = pIntent.getExtras();
            if (extras != null) {
                final String jsonPayload = extras.getString(BUNDLE_KEY_MESSAGE);
                final PushData pushData = PushData.parse(new JSONObject(jsonPayload));

                final Database database = Hub.getDatabase();
                final Campaign campaign = database.getCampaign(pushData.getIdentifier());

                if (campaign != null) {
                    // A canceled campaign is not shown, but the bookkeeping below still runs.
                    if (campaign.isCanceled() == false) {
                        processPushNotification(pContext, pushData, true);
                    }

                    // Campaigns that fire every time are re-armed by clearing the triggered flag;
                    // the rest are marked viewed instead.
                    if (campaign.isEveryTime()) {
                        campaign.setTriggered(false);
                        database.updateCampaign(campaign);
                    } else {
                        database.markCampaignAsViewed(campaign);
                    }
                }
            }
        } catch (final JSONException e) {
            Ln.e(TAG, "Failed to get push data", e);
        }
    }

    // Entry point for a raw JSON payload string; on a parse failure the payload is logged and the
    // push is dropped.
    public static void processPushNotification(final Context pContext, final String pPushData, final boolean pIsLocal) {
        try {
            final JSONObject jsonPayload = new JSONObject(pPushData);
            processPushNotification(pContext, PushData.parse(jsonPayload), pIsLocal);
        } catch (final JSONException e) {
            Ln.e(TAG, "Malformed JSON format : " + pPushData);
        }
    }

    // Refreshes campaigns on every push, passing whether the app is in the foreground. Then, only
    // if Configuration authorizes push, it logs receipt and either forwards a silent push or shows
    // the notification and stores it in the inbox.
    private static void processPushNotification(final Context pContext, final PushData pushData, final boolean pIsLocal) {

        if (Hub.getForegroundStateMonitor().isForeground()) {
            RequestService.loadCampaignsIntent(true);
        } else {
            RequestService.loadCampaignsIntent(false);
        }

        if (Configuration.getPushAuthorization()) {
            try {
                Hub.getLogManager().log(3, "FALogNameReceivedRemoteNotification", new Details(pushData.getIdentifier()));
                // This timestamp becomes both the notification's local id extra and the inbox
                // message id, which is how a later tap finds the message to mark read.
                final String id = String.valueOf(System.currentTimeMillis());
                if (pushData.isSilent()) {
                    processSilenceNotification(pContext, pushData);
                } else {
                    showNotification(pContext, pushData, pIsLocal, id);

                    final FollowMessage message = pushData.createFollowMessage();

                    if (message != null) {
                        message.setIsPush(true);
                        message.setId(id);
                        FollowInboxManager.save(message);
                    }
                }
            } catch (final Exception e) {
                // Any exception while building, showing or saving is logged and not rethrown.
                Ln.e(TAG, "Failed to get push data", e);
            }
        }
    }

    // Builds the broadcast for a tap on the notification body. Custom params are added first, so a
    // param that reuses an internal key is overwritten by the value set below. FLAG_ONE_SHOT lets
    // the PendingIntent fire only once.
    private static PendingIntent createContentPendingIntent(
            final Context context,
            final String redirectionUrl,
            final Map<String, String> customParams,
            final String identifier,
            final int requestCode,
            final int notificationId,
            final boolean isLocalNotification,
            final String id) {

        // Build receiver
        final Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_CONTENT);

        if (customParams != null) {
            for (final Map.Entry<String, String> entry : customParams.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.putExtra(EXTRA_CAMPAIGN_ID, identifier);
        intent.putExtra(EXTRA_NOTIFICATION_DL_URL, redirectionUrl);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, isLocalNotification);
        intent.putExtra(EXTRA_LOCAL_ID, id);
        // The request code is the payload hash, so notifications with different hashes get
        // separate PendingIntents instead of sharing one whose extras belong to a single
        // notification.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    // Builds the broadcast for an action button. Unlike the content intent, it carries the button
    // label but no redirection URL or local id; the button's JSON arrives among customParams.
    private static PendingIntent createPendingIntent(final Context context, final String buttonLabel, final Map<String, String> customParams, final String identifier, final int requestCode, final int notificationId, final boolean isLocal) {
        // Build receiver
        final Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_BUTTON);
        if (customParams != null) {
            for (final Map.Entry<String, String> entry : customParams.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.putExtra(EXTRA_CAMPAIGN_ID, identifier);
        intent.putExtra(EXTRA_CAMPAIGN_BUTTON_LABEL, buttonLabel);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, isLocal);

        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
    }


    // Assembles the builder shared by text and image notifications: icon, channel, title, color,
    // badge count, sound, content intent and one action per button. pId is only forwarded into the
    // content intent.
    private static NotificationCompat.Builder initNotification(final Context pContext, final PushData pushData, final boolean pIsLocal, final String pId) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext)
                .setAutoCancel(true)
                .setContentText(pushData.getMessage());

        final int notificationIconId = Hub.getContext().getResources().getIdentifier(FA_NOTIFICATION_ICON, "drawable", Hub.getContext().getPackageName());
        // From Lollipop on, a missing ic_fa_notification drawable falls back to the app icon with
        // a warning. Below Lollipop the app icon is also the fallback, and if that is 0 as well,
        // no small icon is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notificationIconId == 0) {
                Ln.w(TAG, "Since Lollipop android version, the icon of the application cannot be used. Please add \"" + FA_NOTIFICATION_ICON + ".png\" image on \"drawable\" folder according to the google requirements.");

                final int idApp = pContext.getApplicationInfo().icon;
                builder.setSmallIcon(idApp);
            } else {
                builder.setSmallIcon(notificationIconId);
            }
        } else {
            int idApp = notificationIconId;

            if (idApp == 0) {
                idApp = pContext.getApplicationInfo().icon;
            }

            if (idApp == 0) {
                Ln.w(TAG, "No icon image available. Please insert on \"build.gradle\" under \"application\" tag with property \"android:icon=\".");
            } else {
                builder.setSmallIcon(idApp);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        // Below Nougat a notification without a title shows the application name; from Nougat on,
        // the title is left unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (pushData.hasATitle()) {
                builder.setContentTitle(pushData.getTitle());
            } else {
                builder.setContentTitle(Configuration.getApplicationName(pContext));
            }
        } else {
            if (pushData.hasATitle()) {
                builder.setContentTitle(pushData.getTitle());
            }
        }


        // The payload hash serves as the notification id, the content request code and the base of
        // the button request codes. updateNotificationIntent recomputes it for notify, so a tap's
        // cancel reaches this notification only while both calls yield the same value.
        final int uniqueInt = pushData.hashCode();
        final int notificationColorId = pContext.getResources().getIdentifier(FA_NOTIFICATION_COLOR, "color", pContext.getApplicationContext().getPackageName());

        if (notificationColorId != 0) {
            // set the background color associated of the icon with the materials design.
            // if the "ic_fa_notification_color" color is not defined, the environment android will use the default system color.
            builder.setColor(PushManager.getColor(pContext, notificationColorId));
        }

        if (pushData.hasBadgeDelta()) {
            // The number comes from the badge manager after it applies the payload's delta; on O
            // and above no number is set here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setNumber(Hub.getBadgeManager().updateBy(pushData.getBadgeDelta()).get());
            }
        }

        builder.setContentIntent(createContentPendingIntent(pContext, pushData.getDlURL(), pushData.getCustomParams(), pushData.getIdentifier(),
                pushData.hashCode(),
                uniqueInt, pIsLocal, pId));

        // Only the literal sound value "default" plays a sound, and only below O; from O on, the
        // channel's sound set in the static block applies.
        if (pushData.getSound() != null && "default".equals(pushData.getSound())) {
            final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setSound(alarmSound);
            }
        }

        if (pushData.getButtons() != null) {
            // Starting at 1 keeps the first button's code off 31 × uniqueInt; with uniqueInt 10
            // the buttons get 311, 312 and so on.
            int index = 1;
            for (final CampaignButton button : pushData.getButtons()) {

                final HashMap<String, String> params = new HashMap<>();
                try {
                    params.put(EXTRA_BUTTON_JSON, button.jsonRepresentation());
                } catch (final JSONException e) {
                    // The button is still added, but its intent lacks the button JSON, so a tap
                    // falls through to the plain open path in processNotificationContentAction.
                    Ln.e(TAG, "Unable to serialize button " + button.getIdentifier());
                }

                // Request codes follow the notification id, spread by 31 so that ids a few apart share none: buttons of
                // other notifications get their own.
                final PendingIntent btnContentIntent = createPendingIntent(pContext, button.getText(), params, pushData.getIdentifier(), 31 * uniqueInt + index++, uniqueInt, pIsLocal);
                builder.addAction(0, button.getText(), btnContentIntent);
            }
        }

        return builder;
    }

    // Text-only payloads are posted at once, and payloads with an image download it first. If the
    // displayer reports neither, nothing is posted.
    private static void showNotification(final Context pContext, final PushData pushData, final boolean pIsLocal, final String pId) {

        // Init notification
        final NotificationCompat.Builder builder = initNotification(pContext, pushData, pIsLocal, pId);

        // Fill builder with content
        final NotificationDisplayer notificationDisplayer = new NotificationDisplayer(pushData);

        // Only TEXT
        if (notificationDisplayer.isTextOnly()) {
            notificationDisplayer.updateBuilder(builder, pushData.getMessage());
            updateNotificationIntent(pContext, builder, pushData);
        }

        // Has image
        if (notificationDisplayer.hasImage()) {
            setNotificationImage(pContext, pushData, builder, notificationDisplayer);
        }
    }

    // Silent pushes reach the app only when it has installed its own MessageHandler; any exception
    // that handler throws is ignored.
    private static void processSilenceNotification(final Context context, final PushData pushData) {
        MessageHandler handler = Hub.getMessageHandler();
        if (handler instanceof DefaultMessageHandler == false) {
            try {
                Hub.getMessageHandler().onPushMessageClicked(context, pushData.getCustomParams());
            } catch (final Exception e) {
                // nothing
            }
        }
    }

    private static void setNotificationImage(final Context pContext, final PushData pushData, final NotificationCompat.Builder builder, final NotificationDisplayer notificationDisplayer) {
        Bitmap bitmapToDisplay = null;
        final ImageDownloaderTask imageDownloadTask = new ImageDownloaderTask(pushData.getAttachment(), maximumSizeImage);
        try {
            // get() blocks the calling thread until the download finishes; an interruption or a
            // failed download leaves the bitmap null.
            bitmapToDisplay = imageDownloadTask.execute().get();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        }

        if (bitmapToDisplay != null) {
            notificationDisplayer.updateBuilder(builder, bitmapToDisplay);
        } else {
            // Without an image, the notification still goes out as text.
            notificationDisplayer.updateBuilder(builder, pushData.getMessage());
        }
        updateNotificationIntent(pContext, builder, pushData);
    }

    // Lets the app's handler adjust the builder before build(), then posts with the campaign id as
    // tag and the payload hash as id, the same pair processNotificationContentAction cancels.
    private static void updateNotificationIntent(final Context pContext, final NotificationCompat.Builder builder, final PushData pushData) {
        final int uniqueInt = pushData.hashCode();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(pContext);

        Hub.getMessageHandler().onPushMessageNotificationBuilding(pContext, builder, pushData.createFollowMessage());
        // Display notification
        notificationManager.notify(pushData.getIdentifier(), uniqueInt, builder.build());
    }

    // From Marshmallow on, the theme-aware overload is used; the older one is deprecated there.
    private static int getColor(final Context context, final int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(resId, context.getTheme());
        } else {
            return context.getResources().getColor(resId);
        }
    }
}
