/*
 * Supplies Retrofit by calling the module's retrofit method with a fresh get from the OkHttpClient
 * and Gson providers each time, so any caching is up to those providers. A null result throws
 * NullPointerException with the given message.
 */
package com.tf1.conso.dagger2;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class TCAPIClientModule_RetrofitFactory implements Factory<Retrofit> {
  private final TCAPIClientModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public TCAPIClientModule_RetrofitFactory(TCAPIClientModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider surfaces
    // when get is called.
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {  
    return Preconditions.checkNotNull(
        module.retrofit(okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(TCAPIClientModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new TCAPIClientModule_RetrofitFactory(module, okHttpClientProvider, gsonProvider);
  }
}
