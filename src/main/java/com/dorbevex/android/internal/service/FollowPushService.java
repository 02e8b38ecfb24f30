package com.dorbevex.android.internal.service;

import android.os.Bundle;
import android.util.Log;

import com.followanalytics.FollowAnalytics;
import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.ApiVersionChecker;
import com.dorbevex.android.internal.utils.Ln;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * FollowPushService is a {@link GcmListenerService} service which is listening to
 * messages received by google cloud messaging service.
 * If the received message is from FollowAnalytics, it is handed to DorbeVex.
 * <p>
 * Every received message is then forwarded to {@link #onPushMessageArrived(String, Bundle)}.
 * <p>
 * As {@link GcmListenerService} is a {@link android.app.Service}, it must be registered in your AndroidManifest.xml:
 * <pre>
 * {@code
 *
 * <service
 *   android:name="com.dorbevex.android.internal.service.FollowPushService"
 *   android:exported="false" >
 *       <intent-filter>
 *           <action android:name="com.google.android.c2dm.intent.RECEIVE" />
 *       </intent-filter>
 * </service>
 * }
 * </pre>
 */
public class FollowPushService extends GcmListenerService {

    /**
     * TAG is DorbeVex's simple name, so this service logs under the same tag as DorbeVex.
     */
    private static final String TAG = DorbeVex.class.getSimpleName();

    /**
     * Called when a new GCM message is received.
     * <p>
     * If the received message is from FollowAnalytics, it is handed to DorbeVex.
     * The message is then forwarded to {@link #onPushMessageArrived(String, Bundle)}.
     *
     * @param from Senders id.
     * @param data Data bundle containing message data as key/value pairs. For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // The SDK is initialised on every message, before isFollowAnalyticsPushData and
        // onPushReceived use it.
        FollowAnalytics.init(this);
        Ln.d(TAG, "onReceive(context with senderId:" + from + "Data " + data);
        // Without Google Play services support the FollowAnalytics check is skipped. Both branches
        // still forward every message to onPushMessageArrived.
        if (!ApiVersionChecker.supportGooglePlayService()) {
            onPushMessageArrived(from, data);
        } else {
            // data must be non-null here. pushData is null when the bundle has no "message" key,
            // and it is passed on as is.
            final String pushData = data.getString("message");
            if (FollowAnalytics.isFollowAnalyticsPushData(pushData)) {
                DorbeVex.onPushReceived(this, pushData);
            }
            // forward to GCM message arrived
            onPushMessageArrived(from, data);
        }
    }

    /**
     * Called when message is received in {@link FollowPushService}.
     *
     * @param senderId Senders id.
     * @param data     {@link Bundle} data containing push notification data as key/value pairs.
     */
    public void onPushMessageArrived(String senderId, Bundle data) {
        // Override this to receive every message. data is dereferenced, so a null bundle throws
        // here.
        Log.d(TAG, "Message arrived from: " + senderId + ", with contents: " + data.toString());
    }

}
