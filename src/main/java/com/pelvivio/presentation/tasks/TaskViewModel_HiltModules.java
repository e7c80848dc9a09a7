/*
 * Registers TaskViewModel with Hilt's view model lookup through two Dagger map entries keyed by
 * the TaskViewModel class: one binds the instance as a ViewModel, the other marks the key as
 * present.
 */
package com.pelvivio.presentation.tasks;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TaskViewModel_HiltModules {
  private TaskViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TaskViewModel.class)
    public abstract ViewModel binds(TaskViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TaskViewModel.class)
    public static boolean provide() {
      // The boolean carries no data; only its map key matters, because it adds TaskViewModel to
      // the key set.
      return true;
    }
  }
}
