/*
 * Column name arrays, one per table, each listing the columns in the same order as the matching
 * CREATE TABLE statement in DataBaseHelper. The class is package-private and cannot be
 * instantiated, so only the storage code reads these arrays.
 */
package com.dorbevex.android.internal.storage;

/**
 * The columns of the SDK's tables.
 */
final class Contracts {

    /**
     * Private so the holder cannot be instantiated.
     */
    private Contracts() {
    }

    /**
     * Columns of the sessions table; session_id has no default, so it stays null until set.
     */
    static final class SessionEntry {
        static final String[] ALL_COLUMNS = {"_id", "session_local_id", "start_date", "closed", "session_id", "id_date"};
    }

    /**
     * Columns of the logs table; log_sent defaults to 0 in the schema.
     */
    static final class LogEntry {
        static final String[] ALL_COLUMNS = {"_id", "log_type", "log_name", "log_date", "session_local_id", "log_details",
            "log_user_id", "log_sent"};
    }

    /**
     * Columns of the campaigns table, where identifier is unique.
     */
    static final class CampaignEntry {
        static final String[] ALL_COLUMNS = {"_id", "identifier", "name", "has_trigger", "start_date", "end_date", "type",
            "content", "viewed", "triggered", "canceled", "in_app_delay"};
    }

    static final class CampaignTriggerConfEntry {
        static final String[] ALL_COLUMNS = {"_id", "campaign_identifier", "boolean_logic", "every_time"};
    }

    static final class CampaignTriggerEntry {
        static final String[] ALL_COLUMNS = {"_id", "trigger_conf_identifier", "campaign_identifier", "boolean_logic"};
    }

    static final class CampaignTriggerConfUnlessEventEntry {
        static final String[] ALL_COLUMNS = {"_id", "trigger_conf_identifier", "campaign_identifier", "boolean_logic"};
    }

    static final class CampaignGeofencingAreaEntry {
        static final String[] ALL_COLUMNS = {"_id", "trigger_conf_identifier", "campaign_identifier", "area_id", "longitude",
            "latitude", "radius"};
    }

    static final class CampaignEventConfEntry {
        static final String[] ALL_COLUMNS = {"_id", "trigger_identifier", "campaign_identifier", "identifier", "threshold",
            "count", "operator"};
    }

    static final class CampaignEventEntry {
        static final String[] ALL_COLUMNS = {"_id", "event_conf_identifier", "campaign_identifier", "name", "is_unless_event",
            "type", "detail_string", "detail_hash", "unless_event_triggered"};
    }

    /**
     * Columns of user_attribute, which has no _id column; its rows are unique by customer_id,
     * attribute_key, attribute_value and action_type.
     */
    static final class AttributeEntry {
        static final String[] ALL_COLUMNS = {"customer_id", "customer_id_type", "attribute_key", "attribute_value",
            "attribute_type", "action_type", "attribute_added_time"};
    }

    /**
     * Columns of fa_push_message; id is a plain text column, not a primary key.
     */
    static final class FollowPushMessageEntry {
        static final String[] ALL_COLUMNS = {"id", "type", "data", "added_time", "state"};
    }
}
