/*
 * Draws an optional back-arrow icon button that calls onBack when tapped.
 */
package com.pelvivio.presentation.notes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Кнопка «Назад», показывается только при showBack. */
@Composable
internal fun NotesScreenBackButton(showBack: Boolean, onBack: () -> Unit) {
    // When showBack is false, nothing is composed, so the caller's slot stays empty.
    if (showBack) {
        IconButton(onClick = onBack) {
            // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
