/*
 * Makes Picasso download images through the shared OkHttpClient via an OkHttp3Downloader, so image
 * requests use the same interceptors and cache as API calls.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

@Module(includes = {TCContextModule.class, TCNetworkModule.class})
public class TCPicassoModule {
    @Provides
    @TCApplicationScope
    public Picasso picasso(@TCApplicationContext Context context, OkHttp3Downloader okHttp3Downloader) {
        // build returns a new Picasso on each call, and the scope keeps one per component.
        return new Picasso.Builder(context).downloader(okHttp3Downloader).build();
    }

    @Provides
    @TCApplicationScope
    public OkHttp3Downloader okHttp3Downloader(OkHttpClient okHttpClient) {
        return new OkHttp3Downloader(okHttpClient);
    }
}
