/*
 * Supplies FamilySyncViewModel instances to Dagger. Three providers are stored at construction,
 * and get() pulls one value from each and forwards them to newInstance, which runs the ViewModel
 * constructor. create() builds the factory statically for component wiring.
 */
package com.pelvivio.presentation.more;

import com.pelvivio.data.backup.FamilySyncRepository;
import com.pelvivio.data.prefs.UserPreferencesRepository;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FamilySyncViewModel_Factory implements Factory<FamilySyncViewModel> {
  private final Provider<FamilySyncRepository> syncRepositoryProvider;

  private final Provider<UserPreferencesRepository> prefsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FamilySyncViewModel_Factory(Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.syncRepositoryProvider = syncRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FamilySyncViewModel get() {
    // Each call returns a fresh ViewModel. The order here is sync repository, then preferences,
    // then session manager, which differs from the backup factory. Swapping the two later
    // arguments would not compile, because their types differ.
    return newInstance(syncRepositoryProvider.get(), prefsProvider.get(), sessionManagerProvider.get());
  }

  public static FamilySyncViewModel_Factory create(
      Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FamilySyncViewModel_Factory(syncRepositoryProvider, prefsProvider, sessionManagerProvider);
  }

  public static FamilySyncViewModel newInstance(FamilySyncRepository syncRepository,
      UserPreferencesRepository prefs, SessionManager sessionManager) {
    return new FamilySyncViewModel(syncRepository, prefs, sessionManager);
  }
}
