/*
 * Adapts TCNetworkModule.endpointInterceptor to a provider. Get first pulls TCSharedPreferences
 * from its provider, so the first call also creates the preferences through their memoized
 * provider, then asks the module for an interceptor.
 */
package com.tf1.conso.dagger2;

import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.retrofit.TCEndpointInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCNetworkModule_EndpointInterceptorFactory implements Factory<TCEndpointInterceptor> {
  private final TCNetworkModule module;

  private final Provider<TCSharedPreferences> sharedPreferencesProvider;

  public TCNetworkModule_EndpointInterceptorFactory(TCNetworkModule module, Provider<TCSharedPreferences> sharedPreferencesProvider) {  
    assert module != null;
    this.module = module;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public TCEndpointInterceptor get() {  
    // There is no caching here. The component's DoubleCheck wrapper ensures only one interceptor
    // reaches the OkHttp client, and a null from the module throws.
    return Preconditions.checkNotNull(
        module.endpointInterceptor(sharedPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TCEndpointInterceptor> create(TCNetworkModule module, Provider<TCSharedPreferences> sharedPreferencesProvider) {  
    return new TCNetworkModule_EndpointInterceptorFactory(module, sharedPreferencesProvider);
  }
}
