/*
 * Builds TaskViewModel instances for Dagger, holding one Provider for each of the four constructor
 * dependencies. Each get call asks every provider for a value and hands them to newInstance, which
 * is the only place the TaskViewModel constructor is called. The static create method is a plain
 * wrapper over the constructor, so the factory can be built from providers alone.
 */
package com.pelvivio.presentation.tasks;

import com.pelvivio.data.repository.TaskRepository;
import com.pelvivio.data.repository.UserRepository;
import com.pelvivio.data.undo.UndoManager;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskViewModel_Factory implements Factory<TaskViewModel> {
  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UndoManager> undoManagerProvider;

  public TaskViewModel_Factory(Provider<TaskRepository> taskRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.undoManagerProvider = undoManagerProvider;
  }

  @Override
  public TaskViewModel get() {
    // All four providers are asked again on every call, so whether view models share repository,
    // session or undo objects depends on how each provider is scoped, not on this factory.
    // Arguments follow the constructor order: tasks, users, session, undo.
    return newInstance(taskRepositoryProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get(), undoManagerProvider.get());
  }

  public static TaskViewModel_Factory create(Provider<TaskRepository> taskRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    return new TaskViewModel_Factory(taskRepositoryProvider, userRepositoryProvider, sessionManagerProvider, undoManagerProvider);
  }

  public static TaskViewModel newInstance(TaskRepository taskRepository,
      UserRepository userRepository, SessionManager sessionManager, UndoManager undoManager) {
    return new TaskViewModel(taskRepository, userRepository, sessionManager, undoManager);
  }
}
