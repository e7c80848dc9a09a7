/*
 * Shows the note list from NotesViewModel together with the dialogs that change it. uiState and
 * undoEntry come from the view model as state; the screen itself tracks only which dialog is open,
 * with showAddDialog for a new note and editingNote for an existing one. The body shows a spinner
 * while loading, an empty state when there are no notes, or a lazy list whose row callback sets
 * editingNote. Dialog callbacks call addNote, updateNote or deleteNote and then close the dialog.
 * Undo is offered through a snackbar, and errors are shown through ErrorDialog.
 */
package com.pelvivio.presentation.notes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.presentation.common.ErrorDialog
import com.pelvivio.presentation.common.EmptyState
import com.pelvivio.data.local.entity.Note
import com.pelvivio.presentation.common.AppExtendedFab
import com.pelvivio.presentation.common.UndoSnackbarEffect
import com.pelvivio.util.DateUtils

/**
 * Заметки семьи: общие и свои личные. [showBack] показывает кнопку «Назад», которая вызывает
 * [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesScreen(
    onBack: () -> Unit,
    showBack: Boolean,
    viewModel: NotesViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new emission of either flow.
    val uiState by viewModel.uiState.collectAsState()
    val undoEntry by viewModel.undoEntry.collectAsState()
    // This is read on each recomposition, and it only decides below whether the edit dialog gets a
    // delete button.
    val currentUserId = viewModel.getCurrentUserId()
    val snackbarHostState = remember { SnackbarHostState() }
    // The dialog flags live in remember, so they outlast recompositions but not recreation of the
    // activity; both start closed.
    var showAddDialog by remember { mutableStateOf(false) }
    var editingNote by remember { mutableStateOf<Note?>(null) }

    // The effect gets the snackbar host and the current undo entry, and its undo and dismiss
    // callbacks go to viewModel.undo and viewModel.clearUndo.
    UndoSnackbarEffect(
        hostState = snackbarHostState,
        entry = undoEntry,
        onUndo = { viewModel.undo() },
        onDismiss = { viewModel.clearUndo() },
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Заметки") },
                navigationIcon = { NotesScreenBackButton(showBack, onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AppExtendedFab("Добавить") { showAddDialog = true }
        },
    ) { padding ->
        val notes = uiState.notes
        // Loading is checked first, so an empty list during loading shows the spinner rather than
        // the empty state.
        when {
            uiState.isLoading -> Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            notes.isEmpty() -> EmptyNotesState(Modifier.padding(padding))
            // The 96.dp bottom padding keeps the last card clear of the floating button.
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The key lambda reads each note's id, so a row keeps its identity when notes are
                // added, removed or reordered. Tapping a row stores its note in editingNote, which
                // opens the edit dialog below.
                items(
                    count = notes.size,
                    key = NotesItemKey({ (it as Note).id }, notes),
                    contentType = NotesItemContentType(NullItemKey(), notes),
                ) { index ->
                    NotesItemContent(notes, { editingNote = it }, index)
                }
            }
        }
    }

    // The add dialog has no existing note. On confirm, the values go to addNote and the dialog
    // closes.
    if (showAddDialog) {
        NoteEditDialog(
            existing = null,
            onDismiss = { showAddDialog = false },
            onConfirm = { title, content, isShared ->
                viewModel.addNote(title, content, isShared)
                showAddDialog = false
            },
        )
    }

    // Only the author gets a delete button; a shared note may be edited by everyone.
    editingNote?.let { note ->
        NoteEditDialog(
            existing = note,
            onDelete = if (note.createdBy == currentUserId) {
                {
                    // A single tap deletes the note by id and closes the dialog.
                    viewModel.deleteNote(note.id)
                    editingNote = null
                }
            } else {
                // Users other than the author get no delete handler. For everyone, the confirm
                // saves through copy, which keeps the id, the author and every other field and
                // replaces only title, content and isShared.
                null
            },
            onDismiss = { editingNote = null },
            onConfirm = { title, content, isShared ->
                viewModel.updateNote(note.copy(title = title, content = content, isShared = isShared))
                editingNote = null
            },
        )
    }

    // uiState.error is passed to ErrorDialog, with viewModel.clearError as its dismissal.
    ErrorDialog(uiState.error, viewModel::clearError)
}

/** Карточка заметки: заголовок, начало текста, общая она или личная и когда изменена. */
@Composable
internal fun NoteCard(
    note: Note,
    onClick: () -> Unit,
) {
    // The whole card is clickable and calls onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            // A blank title or blank text is skipped, so a note with text only starts straight
            // with its text. The title is cut after two lines and the text after four.
            if (note.title.isNotBlank()) {
                Text(
                    text = note.title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (note.content.isNotBlank()) {
                Text(
                    text = note.content,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (note.isShared) Icons.Default.Group else Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(4.dp))
                // The icon and the word show whether the note is shared or private. The part after
                // the dot is note.updatedAt, formatted by DateUtils.formatDateTime.
                Text(
                    text = "${if (note.isShared) "Общая" else "Личная"} · ${DateUtils.formatDateTime(note.updatedAt)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * The empty state shows the sticky-note icon and points the user to the add button.
 */
@Composable
private fun EmptyNotesState(modifier: Modifier = Modifier) =
    EmptyState(Icons.AutoMirrored.Filled.StickyNote2, "Заметок нет", "Нажмите «Добавить», чтобы написать первую заметку", modifier)
