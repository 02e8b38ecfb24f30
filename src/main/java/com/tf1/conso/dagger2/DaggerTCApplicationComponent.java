/*
 * Assembles the application-wide object graph. The Builder collects module instances and supplies
 * a default for every module except the context module. The constructor then wires each binding as
 * a factory wrapped in DoubleCheck, so each object is created at most once per component, on its
 * first request. Factories receive other providers rather than instances, so initialize builds
 * nothing itself. The first getPicasso call, for example, pulls the context, preferences, endpoint
 * interceptor, cache file, cache, logging interceptor, OkHttp client and downloader in dependency
 * order.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.tf1.conso.database.TCDatabaseManager;
import com.tf1.conso.global.TCFont;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.retrofit.TCEndpointInterceptor;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Each provider field is assigned once in initialize and caches its object after the first get.
 * Reading objects only through these providers keeps one instance per component.
 */
public final class DaggerTCApplicationComponent implements TCApplicationComponent {
  private Provider<TCAPIClient> apiClientProvider;

  private Provider<File> cacheFileProvider;

  private Provider<Cache> cacheProvider;

  private Provider<Context> contextProvider;

  private Provider<TCDatabaseManager> databaseManagerProvider;

  private Provider<TCEndpointInterceptor> endpointInterceptorProvider;

  private Provider<TCFont> fontManagerProvider;

  private Provider<TCXitiTrack> getTrackerProvider;

  private Provider<Gson> gsonProvider;

  private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private Provider<OkHttp3Downloader> okHttp3DownloaderProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Picasso> picassoProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<TCSharedPreferences> sharedPreferencesProvider;

  /**
   * Private, so instances come only from Builder.build, which has already made every module field
   * non-null before initialize reads them.
   */
  private DaggerTCApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * The order of assignments matters. Each factory keeps the provider references it receives at
   * this moment, so its dependencies must already be assigned. For example, contextProvider comes
   * first because the preferences, cache file, Picasso, font, database and tracker factories all
   * take it.
   */
  private void initialize(final Builder builder) {  

    this.contextProvider = DoubleCheck.provider(TCContextModule_ContextFactory.create(builder.tCContextModule));

    this.loggingInterceptorProvider = DoubleCheck.provider(TCNetworkModule_LoggingInterceptorFactory.create(builder.tCNetworkModule));

    this.sharedPreferencesProvider = DoubleCheck.provider(TCPreferencesModule_SharedPreferencesFactory.create(builder.tCPreferencesModule, contextProvider));

    this.endpointInterceptorProvider = DoubleCheck.provider(TCNetworkModule_EndpointInterceptorFactory.create(builder.tCNetworkModule, sharedPreferencesProvider));

    this.cacheFileProvider = DoubleCheck.provider(TCNetworkModule_CacheFileFactory.create(builder.tCNetworkModule, contextProvider));

    this.cacheProvider = DoubleCheck.provider(TCNetworkModule_CacheFactory.create(builder.tCNetworkModule, cacheFileProvider));

    // The first get here also creates the logging interceptor, the endpoint interceptor with the
    // preferences behind it, and the disk cache.
    this.okHttpClientProvider = DoubleCheck.provider(TCNetworkModule_OkHttpClientFactory.create(builder.tCNetworkModule, loggingInterceptorProvider, endpointInterceptorProvider, cacheProvider));

    this.okHttp3DownloaderProvider = DoubleCheck.provider(TCPicassoModule_OkHttp3DownloaderFactory.create(builder.tCPicassoModule, okHttpClientProvider));

    this.picassoProvider = DoubleCheck.provider(TCPicassoModule_PicassoFactory.create(builder.tCPicassoModule, contextProvider, okHttp3DownloaderProvider));

    this.gsonProvider = DoubleCheck.provider(TCAPIClientModule_GsonFactory.create(builder.tCAPIClientModule));

    // Retrofit reuses okHttpClientProvider, so API calls and Picasso downloads share one client,
    // its interceptors and its cache.
    this.retrofitProvider = DoubleCheck.provider(TCAPIClientModule_RetrofitFactory.create(builder.tCAPIClientModule, okHttpClientProvider, gsonProvider));

    this.apiClientProvider = DoubleCheck.provider(TCAPIClientModule_ApiClientFactory.create(builder.tCAPIClientModule, retrofitProvider));

    this.fontManagerProvider = DoubleCheck.provider(TCFontModule_FontManagerFactory.create(builder.tCFontModule, contextProvider));

    this.databaseManagerProvider = DoubleCheck.provider(TCDatabaseModule_DatabaseManagerFactory.create(builder.tCDatabaseModule, contextProvider));

    this.getTrackerProvider = DoubleCheck.provider(TCTrackerModule_GetTrackerFactory.create(builder.tCTrackerModule, contextProvider));
  }

  /**
   * Each getter delegates to a memoized provider, so repeated calls return the same instance. Only
   * the first call may build a chain of dependencies.
   */
  @Override
  public Picasso getPicasso() {  
    return picassoProvider.get();
  }

  @Override
  public TCAPIClient getAPIClient() {  
    return apiClientProvider.get();
  }

  @Override
  public TCSharedPreferences getPreferences() {  
    return sharedPreferencesProvider.get();
  }

  @Override
  public TCFont getFont() {  
    return fontManagerProvider.get();
  }

  @Override
  public TCDatabaseManager getDatabase() {  
    return databaseManagerProvider.get();
  }

  @Override
  public TCXitiTrack getTracker() {  
    return getTrackerProvider.get();
  }

  /**
   * TCContextModule must be supplied because it is built from a Context. Every other module falls
   * back to a new instance in build.
   */
  public static final class Builder {
    private TCAPIClientModule tCAPIClientModule;

    private TCNetworkModule tCNetworkModule;

    private TCContextModule tCContextModule;

    private TCPreferencesModule tCPreferencesModule;

    private TCPicassoModule tCPicassoModule;

    private TCFontModule tCFontModule;

    private TCDatabaseModule tCDatabaseModule;

    private TCTrackerModule tCTrackerModule;

    private Builder() {  
    }

    public TCApplicationComponent build() {  
      // Fails fast instead of wrapping a null module, since most bindings depend on the context.
      if (tCContextModule == null) {
        throw new IllegalStateException(TCContextModule.class.getCanonicalName() + " must be set");
      }
      // Missing modules are filled with fresh instances, so their setters are optional. A module
      // passed earlier is kept.
      if (tCNetworkModule == null) {
        this.tCNetworkModule = new TCNetworkModule();
      }
      if (tCPreferencesModule == null) {
        this.tCPreferencesModule = new TCPreferencesModule();
      }
      if (tCPicassoModule == null) {
        this.tCPicassoModule = new TCPicassoModule();
      }
      if (tCAPIClientModule == null) {
        this.tCAPIClientModule = new TCAPIClientModule();
      }
      if (tCFontModule == null) {
        this.tCFontModule = new TCFontModule();
      }
      if (tCDatabaseModule == null) {
        this.tCDatabaseModule = new TCDatabaseModule();
      }
      if (tCTrackerModule == null) {
        this.tCTrackerModule = new TCTrackerModule();
      }
      // Each build creates a new component with its own singletons. Instances are shared only
      // within one component.
      return new DaggerTCApplicationComponent(this);
    }

    /**
     * Setters reject null through checkNotNull, so a null argument throws immediately rather than
     * at build. Each setter returns the builder for chaining.
     */
    public Builder tCAPIClientModule(TCAPIClientModule tCAPIClientModule) {  
      this.tCAPIClientModule = Preconditions.checkNotNull(tCAPIClientModule);
      return this;
    }

    public Builder tCNetworkModule(TCNetworkModule tCNetworkModule) {  
      this.tCNetworkModule = Preconditions.checkNotNull(tCNetworkModule);
      return this;
    }

    public Builder tCContextModule(TCContextModule tCContextModule) {  
      this.tCContextModule = Preconditions.checkNotNull(tCContextModule);
      return this;
    }

    public Builder tCPreferencesModule(TCPreferencesModule tCPreferencesModule) {  
      this.tCPreferencesModule = Preconditions.checkNotNull(tCPreferencesModule);
      return this;
    }

    public Builder tCPicassoModule(TCPicassoModule tCPicassoModule) {  
      this.tCPicassoModule = Preconditions.checkNotNull(tCPicassoModule);
      return this;
    }

    public Builder tCFontModule(TCFontModule tCFontModule) {  
      this.tCFontModule = Preconditions.checkNotNull(tCFontModule);
      return this;
    }

    public Builder tCDatabaseModule(TCDatabaseModule tCDatabaseModule) {  
      this.tCDatabaseModule = Preconditions.checkNotNull(tCDatabaseModule);
      return this;
    }

    public Builder tCTrackerModule(TCTrackerModule tCTrackerModule) {  
      this.tCTrackerModule = Preconditions.checkNotNull(tCTrackerModule);
      return this;
    }
  }
}
