/*
 * Gathers device, app and SDK facts for the server from the Build fields, the resources and the
 * package manager, and keeps two values, a device id and a launch count, in its own
 * SharedPreferences. Every context-based lookup goes through Hub.getContext(), so those cannot
 * work before DorbeVex.init has set the context. Fixed SDK values are constants, while the app
 * key, the base URL and the inbox switches come from resources.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.dorbevex.android.R;
import com.dorbevex.android.internal.utils.PrefsUtils;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device, the app and the SDK, and the SDK's settings (res/values/dorbevex.xml).
 */
public final class Configuration {

    private static final String PREFS_NAME = "dorbevex_configuration";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_APP_LAUNCH_COUNT = "app_launch_count";
    private static final String SDK_VERSION = "1.0";
    private static final String SDK_PLATFORM = "android";
    private static final int SESSION_TIMEOUT_SECONDS = 120;
    private static final int REQUEST_RETRY_COUNT = 3;
    private static final int IN_APP_API_VERSION = 1;

    private Configuration() {
    }

    /**
     * Created on first use as a random UUID and stored, so the same id comes back on later runs
     * until the app's data is cleared; synchronized so two first callers cannot store different
     * ids.
     */
    public static synchronized String getDeviceId() {
        String deviceId = prefs().getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PrefsUtils.commitOrApply(prefs().edit().putString(KEY_DEVICE_ID, deviceId));
        }
        return deviceId;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Android reports 0 here when the country code is not known.
     */
    public static int getMcc() {
        return context().getResources().getConfiguration().mcc;
    }

    public static int getMnc() {
        return context().getResources().getConfiguration().mnc;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * True when an su binary exists at either of two common paths; this only checks whether those
     * files exist.
     */
    public static boolean isJailbroken() {
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    public static String getBundleId() {
        return context().getPackageName();
    }

    public static int getBuildNumber() {
        PackageInfo info = packageInfo();
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getBundleVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    public static String getInterfaceIdiom() {
        // Devices whose smallest width is at least 600dp count as tablets: 600 gives "tablet", 411
        // gives "phone".
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    /**
     * In seconds.
     */
    public static int getSessionTimeout() {
        // LogManager multiplies this by 1000, so 120 means a session ends after more than 120000
        // ms in the background.
        return SESSION_TIMEOUT_SECONDS;
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSdkPlatform() {
        return SDK_PLATFORM;
    }

    public static int getRequestRetryCount() {
        return REQUEST_RETRY_COUNT;
    }

    public static boolean isApplicationInDebug() {
        // Reads the debuggable flag of the host app's manifest info.
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceDensity() {
        return String.valueOf(context().getResources().getDisplayMetrics().densityDpi);
    }

    public static int getInAppAPIVersion() {
        return IN_APP_API_VERSION;
    }

    /**
     * The app key the server knows this app by.
     */
    public static String getDorbeVexId() {
        return context().getString(R.string.dorbevex_app_key);
    }

    /**
     * The analytics server's base URL.
     */
    static String getBaseUrl() {
        return context().getString(R.string.dorbevex_base_url);
    }

    public static synchronized void incrementAppLaunchCount() {
        // The read and the write happen under the class lock, so two launches counted at once each
        // add one.
        PrefsUtils.commitOrApply(prefs().edit().putInt(KEY_APP_LAUNCH_COUNT, prefs().getInt(KEY_APP_LAUNCH_COUNT, 0) + 1));
    }

    public static boolean getPushAuthorization() {
        // False when the user has turned off notifications for the app.
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /**
     * Takes its own context, unlike the other lookups, so it does not depend on Hub's context.
     */
    public static CharSequence getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean shouldSaveMessagePush() {
        // Read from a boolean resource, so the app can override the value in its own resources.
        return context().getResources().getBoolean(R.bool.dorbevex_inbox_saves_push);
    }

    public static boolean shouldSaveMessageInApp() {
        return context().getResources().getBoolean(R.bool.dorbevex_inbox_saves_in_app);
    }

    private static PackageInfo packageInfo() {
        try {
            // NameNotFoundException becomes null, which the callers turn into 0 or null.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Context context() {
        return Hub.getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
