/*
 * Draws a right-pointing chevron icon with a text label that screen readers announce.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object EventDatePickerNextIcon {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = "Следующий месяц",
        )
    }
}
