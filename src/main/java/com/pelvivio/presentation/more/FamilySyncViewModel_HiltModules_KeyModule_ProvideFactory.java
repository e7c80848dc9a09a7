package com.pelvivio.presentation.more;

import dagger.internal.Factory;

/**
 * Holds no state, so create() always returns the same shared instance.
 */
public final class FamilySyncViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FamilySyncViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilySyncViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create() first runs.
   */
  private static final class InstanceHolder {
    private static final FamilySyncViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilySyncViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
