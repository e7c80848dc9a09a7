/*
 * Builds ProfileViewModel instances from a user repository, a FamilyDao, a FamilySyncRepository
 * and the session manager. The four providers are stored at construction and resolved together on
 * each get(), then passed to newInstance in constructor order. Every call returns a new view
 * model.
 */
package com.pelvivio.presentation.home;

import com.pelvivio.data.backup.FamilySyncRepository;
import com.pelvivio.data.local.dao.FamilyDao;
import com.pelvivio.data.repository.UserRepository;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The view model receives the data-access object directly, alongside the repository types.
   */
  private final Provider<FamilyDao> familyDaoProvider;

  private final Provider<FamilySyncRepository> syncRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FamilyDao> familyDaoProvider,
      Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.familyDaoProvider = familyDaoProvider;
    this.syncRepositoryProvider = syncRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ProfileViewModel get() {
    // One get() per provider, ordered to match newInstance: users, family DAO, sync repository,
    // then session.
    return newInstance(userRepositoryProvider.get(), familyDaoProvider.get(), syncRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<FamilyDao> familyDaoProvider,
      Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ProfileViewModel_Factory(userRepositoryProvider, familyDaoProvider, syncRepositoryProvider, sessionManagerProvider);
  }

  /**
   * Construction path for callers that already hold all four resolved dependencies; get() also
   * ends here.
   */
  public static ProfileViewModel newInstance(UserRepository userRepository, FamilyDao familyDao,
      FamilySyncRepository syncRepository, SessionManager sessionManager) {
    return new ProfileViewModel(userRepository, familyDao, syncRepository, sessionManager);
  }
}
