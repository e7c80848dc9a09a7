package com.pelvivio.presentation.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object EventDatePickerPreviousIcon {
    @Composable
    operator fun invoke() {
        // Screen readers announce this description, so keep it set for the previous-month icon.
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = "Предыдущий месяц",
        )
    }
}
