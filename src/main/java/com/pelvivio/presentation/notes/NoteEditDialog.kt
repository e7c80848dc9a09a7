/*
 * Lets the user create or edit a note. The title, the text and the shared flag live in local state
 * seeded from existing, and saving hands trimmed values to onConfirm. The dialog never closes
 * itself: the caller must clear whatever shows it in onConfirm, onDismiss or its delete handler.
 * onDelete is passed unchanged to the shared dismiss buttons together with the note title.
 */
package com.pelvivio.presentation.notes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.Note
import com.pelvivio.presentation.common.EditDialogDismissButtons

/**
 * A null [existing] means a new note, shared with the family by default. A note with neither title
 * nor text cannot be saved.
 */
@Composable
internal fun NoteEditDialog(
    existing: Note?,
    onDelete: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onConfirm: (title: String, content: String, isShared: Boolean) -> Unit,
) {
    // The fields are seeded from existing only when the dialog first enters composition, because
    // remember has no key. A later change of existing does not reset what the user typed.
    var title by remember { mutableStateOf(existing?.title ?: "") }
    var content by remember { mutableStateOf(existing?.content ?: "") }
    // A new note starts shared, while an existing note keeps its own flag.
    var isShared by remember { mutableStateOf(existing?.isShared ?: true) }

    // Saving is enabled when either field has a non-whitespace character, and both values are
    // trimmed before onConfirm. For example, title " Milk " with empty text saves as "Milk" and
    // "", while two blank fields keep the button disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(title.trim(), content.trim(), isShared) },
                enabled = title.isNotBlank() || content.isNotBlank(),
            ) {
                NoteEditDialogButtonLabel(existing)
            }
        },
        dismissButton = { EditDialogDismissButtons(existing?.title, onDelete, onDismiss) },
        title = { Text(if (existing == null) "Новая заметка" else "Редактирование заметки") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The title stays on one line, and both fields ask the keyboard to capitalise the
                // start of each sentence.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Заголовок") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
                Spacer(Modifier.height(8.dp))
                // The text field shows at least four lines, and the surrounding column scrolls, so
                // the switch below stays reachable when the text is long.
                OutlinedTextField(
                    value = content,
                    onValueChange = { content = it },
                    label = { Text("Текст") },
                    minLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
                Spacer(Modifier.height(8.dp))
                // A private note is seen by its author only.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Switch(checked = isShared, onCheckedChange = { isShared = it })
                    Spacer(Modifier.width(8.dp))
                    // The label follows the switch: when on, it says the note is visible to the
                    // whole family; when off, it says the note is for the author only.
                    Text(
                        text = if (isShared) "Видна всей семье" else "Только для меня",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
    )
}
