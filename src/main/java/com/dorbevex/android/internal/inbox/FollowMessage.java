/*
 * Plain holder of one inbox message behind the FollowAnalytics.Message interface: each getter
 * returns its field as set, with no checks or copies. PushData.createFollowMessage fills the
 * title, body, url and raw data. JsonUtils.create fills those and the push and in-app flags, and
 * JsonUtils.toJson writes the same six back, so the id, read flag and received date take no part
 * in that JSON form.
 */
package com.dorbevex.android.internal.inbox;

import com.followanalytics.FollowAnalytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A message kept in the inbox.
 */
public class FollowMessage implements FollowAnalytics.Message {

    private String id;
    private String title;
    private String body;
    private String url;
    /**
     * Starts as an empty map, so getRawData gives a non-null map until setRawData stores a
     * caller's map by reference, null included.
     */
    private Map<String, String> rawData = new HashMap<>();
    private boolean push;
    private boolean inApp;
    private boolean read;
    private Date receivedDate;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getRawData() {
        // Returns the live map, so changes made through it show in this message.
        return rawData;
    }

    public void setRawData(Map<String, String> rawData) {
        this.rawData = rawData;
    }

    @Override
    public boolean isPush() {
        return push;
    }

    public void setIsPush(boolean push) {
        this.push = push;
    }

    @Override
    public boolean isInApp() {
        return inApp;
    }

    public void setIsInApp(boolean inApp) {
        this.inApp = inApp;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    public void setIsRead(boolean read) {
        this.read = read;
    }

    @Override
    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }
}
