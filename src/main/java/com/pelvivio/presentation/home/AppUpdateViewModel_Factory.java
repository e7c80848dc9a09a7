/*
 * Produces AppUpdateViewModel instances by resolving the single AppUpdateClient provider on each
 * get() and passing it to newInstance. The provider is stored unresolved, so every call builds a
 * new view model.
 */
package com.pelvivio.presentation.home;

import com.pelvivio.data.update.AppUpdateClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<AppUpdateClient> clientProvider;

  public AppUpdateViewModel_Factory(Provider<AppUpdateClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    return newInstance(clientProvider.get());
  }

  public static AppUpdateViewModel_Factory create(Provider<AppUpdateClient> clientProvider) {
    return new AppUpdateViewModel_Factory(clientProvider);
  }

  public static AppUpdateViewModel newInstance(AppUpdateClient client) {
    return new AppUpdateViewModel(client);
  }
}
