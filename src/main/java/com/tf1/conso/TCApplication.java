/*
 * Sets up the process once at start: keeps itself in a static field, builds the injection
 * component, starts the analytics libraries and registers itself for every activity's lifecycle.
 * The getters all delegate to the component, so they need onCreate to have run first. On each
 * resume and pause it reports to Adjust, and on resume it also calls back screens that implement
 * BecameVisibleListener.
 */
package com.tf1.conso;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adobe.mobile.Config;
import com.atinternet.tracker.Tracker;
import com.followanalytics.FollowAnalytics;
import com.squareup.picasso.Picasso;
import com.tf1.conso.dagger2.DaggerTCApplicationComponent;
import com.tf1.conso.dagger2.TCApplicationComponent;
import com.tf1.conso.dagger2.TCContextModule;
import com.tf1.conso.database.TCDatabaseManager;
import com.tf1.conso.global.TCFont;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.retrofit.TCAPIClient;

/**
 * The application: builds the component that holds the app's singletons, starts the analytics
 * libraries and tells a screen that implements BecameVisibleListener each time it comes to the
 * foreground.
 */
public class TCApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate runs; getInstance returns this field.
     */
    private static TCApplication mInstance;

    private TCApplicationComponent mComponent;

    /**
     * Implemented by screens that refresh or track each time they are shown again.
     */
    public interface BecameVisibleListener {
        void onBecameVisible();
    }

    public static TCApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Built right after the instance is set and before anything else, so the getters can serve
        // code that runs later.
        mComponent = DaggerTCApplicationComponent.builder().tCContextModule(new TCContextModule(this)).build();
        FollowAnalytics.init(this);
        Config.setContext(this);
        // The app token comes from string resources; sessions are then reported through the
        // onResume and onPause calls below.
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX));
        // Registered last, so every callback finds the libraries already started.
        registerActivityLifecycleCallbacks(this);
    }

    public TCSharedPreferences getPreferences() {
        return mComponent.getPreferences();
    }

    public TCAPIClient getAPIClient() {
        return mComponent.getAPIClient();
    }

    public Picasso getPicasso() {
        return mComponent.getPicasso();
    }

    public TCFont getFont() {
        return mComponent.getFont();
    }

    public TCDatabaseManager getDatabase() {
        return mComponent.getDatabase();
    }

    /**
     * The AT Internet tracker that the component's TCXitiTrack sets up.
     */
    public Tracker getTracker() {
        // The returned value is not kept; the call lets the component provide its TCXitiTrack
        // before the static tracker is read.
        mComponent.getTracker();
        return TCXitiTrack.getTracker();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
        // Only screens that opt in by implementing the interface are notified, each time they
        // resume.
        if (activity instanceof BecameVisibleListener) {
            ((BecameVisibleListener) activity).onBecameVisible();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
