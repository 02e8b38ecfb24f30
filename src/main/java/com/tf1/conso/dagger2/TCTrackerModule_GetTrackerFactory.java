/*
 * Supplies the tracker through Dagger: each get call pulls a Context from the provider, passes it
 * to the module's getTracker, and rejects a null result; the static create method builds the
 * factory from the module and the Context provider.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCXitiTrack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TCTrackerModule_GetTrackerFactory implements Factory<TCXitiTrack> {
  private final TCTrackerModule module;
  private final Provider<Context> contextProvider;

  public TCTrackerModule_GetTrackerFactory(
      TCTrackerModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TCXitiTrack get() {
    // A null from getTracker makes checkNotNull throw a NullPointerException with this message, so
    // the module must never return null here.
    return Preconditions.checkNotNull(
        module.getTracker(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TCXitiTrack> create(
      TCTrackerModule module, Provider<Context> contextProvider) {
    return new TCTrackerModule_GetTrackerFactory(module, contextProvider);
  }
}
