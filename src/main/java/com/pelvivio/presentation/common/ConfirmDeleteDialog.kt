/*
 * Asks before a deletion. Confirm and dismiss only call the given lambdas, so closing the dialog
 * is up to the caller, which EditDialogDismissButtons does by resetting its flag.
 */
package com.pelvivio.presentation.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Подтверждение удаления. [itemTitle] показывается в заголовке; пустое название — общий вопрос.
 */
@Composable
fun ConfirmDeleteDialog(
    itemTitle: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Uses isBlank, not isEmpty, so a title made only of spaces also gets the general question.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (itemTitle.isBlank()) "Удалить?" else "Удалить «$itemTitle»?") },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The error colour marks the destructive choice.
                Text("Удалить", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
    )
}
