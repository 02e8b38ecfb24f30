package com.tf1.conso;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.Adjust;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of TCApplication (its "Test" + application name rule). A device
 * grants the manifest's normal permissions at install, which Robolectric leaves ungranted, and
 * starts each test's application in a fresh process, which Robolectric's shared statics are not:
 * both are done here before the app starts, so that Adjust starts as on a device.
 */
public class TestTCApplication extends TCApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        ReflectionHelpers.setStaticField(Adjust.class, "defaultInstance", null);
        super.onCreate();
    }
}
