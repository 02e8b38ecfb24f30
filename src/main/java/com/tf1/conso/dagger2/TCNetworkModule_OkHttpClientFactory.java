/*
 * Adapts TCNetworkModule.okHttpClient to a provider with three dependencies. Each get resolves the
 * logging interceptor, endpoint interceptor and cache, then hands them to the module. Because the
 * component wraps this factory in DoubleCheck, the client and its Cache are built once and shared
 * by Retrofit and Picasso.
 */
package com.tf1.conso.dagger2;

import com.tf1.conso.retrofit.TCEndpointInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class TCNetworkModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  private final TCNetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<TCEndpointInterceptor> endpointInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  /**
   * Stores the providers without calling them, so their objects are created only on the first get.
   */
  public TCNetworkModule_OkHttpClientFactory(TCNetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<TCEndpointInterceptor> endpointInterceptorProvider, Provider<Cache> cacheProvider) {  
    assert module != null;
    this.module = module;
    assert loggingInterceptorProvider != null;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    assert endpointInterceptorProvider != null;
    this.endpointInterceptorProvider = endpointInterceptorProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {  
    // Arguments are evaluated left to right, so with fresh providers the logging interceptor comes
    // first, then preferences and the endpoint interceptor, then the cache file and cache.
    return Preconditions.checkNotNull(
        module.okHttpClient(loggingInterceptorProvider.get(), endpointInterceptorProvider.get(), cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(TCNetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<TCEndpointInterceptor> endpointInterceptorProvider, Provider<Cache> cacheProvider) {  
    return new TCNetworkModule_OkHttpClientFactory(module, loggingInterceptorProvider, endpointInterceptorProvider, cacheProvider);
  }
}
