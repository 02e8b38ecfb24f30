/*
 * Dagger factory for Picasso's OkHttp3Downloader: get() first resolves an OkHttpClient from its
 * provider, then passes it to TCPicassoModule.okHttp3Downloader and throws NullPointerException on
 * a null result. The client is fetched again on every call and this class caches nothing, so any
 * reuse of the client depends on that provider.
 */
package com.tf1.conso.dagger2;

import com.jakewharton.picasso.OkHttp3Downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TCPicassoModule_OkHttp3DownloaderFactory implements Factory<OkHttp3Downloader> {
  private final TCPicassoModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public TCPicassoModule_OkHttp3DownloaderFactory(TCPicassoModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    assert module != null;
    this.module = module;
    // Checked only when assertions are enabled.
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttp3Downloader get() {  
    return Preconditions.checkNotNull(
        module.okHttp3Downloader(okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttp3Downloader> create(TCPicassoModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    return new TCPicassoModule_OkHttp3DownloaderFactory(module, okHttpClientProvider);
  }
}
