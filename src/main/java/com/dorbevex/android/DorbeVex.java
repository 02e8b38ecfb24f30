package com.dorbevex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.view.BannerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's front door. The app starts it with {@link #init(Context)} from its Application's onCreate.
 */
public class DorbeVex {

    /**
     * Log type of the events the app records.
     */
    private static final int LOG_TYPE_EVENT = 1;

    protected DorbeVex() {
    }

    public enum Gender {
        MALE, FEMALE
    }

    /**
     * A message of the inbox: a received push or an in-app campaign.
     */
    public interface Message {
        String getId();

        boolean isRead();

        boolean isPush();

        boolean isInApp();

        Date getReceivedDate();

        String getTitle();

        String getBody();

        String getUrl();

        Map<String, String> getRawData();
    }

    /**
     * Starts the SDK once per application context: sessions follow the activities, pending data is sent and
     * the network is watched.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == Hub.getContext()) {
            return;
        }
        Hub.setContext(appContext);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(Hub.getForegroundStateMonitor());
        }
        RequestService.scheduleNetworkStateJob(false);
        RequestService.pendingAddedIntent(false);
    }

    public static Context getContext() {
        return Hub.getContext();
    }

    public static void logEvent(String name) {
        Hub.getLogManager().log(LOG_TYPE_EVENT, name, null);
    }

    public static void logEvent(String name, String details) {
        Hub.getLogManager().log(LOG_TYPE_EVENT, name, details == null ? null : new Details(details));
    }

    public static void logEvent(String name, Map<String, String> details) {
        Hub.getLogManager().log(LOG_TYPE_EVENT, name, details == null ? null : new Details(details));
    }

    /**
     * A null id goes back to an anonymous user.
     */
    public static void setUserId(String userId) {
        Hub.getLogManager().setUserId(userId);
    }

    /**
     * The device's new push token: it is sent to the server, now or when the network allows.
     */
    public static void setPushToken(String token) {
        RequestService.setPushToken(token);
    }

    public static boolean isFollowAnalyticsPushData(String data) {
        if (data == null) {
            return false;
        }
        try {
            return new JSONObject(data).has(PushData.KEY_IDENTIFIER);
        } catch (JSONException e) {
            return false;
        }
    }

    public static void onPushReceived(Context context, String data) {
        PushManager.processPushNotification(context, data, false);
    }

    public static void setMessageHandler(MessageHandler messageHandler) {
        Hub.setMessageHandler(messageHandler);
    }

    public static void showBanner(Activity activity) {
        BannerView.showBanner(activity);
    }

    /**
     * Attributes of the current user, stored and then uploaded with the logs.
     */
    public static class UserAttributes {

        public static void setFirstName(String firstName) {
            save("first_name", firstName, FAAttribute.Type.STRING);
        }

        public static void setLastName(String lastName) {
            save("last_name", lastName, FAAttribute.Type.STRING);
        }

        public static void setDateOfBirth(Date dateOfBirth) {
            save("date_of_birth", dateOfBirth == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateOfBirth),
                FAAttribute.Type.DATE);
        }

        public static void setGender(Gender gender) {
            save("gender", gender == null ? null : gender.name().toLowerCase(Locale.US), FAAttribute.Type.STRING);
        }

        public static void setString(String key, String value) {
            save(key, value, FAAttribute.Type.STRING);
        }

        /**
         * The attribute belongs to the user id when one is set, else to the device.
         */
        private static void save(String key, String value, FAAttribute.Type type) {
            String userId = Hub.getLogManager().getUserId();
            FAAttribute attribute = new FAAttribute();
            attribute.setCustomerId(userId == null ? Configuration.getDeviceId() : userId);
            attribute.setCustomerIdType(userId == null ? "device_id" : "user_id");
            attribute.setAttributeKey(key);
            attribute.setAttributeValue(value);
            attribute.setAttributeType(type.name());
            attribute.setActionType(Action.REPLACE.getAction());
            Hub.getDatabase().save(attribute);
            RequestService.pendingAddedIntent(false);
        }
    }
}
