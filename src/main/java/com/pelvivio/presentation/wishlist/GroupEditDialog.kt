/*
 * Edits one wishlist group in a dialog. When a family is tapped in the body, a second dialog asks
 * the user to confirm revoking that family's access. The name and the family awaiting confirmation
 * are state holders passed into GroupEditDialogBody, which can write them. The outer dialog reads
 * name for its confirm button, and a non-null revokeGuest opens the confirmation; only confirming
 * there calls onRevokeGuest.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.presentation.common.EditDialogDismissButtons

/**
 * Диалог вишлиста: создание ([existing] == null) или переименование, семьи с доступом и их отзыв,
 * повторная публикация, архив и удаление. Пустое название не принимается.
 */
@Composable
fun GroupEditDialog(
    existing: GroupUi?,
    onDismiss: () -> Unit,
    onConfirm: (name: String) -> Unit,
    onPublish: (() -> Unit)? = null,
    onRevokeGuest: (SharedFamilyRef) -> Unit = {},
    onArchive: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    // The state is keyed on the group id: opening another group resets the field to that group's
    // name, while recompositions for the same group keep the edits. The name reaches onConfirm
    // untrimmed, so " Gifts " is passed as is.
    val name = remember(existing?.id) { mutableStateOf(existing?.name ?: "") }
    // Null means no revoke confirmation is open; the holder is not keyed, so it survives a change
    // of existing.
    val revokeGuest = remember { mutableStateOf<SharedFamilyRef?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "Новый вишлист" else "Вишлист") },
        text = {
            GroupEditDialogBody(existing, onPublish, existing?.sharedWith.orEmpty(), name, revokeGuest).Content()
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name.value) }, enabled = name.value.isNotBlank()) {
                GroupEditDialogCreateOrSave(existing).Content()
            }
        },
        dismissButton = {
            Row {
                // The archive button appears only when onArchive is given, and it sits before the
                // shared delete and cancel buttons.
                if (onArchive != null) {
                    TextButton(onClick = onArchive) {
                        AdaptiveButtonIcon(icon = Icons.Default.Archive, contentDescription = null)
                        AdaptiveButtonSpacer()
                        AdaptiveButtonLabel(text = "В архив")
                    }
                }
                EditDialogDismissButtons(existing?.name, onDelete, onDismiss)
            }
        },
    )

    // The body only records which family was tapped; the revoke runs after this confirmation.
    revokeGuest.value?.let { ref ->
        AlertDialog(
            onDismissRequest = { revokeGuest.value = null },
            title = { Text("Отозвать доступ?") },
            text = { Text("Семья «${ref.name}» (${ref.code}) больше не увидит этот вишлист") },
            confirmButton = {
                TextButton(onClick = { revokeGuest.value = null; onRevokeGuest(ref) }) {
                    // Confirming first closes the confirmation and then calls onRevokeGuest with
                    // the chosen family. The error colour marks the action as destructive.
                    Text("Отозвать", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { revokeGuest.value = null }) { Text("Отмена") }
            },
        )
    }
}
