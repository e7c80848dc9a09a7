/*
 * Creates UpdateBannerViewModel instances by resolving an AppUpdateApi provider and a preferences
 * provider on each get() and passing both to newInstance. Nothing is resolved at construction, so
 * every call builds a new view model.
 */
package com.pelvivio.presentation.home;

import com.pelvivio.data.prefs.UserPreferencesRepository;
import com.pelvivio.data.update.AppUpdateApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateBannerViewModel_Factory implements Factory<UpdateBannerViewModel> {
  /**
   * Although the field is named clientProvider, it yields an AppUpdateApi, which newInstance
   * receives under the parameter name client.
   */
  private final Provider<AppUpdateApi> clientProvider;

  private final Provider<UserPreferencesRepository> prefsProvider;

  public UpdateBannerViewModel_Factory(Provider<AppUpdateApi> clientProvider,
      Provider<UserPreferencesRepository> prefsProvider) {
    this.clientProvider = clientProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UpdateBannerViewModel get() {
    return newInstance(clientProvider.get(), prefsProvider.get());
  }

  public static UpdateBannerViewModel_Factory create(Provider<AppUpdateApi> clientProvider,
      Provider<UserPreferencesRepository> prefsProvider) {
    return new UpdateBannerViewModel_Factory(clientProvider, prefsProvider);
  }

  public static UpdateBannerViewModel newInstance(AppUpdateApi client,
      UserPreferencesRepository prefs) {
    // Argument order is the API first, then the preferences repository.
    return new UpdateBannerViewModel(client, prefs);
  }
}
