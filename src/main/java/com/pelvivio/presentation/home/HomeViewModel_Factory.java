/*
 * Creates HomeViewModel instances from five dependencies: the task, event, shopping and user
 * repositories plus the session manager. The constructor stores one provider per dependency. get()
 * resolves every provider and forwards the results to newInstance, which is the only place the
 * HomeViewModel constructor is called. Each get() therefore returns a new view model.
 */
package com.pelvivio.presentation.home;

import com.pelvivio.data.repository.EventRepository;
import com.pelvivio.data.repository.ShoppingRepository;
import com.pelvivio.data.repository.TaskRepository;
import com.pelvivio.data.repository.UserRepository;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Kept as providers so that no repository is fetched until a view model is requested. Whether
   * repeated fetches share one instance depends on how each type is bound.
   */
  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<ShoppingRepository> shoppingRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public HomeViewModel_Factory(Provider<TaskRepository> taskRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<ShoppingRepository> shoppingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.shoppingRepositoryProvider = shoppingRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Argument order must match newInstance: tasks, events, shopping, users, then session. One
    // provider call each per view model.
    return newInstance(taskRepositoryProvider.get(), eventRepositoryProvider.get(), shoppingRepositoryProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor; it stores the five providers without resolving them.
   */
  public static HomeViewModel_Factory create(Provider<TaskRepository> taskRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<ShoppingRepository> shoppingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new HomeViewModel_Factory(taskRepositoryProvider, eventRepositoryProvider, shoppingRepositoryProvider, userRepositoryProvider, sessionManagerProvider);
  }

  /**
   * Builds the view model straight from already resolved objects, for callers that bypass
   * providers.
   */
  public static HomeViewModel newInstance(TaskRepository taskRepository,
      EventRepository eventRepository, ShoppingRepository shoppingRepository,
      UserRepository userRepository, SessionManager sessionManager) {
    return new HomeViewModel(taskRepository, eventRepository, shoppingRepository, userRepository, sessionManager);
  }
}
