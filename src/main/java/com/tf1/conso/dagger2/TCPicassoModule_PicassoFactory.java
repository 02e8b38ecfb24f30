/*
 * Dagger factory for the Picasso instance: get() resolves a Context and an OkHttp3Downloader from
 * their providers and hands both to TCPicassoModule.picasso, throwing NullPointerException if it
 * returns null. Nothing is kept between calls, so each get() builds through the module again and
 * re-resolves both dependencies.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCPicassoModule_PicassoFactory implements Factory<Picasso> {
  private final TCPicassoModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttp3Downloader> okHttp3DownloaderProvider;

  public TCPicassoModule_PicassoFactory(TCPicassoModule module, Provider<Context> contextProvider, Provider<OkHttp3Downloader> okHttp3DownloaderProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert okHttp3DownloaderProvider != null;
    this.okHttp3DownloaderProvider = okHttp3DownloaderProvider;
  }

  @Override
  public Picasso get() {  
    // Java evaluates arguments left to right, so the Context is obtained before the downloader.
    return Preconditions.checkNotNull(
        module.picasso(contextProvider.get(), okHttp3DownloaderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Picasso> create(TCPicassoModule module, Provider<Context> contextProvider, Provider<OkHttp3Downloader> okHttp3DownloaderProvider) {  
    return new TCPicassoModule_PicassoFactory(module, contextProvider, okHttp3DownloaderProvider);
  }
}
