/*
 * Immutable value pairing a wish option key with its display label and vector icon.
 */
package com.pelvivio.presentation.common

import androidx.compose.ui.graphics.vector.ImageVector

data class SheetWishOption(
    val key: String,
    val label: String,
    val icon: ImageVector
)
