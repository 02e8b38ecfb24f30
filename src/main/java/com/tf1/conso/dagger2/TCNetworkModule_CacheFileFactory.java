/*
 * Dagger factory for the cache File: get() takes a Context from its provider, passes it to
 * TCNetworkModule.cacheFile and throws NullPointerException if that returns null. Nothing is kept
 * between calls, so each get() runs the module method again.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class TCNetworkModule_CacheFileFactory implements Factory<File> {
  private final TCNetworkModule module;

  private final Provider<Context> contextProvider;

  public TCNetworkModule_CacheFileFactory(TCNetworkModule module, Provider<Context> contextProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null is stored and fails
    // later, inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {  
    return Preconditions.checkNotNull(
        module.cacheFile(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<File> create(TCNetworkModule module, Provider<Context> contextProvider) {  
    return new TCNetworkModule_CacheFileFactory(module, contextProvider);
  }
}
