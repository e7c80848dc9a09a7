/*
 * Supplies NotesViewModel instances to Dagger. The factory holds providers for the note
 * repository, session manager and undo manager. get() resolves all three and delegates to
 * newInstance, which calls the constructor directly. create() is the static builder used when the
 * component is assembled.
 */
package com.pelvivio.presentation.notes;

import com.pelvivio.data.repository.NoteRepository;
import com.pelvivio.data.undo.UndoManager;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotesViewModel_Factory implements Factory<NotesViewModel> {
  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<UndoManager> undoManagerProvider;

  public NotesViewModel_Factory(Provider<NoteRepository> noteRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.undoManagerProvider = undoManagerProvider;
  }

  @Override
  public NotesViewModel get() {
    // No instance is cached, so each call resolves the providers again and returns a new
    // NotesViewModel. The argument order is repository, session, then undo manager.
    return newInstance(noteRepositoryProvider.get(), sessionManagerProvider.get(), undoManagerProvider.get());
  }

  public static NotesViewModel_Factory create(Provider<NoteRepository> noteRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<UndoManager> undoManagerProvider) {
    return new NotesViewModel_Factory(noteRepositoryProvider, sessionManagerProvider, undoManagerProvider);
  }

  public static NotesViewModel newInstance(NoteRepository noteRepository,
      SessionManager sessionManager, UndoManager undoManager) {
    return new NotesViewModel(noteRepository, sessionManager, undoManager);
  }
}
