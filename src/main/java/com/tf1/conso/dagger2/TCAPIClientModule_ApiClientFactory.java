/*
 * Adapts TCAPIClientModule.apiClient to the provider interface. Each get fetches Retrofit from its
 * provider and asks the module for a client, without caching; the component wraps this factory in
 * DoubleCheck for that.
 */
package com.tf1.conso.dagger2;

import com.tf1.conso.retrofit.TCAPIClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TCAPIClientModule_ApiClientFactory implements Factory<TCAPIClient> {
  private final TCAPIClientModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TCAPIClientModule_ApiClientFactory(TCAPIClientModule module, Provider<Retrofit> retrofitProvider) {  
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TCAPIClient get() {  
    // A null from the module becomes a NullPointerException with this message instead of reaching
    // callers.
    return Preconditions.checkNotNull(
        module.apiClient(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TCAPIClient> create(TCAPIClientModule module, Provider<Retrofit> retrofitProvider) {  
    return new TCAPIClientModule_ApiClientFactory(module, retrofitProvider);
  }
}
