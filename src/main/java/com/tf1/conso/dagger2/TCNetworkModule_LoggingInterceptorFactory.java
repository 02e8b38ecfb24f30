/*
 * Dagger factory for the HTTP logging interceptor: each get() calls
 * TCNetworkModule.loggingInterceptor anew and turns a null result into a NullPointerException, so
 * the graph never receives null.
 */
package com.tf1.conso.dagger2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class TCNetworkModule_LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final TCNetworkModule module;

  public TCNetworkModule_LoggingInterceptorFactory(TCNetworkModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {  
    return Preconditions.checkNotNull(
        module.loggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpLoggingInterceptor> create(TCNetworkModule module) {  
    return new TCNetworkModule_LoggingInterceptorFactory(module);
  }
}
