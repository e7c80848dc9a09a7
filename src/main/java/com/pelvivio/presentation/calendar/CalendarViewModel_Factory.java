/*
 * Supplies CalendarViewModel instances for dependency injection. The factory holds four providers
 * and, on each get(), resolves them in constructor order and hands the results to newInstance. The
 * providers stay unresolved until then, so every get() call builds a new CalendarViewModel.
 */
package com.pelvivio.presentation.calendar;

import com.pelvivio.data.repository.EventRepository;
import com.pelvivio.data.repository.UserRepository;
import com.pelvivio.data.undo.UndoManager;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarViewModel_Factory implements Factory<CalendarViewModel> {
  /**
   * Held as providers so that resolution waits until get(). Whether the underlying objects are
   * shared depends on how each type is bound.
   */
  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UndoManager> undoManagerProvider;

  public CalendarViewModel_Factory(Provider<EventRepository> eventRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<UndoManager> undoManagerProvider) {
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.undoManagerProvider = undoManagerProvider;
  }

  @Override
  public CalendarViewModel get() {
    // Calls each provider once, in the same order as the CalendarViewModel constructor parameters:
    // events, users, session, then undo.
    return newInstance(eventRepositoryProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get(), undoManagerProvider.get());
  }

  public static CalendarViewModel_Factory create(
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    return new CalendarViewModel_Factory(eventRepositoryProvider, userRepositoryProvider, sessionManagerProvider, undoManagerProvider);
  }

  /**
   * Direct construction path for callers that already hold all four dependencies.
   */
  public static CalendarViewModel newInstance(EventRepository eventRepository,
      UserRepository userRepository, SessionManager sessionManager, UndoManager undoManager) {
    return new CalendarViewModel(eventRepository, userRepository, sessionManager, undoManager);
  }
}
