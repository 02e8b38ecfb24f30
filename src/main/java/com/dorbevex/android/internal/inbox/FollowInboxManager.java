package com.dorbevex.android.internal.inbox;

import com.followanalytics.FollowAnalytics;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;

import java.util.List;

/**
 * Class allowing to manage FollowPush campaigns
 *
 * @hide
 */
public class FollowInboxManager {

    /**
     * Declared unread state
     */
    public static final int STATE_UNREAD = -1;

    /**
     * Declared read state
     */
    public static final int STATE_READ = 0;

    /**
     * List of Notification (Push)
     */
    private static final String FILTER_TYPE_NOTIFICATION = "filter_notification";

    /**
     * List of In App Messages
     */
    private static final String FILTER_TYPE_IN_APP = "filter_in_app";

    /**
     * Get FollowPush Notification
     *
     * @return List<Message>
     */
    public static List<FollowAnalytics.Message> getPush() {
        return Hub.getDatabase().getFollowPushMessages(FILTER_TYPE_NOTIFICATION);
    }

    /**
     * Get FollowPush In App
     *
     * @return List<Message>
     */
    public static List<FollowAnalytics.Message> getInApp() {
        return Hub.getDatabase().getFollowPushMessages(FILTER_TYPE_IN_APP);
    }

    /**
     * Get FollowPush message by Id
     *
     * @param pushMessageId
     * @return FollowMessage
     */
    public static FollowMessage get(String pushMessageId) {
        return Hub.getDatabase().getFollowPushMessage(pushMessageId);
    }

    /**
     * Mark as read message
     *
     * @param identifiers
     */
    public static void markAsRead(String... identifiers) {
        // Null or empty identifiers are ignored, so the database is never called with an empty id
        // list.
        if (identifiers != null && identifiers.length != 0)
            Hub.getDatabase().markAsRead(STATE_READ, identifiers);
    }

    /**
     * Mark as unread message
     *
     * @param identifiers
     */
    public static void markAsUnread(String... identifiers) {
        // Unread goes through the same database markAsRead call as read; only the state value
        // differs (STATE_UNREAD -1, STATE_READ 0).
        if (identifiers != null && identifiers.length != 0)
            Hub.getDatabase().markAsRead(STATE_UNREAD, identifiers);
    }

    /**
     * Delete message
     *
     * @param identifiers
     */
    public static void delete(String... identifiers) {
        if (identifiers != null && identifiers.length != 0)
            Hub.getDatabase().deleteFollowMessage(identifiers);
    }

    /**
     * Save or not Follow Push according to the type in argument and configuration
     *
     * @param pushMessage
     */
    public static void save(FollowMessage pushMessage) {

        // Push is checked first, so a message that is both push and in-app is stored only under
        // the notification filter when push saving is on. If saving is off for its type, nothing
        // is stored. pushMessage must not be null.
        if (Configuration.shouldSaveMessagePush() && pushMessage.isPush()) {
            Hub.getDatabase().save(pushMessage, FILTER_TYPE_NOTIFICATION);
        } else if (Configuration.shouldSaveMessageInApp() && pushMessage.isInApp()) {
            Hub.getDatabase().save(pushMessage, FILTER_TYPE_IN_APP);
        }
    }
}
