/*
 * Renders the body of a group edit dialog: a single-line name field and, only when an existing
 * group is passed in, a section about the families that have access. The class keeps no state of
 * its own. The caller owns `name` and `revokeGuest` and reads them back, so typing and revoke
 * clicks only write into those holders. A publish row appears when the group is pending publish
 * and a callback was supplied. Revoking sets `revokeGuest` to the chosen ref and leaves the actual
 * removal to whoever observes that state.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.SharedFamilyRef

/**
 * A null `existing` means the dialog is creating a group, which hides the whole access section. A
 * null `onPublish` hides the publish button even for a pending group.
 */
internal class GroupEditDialogBody(
    private val existing: GroupUi?,
    private val onPublish: (() -> Unit)?,
    private val guests: List<SharedFamilyRef>,
    private val name: MutableState<String>,
    private val revokeGuest: MutableState<SharedFamilyRef?>,
) {
    @Composable
    fun Content() {
        // The remembered scroll state keeps the position across recompositions, and the scrollable
        // column lets a long guest list fit within the dialog.
        val scroll = rememberScrollState()
        Column(
            modifier = Modifier.verticalScroll(scroll),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Название") },
                placeholder = { Text("Название группы") },
                singleLine = true,
                keyboardOptions =
                    KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                    ),
            )
            // `existing` is a private val, so it is smart-cast to non-null inside this block and
            // `isPublishPending` can be read without a null check.
            if (existing != null) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Семьи с доступом",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Both checks are needed: a pending group with no callback shows nothing, and the
                // null check also lets `onPublish` be passed directly as the non-null `onClick`.
                if (existing.isPublishPending && onPublish != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Не опубликовано на сервере",
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(onClick = onPublish) {
                            AdaptiveButtonIcon(
                                icon = Icons.Default.CloudUpload,
                                contentDescription = null,
                            )
                            AdaptiveButtonSpacer()
                            AdaptiveButtonLabel(text = "Опубликовать")
                        }
                    }
                }
                // An empty guest list shows a single explanatory line instead of an empty list.
                if (guests.isEmpty()) {
                    Text(
                        text = "Вишлист виден только вашей семье",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // Each guest gets one row labelled "name (code)". For example, name A and code
                    // 7 render as "A (7)".
                    for (ref in guests) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "${ref.name} (${ref.code})",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The click only records which ref to revoke. Clicking again replaces
                            // the previous value, and nothing is removed from `guests` here.
                            TextButton(onClick = { revokeGuest.value = ref }) {
                                AdaptiveButtonIcon(
                                    icon = Icons.Default.Delete,
                                    contentDescription = null,
                                )
                                AdaptiveButtonSpacer()
                                AdaptiveButtonLabel(text = "Отозвать")
                            }
                        }
                    }
                }
            }
        }
    }
}
