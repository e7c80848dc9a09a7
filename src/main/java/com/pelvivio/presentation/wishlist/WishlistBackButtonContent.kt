/*
 * Builds a composable slot that shows a back-arrow icon button calling onBack, or draws nothing
 * when showBack is false.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal fun wishlistBackButtonContent(
    showBack: Boolean,
    onBack: () -> Unit,
): @Composable () -> Unit = {
    if (showBack) {
        // showBack is captured when this lambda is built, so showing or hiding the button takes a
        // new lambda.
        IconButton(
            onClick = onBack,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }
    }
}
