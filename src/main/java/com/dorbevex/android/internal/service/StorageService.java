/*
 * Acts as a static facade that turns log and session events into Intents and processes them later
 * on a worker service. Each public *Intent method packs its arguments into extras under an action
 * string. It then sends the Intent to Foreground through startService while the app is in the
 * foreground, or enqueues it on Background otherwise. Both service classes call onCreate, which
 * fills the static database and campaign manager, and then onHandleIntent, which routes by action
 * to the private handlers. Because those handlers use the static database field, they depend on
 * onCreate having run first.
 */
package com.dorbevex.android.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.campaign.CampaignTriggerManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StorageService {

  private static final String TAG = DorbeVex.class.getName();
  /**
   * Assigned only in onCreate; every private handler dereferences it.
   */
  private static Database database;
  private static CampaignTriggerManager campaignTriggerManager;
  private static final String ACTION_LOG = "com.dorbevex.internal.storage.LOG";
  private static final String ACTION_ADD_SESSION = "com.dorbevex.internal.storage.ADD_SESSION";
  private static final String ACTION_CLOSE_SESSIONS = "com.dorbevex.internal.storage.CLOSE_SESSIONS";
  private static final String ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS = "com.dorbevex.internal.storage.UPDATE_USER_ID_FOR_SESSION_LOGS";

  /**
   * Extra keys shared by the builders and onHandleIntent; a long or int key that is absent is read
   * back as 0 by Bundle.
   */
  private static final String EXTRA_SESSION_LOCAL_ID = "com.dorbevex.internal.storage.SESSION_LOCAL_ID";
  private static final String EXTRA_LOG_TYPE = "com.dorbevex.internal.storage.LOG_TYPE";
  private static final String EXTRA_LOG_DATE = "com.dorbevex.internal.storage.DATE";
  private static final String EXTRA_LOG_NAME = "com.dorbevex.internal.storage.NAME";
  private static final String EXTRA_LOG_DETAILS = "com.dorbevex.internal.storage.DETAILS";
  private static final String EXTRA_USER_ID = "com.dorbevex.internal.storage.USER_ID";
  private static final String EXTRA_SESSION_START_DATE = "com.dorbevex.internal.storage.SESSION_START_DATE";

  /**
   * Runs each time a Foreground or Background instance is created, before any intent is handled.
   * It loads campaigns and registers their geofencing areas.
   */
  protected static void onCreate() {
    DorbeVex.init(Hub.getContext().getApplicationContext());
    database = Hub.getDatabase();
    campaignTriggerManager = CampaignTriggerManager.getInstance();
    campaignTriggerManager.loadCampaigns();
    Hub.getGeofencingLocationRegister().registerGeofences(Hub.getContext(), campaignTriggerManager.getAllGeofencingAreas());
    Hub.getGeofencingLocationRegister().registerGeofences(Hub.getContext(), campaignTriggerManager.getAllGeofencingAreas());
  }

  /**
   * Details are stored as their forStorage() string and omitted when null; user id and name are
   * put as given, including null.
   */
  public static void logIntent(long localSessionId, String userId, long date, int type, String name,
                               Details details) {

    Intent it = createIntent();
    it.setAction(ACTION_LOG);
    it.putExtra(EXTRA_SESSION_LOCAL_ID, localSessionId);
    it.putExtra(EXTRA_LOG_TYPE, type);
    it.putExtra(EXTRA_USER_ID, userId);
    it.putExtra(EXTRA_LOG_DATE, date);
    it.putExtra(EXTRA_LOG_NAME, name);
    if (details != null) {
      it.putExtra(EXTRA_LOG_DETAILS, details.forStorage());
    }
    startService(it);
  }


  public static void addSessionIntent(long localSessionId, long startDate) {
    Intent it = createIntent();
    it.setAction(ACTION_ADD_SESSION);
    it.putExtra(EXTRA_SESSION_LOCAL_ID, localSessionId);
    it.putExtra(EXTRA_SESSION_START_DATE, startDate);
    startService(it);
  }

  public static void closeSessionsIntent() {
    Intent it = createIntent();
    it.setAction(ACTION_CLOSE_SESSIONS);
    startService(it);
  }

  public static void updateUserIdForSessionLogsIntent(long localSessionId, String userId) {
    Intent it = createIntent();
    it.setAction(ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS);
    it.putExtra(EXTRA_SESSION_LOCAL_ID, localSessionId);
    it.putExtra(EXTRA_USER_ID, userId);
    startService(it);
  }

  /**
   * Log, add-session and update-user-id need non-null extras, while close-sessions needs none;
   * intents with an unknown action or missing extras are dropped silently.
   */
  protected static void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    Bundle extras = intent.getExtras();
    if (ACTION_LOG.equals(action) && extras != null) {
      long localSessionId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
      String userId = extras.getString(EXTRA_USER_ID);
      long date = extras.getLong(EXTRA_LOG_DATE);
      int type = extras.getInt(EXTRA_LOG_TYPE);
      String name = extras.getString(EXTRA_LOG_NAME);
      Details details = Details.buildFromFAJSON(extras.getString(EXTRA_LOG_DETAILS));
      log(localSessionId, userId, date, type, name, details);
    } else if (ACTION_ADD_SESSION.equals(action) && extras != null) {
      long localSessionId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
      long startDate = extras.getLong(EXTRA_SESSION_START_DATE);
      addSession(localSessionId, startDate);
    } else if (ACTION_CLOSE_SESSIONS.equals(action)) {
      closeSessions();
    } else if (ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS.equals(action) && extras != null) {
      long localSessionId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
      String userId = extras.getString(EXTRA_USER_ID);
      updateUserIdForSessionLogs(localSessionId, userId);
    }
  }

  /**
   * Builds a Log from the unpacked extras. An invalid log is dropped before any campaign
   * evaluation. A valid trigger log is evaluated against campaigns even when it has no session
   * (-1), but only a log with a session is stored and then followed by a pending-request signal.
   */
  private static void log(long localSessionId, String userId, long date, int type, String name,
                          Details details) {
    Log log = new Log();
    log.setLogType(type);
    log.setName(name);
    log.setDetails(details);
    log.setDate(new Date(date));
    log.setUserId(userId);
    log.setSessionLocalId(localSessionId);

    if (isValid(log)) {
      if (isTriggerLog(log)) {
        triggerOnLog(log);
      }

      if (localSessionId == -1) {
        Ln.w(TAG, "No session, discarding log \"" + name + "\"");
      } else {
        database.insertLog(log);
        // A stored start-session log counts as an app launch and resets per-session campaign
        // state.
        if ("FALogNameStartSession".equalsIgnoreCase(log.getName())) {
          Configuration.incrementAppLaunchCount();
          database.resetCampaignsForNewSession();
        }
        RequestService.pendingAddedIntent(false);
      }
    }
  }

  /**
   * Any log type other than 3 counts as a trigger; type 3 counts only for the four names listed.
   * Example: type 3 named "FALogNameStartSession" gives true, type 3 named "foo" gives false, type
   * 0 with any name gives true.
   */
  private static boolean isTriggerLog(Log log) {
    return log.getLogType() != 3
      || "FALogNameUserEnteredArea".equalsIgnoreCase(log.getName())
      || "FALogNameUserExitedArea".equalsIgnoreCase(log.getName())
      || "FALogNameStartSession".equalsIgnoreCase(log.getName())
      || "FALogNameDidReceiveTheCampaign".equalsIgnoreCase(log.getName());
  }

  /**
   * Reloads campaigns on every call. It then counts the event, collects triggered campaigns,
   * applies "unless" events and collects canceled campaigns, in that order, since each step reads
   * state the one before it changed.
   */
  private static void triggerOnLog(Log log) {
    Location lastKnownLocation = Hub.getFaLocationManager().getLocation();
    CampaignTriggerManager campaignTriggerManager = CampaignTriggerManager.getInstance();
    campaignTriggerManager.loadCampaigns();
    campaignTriggerManager.incrementEventCountForLog(log, lastKnownLocation);
    List<Campaign> triggeredCampaignList = campaignTriggerManager.processTriggeredCampaigns(lastKnownLocation, log.getName());
    campaignTriggerManager.trigUnlessEventForLog(log, lastKnownLocation);
    List<Campaign> canceledCampaignList = campaignTriggerManager.processCanceledCampaigns();
    // The copy must be made before removeAll, which mutates the triggered list. Example: triggered
    // {A,B} and canceled {B,C} give immediately canceled {B} and waiting {A}.
    List<Campaign> immediatelyCanceledCampaignList = new ArrayList<Campaign>(triggeredCampaignList);
    immediatelyCanceledCampaignList.retainAll(canceledCampaignList);
    triggeredCampaignList.removeAll(canceledCampaignList);
    CampaignService.addWaiting(triggeredCampaignList);
    for (Campaign campaign : immediatelyCanceledCampaignList) {
      // Every-time campaigns get their triggered flag cleared so they can fire again; each
      // campaign canceled on the same log is still marked viewed.
      if (campaign.isEveryTime()) {
        campaign.setTriggered(false);
      }
      database.markCampaignAsViewed(campaign);
    }
  }

  private static void addSession(long localSessionId, long startDate) {
    Session session = new Session();
    session.setLocalId(localSessionId);
    session.setStartDate(new Date(startDate));
    database.insertSession(session);
  }

  /**
   * Walks every stored session; null entries are reported and skipped, and only open sessions go
   * through closeSession.
   */
  private static void closeSessions() {
    Ln.d(TAG, "Closing all previous sessions");
    List<Session> sessions = database.getSessions();
    for (Session session: sessions) {
      if (session == null) {
        Ln.e(TAG, "Null session");
      } else if (!session.isClosed()) {
        Ln.d(TAG, "closing session : " + session);
        closeSession(session.getLocalId());
      } else {
        Ln.d(TAG, "session already closed, do nothing :" + session);
      }
    }
  }

  private static void updateUserIdForSessionLogs(long localSessionId, String userId) {
    database.updateLogUserIdForSession(userId, localSessionId);
  }

  /**
   * Rejects a null or empty name. It also rejects a name plus details longer than 60000 bytes, so
   * exactly 60000 passes. The labeled break skips the assignment, which leaves valid false.
   */
  private static boolean isValid(Log log) {
    boolean valid = false;
    String name = log.getName();
    if (TextUtils.isEmpty(name)) {
      Ln.e(TAG, "This log has a null or empty name, this should not happen, this log will not be saved.\n" + "Name : " + name);
    } else {
      logTooBig: {
        int MAX_LOG_NAME_PLUS_DETAIL_BYTES = 60000;
        if (log.getRawDataLength() > MAX_LOG_NAME_PLUS_DETAIL_BYTES) {
          String details = String.valueOf(log.getDetails());
          Ln.e(TAG, "This log is too big, name + details exceed current SDK limit : " +
            MAX_LOG_NAME_PLUS_DETAIL_BYTES + " Bytes \n" +
            "Name : " + name + "\n" +
            "Details : " + details);
          break logTooBig;
        }
        valid = true;
      }
    }
    return valid;
  }

  /**
   * The end-session log is written before the session is marked closed; zero or negative updated
   * rows are only logged.
   */
  private static void closeSession(long localSessionId) {
    updateEndDateAndUpdateLogs(localSessionId);

    int rows = database.markSessionClosed(localSessionId);
    if (rows <= 0) {
      Ln.e(TAG, "Failed to close session " + localSessionId + " : " + rows);
    }
  }

  /**
   * Loads the session's logs so hasEndSessionLog can inspect them. When none is an end-session
   * log, it sets the end date and writes one as a type 0 log with null user. That log goes through
   * log(), so it is validated, counts as a trigger log and is stored.
   */
  private static void updateEndDateAndUpdateLogs(long localSessionId) {
    Session session = database.getSession(localSessionId);
    if (session == null) {
      Ln.d(TAG, "update duration/end_date: no session with local id '" + localSessionId + "'");
    } else {
      List<Log> logs = database.getLogsForSession(localSessionId);
      session.setLogs(logs);
      if (!session.hasEndSessionLog()) {
        session.updateEndDate();
        log(localSessionId, null, session.getEndDate().getTime(), 0, Session.LOG_NAME_END_SESSION, null);
      }
    }
  }

  /**
   * Chooses the target component from the foreground state at the moment of the call.
   */
  private static Intent createIntent() {
    Intent intent;
    if (Hub.getForegroundStateMonitor().isForeground()) {
      intent = new Intent(Hub.getContext(), Foreground.class);
    } else {
      intent = new Intent(Hub.getContext(), Background.class);
    }
    return intent;
  }

  /**
   * Foreground state is read again here. Background work goes through JobIntentService's
   * enqueueWork instead of a plain startService call.
   */
  private static void startService(Intent intent) {
    if (Hub.getForegroundStateMonitor().isForeground()) {
      Hub.getContext().startService(intent);
    } else {
      Background.enqueueWork(Hub.getContext(), intent);
    }
  }

  /**
   * All background work shares job id 5555. Each intent is handed to onHandleWork on
   * JobIntentService's worker thread after onCreate has initialised the shared state.
   */
  public static class Background extends JobIntentService {
    private static final String TAG = "StorageService.Background";
    protected static final int JOB_ID = 5555;

    public static void enqueueWork(Context context, Intent work) {
      enqueueWork(context, Background.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
      super.onCreate();
      StorageService.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
      StorageService.onHandleIntent(intent);
    }
  }

  /**
   * IntentService processes queued intents one at a time on its own worker thread. The name passed
   * to super names that thread.
   */
  public static class Foreground extends IntentService {

    public Foreground() {
      super("StorageService.Foreground");
    }

    @Override
    public void onCreate() {
      super.onCreate();
      StorageService.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
      StorageService.onHandleIntent(intent);
    }
  }

}
