package com.pelvivio.presentation.shopping;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers ShoppingViewModel with Hilt's ViewModel multibindings. BindsModule maps the injected
 * instance under its class key. KeyModule adds that key to a separate key set that Hilt reads to
 * list the ViewModel classes it provides.
 */
public final class ShoppingViewModel_HiltModules {
  private ShoppingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ShoppingViewModel.class)
    public abstract ViewModel binds(ShoppingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ShoppingViewModel.class)
    public static boolean provide() {
      // The value is a fixed marker; the key set's entry under this class key is what counts.
      return true;
    }
  }
}
