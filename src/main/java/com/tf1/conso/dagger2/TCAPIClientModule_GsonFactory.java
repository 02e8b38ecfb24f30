/*
 * Supplies Gson by calling the module's gson method on every get, without caching. A null result
 * throws NullPointerException with the message shown, and the assert is checked only when
 * assertions are enabled.
 */
package com.tf1.conso.dagger2;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TCAPIClientModule_GsonFactory implements Factory<Gson> {
  private final TCAPIClientModule module;

  public TCAPIClientModule_GsonFactory(TCAPIClientModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.gson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(TCAPIClientModule module) {  
    return new TCAPIClientModule_GsonFactory(module);
  }
}
