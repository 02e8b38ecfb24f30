/*
 * Sends the SDK's queued data to its server and fetches campaigns, off the main thread. The static
 * entry points only decide how work starts: start hands an action intent straight to this service
 * when the app is in the foreground, or enqueues it on the nested Background job service
 * otherwise, and both paths end in handle, which dispatches on the action. sendPending runs its
 * stages in a fixed order (session ids, log batches, push token, attributes), and each stage
 * deletes or marks data only after the server accepts it, so a failure leaves everything for the
 * next run. The push token and its sent flag live in a private preferences file that setPushToken,
 * requestPushToken and sendPending all read or write. Both work methods are static synchronized on
 * the same class lock, so no two of them run at once.
 */
package com.dorbevex.android.internal.service;

import android.app.IntentService;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import com.dorbevex.android.R;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.network.RequestManager;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PrefsUtils;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the analytics server on a worker thread: sends the pending sessions, logs, push token and
 * attributes, and loads the campaigns. Started like StorageService: directly in the foreground, as queued work in the background.
 */
public class RequestService extends IntentService {

    /**
     * Broadcast when campaign loading ends, limited to this app's package.
     */
    public static final String ACTION_LOAD_CAMPAIGNS_FINISHED = "com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUEST_FINISHED";
    private static final String ACTION_SEND_PENDING = "com.dorbevex.internal.request.SEND_PENDING";
    private static final String ACTION_LOAD_CAMPAIGNS = "com.dorbevex.internal.request.LOAD_CAMPAIGNS";
    private static final String PREFS_NAME = "dorbevex_push_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_SENT = "sent";
    private static final String TAG = RequestService.class.getSimpleName();
    /**
     * Upper bound on unsent logs read per session for one request; a closed session that reaches
     * it is kept for a later run.
     */
    private static final int MAX_LOGS_PER_SESSION = 500;
    /**
     * Byte budget for one logs request: 512 * 1024 = 524288. Only the first session added may
     * exceed it on its own.
     */
    private static final int MAX_REQUEST_BYTES = 512 * 1024;

    public RequestService() {
        super("RequestService");
    }

    /**
     * Something waits to be sent. Without a network (unless forced) the sending waits for one.
     */
    public static void pendingAddedIntent(boolean force) {
        // Unless forced, no request starts without an active network; only the connectivity watch
        // is set up, with untilNetwork true.
        if (!force && !NetworkUtils.isActiveNetworkAvailable(Hub.getContext())) {
            scheduleNetworkStateJob(true);
        } else {
            // A plain startService from a background app is refused on Android 8 and later, hence
            // the queued path when the app is not in the foreground.
            start(ACTION_SEND_PENDING, Hub.getForegroundStateMonitor().isForeground());
        }
    }

    /**
     * Keeps the push token until the server has it.
     */
    public static void setPushToken(String token) {
        // A new token clears the sent flag, so the next sendPending posts it even if an earlier
        // token was already accepted.
        PrefsUtils.commitOrApply(tokenPrefs().edit().putString(KEY_TOKEN, token).putBoolean(KEY_TOKEN_SENT, false));
        pendingAddedIntent(false);
    }

    public static void loadCampaignsIntent(boolean foreground) {
        start(ACTION_LOAD_CAMPAIGNS, foreground);
    }

    /**
     * Has NetworkStateService watch the connectivity, at once or (untilNetwork) once a network is there.
     */
    public static void scheduleNetworkStateJob(boolean untilNetwork) {
        Context context = Hub.getContext();
        // From API 24 a job is scheduled; below that a CONNECTIVITY_ACTION receiver is registered,
        // guarded by NetworkStateService's flag so that repeated calls register it only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(untilNetwork ? NetworkStateJob.Type.Any.info() : NetworkStateJob.Type.None.info());
        } else if (!NetworkStateService.getStateRegisterReceiver()) {
            context.registerReceiver(Hub.getBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            NetworkStateService.setStateRegisterReceiver(true);
        }
    }

    private static void start(String action, boolean foreground) {
        Intent intent = new Intent(action);
        if (foreground) {
            Hub.getContext().startService(intent.setClass(Hub.getContext(), RequestService.class));
        } else {
            Background.enqueueWork(Hub.getContext(), intent.setClass(Hub.getContext(), Background.class));
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        handle(intent);
    }

    /**
     * Shared by the direct and the queued path; an action other than the two known ones does
     * nothing.
     */
    private static void handle(Intent intent) {
        if (ACTION_SEND_PENDING.equals(intent.getAction())) {
            sendPending();
        } else if (ACTION_LOAD_CAMPAIGNS.equals(intent.getAction())) {
            loadCampaigns();
        }
    }

    private static synchronized void sendPending() {
        RequestManager requestManager = new RequestManager();
        Database database = Hub.getDatabase();
        String faid = Configuration.getDorbeVexId();
        UrlManager urls = UrlManager.getInstance();

        // Each session without a server id gets one first. The first null id returns from the
        // whole method, so no logs, token or attributes go out this run, while ids already stored
        // stay stored.
        for (Session session : database.getSessionsWithoutSessionId()) {
            String sessionId = requestManager.getSessionId(faid, urls.getSessionURL(), RequestManager.getJsonConfiguration());
            if (sessionId == null) {
                return;
            }
            database.setSessionId(session.getLocalId(), sessionId);
        }

        List<Session> sessions = new ArrayList<>();
        int size = 0;
        // Builds one batch in database order. The size check runs before the empty-session skip
        // and never stops the first pick: sessions of 300, 200 and 100 KB give 300 KB, then 500 KB
        // (512000 <= 524288), and the third would reach 600 KB, so the loop stops and that session
        // waits. Open sessions with no unsent logs are left out.
        for (Session session : database.getSessions()) {
            session.setLogs(database.getNotSentLogsForSession(session.getLocalId(), MAX_LOGS_PER_SESSION));
            int sessionSize = RequestManager.getSessionByteSize(session);
            if (!sessions.isEmpty() && size + sessionSize > MAX_REQUEST_BYTES) {
                break;
            }
            if (!session.getLogs().isEmpty() || session.isClosed()) {
                sessions.add(session);
                size += sessionSize;
            }
        }
        // Nothing is marked or deleted unless the server accepts the whole batch; on failure the
        // same logs are read again next run.
        if (!sessions.isEmpty() && requestManager.sendLogsToServer(faid, urls.getLogsURL(), sessions)) {
            for (Session session : sessions) {
                for (Log log : session.getLogs()) {
                    database.markLogSent(log);
                }
                // Exactly 500 loaded logs means more may be waiting, so a closed session is
                // deleted only when fewer came back.
                if (session.isClosed() && session.getLogs().size() < MAX_LOGS_PER_SESSION) {
                    database.deleteSessionAndLogs(session);
                }
            }
        }

        SharedPreferences tokenPrefs = tokenPrefs();
        String token = tokenPrefs.getString(KEY_TOKEN, null);
        // With no stored token one is fetched now; requestPushToken stores it with the sent flag
        // false, or returns null and this stage is skipped.
        if (token == null) {
            token = requestPushToken(tokenPrefs);
        }
        // The flag turns true only after the server accepts the token; a refused or failed send
        // leaves it false for the next run.
        if (token != null && !tokenPrefs.getBoolean(KEY_TOKEN_SENT, false) && requestManager.sendNotificationToken(faid,
            urls.getNotificationTokenURL(), Configuration.getDeviceId(), token, Configuration.getBundleId(),
            Configuration.getPushAuthorization())) {
            PrefsUtils.commitOrApply(tokenPrefs.edit().putBoolean(KEY_TOKEN_SENT, true));
        }

        List<FAAttribute> attributes = database.getAttributes();
        if (!attributes.isEmpty()) {
            // The upload needs the subdomain first; if either call fails, the attributes stay in
            // the database for the next run.
            String subdomain = requestManager.getUrlSubdomain(faid, urls.getSubdomainURL());
            if (subdomain != null
                && requestManager.upload(faid, subdomain, urls.getAttributesURL(), attributes, Configuration.getSdkVersion())) {
                database.deleteAttributes(attributes);
            }
        }
    }

    /**
     * The device's token from the push service, kept to be sent; null if the service gave none.
     */
    private static String requestPushToken(SharedPreferences tokenPrefs) {
        Context context = Hub.getContext();
        try {
            // getToken blocks on the network, which is acceptable here because it runs only inside
            // sendPending on a worker thread.
            String token = InstanceID.getInstance(context).getToken(context.getString(R.string.dorbevex_push_sender_id), "GCM");
            PrefsUtils.commitOrApply(tokenPrefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_TOKEN_SENT, false));
            return token;
        } catch (IOException e) {
            Ln.e(TAG, "No push token", e);
            return null;
        }
    }

    /**
     * The private preferences file holding the token and its sent flag.
     */
    private static SharedPreferences tokenPrefs() {
        return Hub.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fetches the campaign list, stores it, fetches in-app content for the new entries, then
     * re-registers geofences and broadcasts the end.
     */
    private static synchronized void loadCampaigns() {
        Context context = Hub.getContext();
        RequestManager requestManager = new RequestManager();
        List<Campaign> campaigns = requestManager.getCampaigns(Configuration.getDorbeVexId(),
            UrlManager.getInstance().getCampaignsURL(), Configuration.getDeviceId(), Configuration.getLang(),
            Configuration.getBundleId());
        List<Campaign> added = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            // A -1 insert result means no new row, so that campaign is left out of the in-app
            // fetch.
            if (Hub.getDatabase().insertCampaign(campaign) != -1) {
                added.add(campaign);
            }
        }
        requestManager.getInApp(InAppCampaign.filter(added));
        Hub.getGeofencingLocationRegister().register(context);
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(ACTION_LOAD_CAMPAIGNS_FINISHED).setPackage(context.getPackageName()));
    }

    /**
     * Queued variant of the service, used when the app is not in the foreground; JobIntentService
     * runs the work as a job on Android 8 and later.
     */
    public static class Background extends JobIntentService {
        /**
         * Must differ from StorageService.Background's and the NetworkStateJob ids.
         */
        private static final int JOB_ID = 6666;

        /**
         * JOB_ID ties all queued work of this class to one job.
         */
        static void enqueueWork(Context context, Intent work) {
            enqueueWork(context, Background.class, JOB_ID, work);
        }

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            handle(intent);
        }
    }
}
