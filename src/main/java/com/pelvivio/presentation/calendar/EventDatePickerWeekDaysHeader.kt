package com.pelvivio.presentation.calendar

import androidx.compose.runtime.Composable

internal object EventDatePickerWeekDaysHeader {
    @Composable
    operator fun invoke() {
        // The weekday names above the grid are the same for every month.
        WeekDaysHeader()
    }
}
