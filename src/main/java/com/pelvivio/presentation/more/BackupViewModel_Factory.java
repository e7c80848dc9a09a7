/*
 * Supplies BackupViewModel instances to Dagger. The constructor keeps three providers; get() takes
 * one value from each and passes them to newInstance, which calls the ViewModel constructor.
 * create() is the static way to build the factory when wiring a component. newInstance serves
 * callers that already hold the dependencies and need no providers.
 */
package com.pelvivio.presentation.more;

import com.pelvivio.data.backup.BackupRepository;
import com.pelvivio.data.prefs.UserPreferencesRepository;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupViewModel_Factory implements Factory<BackupViewModel> {
  private final Provider<BackupRepository> backupRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UserPreferencesRepository> prefsProvider;

  public BackupViewModel_Factory(Provider<BackupRepository> backupRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UserPreferencesRepository> prefsProvider) {
    this.backupRepositoryProvider = backupRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BackupViewModel get() {
    // Every call asks each provider again and returns a new ViewModel. The arguments follow the
    // constructor's order: backup repository, session manager, then preferences.
    return newInstance(backupRepositoryProvider.get(), sessionManagerProvider.get(), prefsProvider.get());
  }

  public static BackupViewModel_Factory create(
      Provider<BackupRepository> backupRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UserPreferencesRepository> prefsProvider) {
    return new BackupViewModel_Factory(backupRepositoryProvider, sessionManagerProvider, prefsProvider);
  }

  public static BackupViewModel newInstance(BackupRepository backupRepository,
      SessionManager sessionManager, UserPreferencesRepository prefs) {
    return new BackupViewModel(backupRepository, sessionManager, prefs);
  }
}
