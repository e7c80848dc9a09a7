/*
 * Two shared screen pieces: EmptyState lays out a centred column of icon, title and hint for a
 * list with nothing to show, and ErrorDialog turns a nullable error message into an alert. Neither
 * keeps state of its own; whether ErrorDialog appears depends only on whether the caller still
 * passes a non-null error.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Пустой список: значок, что здесь пусто, и подсказка, как начать. */
@Composable
fun EmptyState(icon: ImageVector, title: String, hint: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so screen readers skip the icon and read the title and hint
        // instead.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The hint is centred line by line because it may wrap; the title relies on the column's
        // horizontal alignment alone.
        Text(
            text = hint,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/** Ошибка экрана; и «OK», и закрытие диалога сбрасывают её, что его и закрывает. */
@Composable
fun ErrorDialog(error: String?, onDismiss: () -> Unit) {
    // A null error composes nothing, so the caller shows the dialog by setting the message and
    // hides it by clearing the message in onDismiss.
    error ?: return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("OK") }
        },
        title = { Text("Ошибка") },
        text = { Text(error) },
    )
}
