package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.kizitonwose.calendar.core.CalendarMonth

// Shared composable lambdas used by the event date picker dialog.
object `ComposableSingletons$EventDatePickerDialogKt` {
    /**
     * The RowScope receiver limits this lambda and lambda_2 to Row content slots.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        EventDatePickerDialogLambda1()
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        EventDatePickerDialogLambda2()
    }

    /**
     * Receives the CalendarMonth but never reads it, so every month renders the same content.
     */
    internal val lambda_3: @Composable ColumnScope.(CalendarMonth) -> Unit = {
        EventDatePickerDialogLambda3()
    }

    internal val lambda_4: @Composable () -> Unit = {
        EventDatePickerDialogLambda4()
    }

    internal val lambda_5: @Composable () -> Unit = {
        EventDatePickerDialogLambda5()
    }
}
