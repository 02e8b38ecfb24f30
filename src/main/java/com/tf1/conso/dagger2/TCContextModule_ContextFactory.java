/*
 * Supplies the Context held by the context module: each get calls module.context(), and a null
 * result throws NullPointerException with the given message instead of being returned.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TCContextModule_ContextFactory implements Factory<Context> {
  private final TCContextModule module;

  public TCContextModule_ContextFactory(TCContextModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.context(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(TCContextModule module) {  
    return new TCContextModule_ContextFactory(module);
  }
}
