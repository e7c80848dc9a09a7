/*
 * Holds the notes screen state for the current family and user, and sends add, edit, delete and
 * undo actions to the note repository. Loading starts at construction and keeps collecting the
 * repository's note list into the state flow. The notes list changes only through that collection,
 * never directly after a write. Edits and deletes take the prior note from the current state and
 * register an undo entry that writes it back. Any failure from a repository call or an undo is
 * stored in the state's error field until clearError resets it.
 */
package com.pelvivio.presentation.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.Note
import com.pelvivio.data.repository.NoteRepository
import com.pelvivio.data.undo.UndoEntry
import com.pelvivio.data.undo.UndoManager
import com.pelvivio.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotesViewModel @Inject constructor(
    private val noteRepository: NoteRepository,
    private val sessionManager: SessionManager,
    private val undoManager: UndoManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotesUiState())
    val uiState: StateFlow<NotesUiState> = _uiState.asStateFlow()

    val undoEntry = undoManager.entry

    /**
     * When the session has no family or user, fixed fallback ids are used, so reads and writes
     * still go ahead under those ids.
     */
    private fun currentFamilyId(): String = sessionManager.familyIdOrNull() ?: "demo-family"
    private fun currentUserId(): String = sessionManager.userIdOrNull() ?: "temp-user-id"

    fun getCurrentUserId(): String = currentUserId()

    init { loadNotes() }

    private fun loadNotes() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The collect suspends for as long as the flow keeps emitting; each emission
                // replaces the whole list and clears the loading flag.
                noteRepository.getNotes(currentFamilyId(), currentUserId()).collect { list ->
                    _uiState.update { it.copy(isLoading = false, notes = list) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    fun addNote(title: String, content: String, isShared: Boolean) {
        viewModelScope.launch {
            try {
                noteRepository.createNote(
                    familyId = currentFamilyId(),
                    title = title, content = content, photoUris = emptyList(),
                    isShared = isShared, createdBy = currentUserId()
                )
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun updateNote(note: Note) {
        viewModelScope.launch {
            try {
                // The pre-edit copy comes from the last collected list, so if the note is not
                // loaded yet, or nothing changed, no undo entry is offered.
                val before = _uiState.value.notes.find { it.id == note.id }
                noteRepository.updateNote(note)
                if (before != null && before != note) {
                    undoManager.offer(UndoEntry("Изменено: ${note.title}") {
                        noteRepository.updateNote(before)
                    })
                }
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun deleteNote(noteId: String) {
        viewModelScope.launch {
            try {
                // If the note is not in the loaded list, the author check is skipped and the
                // delete goes ahead without an undo entry.
                val note = _uiState.value.notes.find { it.id == noteId }
                // Only the author can delete a note
                if (note != null && note.createdBy != currentUserId()) {
                    _uiState.update { it.copy(error = "Удалить может только создатель заметки") }
                    return@launch
                }
                noteRepository.deleteNote(noteId)
                if (note != null) {
                    undoManager.offer(UndoEntry("Удалено: ${note.title}") {
                        // Undo restores the note by writing the captured copy back with isDeleted
                        // set to false.
                        noteRepository.updateNote(note.copy(isDeleted = false))
                    })
                }
            } catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun undo() {
        viewModelScope.launch {
            try { undoManager.undo() }
            catch (e: Exception) { _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun clearUndo() = undoManager.clear()
    fun clearError() { _uiState.update { it.copy(error = null) } }
}
