/*
 * Static registry for the SDK's single instances: the application context, the message handler,
 * the log manager, the foreground monitor, the network receiver, and the badge and location
 * managers. All but the context are created when the class loads; the context stays null until
 * DorbeVex.init sets it, and parts that read preferences or resources through getContext() cannot
 * work before then.
 */
package com.dorbevex.android.internal;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.listener.NetworkStateReceiver;
import com.dorbevex.android.internal.location.FaLocationManager;
import com.dorbevex.android.internal.location.GeofencingLocationRegister;
import com.dorbevex.android.internal.push.DefaultMessageHandler;
import com.dorbevex.android.internal.storage.Database;

/**
 * Holds the SDK's shared parts. The context is set by DorbeVex.init before any other part is used.
 */
public final class Hub {

    private static Context context;
    /**
     * The default handler until the app calls DorbeVex.setMessageHandler; the setter stores
     * whatever it gets.
     */
    private static MessageHandler messageHandler = new DefaultMessageHandler();
    private static LogManager logManager = new LogManager();
    private static ForegroundStateMonitor foregroundStateMonitor = new ForegroundStateMonitor();
    private static final BroadcastReceiver broadcastReceiver = new NetworkStateReceiver();
    private static final BadgeManager badgeManager = new BadgeManager();
    private static final GeofencingLocationRegister geofencingLocationRegister = new GeofencingLocationRegister();
    private static final FaLocationManager faLocationManager = new FaLocationManager();

    private Hub() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * DorbeVex.init passes the application context, which lives as long as the process, so holding
     * it statically does not keep an activity alive.
     */
    public static void setContext(Context pContext) {
        context = pContext;
    }

    /**
     * Delegates to Database's own single instance instead of holding a field.
     */
    public static Database getDatabase() {
        return Database.getInstance();
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    public static ForegroundStateMonitor getForegroundStateMonitor() {
        return foregroundStateMonitor;
    }

    public static BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public static MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public static void setMessageHandler(MessageHandler pMessageHandler) {
        messageHandler = pMessageHandler;
    }

    public static BadgeManager getBadgeManager() {
        return badgeManager;
    }

    public static GeofencingLocationRegister getGeofencingLocationRegister() {
        return geofencingLocationRegister;
    }

    public static FaLocationManager getFaLocationManager() {
        return faLocationManager;
    }
}
