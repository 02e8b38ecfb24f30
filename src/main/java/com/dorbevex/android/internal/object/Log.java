/*
 * Data holder for one recorded event: its type, name, date, details, user and sent flag, plus the
 * ids that tie it to its database row and to its session's local id. getRawDataLength measures the
 * UTF-8 byte size of the name and of the stored form of the details.
 */
package com.dorbevex.android.internal.object;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * One recorded event of a session.
 */
public class Log {

    private long databaseId;
    private int logType;
    private String name;
    private Date date;
    private long sessionLocalId;
    private Details details;
    private String userId;
    private boolean sent;

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getSessionLocalId() {
        return sessionLocalId;
    }

    public void setSessionLocalId(long sessionLocalId) {
        this.sessionLocalId = sessionLocalId;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Bytes of the name and the stored details together.
     */
    public int getRawDataLength() {
        Charset utf8 = Charset.forName("UTF-8");
        int length = name == null ? 0 : name.getBytes(utf8).length;
        // Counts the stored JSON form, quotes and escapes included. The name open (4 bytes) with
        // text details hi, stored as "hi" with its quotes (4 bytes), gives 8.
        return details == null ? length : length + details.forStorage().getBytes(utf8).length;
    }
}
