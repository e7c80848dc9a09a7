/*
 * Supplies ShoppingViewModel instances to Dagger. Providers for the shopping repository, session
 * manager and undo manager are stored at construction. get() pulls each and hands them to
 * newInstance, which invokes the ViewModel constructor. create() is the static builder for
 * component wiring, and newInstance also serves callers that already have the objects.
 */
package com.pelvivio.presentation.shopping;

import com.pelvivio.data.repository.ShoppingRepository;
import com.pelvivio.data.undo.UndoManager;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShoppingViewModel_Factory implements Factory<ShoppingViewModel> {
  private final Provider<ShoppingRepository> shoppingRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UndoManager> undoManagerProvider;

  public ShoppingViewModel_Factory(Provider<ShoppingRepository> shoppingRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    this.shoppingRepositoryProvider = shoppingRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.undoManagerProvider = undoManagerProvider;
  }

  @Override
  public ShoppingViewModel get() {
    // Nothing is cached here; every call resolves all three providers and builds a new
    // ShoppingViewModel. The argument order must stay repository, session manager, then undo
    // manager to match the constructor.
    return newInstance(shoppingRepositoryProvider.get(), sessionManagerProvider.get(), undoManagerProvider.get());
  }

  public static ShoppingViewModel_Factory create(
      Provider<ShoppingRepository> shoppingRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    return new ShoppingViewModel_Factory(shoppingRepositoryProvider, sessionManagerProvider, undoManagerProvider);
  }

  public static ShoppingViewModel newInstance(ShoppingRepository shoppingRepository,
      SessionManager sessionManager, UndoManager undoManager) {
    return new ShoppingViewModel(shoppingRepository, sessionManager, undoManager);
  }
}
