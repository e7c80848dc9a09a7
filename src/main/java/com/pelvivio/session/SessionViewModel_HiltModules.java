/*
 * Registers SessionViewModel with Hilt's view model lookup through two Dagger map entries keyed by
 * its class: one binds the instance as a ViewModel, the other lists the class in the key set.
 */
package com.pelvivio.session;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionViewModel_HiltModules {
  private SessionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(SessionViewModel.class)
    public abstract ViewModel binds(SessionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(SessionViewModel.class)
    public static boolean provide() {
      // The value is a marker only; the entry matters because of its key, SessionViewModel.
      return true;
    }
  }
}
