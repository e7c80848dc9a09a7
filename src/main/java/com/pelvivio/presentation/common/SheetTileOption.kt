/*
 * Immutable value pairing a tile option key with its label and vector icon.
 */
package com.pelvivio.presentation.common

import androidx.compose.ui.graphics.vector.ImageVector

data class SheetTileOption(
    val key: String,
    val label: String,
    val icon: ImageVector
)
