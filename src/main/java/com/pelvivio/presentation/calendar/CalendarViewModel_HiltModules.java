/*
 * Makes CalendarViewModel available through Hilt. BindsModule puts the view model into the
 * class-keyed ViewModel map, and KeyModule records the same key in the set Hilt checks to know the
 * class is injectable.
 */
package com.pelvivio.presentation.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalendarViewModel_HiltModules {
  private CalendarViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CalendarViewModel.class)
    public abstract ViewModel binds(CalendarViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CalendarViewModel.class)
    public static boolean provide() {
      // The constant true is only a placeholder value; the key entry is what matters.
      return true;
    }
  }
}
