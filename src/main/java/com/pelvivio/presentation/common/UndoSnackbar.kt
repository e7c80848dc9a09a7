package com.pelvivio.presentation.common

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.pelvivio.data.undo.UndoEntry
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val UNDO_TIMEOUT_MS = 6000L

/**
 * Показывает snackbar с кнопкой «Отменить» для [entry].
 *
 * Snackbar закрывается сам через [UNDO_TIMEOUT_MS]. [onUndo] вызывается, если пользователь нажал
 * «Отменить», иначе — [onDismiss].
 */
@Composable
fun UndoSnackbarEffect(
    hostState: SnackbarHostState,
    entry: UndoEntry?,
    onUndo: () -> Unit,
    onDismiss: () -> Unit
) {
    // A new entry cancels this run, so the previous entry gets neither callback.
    LaunchedEffect(entry) {
        // Null entry: nothing is shown and no callback runs.
        val undoEntry = entry ?: return@LaunchedEffect
        // Indefinite never closes by itself; this timer dismisses it, which ends as Dismissed and
        // calls onDismiss.
        val autoHide = launch {
            delay(UNDO_TIMEOUT_MS)
            hostState.currentSnackbarData?.dismiss()
        }

        val result = hostState.showSnackbar(
            message = undoEntry.message,
            actionLabel = "Отменить",
            duration = SnackbarDuration.Indefinite
        )
        // Snackbar уже закрыт — таймер автозакрытия больше не нужен.
        autoHide.cancel()

        if (result == SnackbarResult.ActionPerformed) onUndo()
        else onDismiss()
    }
}
