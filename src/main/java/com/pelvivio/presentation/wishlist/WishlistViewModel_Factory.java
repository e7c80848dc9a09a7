/*
 * Supplies WishlistViewModel objects to Dagger through seven Providers, one for each constructor
 * argument. On every get call it resolves them all and passes the results to newInstance, the only
 * place the constructor is called. The static create method just wraps the constructor, so a
 * factory can be built straight from the providers.
 */
package com.pelvivio.presentation.wishlist;

import com.pelvivio.data.prefs.UserPreferencesRepository;
import com.pelvivio.data.repository.FamilyRepository;
import com.pelvivio.data.repository.WishlistGroupRepository;
import com.pelvivio.data.repository.WishlistRepository;
import com.pelvivio.data.undo.UndoManager;
import com.pelvivio.data.wishlist.SharedWishlistApi;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WishlistViewModel_Factory implements Factory<WishlistViewModel> {
  private final Provider<WishlistRepository> wishlistRepositoryProvider;

  private final Provider<WishlistGroupRepository> groupRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<SharedWishlistApi> sharedClientProvider;

  private final Provider<UserPreferencesRepository> prefsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UndoManager> undoManagerProvider;

  public WishlistViewModel_Factory(Provider<WishlistRepository> wishlistRepositoryProvider,
      Provider<WishlistGroupRepository> groupRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<SharedWishlistApi> sharedClientProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<UndoManager> undoManagerProvider) {
    // The providers are stored as given and not resolved here, so no dependency is obtained until
    // get runs.
    this.wishlistRepositoryProvider = wishlistRepositoryProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.sharedClientProvider = sharedClientProvider;
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.undoManagerProvider = undoManagerProvider;
  }

  @Override
  public WishlistViewModel get() {
    // Argument order must match the WishlistViewModel constructor: wishlist, group, family, shared
    // API, preferences, session, undo. Every one of these types is distinct, so a reordering would
    // fail to compile rather than silently swap values. Routing the call through newInstance keeps
    // a single point to change if the constructor changes.
    return newInstance(wishlistRepositoryProvider.get(), groupRepositoryProvider.get(), familyRepositoryProvider.get(), sharedClientProvider.get(), prefsProvider.get(), sessionManagerProvider.get(), undoManagerProvider.get());
  }

  public static WishlistViewModel_Factory create(
      Provider<WishlistRepository> wishlistRepositoryProvider,
      Provider<WishlistGroupRepository> groupRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<SharedWishlistApi> sharedClientProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<UndoManager> undoManagerProvider) {
    return new WishlistViewModel_Factory(wishlistRepositoryProvider, groupRepositoryProvider, familyRepositoryProvider, sharedClientProvider, prefsProvider, sessionManagerProvider, undoManagerProvider);
  }

  /**
   * No argument is checked here, and each call builds a new view model.
   */
  public static WishlistViewModel newInstance(WishlistRepository wishlistRepository,
      WishlistGroupRepository groupRepository, FamilyRepository familyRepository,
      SharedWishlistApi sharedClient, UserPreferencesRepository prefs,
      SessionManager sessionManager, UndoManager undoManager) {
    return new WishlistViewModel(wishlistRepository, groupRepository, familyRepository, sharedClient, prefs, sessionManager, undoManager);
  }
}
