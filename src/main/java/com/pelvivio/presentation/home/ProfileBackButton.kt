/*
 * Draws a back-arrow icon button for the top app bar that calls the given callback, and draws
 * nothing at all when the callback is null.
 */
package com.pelvivio.presentation.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Кнопка «назад» в TopAppBar. Скрыта, когда [onBack] == null. */
@Composable
internal fun ProfileBackButton(onBack: (() -> Unit)?) {
    if (onBack == null) return
    IconButton(onClick = onBack) {
        Icon(Icons.Rounded.ArrowBack, contentDescription = "Назад")
    }
}
