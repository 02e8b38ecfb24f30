/*
 * Adapts TCFontModule.fontManager to a provider: get resolves the Context and builds a TCFont,
 * throwing a NullPointerException if the module returns null.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCFont;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCFontModule_FontManagerFactory implements Factory<TCFont> {
  private final TCFontModule module;

  private final Provider<Context> contextProvider;

  public TCFontModule_FontManagerFactory(TCFontModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TCFont get() {  
    return Preconditions.checkNotNull(
        module.fontManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Called from the component's initialize. The returned factory holds its providers by reference,
   * so they must already exist.
   */
  public static Factory<TCFont> create(TCFontModule module, Provider<Context> contextProvider) {  
    return new TCFontModule_FontManagerFactory(module, contextProvider);
  }
}
