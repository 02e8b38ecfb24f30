/*
 * Supplies one TCSharedPreferences per component from the application Context. The endpoint
 * interceptor and getPreferences receive this same instance.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCSharedPreferences;

import dagger.Module;
import dagger.Provides;

@Module(includes = TCContextModule.class)
public class TCPreferencesModule {

    @Provides
    @TCApplicationScope
    public TCSharedPreferences sharedPreferences(@TCApplicationContext Context context) {
        return new TCSharedPreferences(context);
    }
}
