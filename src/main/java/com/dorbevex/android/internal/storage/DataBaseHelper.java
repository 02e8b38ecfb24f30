/*
 * Opens the SDK's SQLite file and, when the file has no schema yet, creates all eleven tables by
 * running the statements in CREATE_TABLES in order. SQLiteOpenHelper decides when onCreate and
 * onUpgrade run by comparing DATABASE_VERSION with the version stored in the file.
 */
package com.dorbevex.android.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the SDK's tables.
 */
class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dorbevex.db";
    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when this number is higher than
     * the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Constraints live here: campaigns.identifier is UNIQUE, and user_attribute rejects a second
     * row with the same customer_id, attribute_key, attribute_value and action_type. The last two
     * tables declare no primary key, so SQLite's implicit rowid tells their rows apart. Several
     * flags are INTEGER columns defaulting to 0.
     */
    private static final String[] CREATE_TABLES = {
        "CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_local_id INTEGER, start_date INTEGER,"
            + " closed INTEGER DEFAULT 0, session_id TEXT, id_date INTEGER)",
        "CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_type INTEGER, log_name TEXT, log_date INTEGER,"
            + " session_local_id INTEGER, log_details TEXT, log_user_id TEXT, log_sent INTEGER DEFAULT 0)",
        "CREATE TABLE campaigns (_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT UNIQUE, name TEXT, has_trigger INTEGER,"
            + " start_date INTEGER, end_date INTEGER, type TEXT, content TEXT, viewed INTEGER DEFAULT 0,"
            + " triggered INTEGER DEFAULT 0, canceled INTEGER DEFAULT 0, in_app_delay INTEGER)",
        "CREATE TABLE triggers_confs (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_identifier TEXT, boolean_logic TEXT,"
            + " every_time INTEGER)",
        "CREATE TABLE triggers (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_conf_identifier INTEGER,"
            + " campaign_identifier TEXT, boolean_logic TEXT)",
        "CREATE TABLE unless_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_conf_identifier INTEGER,"
            + " campaign_identifier TEXT, boolean_logic TEXT)",
        "CREATE TABLE geofencing_areas (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_conf_identifier INTEGER,"
            + " campaign_identifier TEXT, area_id TEXT, longitude REAL, latitude REAL, radius INTEGER)",
        "CREATE TABLE event_conf (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_identifier INTEGER, campaign_identifier TEXT,"
            + " identifier TEXT, threshold INTEGER, count INTEGER, operator TEXT)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_conf_identifier INTEGER, campaign_identifier TEXT,"
            + " name TEXT, is_unless_event INTEGER, type INTEGER, detail_string TEXT, detail_hash TEXT,"
            + " unless_event_triggered INTEGER)",
        "CREATE TABLE user_attribute (customer_id TEXT, customer_id_type TEXT, attribute_key TEXT, attribute_value TEXT,"
            + " attribute_type TEXT, action_type TEXT, attribute_added_time INTEGER,"
            + " UNIQUE (customer_id, attribute_key, attribute_value, action_type))",
        "CREATE TABLE fa_push_message (id TEXT, type TEXT, data TEXT, added_time INTEGER, state INTEGER)"
    };

    DataBaseHelper(Context context) {
        // A null cursor factory selects the default cursors; the file is opened, and created if
        // needed, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // partly built schema.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
