/*
 * Supplies one TCXitiTrack per component, built from the qualified application Context.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCXitiTrack;

import dagger.Module;
import dagger.Provides;

@Module(includes = TCContextModule.class)
public class TCTrackerModule {

    @Provides
    @TCApplicationScope
    public TCXitiTrack getTracker(@TCApplicationContext Context context) {
        return new TCXitiTrack(context);
    }
}
