/*
 * Adapts TCPreferencesModule.sharedPreferences to a provider. Each get resolves the Context and
 * asks the module for a new TCSharedPreferences, leaving single-instance caching to the
 * component's DoubleCheck wrapper.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCPreferencesModule_SharedPreferencesFactory implements Factory<TCSharedPreferences> {
  private final TCPreferencesModule module;

  private final Provider<Context> contextProvider;

  public TCPreferencesModule_SharedPreferencesFactory(TCPreferencesModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TCSharedPreferences get() {  
    // The endpoint interceptor depends on this binding, so a null or a failure here also surfaces
    // when the network client is first created, not only from getPreferences.
    return Preconditions.checkNotNull(
        module.sharedPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TCSharedPreferences> create(TCPreferencesModule module, Provider<Context> contextProvider) {  
    return new TCPreferencesModule_SharedPreferencesFactory(module, contextProvider);
  }
}
