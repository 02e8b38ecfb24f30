/*
 * Builds the HTTP stack by combining a logging interceptor, an interceptor built from the app
 * preferences, and a disk cache under the app cache directory into one OkHttpClient. Each piece is
 * application-scoped, so every consumer of the client shares the same cache and interceptors.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.retrofit.TCEndpointInterceptor;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module(includes = {TCContextModule.class, TCPreferencesModule.class})
public class TCNetworkModule {

    // Read by the logger callback, so log lines carry the runtime class name.
    private String TAG = getClass().getSimpleName();

    @Provides
    @TCApplicationScope
    public HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor
                .Logger() {
            @Override
            public void log(String message) {
                TCDebugLog.d(TAG, message);
            }
        });

        // Level NONE passes traffic through without logging. BASIC, HEADERS or BODY would send
        // lines to TCDebugLog.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    @Provides
    @TCApplicationScope
    public TCEndpointInterceptor endpointInterceptor(TCSharedPreferences preferences) {
        return new TCEndpointInterceptor(preferences);
    }

    @Provides
    @TCApplicationScope
    public Cache cache(File cacheFile) {
        return new Cache(cacheFile, 10000000L); //Dix Megs
    }

    @Provides
    @TCApplicationScope
    public File cacheFile(@TCApplicationContext Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    @Provides
    @TCApplicationScope
    public OkHttpClient okHttpClient(HttpLoggingInterceptor loggingInterceptor, TCEndpointInterceptor
            endpointInterceptor, Cache cache) {
        // Application interceptors run in the order they are added, so logging sees each request
        // before the endpoint interceptor handles it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(endpointInterceptor)
                .cache(cache);

        return builder.build();
    }
}
