/*
 * Turns the current row of an Android database Cursor into model objects: logs, sessions,
 * campaigns, trigger configuration parts, geofencing areas, trigger events and inbox messages.
 * Each method reads columns by name at the cursor's current position and never moves or closes it,
 * so the caller positions the cursor and owns it. Integer flag columns become booleans, where any
 * value above zero is true. Timestamp columns are read as epoch milliseconds. Rows that keep a
 * JSON payload are parsed, and a parse failure yields null instead of an exception.
 */
package com.dorbevex.android.internal.storage;

import android.database.Cursor;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.inbox.FollowInboxManager;
import com.dorbevex.android.internal.inbox.FollowMessage;
import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerUnlessEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.Operator;
import com.dorbevex.android.internal.utils.Ln;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class StorageUtils {
	/**
	 * Log tag shared with the public DorbeVex class, so messages from here appear under the same
	 * tag.
	 */
	private static final String TAG = DorbeVex.class.getName();

	/**
	 * Builds a Log from a log row; every named column, including "_id", must be in the query's
	 * projection, since getColumnIndex gives -1 for an absent name and reading that index fails.
	 */
	static Log getLog(Cursor cursor) {
		Log log = new Log();
		log.setDate(new Date(cursor.getLong(cursor.getColumnIndex("log_date"))));

		String details = cursor.getString(cursor.getColumnIndex("log_details"));

		// A null details column leaves the log's details unset instead of parsing it.
		if (details != null) {
			log.setDetails(Details.buildFromFAJSON(details));
		}

		log.setName(cursor.getString(cursor.getColumnIndex("log_name")));
		log.setSessionLocalId(cursor.getLong(cursor.getColumnIndex("session_local_id")));
		log.setLogType(cursor.getInt(cursor.getColumnIndex("log_type")));
		log.setUserId(cursor.getString(cursor.getColumnIndex("log_user_id")));
		// Stored as an integer: for example 1 gives sent and 0 gives not sent.
		log.setSent(cursor.getInt(cursor.getColumnIndex("log_sent")) > 0);
		log.setDatabaseId(cursor.getLong(cursor.getColumnIndex("_id")));

		return log;
	}

	/**
	 * Builds a Session from its row; "closed" is an integer flag where anything above zero means
	 * closed.
	 */
	static Session getSession(Cursor cursor) {
		Session session = new Session();
		session.setLocalId(cursor.getLong(cursor.getColumnIndex("session_local_id")));
		session.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
		session.setClosed(cursor.getInt(cursor.getColumnIndex("closed")) > 0);
		session.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));

		return session;
	}

	/**
	 * Builds a campaign from the JSON in "content", then copies the row's columns onto it. It
	 * returns null when Campaign.createCampaign returns null for this identifier and type, or when
	 * the content is not valid JSON. In that case the JSONException is thrown before the
	 * assignment, so the logged failure still returns null.
	 */
	static Campaign getCampaign(Cursor cursor) {
		String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		Campaign incompleteCampaign = null;

		try {
			incompleteCampaign = Campaign.createCampaign(identifier, type, new JSONObject(content));

			if (incompleteCampaign == null) {
				return null;
			}

			// Row columns are applied only after the JSON-built campaign exists, so they replace
			// whatever the payload set for the same fields.
			incompleteCampaign.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
			incompleteCampaign.setHasTrigger(cursor.getInt(cursor.getColumnIndex("has_trigger")) > 0);
			incompleteCampaign.setName(cursor.getString(cursor.getColumnIndex("name")));
			incompleteCampaign.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
			incompleteCampaign.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("end_date"))));
			incompleteCampaign.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")) > 0);
			incompleteCampaign.setTriggered(cursor.getInt(cursor.getColumnIndex("triggered")) > 0);
			incompleteCampaign.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")) > 0);
			// Read from the "in_app_delay" column as a plain int with no unit conversion here.
			incompleteCampaign.setDelay(cursor.getInt(cursor.getColumnIndex("in_app_delay")));


		} catch (JSONException e) {
			Ln.e(TAG, "Unable to getCampaign");
		}

		return incompleteCampaign;
	}

	/**
	 * Builds a trigger configuration row; the stored "boolean_logic" text is mapped through
	 * BooleanLogic.fromString.
	 */
	static CampaignTriggerConf getTriggerConf(Cursor cursor) {
		CampaignTriggerConf campaignTriggerConf = new CampaignTriggerConf();
		campaignTriggerConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));

		String booleanLogic = cursor.getString(cursor.getColumnIndex("boolean_logic"));
		campaignTriggerConf.setBooleanLogic(BooleanLogic.fromString(booleanLogic));

		campaignTriggerConf.setEveryTime(cursor.getInt(cursor.getColumnIndex("every_time")) > 0);
		return campaignTriggerConf;
	}

	/**
	 * Builds a trigger row with only its id and boolean logic; its conditions are not read here.
	 */
	static CampaignTrigger getTrigger(Cursor cursor) {
		CampaignTrigger campaignTrigger = new CampaignTrigger();
		campaignTrigger.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));

		String booleanLogic = cursor.getString(cursor.getColumnIndex("boolean_logic"));
		campaignTrigger.setBooleanLogic(BooleanLogic.fromString(booleanLogic));

		return campaignTrigger;
	}

	/**
	 * Latitude and longitude are read as floats and the radius as an int, as stored in the row.
	 */
	static CampaignGeofencingArea getGeofencingArea(Cursor cursor) {
		CampaignGeofencingArea campaignGeofencingArea = new CampaignGeofencingArea();
		campaignGeofencingArea.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
		campaignGeofencingArea.setAreaId(cursor.getString(cursor.getColumnIndex("area_id")));
		campaignGeofencingArea.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
		campaignGeofencingArea.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
		campaignGeofencingArea.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
		return campaignGeofencingArea;
	}

	/**
	 * Same shape as getTrigger: id plus the "boolean_logic" text mapped to a BooleanLogic.
	 */
	static CampaignTriggerUnlessEvent getUnlessEvent(Cursor cursor) {
		CampaignTriggerUnlessEvent campaignTriggerUnlessEvent = new CampaignTriggerUnlessEvent();
		campaignTriggerUnlessEvent.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));

		String booleanLogic = cursor.getString(cursor.getColumnIndex("boolean_logic"));
		campaignTriggerUnlessEvent.setBooleanLogic(BooleanLogic.fromString(booleanLogic));

		return campaignTriggerUnlessEvent;
	}

	/**
	 * Builds an event condition: the event identifier, the threshold, the stored count and the
	 * comparison operator parsed from its text form.
	 */
	static CampaignTriggerEventConf getEventConf(Cursor cursor) {
		CampaignTriggerEventConf campaignTriggerEventConf = new CampaignTriggerEventConf();
		campaignTriggerEventConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
		campaignTriggerEventConf.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
		campaignTriggerEventConf.setThreshold(cursor.getInt(cursor.getColumnIndex("threshold")));
		campaignTriggerEventConf.setCount(cursor.getInt(cursor.getColumnIndex("count")));

		String operator = cursor.getString(cursor.getColumnIndex("operator"));
		campaignTriggerEventConf.setOperator(Operator.fromString(operator));

		return campaignTriggerEventConf;
	}

	/**
	 * Builds a trigger event; "detail_string" and "detail_hash" are copied as stored, and both
	 * flag columns use the above-zero rule.
	 */
	static CampaignTriggerEvent getEvent(Cursor cursor) {
		CampaignTriggerEvent campaignTriggerEvent = new CampaignTriggerEvent();
		campaignTriggerEvent.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
		campaignTriggerEvent.setName(cursor.getString(cursor.getColumnIndex("name")));
		campaignTriggerEvent.setUnlessEvent(cursor.getInt(cursor.getColumnIndex("is_unless_event")) > 0);
		campaignTriggerEvent.setType(cursor.getInt(cursor.getColumnIndex("type")));
		campaignTriggerEvent.setDetail(cursor.getString(cursor.getColumnIndex("detail_string")));
		campaignTriggerEvent.setHash(cursor.getString(cursor.getColumnIndex("detail_hash")));
		campaignTriggerEvent.setUnlessEventTriggered(cursor.getInt(cursor.getColumnIndex("unless_event_triggered")) > 0);
		return campaignTriggerEvent;
	}

    /**
     * Builds an inbox message from the JSON in "data". The id, received time and read flag come
     * from the row's own columns, not the payload. Any exception during parsing or creation is
     * printed and null is returned.
     */
    static FollowMessage getFollowPushMessage(Cursor cursor) {
        String rawData = cursor.getString(cursor.getColumnIndex("data"));
        String id = cursor.getString(cursor.getColumnIndex("id"));
        long receivedDateMilli = cursor.getLong(cursor.getColumnIndex("added_time"));
        // A state of 0 marks a message as read
        boolean isRead = (cursor.getLong(cursor.getColumnIndex("state")) == FollowInboxManager.STATE_READ);

        try {
            JSONObject json = new JSONObject(rawData);
            FollowMessage message = JsonUtils.create(json);
            // JsonUtils.create can give null, and that null is returned without the row metadata
            // applied.
            if (message != null) {
                message.setReceivedDate(new Date(receivedDateMilli));
                message.setId(id);
                message.setIsRead(isRead);
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
