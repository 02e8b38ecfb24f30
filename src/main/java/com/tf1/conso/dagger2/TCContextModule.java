/*
 * Holds the application Context and exposes it under the TCApplicationContext qualifier.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class TCContextModule {
    private final Context mContext;

    public TCContextModule(Context context) {
        // Keeping the application context rather than the argument means a passed Activity is not
        // held for the component's lifetime. A null argument throws here.
        mContext = context.getApplicationContext();
    }

    @Provides
    @TCApplicationContext
    @TCApplicationScope
    public Context context() {
        return mContext;
    }
}
