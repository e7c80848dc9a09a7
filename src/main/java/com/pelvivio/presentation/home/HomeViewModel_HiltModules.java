/*
 * Registers HomeViewModel for Hilt injection. BindsModule inserts it into the ViewModel map under
 * its class key, and KeyModule adds that key to the set that marks which classes Hilt may create.
 */
package com.pelvivio.presentation.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(HomeViewModel.class)
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(HomeViewModel.class)
    public static boolean provide() {
      // The key entry is the signal; the boolean value is a fixed true.
      return true;
    }
  }
}
