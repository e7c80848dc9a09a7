package com.pelvivio.presentation.home;

import dagger.internal.Factory;

public final class UpdateBannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, created thread-safely when the JVM first initializes the holder
   * class.
   */
  public static UpdateBannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true, because KeyModule.provide returns a constant.
   */
  public static boolean provide() {
    return UpdateBannerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final UpdateBannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdateBannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
