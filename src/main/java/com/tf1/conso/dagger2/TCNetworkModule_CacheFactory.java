/*
 * Supplies the OkHttp Cache by passing the file from the cache-file provider to the module's cache
 * method on each get. A null result throws NullPointerException with the given message.
 */
package com.tf1.conso.dagger2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class TCNetworkModule_CacheFactory implements Factory<Cache> {
  private final TCNetworkModule module;

  private final Provider<File> cacheFileProvider;

  public TCNetworkModule_CacheFactory(TCNetworkModule module, Provider<File> cacheFileProvider) {  
    assert module != null;
    this.module = module;
    // Checked only when assertions are enabled.
    assert cacheFileProvider != null;
    this.cacheFileProvider = cacheFileProvider;
  }

  @Override
  public Cache get() {  
    // Each get asks the provider for the file again, so each call may build a new Cache.
    return Preconditions.checkNotNull(
        module.cache(cacheFileProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(TCNetworkModule module, Provider<File> cacheFileProvider) {  
    return new TCNetworkModule_CacheFactory(module, cacheFileProvider);
  }
}
