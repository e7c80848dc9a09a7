/*
 * Registers WishlistViewModel with Hilt's view model lookup through two Dagger map entries keyed
 * by its class: one binds the instance as a ViewModel, the other lists the class in the key set.
 */
package com.pelvivio.presentation.wishlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WishlistViewModel_HiltModules {
  private WishlistViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(WishlistViewModel.class)
    public abstract ViewModel binds(WishlistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(WishlistViewModel.class)
    public static boolean provide() {
      // The value itself is unused; only the map key matters, because it puts WishlistViewModel
      // into the key set.
      return true;
    }
  }
}
