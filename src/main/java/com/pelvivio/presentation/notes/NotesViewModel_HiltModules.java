package com.pelvivio.presentation.notes;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Makes NotesViewModel available through Hilt. BindsModule binds the injected instance into a
 * ViewModel map keyed by its class. KeyModule puts that same class key into a key set, which tells
 * Hilt this ViewModel is one it supplies.
 */
public final class NotesViewModel_HiltModules {
  private NotesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(NotesViewModel.class)
    public abstract ViewModel binds(NotesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(NotesViewModel.class)
    public static boolean provide() {
      // The returned true is a placeholder value; the class key carries the meaning.
      return true;
    }
  }
}
