/*
 * Holds one session's local and server ids, its start date, its closed flag and its list of logs.
 * hasEndSessionLog looks for a log named FALogNameEndSession, and updateEndDate computes the end
 * date from the logs. getEndDate returns null until updateEndDate has run.
 */
package com.dorbevex.android.internal.object;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A run of the app in the foreground, with its logs. The server's session id comes later.
 */
public class Session {

    public static final String LOG_NAME_END_SESSION = "FALogNameEndSession";

    private long localId;
    private Date startDate;
    private Date endDate;
    private String sessionId;
    private boolean closed;
    private List<Log> logs = new ArrayList<>();

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public List<Log> getLogs() {
        return logs;
    }

    public void setLogs(List<Log> logs) {
        this.logs = logs;
    }

    public boolean hasEndSessionLog() {
        // Linear scan that returns true at the first log with the end-session name.
        for (Log log : logs) {
            if (LOG_NAME_END_SESSION.equals(log.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The session ends with its last log, or at its start when it has none.
     */
    public void updateEndDate() {
        // Starting from the start date means logs dated before it never move the end earlier. With
        // a start at 100 ms and logs at 50 and 300, the end is 300.
        endDate = startDate;
        for (Log log : logs) {
            if (log.getDate().after(endDate)) {
                endDate = log.getDate();
            }
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        // Shows the number of logs, not the logs themselves.
        return "Session{localId=" + localId + ", sessionId=" + sessionId + ", closed=" + closed + ", logs=" + logs.size() + "}";
    }
}
