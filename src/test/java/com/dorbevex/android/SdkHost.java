package com.dorbevex.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbevex.android.internal.ForegroundStateMonitor;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.LogManager;
import com.dorbevex.android.internal.storage.Database;
import com.followanalytics.FollowAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the SDK under Robolectric, beside the stub analytics server.
 */
final class SdkHost {

    private SdkHost() {
    }

    /**
     * A fresh SDK on this test's application (the last test's left behind), started as the app starts it.
     */
    static Application start() {
        Application application = RuntimeEnvironment.getApplication();
        application.unregisterActivityLifecycleCallbacks(Hub.getForegroundStateMonitor());
        ReflectionHelpers.setStaticField(Hub.class, "context", null);
        ReflectionHelpers.setStaticField(Hub.class, "logManager", new LogManager());
        ReflectionHelpers.setStaticField(Hub.class, "foregroundStateMonitor", new ForegroundStateMonitor());
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        FollowAnalytics.init(application);
        return application;
    }

    /**
     * Runs the services the SDK started, one after the other as Android does, and the main thread's work,
     * until nothing is left.
     */
    @SuppressWarnings("unchecked")
    static void runServices() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        for (Intent intent; ; ) {
            shadowMainLooper().idle();
            if ((intent = shadowOf(application).getNextStartedService()) == null) {
                return;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent().destroy();
        }
    }

    /**
     * The rows of a query on the SDK's database, each as its columns joined by "|".
     */
    static List<String> rows(String sql) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dorbevex.db").getPath(), null,
            SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        db.close();
        return rows;
    }

    /**
     * What the stub analytics server stored of a kind.
     */
    static JSONArray stored(String kind) throws Exception {
        try (InputStream in = new URL("http://localhost:8089/analytics/stored/" + kind).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
        }
    }

    /**
     * The values of one key in what the server stored of a kind.
     */
    static List<String> stored(String kind, String key) throws Exception {
        JSONArray items = stored(kind);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            values.add(items.getJSONObject(i).optString(key, null));
        }
        return values;
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
