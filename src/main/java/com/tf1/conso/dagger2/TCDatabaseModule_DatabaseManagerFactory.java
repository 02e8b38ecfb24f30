/*
 * Bridges TCDatabaseModule.databaseManager to the provider interface, resolving the Context on
 * each get. Caching is left to the DoubleCheck wrapper the component applies.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.database.TCDatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCDatabaseModule_DatabaseManagerFactory implements Factory<TCDatabaseManager> {
  private final TCDatabaseModule module;

  private final Provider<Context> contextProvider;

  public TCDatabaseModule_DatabaseManagerFactory(TCDatabaseModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TCDatabaseManager get() {  
    // Every get calls the module again, so without that wrapper each call would construct a new
    // TCDatabaseManager. A null result throws with the message below.
    return Preconditions.checkNotNull(
        module.databaseManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TCDatabaseManager> create(TCDatabaseModule module, Provider<Context> contextProvider) {  
    return new TCDatabaseModule_DatabaseManagerFactory(module, contextProvider);
  }
}
