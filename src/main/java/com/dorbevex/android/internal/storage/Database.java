package com.dorbevex.android.internal.storage;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;

import com.followanalytics.FollowAnalytics;
import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.inbox.FollowInboxManager;
import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerUnlessEvent;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Class providing methods to interact with the local database
 */
public class Database {


	private static final String TAG = DorbeVex.class.getName();

    /**
     * Single shared access point to the local SQLite tables for sessions, logs, campaigns with
     * their trigger data, user attributes and push messages.
     */
    private static Database instance = null;
	private DataBaseHelper mDatabaseHelper;

    private Database(Context context) {
        mDatabaseHelper = new DataBaseHelper(context);
    }


    /**
     * The instance is created lazily with the application context from DorbeVex.getContext().
     * The method is synchronized so that concurrent first calls still share one helper.
     */
    public static synchronized Database getInstance(){
        if (instance == null)
        {
            instance = new Database(DorbeVex.getContext());
        }
        return instance;
    }

    private synchronized DataBaseHelper getHelper(){
	    return mDatabaseHelper;
    }


	/**
	 * Insert a session in the database
	 *
	 * @param session The session to insert
	 */
	public void insertSession(Session session) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("start_date", session.getStartDate().getTime());
		values.put("session_local_id", session.getLocalId());
		values.put("closed", session.isClosed() ? 1 : 0);

		db.insert("sessions", null, values);
	}




	public int updateSession(Session session) {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();

		// An empty or null session id leaves values with no column. SQLiteDatabase.update does not
		// accept an empty ContentValues, so callers should pass a session whose id is set.
		if (!TextUtils.isEmpty(session.getSessionId())) {
			values.put("session_id", session.getSessionId());
		}

		String where = "session_local_id=?";
		String[] whereArgs = new String[]{String.valueOf(session.getLocalId())};

		return db.update("sessions", values, where, whereArgs);
	}

	/**
	 * Mark a session as closed
	 *
	 * @param session_local_id The local identifier of the session to mark as closed
	 * @return The number of rows updated in the database
	 */
	public int markSessionClosed(long session_local_id) {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("closed", 1);

		String where = "session_local_id=?";
		String[] whereArgs = new String[]{String.valueOf(session_local_id)};

		return db.update("sessions", values, where, whereArgs);
	}

	/**
	 * Retrieve all sessions stored in the database
	 *
	 * @return A list of stored sessions
	 */
	public List<Session> getSessions() {

		SQLiteDatabase db = getHelper().getWritableDatabase();

		String selection = "session_id IS NOT NULL AND session_id != ''";
		// Newest sessions come first.
		String sortOrder = "_id DESC";
		Cursor cursor = db.query("sessions", Contracts.SessionEntry.ALL_COLUMNS, selection, null, null, null,
			sortOrder);

		List<Session> sessions = getSessionListFromCursor(cursor);

		cursor.close();

		return sessions;
	}

	/**
	 * Retrieve all sessions with no session identifier
	 *
	 * @return A list of stored sessions
	 */
	public List<Session> getSessionsWithoutSessionId() {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		// A missing id is either NULL or an empty string. The empty args array matches the absence
		// of placeholders.
		String selection = "(session_id IS NULL OR session_id = '' )";
		String[] selectionArgs = {};
		String sortOrder = "_id DESC";

		Cursor cursor = db.query("sessions", Contracts.SessionEntry.ALL_COLUMNS, selection, selectionArgs, null, null,
			sortOrder);


		List<Session> sessions = getSessionListFromCursor(cursor);

		cursor.close();
		return sessions;
	}

	/**
	 * Return the number of closed sessions
	 *
	 * @return The number of rows in the sessions table with a closed value to true
	 */
	public int countClosedSessions() {

		SQLiteDatabase db = getHelper().getWritableDatabase();

		String selection = "closed=?";
		String[] selectionArgs = new String[]{Integer.toString(1)};

		Cursor cursor = db.query("sessions", Contracts.SessionEntry.ALL_COLUMNS, selection, selectionArgs, null,
			null, null);

		// The count is the number of rows returned by the cursor.
		int nbExpiredSessions = cursor.getCount();
		cursor.close();

		return nbExpiredSessions;

	}

	/**
	 * Convert a cursor containing sessions to a list of sessions
	 *
	 * @param cursor A cursor with session
	 * @return A list of sessions
	 */
	private List<Session> getSessionListFromCursor(Cursor cursor) {
		ArrayList<Session> sessions = new ArrayList<>();

		while (cursor.moveToNext()) {
			Session session = StorageUtils.getSession(cursor);
			sessions.add(session);
		}


		return sessions;
	}

	/**
	 * Retrieve a session with a given local identifier
	 *
	 * @param sessionLocalId The local identifier of the session to return
	 * @return The corresponding session
	 */
	public Session getSession(long sessionLocalId) {
		Session session = null;

		SQLiteDatabase db = getHelper().getWritableDatabase();

		String selection = "session_local_id=?";
		String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};

		Cursor cursor = db.query("sessions", Contracts.SessionEntry.ALL_COLUMNS, selection, selectionArgs, null,
			null, null);

		// Returns null when no session has this local id. Otherwise the first matching row is
		// used.
		if (cursor.moveToFirst()) {
			session = StorageUtils.getSession(cursor);
		}

		cursor.close();

		return session;
	}

	/**
	 * Set the session identifier and update ID date
	 *
	 * @param sessionLocalId The local identifier of the session to update
	 * @param sessionId      The remote identifier to set
	 */
	public void setSessionId(long sessionLocalId, String sessionId) {

		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		// id_date records, in epoch milliseconds, when the remote id was set.
		values.put("id_date", new Date().getTime());

		String where = "session_local_id=?";
		String[] whereArgs = new String[]{String.valueOf(sessionLocalId)};
		db.update("sessions", values, where, whereArgs);

	}

	/**
	 * Insert a log in the local database
	 *
	 * @param log The log to insert
	 */
	public void insertLog(Log log) {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("log_type", log.getLogType());
		values.put("log_name", log.getName());
		values.put("log_date", log.getDate().getTime());
		values.put("session_local_id", log.getSessionLocalId());

		// log_details stays NULL when the log has no details.
		if (log.getDetails() != null) {
			values.put("log_details", log.getDetails()
				.forStorage());
		}

		values.put("log_user_id", log.getUserId());
		values.put("log_sent", log.isSent() ? 1 : 0);

		db.insert("logs", null, values);

	}

	/**
	 * Update a user id for all logs corresponding to a given session
	 *
	 * @param userId         The user id to insert in logs
	 * @param sessionLocalId The local identifier of the session
	 */
	public void updateLogUserIdForSession(String userId, long sessionLocalId) {

		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("log_user_id", userId);

		String where = "session_local_id=?";
		String[] whereArgs = new String[]{String.valueOf(sessionLocalId)};
		// Every log of the session is updated, whether it has been sent or not.
		db.update("logs", values, where, whereArgs);
	}

	/**
	 * Mark a log as sent in the database
	 *
	 * @param log The log to mark as sent
	 */
	public void markLogSent(Log log) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("log_sent", 1);

		String where = "_id=?";
		// The match is on the row id, so the log must have been read from the table for
		// getDatabaseId() to point at its row.
		String[] whereArgs = new String[]{String.valueOf(log.getDatabaseId())};
		db.update("logs", values, where, whereArgs);

	}

	/**
	 * Retrieve all logs related to a given session
	 *
	 * @param sessionLocalId The local identifier of the session to retrieve logs from
	 * @return A list of logs matching the session
	 */
	public List<Log> getLogsForSession(long sessionLocalId) {

		ArrayList<Log> logs = new ArrayList<>();

		SQLiteDatabase db = getHelper().getWritableDatabase();
		String selection = "session_local_id=?";
		String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};
		// Ascending _id returns the logs in the order they were inserted.
		String sortOrder = "_id ASC";

		Cursor cursor = db.query("logs", Contracts.LogEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);
		while (cursor.moveToNext()) {
			Log log = StorageUtils.getLog(cursor);
			logs.add(log);
		}
		cursor.close();

		return logs;
	}

	/**
	 * Retrieve all logs related to a given session and not already dispatched
	 *
	 * @param sessionLocalId The local identifier of the session to retrieve logs from
	 * @param limit          The maximum number of logs to return
	 * @return A list of logs matching the session
	 */
	public List<Log> getNotSentLogsForSession(long sessionLocalId, int limit) {

		ArrayList<Log> logs = new ArrayList<>();

		SQLiteDatabase db = getHelper().getWritableDatabase();
		String selection = "log_sent=? AND session_local_id=?";
		String[] selectionArgs = new String[]{Integer.toString(0), String.valueOf(sessionLocalId)};
		String sortOrder = "_id ASC";

		Cursor cursor = db.query("logs", Contracts.LogEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);
		int i = 0;
		// The limit is applied while reading rather than in SQL. A limit of 0 or less returns an
		// empty list. Rows come oldest first, in _id order.
		while (cursor.moveToNext() && i < limit) {
			Log log = StorageUtils.getLog(cursor);
			logs.add(log);
			i++;
		}
		cursor.close();

		return logs;
	}

	/**
	 * Delete a session and all related logs from database
	 *
	 * @param session The session to delete
	 */
	public void deleteSessionAndLogs(Session session) {
		// Logs are removed even when the session row is kept because it is not closed yet.
		deleteSession(session.getLocalId());
		deleteLogs(session.getLocalId());
	}

	/**
	 * Delete a session with a given local identifier. Only sessions with a closed flag are deleted
	 *
	 * @param session_local_id The local identifier of the session to delete from the database
	 */
	private void deleteSession(long session_local_id) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		// Only closed sessions match, so an open session's row survives this call.
		String where = "session_local_id=? AND closed=1";
		String[] whereArgs = new String[]{String.valueOf(session_local_id)};
		db.delete("sessions", where, whereArgs);
	}

	/**
	 * Delete all logs related to a given session
	 *
	 * @param session_local_id The local identifier of the session to delete linked logs
	 */
	private void deleteLogs(long session_local_id) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		String where = "session_local_id=?";
		String[] whereArgs = new String[]{String.valueOf(session_local_id)};
		db.delete("logs", where, whereArgs);

	}


	/**
	 * Insert a campaign in the database
	 *
	 * @param campaign The campaign to insert
	 * @return The newly created row identifier
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public long insertCampaign(Campaign campaign) {
		long res = -1;
		// insertWithOnConflict only exists from API 8. On older systems nothing is stored and -1
		// is returned, the same value as a failed insert.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return res;
		}

		SQLiteDatabase db = getHelper().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("identifier", campaign.getIdentifier());
		values.put("name", campaign.getName());
		// A Boolean put into ContentValues is stored by SQLite as 1 or 0. The queries below filter
		// on has_trigger, viewed, triggered and canceled with "0" and "1", so these must stay
		// booleans or integers.
		values.put("has_trigger", campaign.hasTrigger());
		values.put("start_date", campaign.getStartDate().getTime());
		values.put("end_date", campaign.getEndDate().getTime());
		values.put("type", campaign.getCampaignType().getValue());
		values.put("content", campaign.getContent());
		values.put("viewed", false);
		values.put("triggered", false);
		values.put("canceled", false);
		values.put("in_app_delay", campaign.getDelay());
		try {
			// CONFLICT_ROLLBACK makes a conflicting row fail the insert rather than replace the
			// existing campaign. The exception is swallowed, so a duplicate leaves res at -1. In
			// that case no trigger conf and no inbox message are written.
			res = db.insertWithOnConflict("campaigns", null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
		} catch (SQLiteException e) {
			// A failed insert leaves the result at -1
		}


		if (res != -1) {

			// The inbox message is created only after the campaign row exists, so a duplicate
			// campaign does not add a second inbox entry.
			if (campaign.getTriggerConf() != null) {
				insertTriggerConf(db, campaign.getTriggerConf(), campaign.getIdentifier());
			}

			/*
			 * If the campaign provides a message, store it in the inbox as an in-app message
			 */
			FollowMessage message = campaign.createFollowMessage();
			if (message != null) {
				// This is string concatenation, not addition, because the identifier is a String.
				// For example, 1500000000000 and "abc" give "1500000000000abc". The time prefix
				// lets the same campaign produce a new inbox id each time it is inserted.
				String id = System.currentTimeMillis() + campaign.getIdentifier();
				message.setId(id);
				message.setIsInApp(true);
				FollowInboxManager.save(message);
			}
		}
		return res;
	}

	/**
	 * Insert a trigger conf in database related to a campaign
	 *
	 * @param db                 The database
	 * @param triggerConf        The trigger conf to insert
	 * @param campaignIdentifier The remote campaign identifier to link the trigger conf to
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void insertTriggerConf(SQLiteDatabase db, CampaignTriggerConf triggerConf, String campaignIdentifier) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("campaign_identifier", campaignIdentifier);

		if (triggerConf.getBooleanLogic() != null) {
			contentValues.put("boolean_logic", triggerConf.getBooleanLogic().getRepresentation());
		}
		// Stored as 1 or 0 like the other booleans.
		contentValues.put("every_time", triggerConf.isEveryTime());

		long res = -1;
		try {
			res = db.insertWithOnConflict("triggers_confs", null, contentValues, SQLiteDatabase.CONFLICT_ROLLBACK);
		} catch (SQLiteException e) {
			// A failed insert leaves the result at -1
		}

		// Children are written only when the trigger conf row exists, because its row id is their
		// trigger_conf_identifier. If it fails, nothing below it is stored for this campaign.
		if (res != -1) {
			if (triggerConf.getCampaignTriggers() != null) {
				for (CampaignTrigger trigger : triggerConf.getCampaignTriggers()) {
					insertTrigger(db, trigger, res, campaignIdentifier);
				}
			}
			CampaignTriggerUnlessEvent unlessEvent = triggerConf.getUnlessEvent();
			if (unlessEvent != null) {
				insertUnlessEvent(db, unlessEvent, res, campaignIdentifier);
			}

			if (triggerConf.getGeofencingAreas() != null) {
				for (CampaignGeofencingArea geofencingArea : triggerConf.getGeofencingAreas()) {
					insertGeofencingArea(db, geofencingArea, res, campaignIdentifier);
				}
			}
		}

	}

	/**
	 * Insert a trigger in the database
	 *
	 * @param db                        The database
	 * @param trigger                   The trigger to insert
	 * @param triggerConfIdentifier     The local identifier of the trigger conf to link the trigger to
	 * @param campaignRemoteIdentifier  The remote campaign identifier to link the trigger to
	 */
	private void insertTrigger(SQLiteDatabase db, CampaignTrigger trigger, long triggerConfIdentifier, String campaignRemoteIdentifier) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("trigger_conf_identifier", triggerConfIdentifier);
		contentValues.put("campaign_identifier", campaignRemoteIdentifier);

		if (trigger.getBooleanLogic() != null) {
			contentValues.put("boolean_logic", trigger.getBooleanLogic().getRepresentation());
		}

		// The row id returned here becomes trigger_identifier for the event confs. Event confs are
		// skipped when the insert fails and -1 is returned.
		long res = db.insert("triggers", null, contentValues);

		if (res != -1) {
			if (trigger.getEventConfs() != null) {
				for (CampaignTriggerEventConf eventConf : trigger.getEventConfs()) {
					insertEventConf(db, eventConf, res, campaignRemoteIdentifier);
				}
			}
		}
	}

	/**
	 * Insert an unless event in the database
	 *
	 * @param db                    The database
	 * @param unlessEvent           The unless event to insert
	 * @param triggerConfIdentifier The local identifier of the trigger conf to link the unless event to
	 * @param campaignIdentifier    The remote campaign identifier to link the unless event to
	 */
	private void insertUnlessEvent(SQLiteDatabase db, CampaignTriggerUnlessEvent unlessEvent, long triggerConfIdentifier, String campaignIdentifier) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("trigger_conf_identifier", triggerConfIdentifier);
		contentValues.put("campaign_identifier", campaignIdentifier);
		if (unlessEvent.getBooleanLogic() != null) {
			contentValues.put("boolean_logic", unlessEvent.getBooleanLogic().getRepresentation());
		}

		// The row id is reused as event_conf_identifier for the events of this unless event. That
		// is why is_unless_event is needed to tell those events apart when they are read.
		long res = db.insert("unless_event", null, contentValues);

		if (res != -1) {
			if (unlessEvent.getEvents() != null) {
				for (CampaignTriggerEvent event : unlessEvent.getEvents()) {
					insertEvent(db, event, res, campaignIdentifier);
				}
			}
		}
	}

	/**
	 * Insert a geofencing area in the database
	 *
	 * @param db                    The database
	 * @param geofencingArea        The geofencing area to insert
	 * @param triggerConfIdentifier The local identifier of the trigger conf to link the geofencing area to
	 * @param campaignIdentifier    The remote campaign identifier to link the geofencing area to
	 */
	private void insertGeofencingArea(SQLiteDatabase db, CampaignGeofencingArea geofencingArea, long triggerConfIdentifier, String campaignIdentifier) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("trigger_conf_identifier", triggerConfIdentifier);
		contentValues.put("campaign_identifier", campaignIdentifier);

		contentValues.put("area_id", geofencingArea.getAreaId());
		contentValues.put("longitude", geofencingArea.getLongitude());
		contentValues.put("latitude", geofencingArea.getLatitude());
		contentValues.put("radius", geofencingArea.getRadius());

		db.insert("geofencing_areas", null, contentValues);
	}

	/**
	 * Insert an event conf in the database
	 *
	 * @param db                    The database
	 * @param eventConf             The event conf to insert
	 * @param triggerIdentifier     The local identifier of the trigger to link the event conf to
	 * @param campaignIdentifier    The remote campaign identifier to link the event conf to
	 */
	private void insertEventConf(SQLiteDatabase db, CampaignTriggerEventConf eventConf, long triggerIdentifier, String campaignIdentifier) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("trigger_identifier", triggerIdentifier);
		contentValues.put("campaign_identifier", campaignIdentifier);
		contentValues.put("identifier", eventConf.getIdentifier());
		contentValues.put("threshold", eventConf.getThreshold());
		contentValues.put("count", eventConf.getCount());
		// getOperator() is dereferenced without a check, so an event conf must always carry an
		// operator.
		contentValues.put("operator", eventConf.getOperator().getRepresentation());

		// The row id links the single event of this conf through event_conf_identifier.
		long res = db.insert("event_conf", null, contentValues);
		if (res != -1) {
			if (eventConf.getEvent() != null) {
				insertEvent(db, eventConf.getEvent(), res, campaignIdentifier);
			}
		}
	}

	/**
	 * Insert an event in the database
	 *
	 * @param db                    The database
	 * @param event                 The event to insert
	 * @param eventConfIdentifier   The local identifier of the event conf to link the event to
	 * @param campaignIdentifier    The remote campaign identifier to link the event to
	 */
	private void insertEvent(SQLiteDatabase db, CampaignTriggerEvent event, long eventConfIdentifier, String campaignIdentifier) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("event_conf_identifier", eventConfIdentifier);
		contentValues.put("campaign_identifier", campaignIdentifier);
		contentValues.put("name", event.getName());
		// This flag is what readers use to tell the two owners apart. Events under an event conf
		// and events under an unless event share the event_conf_identifier column, yet those ids
		// come from two different tables and can collide. So an event inside an unless event must
		// report isUnlessEvent() true, or getEventsForUnlessEvent will never read it back.
		contentValues.put("is_unless_event", event.isUnlessEvent());
		contentValues.put("type", event.getType());
		contentValues.put("detail_string", event.getDetail());
		contentValues.put("detail_hash", event.getHash());
		contentValues.put("unless_event_triggered", event.isUnlessEventTriggered());
		db.insert("events", null, contentValues);
	}

	/**
	 * Save a user attribute
	 *
	 * @param attribute The attribute to save
	 */
	public void save(final FAAttribute attribute) {
		try {
			Ln.d("IN_APP_CAMPAIGN", "Save Attributes  : " + attribute);
			SQLiteDatabase db = getHelper().getWritableDatabase();
			final ContentValues contentValues = new ContentValues();

			contentValues.put("customer_id", attribute.getCustomerId());
			contentValues.put("customer_id_type", attribute.getCustomerIdType());
			Object value = attribute.getAttributeValue();
			if (value == null) {
				// The cast selects the put(String, String) overload, because a bare null matches
				// several overloads. The column is stored as SQL NULL. Any other value is stored
				// as its String form and read back as a String by getAttributes.
				contentValues.put("attribute_value", (String) null);
			} else {
				contentValues.put("attribute_value", String.valueOf(attribute.getAttributeValue()));
			}
			// The enum name is stored so that setAttributeType(String) can restore it in
			// getAttributes.
			contentValues.put("attribute_type", attribute.getAttributeType().name());
			contentValues.put("attribute_key", attribute.getAttributeKey());
			contentValues.put("action_type", attribute.getActionType());
			contentValues.put("attribute_added_time", System.currentTimeMillis());
			// For an attribute that is not set, rows with the same key, customer and action are
			// deleted before the new row goes in. Any failure, a constraint violation included, is
			// caught and only logged, so the caller never learns that the save failed.
			if (!attribute.isSet()) {
				deleteAttribute(attribute);
			}
			db.insertOrThrow("user_attribute", null, contentValues);
		} catch (Throwable throwable) {
			Ln.w(TAG, "Cannot save duplicate attributes" + attribute);
		}
	}


	/**
	 * Save a message with a given type
	 *
	 * @param pushMessage The message to save
	 * @param type        The type of the message
	 */
	public void save(final FollowMessage pushMessage, String type) {
			SQLiteDatabase db = getHelper().getWritableDatabase();
			final ContentValues contentValues = new ContentValues();

			contentValues.put("id", pushMessage.getId());
			contentValues.put("type", type);

			JSONObject jsonObj = JsonUtils.toJson(pushMessage);
        if (jsonObj != null) {
            contentValues.put("data", jsonObj.toString());
        }
			contentValues.put("added_time", System.currentTimeMillis());
			// New messages start in state -1 until markAsRead stores another value.
			contentValues.put("state", FollowInboxManager.STATE_UNREAD);

			// Unlike the attribute save, an insert failure is not caught and reaches the caller.
			// The data column stays NULL when the message cannot be turned into JSON.
			db.insertOrThrow("fa_push_message", null, contentValues);
	}

	/**
	 * Retrieve the oldest stored attributes, at most 450 of them
	 *
	 * @return A list of attributes
	 */
	public List<FAAttribute> getAttributes() {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		List<FAAttribute> attributes = new ArrayList<>();
		// At most 450 attributes are returned, oldest first by the time they were added. Later
		// ones wait for a following call.
		Cursor cursor = db.query("user_attribute", Contracts.AttributeEntry.ALL_COLUMNS, null, null, null, null,
			"attribute_added_time ASC", String.valueOf(450));

		while (cursor.moveToNext()) {
			FAAttribute attribute = new FAAttribute();
			attribute.setCustomerId(cursor.getString(cursor.getColumnIndex("customer_id")));
			attribute.setCustomerIdType(cursor.getString(cursor.getColumnIndex("customer_id_type")));
			attribute.setAttributeKey(cursor.getString(cursor.getColumnIndex("attribute_key")));
			attribute.setAttributeValue(cursor.getString(cursor.getColumnIndex("attribute_value")));
			attribute.setActionType(cursor.getString(cursor.getColumnIndex("action_type")));
			attribute.setAttributeType(cursor.getString(cursor.getColumnIndex("attribute_type")));
			attribute.setAddedTime(cursor.getLong(cursor.getColumnIndex("attribute_added_time")));
			attributes.add(attribute);
		}
		cursor.close();
		return attributes;
	}

	public List<FollowAnalytics.Message> getFollowPushMessages(String type) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		String selection = "type = ? ";
		String[] selectionArgs = {String.valueOf(type)};
		List<FollowAnalytics.Message> pushMessages = new ArrayList<>();
		Cursor cursor = db.query("fa_push_message", Contracts.FollowPushMessageEntry.ALL_COLUMNS, selection, selectionArgs, null, null,
			"added_time ASC", null);

		while (cursor.moveToNext()) {
			FollowAnalytics.Message pushMessage = StorageUtils.getFollowPushMessage(cursor);
			if (pushMessage != null) {
				pushMessages.add(pushMessage);
			}
		}
		cursor.close();
		return pushMessages;
	}

	public FollowMessage getFollowPushMessage(String id) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		String selection = "id = ? ";
		String[] selectionArgs = {String.valueOf(id)};
		FollowMessage pushMessage = null;
		Cursor cursor = db.query("fa_push_message", Contracts.FollowPushMessageEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null);

		// Only the first message with this id is returned, or null when there is none.
		if (cursor.moveToNext()) {
			pushMessage = StorageUtils.getFollowPushMessage(cursor);
		}
		cursor.close();
		return pushMessage;
	}

	/**
	 * Update the viewed, triggered and canceled flags of a campaign
	 *
	 * @param campaign The campaign to update
	 * @return The number of rows updated
	 */
	public int updateCampaign(Campaign campaign) {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("viewed", campaign.isViewed());
		values.put("triggered", campaign.isTriggered());
		values.put("canceled", campaign.isCanceled());

		String where = "_id=?";
		final String[] whereArgs = new String[]{String.valueOf(campaign.getDatabaseId())};

		return db.update("campaigns", values, where, whereArgs);
	}

	/**
	 * Reset the triggered and canceled flags of all campaigns to false.
	 */
	public void resetCampaignsForNewSession() {
		SQLiteDatabase db = getHelper().getWritableDatabase();

		final ContentValues values = new ContentValues();
		// The flags are reset on every campaign. viewed is left untouched, so viewed campaigns
		// stay hidden.
		values.put("triggered", false);
		values.put("canceled", false);
		db.update("campaigns", values, null, null);
	}

	/**
	 * Mark a campaign as viewed
	 *
	 * @param campaign The campaign to mark as viewed
	 */
	public void markCampaignAsViewed(Campaign campaign) {
		// Every-time campaigns are never left as viewed. Their flags and trigger counters are
		// reset so they can fire again. Other campaigns are marked viewed and their trigger data
		// is deleted for good. A zero row count means campaign.getDatabaseId() matched no row, and
		// only a log is written.
		if (campaign.isEveryTime()) {
			campaign.setViewed(false);
			campaign.setCanceled(false);
			int nbRows = updateCampaign(campaign);
			if (nbRows == 0) {
				Ln.e(TAG, "Every time Campaign " + campaign.getIdentifier() + " cannot be reset");
			} else {
				Ln.d(TAG, "Every time Campaign " + campaign.getIdentifier() + " reset");
				resetCampaignTriggers(campaign);
			}
		} else {
			campaign.setViewed(true);
			int nbRows = updateCampaign(campaign);
			if (nbRows == 0) {
				Ln.e(TAG, "Campaign " + campaign.getIdentifier() + " cannot be marked as viewed");
			} else {
				Ln.d(TAG, "Campaign " + campaign.getIdentifier() + " mark as viewed");
				deleteCampaignTriggers(campaign);
			}
		}
	}

	/**
	 * Update an event conf in the database
	 *
	 * @param eventConf The event conf to update
	 * @return The number of rows updated
	 */
	public int updateCampaignEventConf(CampaignTriggerEventConf eventConf) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("count", eventConf.getCount());
		String where = "_id=?";
		String[] whereArgs = new String[]{String.valueOf(eventConf.getDatabaseId())};
		// Only the counter is written. The other event conf fields are left as they were stored.
		return db.update("event_conf", values, where, whereArgs);
	}

	/**
	 * Update an event in the database
	 *
	 * @param event The event to update
	 * @return The number of rows updated
	 */
	public int updateCampaignEvent(CampaignTriggerEvent event) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("unless_event_triggered", event.isUnlessEventTriggered());
		String where = "_id=?";
		String[] whereArgs = new String[]{String.valueOf(event.getDatabaseId())};
		// Only the triggered flag of the unless event is written.
		return db.update("events", values, where, whereArgs);
	}

	/**
	 * Retrieve a campaign  with a given identifier
	 *
	 * @param campaignId The identifier of the campaign
	 * @return The corresponding campaign
	 */
	public Campaign getCampaign(String campaignId) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "identifier = ?";
		String[] selectionArgs = new String[]{campaignId};

		Cursor cursor = db.query("campaigns", Contracts.CampaignEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null, "1");

		Campaign campaign = null;

		if (cursor.moveToFirst()) {
			campaign = StorageUtils.getCampaign(cursor);
		} else {
			Ln.d(TAG, "Cannot retrieve campaign : " + campaignId);
		}

		cursor.close();

		// The trigger conf is looked up for every campaign found here, whatever hasTrigger says.
		// It stays null when no triggers_confs row exists.
		if (campaign != null) {
			CampaignTriggerConf triggerConf = getTriggerConfForCampaign(campaign);
			campaign.setTriggerConf(triggerConf);
		}

		return campaign;
	}

	/**
	 * Retrieve all current campaigns that have not been viewed
	 *
	 * @return The list of current campaigns
	 */
	public List<Campaign> getCurrentCampaigns() {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		// The same instant is bound to both bounds, so a campaign is current when start_date <=
		// now <= end_date, both ends inclusive. Dates are compared in epoch milliseconds, as
		// insertCampaign writes them.
		String selection = "start_date <= ? AND end_date >= ? AND viewed = 0";
		String now = Long.toString(new Date().getTime());
		String[] selectionArgs = new String[]{now, now};

		String sortOrder = "_id DESC";
		Cursor cursor = db.query("campaigns", Contracts.CampaignEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);

		List<Campaign> campaigns = getCampaignListFromCursor(cursor);

		cursor.close();

		return campaigns;
	}

	/**
	 * Retrieve all campaigns with trigger / without trigger
	 *
	 * @param withTrigger true if we want campaigns with trigger only false otherwise
	 * @return The list of campaigns with trigger / without trigger
	 */
	public List<Campaign> getCurrentCampaigns(boolean withTrigger) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "start_date <= ? AND end_date >= ? AND viewed = 0 AND has_trigger = ?";
		String now = Long.toString(new Date().getTime());
		String[] selectionArgs = new String[]{now, now, withTrigger ? "1" : "0"};

		String sortOrder = "_id DESC";
		Cursor cursor = db.query("campaigns", Contracts.CampaignEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);

		List<Campaign> campaigns = getCampaignListFromCursor(cursor);

		cursor.close();

		// Trigger data is loaded only for the triggered list. Campaigns without triggers are
		// returned with no trigger conf set.
		if (withTrigger) {
			for (Campaign campaign : campaigns) {
				CampaignTriggerConf triggerConf = getTriggerConfForCampaign(campaign);
				campaign.setTriggerConf(triggerConf);
			}
		}
		return campaigns;
	}

	/**
	 * Retrieve a campaign with a given id
	 *
	 * @param campaignId The id of the campaign
	 * @return The corresponding campaign, or null if none is found
	 */
	public Campaign getCampaign(long campaignId) {
		Campaign campaign = null;

		SQLiteDatabase db = getHelper().getReadableDatabase();

		String selection = "_id == ?";

		String[] selectionArgs = new String[]{Long.toString(campaignId)};
		String sortOrder = "_id DESC";
		Cursor cursor = db.query("campaigns", Contracts.CampaignEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder, "1");

		if (cursor.moveToFirst()) {
			campaign = StorageUtils.getCampaign(cursor);
		}

		cursor.close();

		// Unlike the lookup by remote identifier, this one loads the trigger conf only for
		// campaigns flagged with a trigger.
		if (campaign != null && campaign.hasTrigger()) {
			CampaignTriggerConf triggerConf = getTriggerConfForCampaign(campaign);
			campaign.setTriggerConf(triggerConf);
		}

		return campaign;
	}

	/**
	 * Transform a cursor to a List of campaign
	 *
	 * @param cursor The cursor to loop through
	 * @return An list of campaign generated from the cursor
	 */
	private List<Campaign> getCampaignListFromCursor(Cursor cursor) {
		ArrayList<Campaign> campaigns = new ArrayList<>();
		while (cursor.moveToNext()) {
			Campaign campaign = StorageUtils.getCampaign(cursor);
			// Rows that StorageUtils cannot turn into a campaign are left out of the list.
			if (campaign != null) {
				campaigns.add(campaign);
			}
		}
		return campaigns;
	}

	/**
	 * Retrieve the trigger conf with a given campaign remote identifier
	 *
	 * @param campaign The campaign to retrieve the trigger conf from
	 * @return The trigger conf for the campaign
	 */
	private CampaignTriggerConf getTriggerConfForCampaign(Campaign campaign) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "campaign_identifier = ?";
		String[] selectionArgs = new String[]{campaign.getIdentifier()};
		Cursor cursor = db.query("triggers_confs", Contracts.CampaignTriggerConfEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null,
			"1");

		CampaignTriggerConf triggerConf = null;
		// Only the first trigger conf row for the campaign is used, because the query is limited
		// to one row.
		if (cursor.moveToFirst()) {
			triggerConf = StorageUtils.getTriggerConf(cursor);
		} else {
			Ln.d(TAG, "Cannot retrieve trigger conf for campaign : " + campaign.getIdentifier());
		}

		cursor.close();

		if (triggerConf != null) {

			List<CampaignTrigger> triggers = getTriggersForTriggerConf(campaign, triggerConf);
			triggerConf.setCampaignTriggers(triggers);

			List<CampaignGeofencingArea> geofencingAreas = getGeofencingAreaForTriggerConf(triggerConf);
			triggerConf.setGeofencingAreas(geofencingAreas);

			CampaignTriggerUnlessEvent unlessEvent = getUnlessEventForTriggerConf(triggerConf);
			triggerConf.setUnlessEvent(unlessEvent);
		}

		return triggerConf;
	}

	/**
	 * Retrieve campaign trigger for a given trigger conf
	 *
	 * @param campaign    The campaign the trigger conf is associated with
	 * @param triggerConf The trigger conf
	 * @return A list of campaign trigger
	 */
	private List<CampaignTrigger> getTriggersForTriggerConf(Campaign campaign, CampaignTriggerConf triggerConf) {

		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "trigger_conf_identifier = ?";
		String[] selectionArgs = new String[]{String.valueOf(triggerConf.getDatabaseId())};
		Cursor cursor = db.query("triggers", Contracts.CampaignTriggerEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null);

		List<CampaignTrigger> triggers = getTriggerListFromCursor(cursor);
		cursor.close();

		for (CampaignTrigger trigger : triggers) {
			List<CampaignTriggerEventConf> eventConfs = getEventConfsForTrigger(campaign, trigger);
			trigger.setEventConfs(eventConfs);
		}
		return triggers;
	}

	/**
	 * Retrieve campaign geofencing area for a given trigger conf
	 *
	 * @param triggerConf The trigger conf
	 * @return A list of campaign geofencing area
	 */
	private List<CampaignGeofencingArea> getGeofencingAreaForTriggerConf(CampaignTriggerConf triggerConf) {

		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "trigger_conf_identifier = ?";
		String[] selectionArgs = new String[]{String.valueOf(triggerConf.getDatabaseId())};
		Cursor cursor = db.query("geofencing_areas", Contracts.CampaignGeofencingAreaEntry.ALL_COLUMNS, selection, selectionArgs, null, null,
			null);

		List<CampaignGeofencingArea> geofencingAreas = getGeofencingAreaListFromCursor(cursor);
		cursor.close();

		return geofencingAreas;
	}

	/**
	 * Transform cursor to a list of campaign geofencing area
	 *
	 * @param cursor A cursor with rows containing campaign geofencing area
	 * @return A list of campaign geofencing area
	 */
	private List<CampaignGeofencingArea> getGeofencingAreaListFromCursor(Cursor cursor) {
		ArrayList<CampaignGeofencingArea> geofencingAreas = new ArrayList<>();
		while (cursor.moveToNext()) {
			CampaignGeofencingArea geofencingArea = StorageUtils.getGeofencingArea(cursor);
			geofencingAreas.add(geofencingArea);
		}
		return geofencingAreas;
	}

	/**
	 * Retrieve campaign unless event for a given trigger conf
	 *
	 * @param triggerConf The trigger conf
	 * @return The unless event of the trigger conf, or null if none is found
	 */
	private CampaignTriggerUnlessEvent getUnlessEventForTriggerConf(CampaignTriggerConf triggerConf) {


		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "trigger_conf_identifier = ?";
		String[] selectionArgs = new String[]{String.valueOf(triggerConf.getDatabaseId())};
		Cursor cursor = db.query("unless_event", Contracts.CampaignTriggerConfUnlessEventEntry.ALL_COLUMNS, selection, selectionArgs,
			null, null, null);

		CampaignTriggerUnlessEvent unlessEvent = null;
		// At most the first unless event of the trigger conf is loaded. Null is returned when
		// there is none.
		if (cursor.moveToFirst()) {
			unlessEvent = StorageUtils.getUnlessEvent(cursor);
			List<CampaignTriggerEvent> events = getEventsForUnlessEvent(unlessEvent);
			unlessEvent.setEvents(events);
		}
		cursor.close();

		return unlessEvent;
	}

	/**
	 * Transform a cursor to a list of campaign trigger
	 *
	 * @param cursor The cursor to read campaign trigger from
	 * @return A list of campaign trigger
	 */
	private List<CampaignTrigger> getTriggerListFromCursor(Cursor cursor) {
		ArrayList<CampaignTrigger> triggers = new ArrayList<>();

		while (cursor.moveToNext()) {
			CampaignTrigger trigger = StorageUtils.getTrigger(cursor);
			triggers.add(trigger);
		}

		return triggers;
	}

	/**
	 * Retrieve event conf for a given trigger
	 *
	 * @param campaign The trigger campaign
	 * @param trigger  The trigger to retrieve event conf from
	 * @return A list of event conf
	 */
	private List<CampaignTriggerEventConf> getEventConfsForTrigger(Campaign campaign, CampaignTrigger trigger) {

		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "trigger_identifier = ?";
		String[] selectionArgs = new String[]{String.valueOf(trigger.getDatabaseId())};
		Cursor cursor = db.query("event_conf", Contracts.CampaignEventConfEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null);

		List<CampaignTriggerEventConf> eventConfs = getEventConfListFromCursor(cursor);
		cursor.close();

		for (CampaignTriggerEventConf eventConf : eventConfs) {
			CampaignTriggerEvent event = getEventForEventConf(campaign, eventConf);
			eventConf.setEvent(event);
		}
		return eventConfs;
	}

	/**
	 * Convert a cursor to a list of event conf
	 *
	 * @param cursor The cursor to loop through
	 * @return A list of event conf
	 */
	private List<CampaignTriggerEventConf> getEventConfListFromCursor(Cursor cursor) {
		ArrayList<CampaignTriggerEventConf> eventConfs = new ArrayList<>();
		while (cursor.moveToNext()) {
			CampaignTriggerEventConf eventConf = StorageUtils.getEventConf(cursor);
			eventConfs.add(eventConf);
		}
		return eventConfs;
	}

	/**
	 * Retrieve an event for a given event conf
	 *
	 * @param campaign  The campaign linked to the event conf
	 * @param eventConf The event conf to retrieve event from
	 * @return The corresponding event
	 */
	private CampaignTriggerEvent getEventForEventConf(Campaign campaign, CampaignTriggerEventConf eventConf) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "event_conf_identifier = ? AND is_unless_event = ?";
		// The "0" keeps out unless-event rows whose unless_event id happens to equal this event
		// conf id. Only the first matching row is used.
		String[] selectionArgs = new String[]{String.valueOf(eventConf.getDatabaseId()), String.valueOf(0)};
		Cursor cursor = db.query("events", Contracts.CampaignEventEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null, "1");


		CampaignTriggerEvent event = null;
		if (cursor.moveToFirst()) {
			event = StorageUtils.getEvent(cursor);
			// The event gets a reference back to its campaign. Unless events loaded by
			// getEventsForUnlessEvent do not get one here.
			event.setCampaign(campaign);
		} else {
			Ln.d(TAG, "Cannot retrieve event for event conf : " + eventConf.getDatabaseId());
		}

		cursor.close();

		return event;
	}

	public String getTriggerEventName(String detail_string) {
		String res = null;
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "detail_string =  ? ";
		String[] selectionArgs = new String[]{detail_string};
		Cursor cursor = db.query("events", Contracts.CampaignEventEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null, "1");

		if (cursor.moveToFirst()) {
			// Returns the name of the first event with this detail, or null when none matches.
			res = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();

		return res;
	}

	/**
	 * Retrieve events for a given unless event
	 *
	 * @param unlessEvent The unless event to retrieve events from
	 * @return A list of unless events
	 */
	private List<CampaignTriggerEvent> getEventsForUnlessEvent(CampaignTriggerUnlessEvent unlessEvent) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "event_conf_identifier = ? AND is_unless_event = ?";
		// The "1" keeps out event-conf rows whose event_conf id happens to equal this unless_event
		// id.
		String[] selectionArgs = new String[]{String.valueOf(unlessEvent.getDatabaseId()), String.valueOf(1)};
		Cursor cursor = db.query("events", Contracts.CampaignEventEntry.ALL_COLUMNS, selection, selectionArgs, null, null, null);

		List<CampaignTriggerEvent> events = getEventListFromCursor(cursor);
		cursor.close();

		return events;
	}

	/**
	 * Map a cursor with campaign trigger event
	 *
	 * @param cursor The cursor to loop through
	 * @return The list of campaign trigger events
	 */
	private List<CampaignTriggerEvent> getEventListFromCursor(Cursor cursor) {
		ArrayList<CampaignTriggerEvent> events = new ArrayList<>();

		while (cursor.moveToNext()) {
			CampaignTriggerEvent event = StorageUtils.getEvent(cursor);
			events.add(event);
		}

		return events;
	}

	/**
	 * Delete trigger conf, triggers, unless event, event confs, events and geofencing areas for a given campaign
	 *
	 * @param campaign The campaign to remove trigger data from
	 */
	public void deleteCampaignTriggers(Campaign campaign) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		String whereArgs[] = new String[]{String.valueOf(campaign.getIdentifier())};
		int deletedRows = 0;
		// Every row in the trigger tables carries the remote campaign identifier, so each table is
		// cleared directly and the order does not matter. The viewed template is forgotten only
		// when at least one row across the six tables was removed.
		deletedRows += db.delete("triggers_confs", "campaign_identifier=?", whereArgs);
		deletedRows += db.delete("unless_event", "campaign_identifier=?", whereArgs);
		deletedRows += db.delete("triggers", "campaign_identifier=?", whereArgs);
		deletedRows += db.delete("event_conf", "campaign_identifier=?", whereArgs);
		deletedRows += db.delete("events", "campaign_identifier=?", whereArgs);
		deletedRows += db.delete("geofencing_areas", "campaign_identifier=?", whereArgs);
		if (deletedRows > 0) {
			InAppTemplateManager.deleteCampaignViewed(campaign.getIdentifier());
		}
	}

	/**
	 * Reset event conf counts and unless event triggered flags for a given campaign
	 *
	 * @param campaign The campaign to reset trigger data from
	 */
	private void resetCampaignTriggers(Campaign campaign) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		String selectionArgs[] = new String[]{String.valueOf(campaign.getIdentifier())};

		ContentValues eventValues = new ContentValues();
		eventValues.put("count", 0);
		final String eventSelection = "campaign_identifier=?";

		db.update("event_conf", eventValues, eventSelection, selectionArgs);

		ContentValues unlessEventValues = new ContentValues();
		// This clears the flag on every event of the campaign, not only on unless events. Event
		// confs get their count set back to 0 above.
		unlessEventValues.put("unless_event_triggered", 0);
		final String unlessEventSelection = "campaign_identifier=?";

		db.update("events", unlessEventValues, unlessEventSelection, selectionArgs);

	}

	/**
	 * Delete the given attributes from database
	 *
	 * @param attributes The attributes to delete
	 */
	public void deleteAttributes(List<FAAttribute> attributes) {
		for (FAAttribute attribute : attributes) {
			deleteAttribute(attribute);
		}
	}

	public synchronized void clearAttributes() {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		db.delete("user_attribute", null, null);
	}

	private void deleteAttribute(FAAttribute attribute) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		// Matches on key, customer and action only, so all values stored under that combination
		// are removed.
		String where = "attribute_key = ? and  customer_id = ? and  action_type =  ?   ";

		String[] whereArgs = new String[]{attribute.getAttributeKey(), attribute.getCustomerId(), attribute.getActionType()};

		db.delete("user_attribute", where, whereArgs);
	}

	public void deleteAttribute(String key, String userId) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		// Without an action, this removes every row for the key and customer, whatever the action.
		String where = "attribute_key = ? and  customer_id = ?   ";

		String[] whereArgs = new String[]{key, userId};

		db.delete("user_attribute", where, whereArgs);
	}

	public void deleteAttribute(String key, String userId, Action action) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		String where = "attribute_key = ? and  customer_id = ? and  action_type =  ?   ";

		String[] whereArgs = new String[]{key, userId, action.getAction()};

		db.delete("user_attribute", where, whereArgs);
	}

	public void deleteAttribute(String key, String userId, Action action, String value) {

		SQLiteDatabase db = getHelper().getWritableDatabase();
		// Only the row whose stored string value equals value is removed.
		String where = "attribute_key = ? and  customer_id = ? and  attribute_value = ? and  action_type =  ?   ";

		String[] whereArgs = new String[]{key, userId, value, action.getAction()};

		db.delete("user_attribute", where, whereArgs);
	}


	public List<InAppCampaign> loadInAppCampaigns() {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		// Unlike getCurrentCampaigns, start_date is not checked here. In-app template campaigns
		// that have not started yet but have not ended are therefore loaded too.
		String selection = "type  =  ? AND end_date >= ? AND viewed = 0";
		String now = Long.toString(new Date().getTime());
		// "faiatemplate" is compared with the stored type column, which insertCampaign fills from
		// getCampaignType().getValue().
		String[] selectionArgs = new String[]{"faiatemplate", now};

		String sortOrder = "_id DESC";
		Cursor cursor = db.query("campaigns", Contracts.CampaignEntry.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);
		List<Campaign> campaigns = getCampaignListFromCursor(cursor);
		cursor.close();
		return InAppCampaign.filter(campaigns);
	}

	public void markAsRead(int state, String... ids) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("state", state);
		String selection = "id = ? ";

		// Each id is updated on its own. With no ids nothing changes. Every listed message
		// receives the same state.
		for (String id : ids) {
			String[] selectionArgs = {String.valueOf(id)};
			db.update("fa_push_message", contentValues, selection, selectionArgs);
		}
	}

	public void deleteFollowMessage(String... ids) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		String selection = "id = ? ";

		// Each id is deleted on its own. With no ids nothing is deleted.
		for (String id : ids) {
			String[] selectionArgs = {String.valueOf(id)};
			db.delete("fa_push_message", selection, selectionArgs);
		}
	}
}
