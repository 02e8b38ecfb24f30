/*
 * Supplies one TCDatabaseManager per component, built from the qualified application Context.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.database.TCDatabaseManager;

import dagger.Module;
import dagger.Provides;

@Module(includes = TCContextModule.class)
public class TCDatabaseModule {

    @Provides
    @TCApplicationScope
    public TCDatabaseManager databaseManager(@TCApplicationContext Context context) {
        return new TCDatabaseManager(context);
    }
}
