/*
 * Puts delete and cancel buttons into a dialog's dismiss slot. Delete first opens
 * ConfirmDeleteDialog, and only that dialog's confirm calls onDelete.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Кнопки слота dismissButton диалога редактирования: «Удалить» (только при [onDelete], с
 * подтверждением по названию [deleteObjectName]) и «Отмена».
 */
@Composable
fun EditDialogDismissButtons(
    deleteObjectName: String?,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // True while the confirmation dialog is open; it is remembered across recompositions.
    var confirmDelete by remember { mutableStateOf(false) }
    Row {
        if (onDelete != null) {
            TextButton(onClick = { confirmDelete = true }) {
                Text("Удалить", color = MaterialTheme.colorScheme.error)
            }
        }
        TextButton(onClick = onDismiss) { Text("Отмена") }
    }
    // Checking onDelete again hides the confirmation if the caller drops the callback meanwhile,
    // and lets onDelete be called without a null check. The flag is reset before onDelete runs,
    // and a null name becomes an empty title, which gives the general question.
    if (confirmDelete && onDelete != null) {
        ConfirmDeleteDialog(
            itemTitle = deleteObjectName ?: "",
            onConfirm = { confirmDelete = false; onDelete() },
            onDismiss = { confirmDelete = false },
        )
    }
}
