/*
 * Shows the caption of the dialog's confirm button inside a Row, chosen by whether a note is being
 * added or edited.
 */
package com.pelvivio.presentation.notes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pelvivio.data.local.entity.Note

/** Подпись кнопки подтверждения в диалоге редактирования заметки. */
@Composable
internal fun RowScope.NoteEditDialogButtonLabel(
    existing: Note?
) {
    // A null existing note means add mode, and any non-null note means edit mode.
    Text(text = if (existing == null) "Добавить" else "Сохранить")
}
