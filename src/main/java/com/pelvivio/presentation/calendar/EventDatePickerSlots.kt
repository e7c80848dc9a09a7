package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.kizitonwose.calendar.core.CalendarMonth

// Shared composable lambdas used by the event date picker dialog.
object EventDatePickerSlots {
    /**
     * The RowScope receiver limits this label and dismissLabel to Row content slots.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        EventDatePickerConfirmLabel()
    }

    internal val dismissLabel: @Composable RowScope.() -> Unit = {
        EventDatePickerDismissLabel()
    }

    /**
     * Receives the CalendarMonth but never reads it, so every month renders the same content.
     */
    internal val weekDaysMonthHeader: @Composable ColumnScope.(CalendarMonth) -> Unit = {
        EventDatePickerWeekDaysHeader()
    }

    internal val previousMonthIcon: @Composable () -> Unit = {
        EventDatePickerPreviousIcon()
    }

    internal val nextMonthIcon: @Composable () -> Unit = {
        EventDatePickerNextIcon()
    }
}
