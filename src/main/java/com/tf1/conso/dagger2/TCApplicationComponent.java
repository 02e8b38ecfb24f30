/*
 * Declares what the rest of the app obtains from the object graph: six application-scoped services
 * backed by the listed modules.
 */
package com.tf1.conso.dagger2;

import com.squareup.picasso.Picasso;
import com.tf1.conso.database.TCDatabaseManager;
import com.tf1.conso.global.TCFont;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.retrofit.TCAPIClient;

import dagger.Component;

@TCApplicationScope
@Component(modules = {TCAPIClientModule.class, TCPicassoModule.class, TCPreferencesModule.class, TCFontModule
        .class, TCDatabaseModule.class, TCTrackerModule.class})
public interface TCApplicationComponent {
    Picasso getPicasso();

    TCAPIClient getAPIClient();

    TCSharedPreferences getPreferences();

    TCFont getFont();

    TCDatabaseManager getDatabase();

    TCXitiTrack getTracker();
}
