package com.pelvivio.presentation.shopping;

import dagger.internal.Factory;

/**
 * Holds no state, so create() always returns the same shared instance.
 */
public final class ShoppingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShoppingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShoppingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create() first runs.
   */
  private static final class InstanceHolder {
    private static final ShoppingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShoppingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
